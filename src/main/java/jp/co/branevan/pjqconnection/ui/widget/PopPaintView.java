/*
 * A zoomable drawing surface that shows a bitmap and lets the user paint shapes over it.
 * One-finger touches build ShapeInfo paths in bitmap coordinates by mapping screen points through
 * the inverse of the view matrix. Two-finger gestures pinch-zoom and pan by changing mScaleMatrix
 * and mOffset. Committed shapes live in mCurrentStack, which is capped at ten; older shapes spill
 * into mOldStack, and undo and redo move shapes between mCurrentStack and mRedoStack. draw,
 * getScreenBitmap and saveFile render the stacks on a SRC_ATOP layer over the bitmap. setBitmap
 * must run before any two-finger gesture, because the zoom math reads the bitmap size.
 */
package jp.co.branevan.pjqconnection.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import jp.co.branevan.pjqconnection.model.PaintSettingInfo;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewDrawActivity;

public class PopPaintView extends View
{
    /**
     * Gesture states kept in mActionStatus: a two-finger zoom/pan, a one-finger stroke in
     * progress, or idle.
     */
    private static final int       ACTION_MOVE = 2;
    private static final int       ACTION_PAINT = 1;
    private static final int       ACTION_NONE = 0;

    /**
     * Listener receives false when a one-finger stroke starts, and true when a second finger lands
     * or the stroke ends.
     */
    public interface OnDrawEvent {
        void onDrawEvent(boolean enable);
    }

    private int            mPenType;

    /**
     * Pan offset in screen pixels, subtracted after the base-fit and zoom matrices in
     * getComplexMatrix.
     */
    private Point          mOffset = null;
    /**
     * Last anchor point. It is in bitmap coordinates while painting and in raw screen coordinates
     * during a two-finger gesture.
     */
    private Point          mActionPoint = null;
    /**
     * Accumulated pinch zoom about the view centre, applied after the base fit matrix.
     */
    private Matrix         mScaleMatrix = null;
    private Bitmap         mBitmap = null;

    private int            mActionStatus = ACTION_NONE;

    /**
     * Finger distance at the previous pinch step; mNowLength / mBaseLength gives the scale for one
     * move event. drawByShape also overwrites it when sizing an oval, but ACTION_POINTER_DOWN
     * resets it before any pinch.
     */
    private float          mBaseLength = 1.0f;
    private float          mNowLength = 1.0f;
    private float          mOrgLength = 0;

    /**
     * Undoable shapes, in drawing order, with the newest on top.
     */
    private Stack<ShapeInfo> mCurrentStack = null;
    /**
     * Shapes pushed out of mCurrentStack by the ten-shape cap; they are still drawn and saved but
     * can no longer be undone.
     */
    private Stack<ShapeInfo> mOldStack     = null;
    private Stack<ShapeInfo> mRedoStack    = null;

    private OnDrawEvent drawEvent;

    /**
     * Shape created on ACTION_DOWN but pushed only on the first move or up event, so a touch that
     * turns into a pinch leaves nothing behind.
     */
    private ShapeInfo  mPendingShape = null;



    private static final float TOUCH_TOLERANCE = 1;
    private PaintSettingInfo   paintSetInfo;
    private String             picture_name;
    private static final float MAX_ZOOM        = 5.0f;
    private static final float MIN_ZOOM = 1.0f;

    private int                mContentWidth   = 0;
    private int                mContentHeight  = 0;
    private boolean            mClear          = false;
    private boolean            AccessFlag      = true;

    public PopPaintView(Context context)
    {
        super(context);
        initail();
    }

    public PopPaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initail();
    }

    public PopPaintView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initail();
    }


    private void initail() {
        paintSetInfo = PaintSettingInfo.getInstence();
        mScaleMatrix = new Matrix();
        mCurrentStack = new Stack<ShapeInfo>();
        mRedoStack = new Stack<ShapeInfo>();
        mOldStack = new Stack<ShapeInfo>();
        Rect wvd = new Rect();
        this.getWindowVisibleDisplayFrame(wvd);
        this.getDrawingRect(wvd);
        mOffset = new Point(0, 0);
        mActionPoint = new Point(0, 0);
    }


    /**
     * The base fit matrix is derived from the bitmap size on every draw, so invalidating is enough
     * to refit a new bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        this.invalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Two-pointer events are handled here and return early, so they never reach the painting
        // switch below.
        if (event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (drawEvent != null) {
                    this.drawEvent.onDrawEvent(true);
                }
                // Dropping the pending shape cancels the stroke that the first finger began before
                // the second finger landed.
                mActionStatus = ACTION_MOVE;
                mPendingShape = null;
                mActionPoint.x = (int) event.getX(0);
                mActionPoint.y = (int) event.getY(0);
                // Starting finger distance. For example, fingers at (0,0) and (300,400) give 500.
                mBaseLength = mOrgLength = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActionStatus = ACTION_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActionStatus == ACTION_MOVE) {
                    mNowLength = (float) Math.sqrt((event
                            .getX(0) - event.getX(1)) * (event.getX(0) - event
                            .getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    // Zoom is applied before pan. setMovePath compares the first finger with the
                    // position stored just below on the previous event.
                    setScalePath(event);
                    setMovePath(event);
                    mActionPoint.x = (int) event.getX(0);
                    mActionPoint.y = (int) event.getY(0);
                }
                break;
            }
            this.invalidate();
            return true;
        }

        // Not masked with ACTION_MASK; with a single pointer the index bits are zero, so the plain
        // action codes match.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (drawEvent != null) {
                drawEvent.onDrawEvent(false);
            }
            // A shape marked one-pen is replaced by the next stroke. It is removed outright and
            // not moved to the redo stack.
            if (mCurrentStack != null && mCurrentStack.size() > 0) {
                if (mCurrentStack.get(mCurrentStack.size() - 1).isOnePen()) {
                    mCurrentStack.remove(mCurrentStack.size() - 1);
                }
            }

            mActionStatus = ACTION_PAINT;
            Path path = new Path();
            // Touches are stored in bitmap coordinates so saved paths stay aligned with the
            // picture at any zoom or pan.
            PointF p = calculateOrgPoint(new PointF(event.getX(), event
                    .getY()));
            mActionPoint.x = (int) p.x;
            mActionPoint.y = (int) p.y;
            ShapeInfo shapeInfo = new ShapeInfo();
            shapeInfo.setPath(path);
            shapeInfo.setPaint(createPaint());
            path.moveTo(mActionPoint.x, mActionPoint.y);

            if (paintSetInfo.getPanType() == 2) {
                shapeInfo.setOnePen(true);
            } else {
                shapeInfo.setOnePen(false);
            }

            mPendingShape = shapeInfo;
            path.close();
            this.invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mActionStatus == ACTION_PAINT) {
                // Only the first move after ACTION_DOWN pushes the pending shape; later calls find
                // it null and return. The size check keeps drawByShape from reading an empty
                // stack.
                commitPendingShape();
                if (mCurrentStack.size() != 0) {
                    PointF p2 = calculateOrgPoint(new PointF(event.getX(),
                            event.getY()));
                    // 2 marks a move and 1 marks the release; only the oval case reads this value.
                    drawByShape(p2, 2);
                }
            }
            this.invalidate();
            break;
        case MotionEvent.ACTION_UP:
        // ACTION_CANCEL and any other action also end the stroke here.
        default:
            if (drawEvent != null) {
                drawEvent.onDrawEvent(true);
            }
            if (mActionStatus == ACTION_PAINT) {
                commitPendingShape();
                if (mCurrentStack.size() != 0) {
                    PointF p2 = calculateOrgPoint(new PointF(event.getX(),
                            event.getY()));
                    drawByShape(p2, 1);
                }
                mActionStatus = ACTION_NONE;
            }
            this.invalidate();
            break;
        }
        return true;
    }

    /**
     * Pushes the pending shape and clears redo history. When ten shapes are already stacked, the
     * oldest first moves to mOldStack; the eleventh stroke, for example, sends the first to
     * mOldStack.
     */
    private void commitPendingShape() {
        if (mPendingShape == null) {
            return;
        }
        // a new stroke discards the redo history
        if (mRedoStack.size() > 0) {
            mRedoStack.clear();
        }
        if (mCurrentStack.size() >= 10) {
            mOldStack.add(mCurrentStack.get(0));
            mCurrentStack.remove(0);
        }
        mCurrentStack.add(mPendingShape);
        mPendingShape = null;
    }

    /**
     * Rebuilds or extends the path of the top shape. The eraser always draws freehand. Line,
     * rectangle and oval shapes reset the path on each event and span from mActionPoint, which
     * stays fixed because only strokeCaculate moves it.
     */
    private void drawByShape(PointF point, int action) {
        ShapeInfo shapeInfo = mCurrentStack.get(mCurrentStack.size() - 1);
        Path path = shapeInfo.getPath();
        if (paintSetInfo.isUseEraser()) {
            strokeCaculate(point.x, point.y, path);
        } else {
            int sCode = paintSetInfo.getShape();
            switch (sCode) {
            case 0:
                strokeCaculate(point.x, point.y, path);
                break;
            case 1:
                path.reset();
                path.moveTo(mActionPoint.x, mActionPoint.y);
                path.lineTo(point.x, point.y);
                break;
            case 2:
                path.reset();
                RectF r = new RectF(mActionPoint.x, mActionPoint.y, (int) point.x, (int) point.y);
                path.addRect(r, Path.Direction.CCW);
                break;
            case 3:
                path.reset();
                mBaseLength = (float) Math.sqrt((mActionPoint.x - point.x) * (mActionPoint.x - point.x) +
                        (mActionPoint.y - point.y) * (mActionPoint.y - point.y));
                // While moving, an oval is always drawn. On release, a drag of 10 or less (for
                // example 6) becomes a short line instead.
                if ((mBaseLength > 10) || action == 2) {
                    RectF oval = new RectF(mActionPoint.x, mActionPoint.y, (int) point.x, (int) point.y);
                    path.addOval(oval, Path.Direction.CCW);
                }else{
                    path.moveTo(mActionPoint.x, mActionPoint.y);
                    path.lineTo(point.x, point.y);
                }
                break;
            }
        }
    }

    /**
     * Draws the bitmap under the view transform, then draws every stored shape on a SRC_ATOP
     * layer. Strokes therefore show only over the bitmap's opaque pixels, and CLEAR eraser paths
     * remove strokes but not the picture.
     */
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (AccessFlag == false) {
            draw(canvas);
        }
        AccessFlag = false;

        if (canvas == null) { return; }

        RectF bitmapRect;
        try {
            Matrix oldMatrix = canvas.getMatrix();
            canvas.drawColor(Color.TRANSPARENT);
            Matrix total = getComplexMatrix();
            Matrix invert = new Matrix();
            total.invert(invert);
            // postConcat applies the view's fit, zoom and pan first and the canvas's existing
            // matrix after, so bitmap coordinates map onto the screen.
            total.postConcat(oldMatrix);
            canvas.setMatrix(total);

            if (mBitmap == null) {
                AccessFlag = true;
                return;
            }

            canvas.drawBitmap(mBitmap, 0, 0, new Paint());

            bitmapRect = new RectF(0, 0, mBitmap.getWidth(),
                                         mBitmap.getHeight());
        } catch(IndexOutOfBoundsException ex) {
            Log.e("-->(v41)", "draw -> IndexOutOfBoundsException -> " + ex.getMessage());
            AccessFlag = true;
            return;
        } catch(Exception ex) {
            Log.e("-->(v41)", "draw -> Exception: " + ex.getMessage());
            AccessFlag = true;
            return;
        }

        Paint paint = new Paint();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.saveLayer(bitmapRect, paint, Canvas.ALL_SAVE_FLAG);

        // mOldStack is drawn before mCurrentStack, which keeps the original stroke order when
        // layers overlap or erase.
        for(ShapeInfo info : mOldStack)
        {
            Paint p = info.getPaint();
            // The stored path is copied before drawing, so closing the copy leaves the editable
            // path untouched.
            Path pa = new Path(info.getPath());
            canvas.drawPath(pa, p);
            pa.close();
        }

        for (ShapeInfo info : mCurrentStack) {
            Paint p = info.getPaint();
            Path pa = new Path(info.getPath());
            canvas.drawPath(pa, p);
            pa.close();
        }

        AccessFlag = true;
    }


    /**
     * Returns to the plain fit view with no zoom or pan.
     */
    public void initMatrix() {
        mScaleMatrix = new Matrix();
        mOffset.x = 0;
        mOffset.y = 0;
    }

    /**
     * Combines base fit, then zoom, then a shift by -mOffset. For example, an offset of (40,0)
     * moves the picture 40 pixels left.
     */
    private Matrix getComplexMatrix() {
        Matrix ret = new Matrix();
        ret.postConcat(getBaseMatrix());
        ret.postConcat(mScaleMatrix);
        ret.postTranslate(-mOffset.x, -mOffset.y);
        return ret;
    }

    /**
     * The eraser uses CLEAR with no colour. Pen type 0 is opaque, pen types 1 and 2 use alpha 127,
     * and the width setting w gives a stroke of (w+1)*6, so w = 2 gives 18 pixels.
     */
    private Paint createPaint()
    {
        Paint paint = new Paint();
        if (paintSetInfo.isUseEraser()) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            switch (paintSetInfo.getPanType()) {
            case 0:
                paint.setColor(PaintSettingInfo.COLORTYPE[paintSetInfo.getColor()]);
                paint.setAlpha(255);
                break;

            case 1:
            case 2:
                paint.setColor(PaintSettingInfo.COLORTYPE[paintSetInfo.getColor()]);
                paint.setAlpha(127);
                break;

            default:
                break;
            }
        }

        paint.setStrokeWidth(((paintSetInfo.getWidth()) + 1) * 6);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Inverts the complex matrix to turn a screen point into bitmap coordinates. For example, with
     * scale 2 and translate (10,0), screen (30,20) maps to (10,10).
     */
    private PointF calculateOrgPoint(PointF p) {
        Matrix complexMatrixc = getComplexMatrix();
        Matrix invert = new Matrix();
        complexMatrixc.invert(invert);
        PointF retPoint = null;
        float[] src = new float[2];
        src[0] = p.x;
        src[1] = p.y;
        float[] dst = new float[2];
        invert.mapPoints(dst, src);
        retPoint = new PointF(dst[0], dst[1]);
        return retPoint;
    }

    /**
     * Smooths freehand strokes with a quadratic curve that uses the previous point as control and
     * ends at the midpoint. For example, anchor (10,10) and point (20,14) give
     * quadTo((10,10),(15,12)) and a new anchor of (20,14). Moves under 1 pixel only add a line
     * segment.
     */
    private void strokeCaculate(float x, float y, Path path) {
            float dx = Math.abs(x - mActionPoint.x);
            float dy = Math.abs(mActionPoint.y - y);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(mActionPoint.x, mActionPoint.y, (mActionPoint.x + x) / 2,
                        (mActionPoint.y + y) / 2);
                mActionPoint.x = (int) x;
                mActionPoint.y = (int) y;
            }else{
                path.lineTo(x, y);
            }
    }

    /**
     * Computes the step scale, then clamps the result against the fit scale (defScale) and the
     * fill scale. Example: fit 0.5, current 2.4 and step 1.1 give 5.28 times fit, so the step is
     * reduced to 5/2.4*0.5, about 1.042, which lands exactly on 5 times fit.
     */
    private void setScalePath(MotionEvent event) {
        float scale = mNowLength / mBaseLength;

        Matrix cm = getComplexMatrix();
        float[] values = new float[9];
        cm.getValues(values);

        float defScale = getMeasuredPicScale();
        float curScale = values[Matrix.MSCALE_X];
        float totalScale = curScale * scale;
        float nowScale = totalScale / defScale;

        if (nowScale >= MAX_ZOOM) {
            scale = (MAX_ZOOM / curScale) * defScale;
        }
        else if (totalScale <= getFullScreanScale()) {
            // Below fit, the step is set so the total returns exactly to the fit scale and the pan
            // is cleared. Between fit and fill, the offset is cleared on one axis only, chosen by
            // comparing the width and height ratios.
            if (nowScale <= 1.0f) {
                scale = (MIN_ZOOM / curScale) * defScale;
                mOffset.x = 0;
                mOffset.y = 0;
            }
            else {
                float widthScale = (float) getWidth() / mBitmap.getWidth();
                float heightScale = (float) getHeight() / mBitmap.getHeight();

                if (widthScale > heightScale) {
                    mOffset.x = 0;
                }
                else {
                    mOffset.y = 0;
                }
            }
        }
        // The base distance is advanced so each move scales by its own increment rather than
        // compounding from the gesture start.
        mBaseLength = mNowLength;
        // Zooms about the view centre; the shift by one halves the width and height.
        mScaleMatrix.postScale(scale, scale, getWidth() >> 1, getHeight() >> 1);
    }

    /**
     * Pans by the first finger's movement since the last event. Dragging right by 30 gives dx =
     * -30, which lowers mOffset.x and shifts the picture right.
     */
    private void setMovePath(MotionEvent event) {
        int dx = mActionPoint.x - (int) event.getX(0);
        int dy = mActionPoint.y - (int) event.getY(0);

        float[] values = new float[9];

        Matrix m = getComplexMatrix();
        m.getValues(values);

        float measuredScale = getMeasuredPicScale();
        float fullScreanScale = getFullScreanScale();
        float nowScale = values[Matrix.MSCALE_X];

        // At or below the fill scale, panning stays at zero while the picture is at fit size.
        // Between fit and fill, it follows only the axis chosen by the width/height ratio
        // comparison.
        if (nowScale <= fullScreanScale) {

            if (nowScale / measuredScale <= 1) {
                mOffset.x = 0;
                mOffset.y = 0;
            }
            else {
                float widthScale = (float) getWidth() / mBitmap.getWidth();
                float heightScale = (float) getHeight() / mBitmap.getHeight();

                if (widthScale > heightScale) {
                    mOffset.x = 0;
                    mOffset.y += dy;
                }
                else {
                    mOffset.x += dx;
                    mOffset.y = 0;
                }

                Matrix totalMatrix = getComplexMatrix();
                Matrix im = new Matrix();
                totalMatrix.invert(im);
                totalMatrix.getValues(values);
                RectF  bitmapRect = new RectF(0, 0, mBitmap.getWidth(),
                                                    mBitmap.getHeight());
                RectF  rectF      = new RectF(0, 0, getWidth(), getHeight());

                // Maps the view rectangle back into bitmap coordinates. Where the visible area
                // extends past a bitmap edge, the offset is reduced by that overshoot, measured in
                // bitmap coordinates.
                RectF cr = new RectF();
                im.mapRect(cr, rectF);

                if (widthScale > heightScale) {
                    if (cr.bottom >= bitmapRect.height()) {
                        mOffset.y -= (cr.bottom - bitmapRect.height());
                    }
                    if (cr.top <= 0) {
                        mOffset.y -= (cr.top - 0);
                    }
                } else {
                    if (cr.left <= 0) {
                        mOffset.x -= (cr.left - 0);
                    }
                    if (cr.right >= bitmapRect.width()) {
                        mOffset.x -= (cr.right - bitmapRect.width());
                    }
                }
            }
        }
        else {
            // Above the fill scale, both axes pan freely and are then clamped on all four bitmap
            // edges.
            mOffset.x += dx;
            mOffset.y += dy;

            Matrix totalMatrix = getComplexMatrix();
            Matrix im = new Matrix();
            totalMatrix.invert(im);
            totalMatrix.getValues(values);
            RectF  bitmapRect = new RectF(0, 0, mBitmap.getWidth(),
                                                mBitmap.getHeight());
            RectF  rectF      = new RectF(0, 0, getWidth(), getHeight());

            RectF cr = new RectF();
            im.mapRect(cr, rectF);

            if (cr.bottom >= bitmapRect.height()) {
                mOffset.y -= (cr.bottom - bitmapRect.height());
            }
            if (cr.top <= 0) {
                mOffset.y -= (cr.top - 0);
            }
            if (cr.left <= 0) {
                mOffset.x -= (cr.left - 0);
            }
            if (cr.right >= bitmapRect.width()) {
                    mOffset.x -= (cr.right - bitmapRect.width());
            }
        }
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public void setContentWidth(int contentWidth) {
        mContentWidth = contentWidth;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    public void setContentHeight(int contentHeight) {
        mContentHeight = contentHeight;
    }

    /**
     * Scales the bitmap to fit inside the view while keeping its aspect ratio, then centres it.
     * For example, view 1000×800 and bitmap 500×500 give scale 1.6 and a translate of (100,0).
     * With no bitmap, it returns identity.
     */
    private Matrix getBaseMatrix() {
        Matrix matrix = new Matrix();
        if (mBitmap == null) {
            return matrix;
        }
        float wscale = getMeasuredPicScale();
        float dx = (getWidth() - mBitmap.getWidth() * wscale) / 2;
        float dy = (getHeight() - mBitmap.getHeight() * wscale) / 2;
        matrix.postScale(wscale, wscale);
        matrix.postTranslate(dx, dy);

        return matrix;
    }

    /**
     * Fit scale: the smaller of the width and height ratios, so the whole bitmap is visible. It
     * reads mBitmap without a null check.
     */
    private float getMeasuredPicScale() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float picWidth = mBitmap.getWidth();
        float picHeight = mBitmap.getHeight();

        float wscale = viewWidth / picWidth;
        float hscale = viewHeight / picHeight;

        if (wscale > hscale) {
            return hscale * MIN_ZOOM;
        } else {
            return wscale * MIN_ZOOM;
        }
    }

    /**
     * Fill scale: the larger ratio, so the bitmap covers the view. The earlier example gives 2.0.
     */
    private float getFullScreanScale() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float picWidth = mBitmap.getWidth();
        float picHeight = mBitmap.getHeight();

        float wscale = viewWidth / picWidth;
        float hscale = viewHeight / picHeight;

        if (wscale > hscale) {
            return wscale * MIN_ZOOM;
        } else {
            return hscale * MIN_ZOOM;
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy in bitmap coordinates, with no zoom or pan. Only
     * mCurrentStack shapes are drawn onto it, on the same SRC_ATOP layer used by draw.
     */
    public Bitmap getScreenBitmap()
    {
        Bitmap bmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas can  = new Canvas(bmap);
        Paint layer = new Paint();
        layer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        can.saveLayer(new RectF(0, 0, bmap.getWidth(), bmap.getHeight()), layer, Canvas.ALL_SAVE_FLAG);

        for (ShapeInfo info : mCurrentStack)
        {
            Paint p = info.getPaint();
            Path pa = new Path(info.getPath());
            can.drawPath(pa, p);
        }
        can.restore();

        return bmap;
    }

    /**
     * Returns false when external storage is not mounted or the file cannot be created, opened or
     * flushed. Shapes are drawn on a layer over the copy, as onDraw does, so eraser strokes clear
     * strokes only.
     */
    public boolean saveFile(Context context)
    {
        final Context mycontext = context;
        final Bitmap bmap       = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas can = new Canvas(bmap);
        Paint layer = new Paint();
        layer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        can.saveLayer(new RectF(0, 0, bmap.getWidth(), bmap.getHeight()), layer, Canvas.ALL_SAVE_FLAG);
        for(ShapeInfo info : mOldStack)
        {
            Paint p = info.getPaint();
            Path  pa = new Path(info.getPath());
            can.drawPath(pa, p);
        }

        for(ShapeInfo info : mCurrentStack)
        {
            Paint p = info.getPaint();
            Path  pa = new Path(info.getPath());
            can.drawPath(pa, p);
        }
        can.restore();

        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current time to the millisecond, on a 12-hour clock, with a
            // .png extension.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-SSS", Locale.US);
            picture_name = sdf.format(new Date(System.currentTimeMillis()));
            picture_name = picture_name + ".png";

            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");

            if (!path.exists()) {
                path.mkdirs();
            }

            // picture_name keeps the full path for getPicture_name and the media scan.
            picture_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + picture_name;
            File file = new File(picture_name);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    return false;
                }
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            }
            catch (FileNotFoundException e1) {
                return false;
            }

            try
            {
                final FileOutputStream finalFos = fos;
                ((ContentsCommonViewDrawActivity) mycontext).runOnUiThread(() -> {
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, finalFos);
                    bmap.recycle();
                });
            }
            catch(Exception e) {
                Log.e("-->(v41)", "saveFile: " + e.getMessage());
                return false;
            }
            finally {
                if(!bmap.isRecycled())
                {
                    bmap.recycle();
                }
            }

            try {
                fos.flush();
                fos.close();
            }
            catch (IOException e) {
                return false;
            }

            String[] filePaths = new String[1];
            filePaths[0] = picture_name;
            String[] mimeTypes = new String[1];
            mimeTypes[0] = "image/*";
            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(mycontext, filePaths, mimeTypes, null);

            return true;
        }

        return false;
    }

    /**
     * Does not invalidate; the caller must trigger a redraw.
     */
    public void clearAll() {
        mCurrentStack.clear();
        mRedoStack.clear();
        mOldStack.clear();
    }

    public boolean CanUndo() {
        if (mCurrentStack.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the top shape onto the redo stack. Shapes already in mOldStack cannot be undone.
     */
    public void UnDo() {
        if (mCurrentStack.size() > 0) {
            mRedoStack.add(mCurrentStack.get(mCurrentStack.size() - 1));
            mCurrentStack.remove(mCurrentStack.size() - 1);
        }
        this.invalidate();
    }

    public boolean CanRedo() {
        if (mRedoStack.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new stroke clears the redo stack in commitPendingShape, so redo is only available straight
     * after undos.
     */
    public void ReDo() {
        if (mRedoStack.size() > 0) {
            mCurrentStack.add(mRedoStack.get(mRedoStack.size() - 1));
            mRedoStack.remove(mRedoStack.size() - 1);
        }
        this.invalidate();
    }

    /**
     * Stays null until saveFile runs with storage mounted; after that it holds the last path
     * built, even if a later step failed.
     */
    public String getPicture_name()
    {
        return picture_name;
    }

    public void setDrawEvent(OnDrawEvent drawEvent)
    {
        this.drawEvent = drawEvent;
    }
}
