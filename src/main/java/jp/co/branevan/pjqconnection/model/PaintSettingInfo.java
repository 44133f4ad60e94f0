package jp.co.branevan.pjqconnection.model;

import jp.co.branevan.pjqconnection.setting.PJConfiguration;

/**
 * The current drawing tool, shared by the draw screen and its PopPaintView. Pen type 0 is opaque,
 * 1 a half transparent marker and 2 the one-pen mode; shape 0 freehand, 1 line, 2 rectangle,
 * 3 oval; color indexes COLORTYPE; width 0..4.
 */
public class PaintSettingInfo {
    /**
     * The nine pen colors in the order of the color grid (3 x 3) and its icons color0..color8.
     */
    public static final int[] COLORTYPE = {
            0xFF000000, // black
            0xFFFFFFFF, // white
            0xFFD32F2F, // red
            0xFFF57C00, // orange
            0xFFFBC02D, // yellow
            0xFF388E3C, // green
            0xFF1976D2, // blue
            0xFF7B1FA2, // purple
            0xFF9E9E9E  // grey
    };

    private static PaintSettingInfo instance = null;

    private int panType = 0;
    private int shape = 0;
    private int color = 0;
    private int width = 2;
    private boolean useEraser = false;

    private PaintSettingInfo() {
    }

    public static synchronized PaintSettingInfo getInstence() {
        if (instance == null) {
            instance = new PaintSettingInfo();
        }
        return instance;
    }

    /**
     * Normal drawing: the opaque pen with the shape, color and width last stored in PJConfiguration.
     */
    public void readInit() {
        PJConfiguration config = PJConfiguration.getInstance();
        panType = 0;
        useEraser = false;
        shape = config.getDrawShape();
        color = config.getDrawColor();
        width = config.getDrawLineWidth();
    }

    /**
     * One-pen drawing: as readInit, with pen type 2.
     */
    public void onePanModelInit() {
        readInit();
        panType = 2;
    }

    public int getPanType() {
        return panType;
    }

    public void setPanType(int panType) {
        this.panType = panType;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isUseEraser() {
        return useEraser;
    }

    public void setUseEraser(boolean useEraser) {
        this.useEraser = useEraser;
    }
}
