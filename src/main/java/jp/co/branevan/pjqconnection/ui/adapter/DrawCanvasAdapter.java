/*
 * Backs a grid of draw tool items. getView reuses a view only when it is an ImageView and gives it
 * the size set through setWidthAndHeight (wrap content until then). It looks up the image by the
 * tool's name at run time and paints a cyan background behind the selected tool.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.DrawTool;

/**
 * The grid of one draw tool: each item shows the drawable named like the tool ("pen1",
 * "color7"), and the selected item is framed.
 */
public class DrawCanvasAdapter extends BaseAdapter {
    private List<DrawTool> drawTools;
    private int itemWidth = AbsListView.LayoutParams.WRAP_CONTENT;
    private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    public DrawCanvasAdapter(List<DrawTool> drawTools) {
        this.drawTools = drawTools;
    }

    /**
     * Swaps the tool list; the grid shows it after its next refresh.
     */
    public void setDrawToolList(List<DrawTool> drawTools) {
        this.drawTools = drawTools;
    }

    public void setWidthAndHeight(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no items.
        return drawTools == null ? 0 : drawTools.size();
    }

    @Override
    public Object getItem(int position) {
        return drawTools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Set on every call, so a reused view also takes a size changed since it was made.
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Four density-independent pixels turned into pixels, e.g. 8 on a density of 2; the cyan
        // background shows only in this padding around the image, which makes the frame.
        int frame = (int) (4 * context.getResources().getDisplayMetrics().density);
        view.setPadding(frame, frame, frame, frame);

        DrawTool tool = drawTools.get(position);
        view.setImageResource(context.getResources().getIdentifier(tool.getName(), "drawable",
                context.getPackageName()));
        view.setSelected(tool.isSelected());
        view.setBackgroundColor(tool.isSelected() ? context.getResources().getColor(R.color.cyan, null)
                : Color.TRANSPARENT);
        return view;
    }
}
