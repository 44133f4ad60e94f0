package jp.co.branevan.pjqconnection.ui.widget;

/**
 * Told which item of a draw tool grid was chosen.
 */
public interface OnToolSelectListener {
    void SelectTools(int value);
}
