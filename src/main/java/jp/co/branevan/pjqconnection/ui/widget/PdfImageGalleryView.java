package jp.co.branevan.pjqconnection.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One page of a PdfImageGallery. With scale type MATRIX the image is fitted into the page and
 * centred, then mSuppMatrix (the user's zoom and pan) is applied on top.
 */
public class PdfImageGalleryView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * Zoom and pan on top of the fitted image; the identity shows the whole image.
     */
    public Matrix mSuppMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private int screenWidth = 0;
    private int screenHeight = 0;

    public PdfImageGalleryView(Context context) {
        super(context);
    }

    /**
     * The size to fit the image into while the page has not been laid out yet.
     */
    public void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        applyMatrix();
    }

    /**
     * The zoom of mSuppMatrix, 1 when the whole image shows.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms by factor around (focusX, focusY), kept between the fitted size and MAX_SCALE.
     */
    public void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
        applyMatrix();
    }

    /**
     * Moves a zoomed image, no further than its edges.
     */
    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        keepInView();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyMatrix();
        return changed;
    }

    private int pageWidth() {
        return getWidth() > 0 ? getWidth() : screenWidth;
    }

    private int pageHeight() {
        return getHeight() > 0 ? getHeight() : screenHeight;
    }

    /**
     * Centres an image smaller than the page and keeps a larger one free of gaps at its edges.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(mSuppMatrix);
        matrix.mapRect(rect);
        mSuppMatrix.postTranslate(shift(rect.left, rect.right, pageWidth()),
                shift(rect.top, rect.bottom, pageHeight()));
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        // Runs from the ImageView constructor too, before the fields are set.
        if (mSuppMatrix == null || baseMatrix == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        Drawable drawable = getDrawable();
        int width = pageWidth();
        int height = pageHeight();
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(),
                (float) height / drawable.getIntrinsicHeight());
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f,
                (height - drawable.getIntrinsicHeight() * scale) / 2f);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(drawMatrix);
    }
}
