package jp.co.branevan.pjqconnection.ui.widget;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn stroke of PopPaintView: its path, the paint it was drawn with and whether it was
 * drawn in one-pen mode.
 */
public class ShapeInfo {
    private Path path;
    private Paint paint;
    private boolean onePen = false;

    public ShapeInfo() {
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public boolean isOnePen() {
        return onePen;
    }

    public void setOnePen(boolean onePen) {
        this.onePen = onePen;
    }
}
