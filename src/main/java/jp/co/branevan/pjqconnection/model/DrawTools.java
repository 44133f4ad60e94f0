package jp.co.branevan.pjqconnection.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one tool grid of the draw screen (eraser, pen, shape, color or width).
 */
public class DrawTools {
    private int type;
    private List<DrawTool> drawTools = new ArrayList<DrawTool>();

    public DrawTools() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DrawTool> getDrawTools() {
        return drawTools;
    }

    public void setDrawTools(List<DrawTool> drawTools) {
        this.drawTools = drawTools;
    }
}
