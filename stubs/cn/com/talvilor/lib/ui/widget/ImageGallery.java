/* Stand-in for the maker's library class cn.com.talvilor.lib.ui.widget.ImageGallery:
 * a full-screen picture Gallery that reports taps so the screen can show or hide its toolbars. */
package cn.com.talvilor.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery of pictures sized to the screen given by setScreen. A single tap calls the listener's
 * disappearOrShowToolBar; while setClearCahe(true) is in force nothing is drawn, so pictures
 * being recycled are not touched.
 */
public class ImageGallery extends Gallery {

    /**
     * Told of each single tap on the gallery.
     */
    public interface onShowToolBarListener {
        void disappearOrShowToolBar();
    }

    private onShowToolBarListener mListener;
    private int mScreenWidth;
    private int mScreenHeight;
    private volatile boolean mClearCache;

    public ImageGallery(Context context) {
        super(context);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the screen size in pixels; the gallery then measures to it.
     */
    public void setScreen(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        requestLayout();
    }

    /**
     * Sets the tap listener; null for none.
     */
    public void setShowToolBarInterface(onShowToolBarListener listener) {
        mListener = listener;
    }

    /**
     * True while the picture cache is being cleared: drawing stops until it is set false again.
     */
    public void setClearCahe(boolean clear) {
        mClearCache = clear;
        if (!clear) {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            setMeasuredDimension(mScreenWidth, mScreenHeight);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean handled = super.onSingleTapUp(e);
        onShowToolBarListener listener = mListener;
        if (listener != null) {
            listener.disappearOrShowToolBar();
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mClearCache) {
            super.dispatchDraw(canvas);
        }
    }
}
