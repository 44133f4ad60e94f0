/*
 * Snaps a horizontal toolbar strip to whole item widths and reports which edge arrows to show.
 * When a touch is released, getScrollPlace rounds the scroll offset to the nearest multiple of
 * itemWidth, scrollTo jumps there, and setButton works out arrow visibility from that offset. It
 * stores a position code in scrollItemNum and passes both visibilities to the OnToolBarScrollOver
 * listener. While a drag is in progress, the listener is told to hide both arrows. Flings are
 * forced to zero velocity, so the strip never coasts past the snapped position.
 */
package jp.co.branevan.pjqconnection.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A host must call setItemWidth before snapping does anything, because a width of 0 makes every
 * release snap to offset 0.
 */
public class ToolBarScrollView extends HorizontalScrollView {


    public ToolBarScrollView(Context context, AttributeSet attr){
        super(context, attr);
    }

    public ToolBarScrollView(Context context){
        super(context);
    }

    public ToolBarScrollView(Context context, AttributeSet attr, int defStyle){

        super(context,attr,defStyle);
    }

    private OnToolBarScrollOver toolBarScrollOver;
    private int itemWidth = 0;
    /**
     * Set by setButton only when a listener is registered; otherwise it keeps its last value.
     */
    private int scrollItemNum;
    //0 ＝　左端、1＝　とまんなか、3＝　右端
    public int getScrollItemNum() {
        return scrollItemNum;
    }
    public void setScrollItemNum(int scrollItemNum){
        this.scrollItemNum = scrollItemNum;
    }

    /**
     * Passing 0 instead of velocity cancels momentum, so the snapped offset from onTouchEvent is
     * not moved afterwards.
     */
    @Override
    public void fling(int velocity){
        super.fling(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // The snap happens before super.onTouchEvent sees the release, so the scroll position is
        // already aligned when the base class handles it.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            int place = getScrollPlace(this.getScrollX());
            scrollTo(place, 0);
            setButton(place);
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE){
            if (toolBarScrollOver != null) {
                toolBarScrollOver.ScrollOver(View.GONE,View.GONE);
            }
        }


        return super.onTouchEvent(ev);
    }

    public OnToolBarScrollOver getToolBarScrollOver() {
        return toolBarScrollOver;
    }

    public void setToolBarScrollOver(OnToolBarScrollOver toolBarScrollOver) {
        this.toolBarScrollOver = toolBarScrollOver;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setButton(int x_place){
        int leftButtonVis = View.GONE;
        int rightButtonVis = View.GONE;

        if (toolBarScrollOver == null)
            return;

        //左端
        if(x_place > 0)
            leftButtonVis = View.VISIBLE;

        // The right end is taken to be two item widths, so three items fill the scroll range; with
        // itemWidth 100, offsets 0, 100 and 200 are the three stops.
        int scroll_end_pos = itemWidth * 2;
        //右端
        if(x_place < scroll_end_pos)
            rightButtonVis = View.VISIBLE;

        // With itemWidth 100: offset 0 gives left GONE and right VISIBLE, so the code is 0; offset
        // 100 shows both, so 1; offset 200 shows only left, so 3; both GONE also falls to 3.
        if (leftButtonVis == View.GONE && rightButtonVis == View.VISIBLE) {
            scrollItemNum = 0;
        } else if (leftButtonVis == View.VISIBLE && rightButtonVis == View.VISIBLE) {
            scrollItemNum = 1;
        } else {
            scrollItemNum = 3;
        }
        toolBarScrollOver.ScrollOver(leftButtonVis,rightButtonVis);
    }

    // スクロール位置を最も近いアイテム境界に合わせる
    private int getScrollPlace(float X_Pos){
        int float_to_int = (int)X_Pos;
        int res;
        int remainder;
        // Returning early avoids a modulo by zero.
        if (itemWidth == 0)
            return 0;

        remainder = float_to_int % itemWidth;
        // Rounds half up to an item boundary: with itemWidth 100, 160 has remainder 60, which is
        // at least 50, so it snaps to 200; 140 snaps to 100; 150 snaps to 200.
        res = (remainder >= itemWidth/2)? float_to_int - remainder + itemWidth : float_to_int - remainder;
        return res;
    }

    public interface OnToolBarScrollOver {
        void ScrollOver(int leftButtonVis, int rightButtonVis);
    }
}
