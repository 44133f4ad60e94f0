/* Stand-in for the maker's library class cn.com.talvilor.lib.ui.widget.ImageGalleryView:
 * one picture page of an ImageGallery, sized to the screen. */
package cn.com.talvilor.lib.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that measures to the screen size given by setScreen.
 */
public class ImageGalleryView extends ImageView {

    private int mScreenWidth;
    private int mScreenHeight;

    public ImageGalleryView(Context context) {
        super(context);
    }

    /**
     * Sets the screen size in pixels; the view then measures to it.
     */
    public void setScreen(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            setMeasuredDimension(mScreenWidth, mScreenHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
