package jp.co.branevan.pjqconnection.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a settings list. Type 0 is a normal row, 1 a category header and 2 a row with a
 * switch. An icon resource id above 0 is shown instead of the drawable.
 */
public class CusPreferenceItem {
    private String key = "";
    private String title = "";
    private String summary = null;
    private int type = 0;
    private Drawable icon = null;
    private int iconRes = 0;
    private boolean switchOn = false;

    public CusPreferenceItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean getSwitch() {
        return switchOn;
    }

    public void setSwitch(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
