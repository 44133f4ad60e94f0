/*
 * Stands in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, not served): a plain View
 * that opens the PDF file with pdfbox, draws the current page as a bitmap fitted to its width, moves
 * between pages (fitToWidth(page), swipes) and calls the render and long-press listeners.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLongPressListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Shows one page of a PDF at a time, rendered by pdfbox as wide as the view and centred vertically.
 * A swipe along the swipe axis over a fifth of the view turns the page, a tap is a click, a double
 * tap steps the zoom (mid, max, min) around the tapped point, a long press calls its listener.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private PDDocument document;
    private PDFRenderer renderer;
    private int pageCount;
    private int currentPage;
    private Bitmap pageBitmap;
    private boolean bestQuality;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;
    private boolean doubletapEnabled = true;
    private boolean annotationRendering;
    private OnLongPressListener onLongPress;
    private OnRenderListener onRender;
    // set by load(); cleared when the first page is drawn and the render listener is told
    private boolean renderPending;
    private float minZoom = 1f;
    private float midZoom = 1.75f;
    private float maxZoom = 3f;
    // 1 is the page fitted to the view's width
    private float zoom = 1f;
    private float focusX;
    private float focusY;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) {
                    return false;
                }
                zoom = zoom < midZoom ? midZoom : zoom < maxZoom ? maxZoom : minZoom;
                focusX = e.getX();
                focusY = e.getY();
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongPress != null) {
                    onLongPress.onLongPress(e);
                }
            }
        });
    }

    /**
     * Starts configuring the view for this file; {@link Configurator#load()} opens it.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Closes the document and drops the drawn page.
     */
    public void recycle() {
        closeDocument();
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        zoom = 1f;
        invalidate();
    }

    /**
     * True draws pages in ARGB_8888, false in RGB_565; applies from the next drawn page.
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    /**
     * Shows the page (0-based, kept within the document) at the zoom that fits the view's width.
     */
    public void fitToWidth(int page) {
        zoom = 1f;
        showPage(page);
        invalidate();
    }

    /**
     * The shown page, 0-based.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The loaded document's page count, 0 when none is loaded.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * The zoom a double tap at the maximum returns to (1 fits the page to the width).
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    /**
     * The zoom of the first double tap.
     */
    public void setMidZoom(float midZoom) {
        this.midZoom = midZoom;
    }

    /**
     * The highest zoom a double tap reaches.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && swipeEnabled) {
            float along = swipeHorizontal ? event.getX() - downX : event.getY() - downY;
            float across = swipeHorizontal ? event.getY() - downY : event.getX() - downX;
            float size = swipeHorizontal ? getWidth() : getHeight();
            if (Math.abs(along) > size / 5f && Math.abs(along) > Math.abs(across)) {
                showPage(currentPage + (along < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            render();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) {
            return;
        }
        canvas.save();
        canvas.scale(zoom, zoom, focusX, focusY);
        canvas.drawBitmap(pageBitmap, 0f, Math.max(0f, (getHeight() - pageBitmap.getHeight()) / 2f), paint);
        canvas.restore();
    }

    private void showPage(int page) {
        int target = Math.max(0, Math.min(page, pageCount - 1));
        if (target != currentPage || pageBitmap == null) {
            currentPage = target;
            render();
        }
    }

    /**
     * Draws the current page into a bitmap as wide as the view; waits while the view has no width.
     */
    private void render() {
        if (renderer == null || getWidth() == 0) {
            return;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        try {
            PDPage page = document.getPage(currentPage);
            PDRectangle box = page.getCropBox();
            float pageWidth = page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
            BufferedImage image = renderer.renderImage(currentPage, getWidth() / pageWidth, ImageType.RGB);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            pageBitmap = Bitmap.createBitmap(pixels, w, h, bestQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "page " + currentPage + " cannot be drawn", e);
        }
        invalidate();
        if (renderPending && pageBitmap != null) {
            renderPending = false;
            final OnRenderListener listener = onRender;
            final int pages = pageCount;
            if (listener != null) {
                post(() -> listener.onInitiallyRendered(pages));
            }
        }
    }

    private void closeDocument() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the document failed", e);
            }
        }
        document = null;
        renderer = null;
        pageCount = 0;
        currentPage = 0;
        renderPending = false;
    }

    /**
     * The options of one load; each setter returns this configurator.
     */
    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The page shown first, 0-based.
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipeEnabled = enableSwipe;
            return this;
        }

        /**
         * True turns pages by left/right swipes, false by up/down swipes.
         */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            PDFView.this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /**
         * One page shows at a time, so every swipe already ends on a whole page.
         */
        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        /**
         * One page shows at a time, so there is no space between pages to size.
         */
        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        /**
         * One page shows at a time, so there is no space between pages to size.
         */
        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * A swipe turns one page, fling or not.
         */
        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            doubletapEnabled = enableDoubletap;
            return this;
        }

        /**
         * Whether the pages' annotations (notes, form fields, ...) are drawn.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            PDFView.this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLongPress(OnLongPressListener onLongPress) {
            PDFView.this.onLongPress = onLongPress;
            return this;
        }

        /**
         * Told once the first page of this load is drawn.
         */
        public Configurator onRender(OnRenderListener onRender) {
            PDFView.this.onRender = onRender;
            return this;
        }

        /**
         * True draws the pages with inverted colours.
         */
        public Configurator nightMode(boolean nightMode) {
            paint.setColorFilter(nightMode ? new ColorMatrixColorFilter(new float[] {
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}) : null);
            return this;
        }

        /**
         * Opens the file in place of any earlier one and draws the default page once the view has
         * a width; a file that cannot be opened leaves the view empty with 0 pages.
         */
        public void load() {
            closeDocument();
            try {
                document = Loader.loadPDF(file);
            } catch (IOException e) {
                Log.e(TAG, "cannot open " + file, e);
                recycle();
                return;
            }
            renderer = new PDFRenderer(document);
            renderer.setAnnotationsFilter(annotation -> annotationRendering);
            pageCount = document.getNumberOfPages();
            currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
            renderPending = true;
            render();
        }
    }
}
