/*
 * Single-choice list over the display-area images in Constants.DISPLAY_AREA, each row shown with a
 * radio button. The radio buttons are not clickable; taps on the row layout update selectPos and
 * refresh the list. The chosen index is read with getItem() without an argument, while
 * getItem(int) returns null.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.setting.Constants;

/**
 * dialogアイテム
 */
public class ImageItemDialogAdapter extends BaseAdapter {

    private int selectPos;
    /**
     * Refers to the shared constant array; its length is the row count.
     */
    private int[] res = Constants.DISPLAY_AREA;

    public ImageItemDialogAdapter(int select){
        this.selectPos = select;
    }

    @Override
    public int getCount() {
        return res.length;
    }

    public int getItem() {
        return this.selectPos;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_widget_image, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.setting_icon);
        imageView.setImageResource(res[position]);

        final RadioButton rdo = (RadioButton) convertView.findViewById(R.id.selected_rdo);
        // Taps go only to the row listener, so selectPos stays the single record of the choice.
        rdo.setClickable(false);

        final RelativeLayout mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.setting_rl);
        mRelativeLayout.setOnClickListener(new SelectAreaListener(position));

        // Exactly one row is checked: with selectPos 2, only row 2's radio is on.
        if (position == selectPos) {
            rdo.setChecked(true);
        } else {
            rdo.setChecked(false);
        }
        return convertView;
    }

    /**
     *
     * 表示エリアを保存する
     */
    private class SelectAreaListener implements View.OnClickListener {

        int pos;

        SelectAreaListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // Re-tapping the current choice skips the refresh.
            if (pos != selectPos) {
                selectPos = pos;
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the selection is read with getItem() instead.
        return null;
    }
}
