/* Stand-in for the maker's widget cn.com.talvilor.project.switchbutton.Switch:
 * an on/off switch, here a plain CheckBox usable from layouts. */
package cn.com.talvilor.project.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch; behaves as a {@link CheckBox}.
 */
public class Switch extends CheckBox {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
