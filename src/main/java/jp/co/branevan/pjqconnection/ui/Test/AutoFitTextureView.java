/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest size with that
 * ratio fitting inside the space its parent offers; with no ratio set it takes the offered size
 * unchanged.
 */
package jp.co.branevan.pjqconnection.ui.Test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {
    /**
     * Ratio parts set by setAspectRatio; 0 in either one means no ratio is applied.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * Rejects negative parts; zero is accepted and turns the ratio off. requestLayout makes
     * onMeasure run again with the new values.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the full width if the height it implies fits, otherwise the full height.
            // Example: 1080 by 1920 offered with ratio 3:4 gives 1920*3/4 = 1440; 1080 < 1440, so
            // the result is 1080 by 1080*4/3 = 1440. Integer division rounds down.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }
}
