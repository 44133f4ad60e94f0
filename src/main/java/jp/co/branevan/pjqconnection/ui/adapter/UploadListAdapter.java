/*
 * Each row is inflated from uploadlist_item once and then reused. getView resets the row's parts
 * every time and picks the icon from a resource id or a drawable. It sets the text in bold or
 * normal for all rows together through setBoldText.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.PJItem;

/**
 * The menu list of the contents tab: one row per PJItem with its icon, its text and an arrow.
 * Row taps go to the list's item click listener.
 */
public class UploadListAdapter extends BaseAdapter {
    private final List<PJItem> items;
    /**
     * Applies to rows as they are next drawn; nothing here asks the list to refresh.
     */
    private boolean boldText = false;

    public UploadListAdapter(List<PJItem> items) {
        this.items = items;
    }

    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadlist_item, parent, false);
        }
        PJItem item = items.get(position);
        // Visibilities are set on every call because a reused row may come from any position; the
        // selected mark is INVISIBLE, so it keeps its space.
        convertView.findViewById(R.id.headl).setVisibility(View.GONE);
        convertView.findViewById(R.id.itemContent).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.selected).setVisibility(View.INVISIBLE);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // A positive resource id wins; with 0 the row shows the PJItem's drawable instead.
        if (item.getIconRes() > 0) {
            icon.setImageResource(item.getIconRes());
        } else {
            icon.setImageDrawable(item.getIcon());
        }
        TextView text = (TextView) convertView.findViewById(R.id.content_text);
        text.setText(item.getContent());
        text.setTypeface(null, boldText ? Typeface.BOLD : Typeface.NORMAL);
        ((ImageView) convertView.findViewById(R.id.icon_enter)).setImageResource(R.drawable.icon_next);
        return convertView;
    }
}
