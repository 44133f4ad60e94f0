package jp.co.branevan.pjqconnection.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A full-screen page gallery: a swipe moves one page, a pinch zooms the shown page, a drag moves a
 * zoomed page, and a single tap asks the listener to show or hide the tool bars.
 */
public class PdfImageGallery extends Gallery {

    /**
     * Told of a single tap on the gallery.
     */
    public interface onShowToolBarListener {
        void disappearOrShowToolBar();
    }

    private onShowToolBarListener toolBarListener = null;
    private ImageView imageView = null;
    private boolean canTouch = true;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public PdfImageGallery(Context context) {
        super(context);
        init(context);
    }

    public PdfImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View page = getSelectedView();
                if (page instanceof PdfImageGalleryView) {
                    ((PdfImageGalleryView) page).zoomBy(detector.getScaleFactor(), detector.getFocusX(),
                            detector.getFocusY());
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (toolBarListener != null) {
                    toolBarListener.disappearOrShowToolBar();
                }
                return true;
            }
        });
    }

    public void setShowToolBarInterface(onShowToolBarListener listener) {
        this.toolBarListener = listener;
    }

    /**
     * Passes a new screen size to the pages shown now; the adapter sizes the pages it makes later.
     */
    public void setScreen(int width, int height) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PdfImageGalleryView) {
                ((PdfImageGalleryView) getChildAt(i)).setScreen(width, height);
            }
        }
    }

    /**
     * The page last touched, kept for when no page is selected.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * False ignores every touch.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return true;
        }
        View selected = getSelectedView();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && selected instanceof ImageView) {
            imageView = (ImageView) selected;
        }
        tapDetector.onTouchEvent(event);
        if (!(selected instanceof PdfImageGalleryView)) {
            return super.onTouchEvent(event);
        }
        PdfImageGalleryView page = (PdfImageGalleryView) selected;
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1 || page.getScale() > 1f) {
            // Zoomed: a drag moves the page instead of the gallery.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress()) {
                page.panBy(event.getX() - lastX, event.getY() - lastY);
            }
            int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
            // The gallery still gets the lift, so a swipe cut short by a pinch settles on a page.
            int action = event.getActionMasked();
            return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    ? super.onTouchEvent(event) : true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * A fling moves exactly one page.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
