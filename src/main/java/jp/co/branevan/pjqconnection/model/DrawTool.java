package jp.co.branevan.pjqconnection.model;

/**
 * One item of a tool grid. The name is also its drawable name, e.g. "pen1" or "color7".
 */
public class DrawTool {
    private String name = "";
    private boolean selected = false;

    public DrawTool() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
