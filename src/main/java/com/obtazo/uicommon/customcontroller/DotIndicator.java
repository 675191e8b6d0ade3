package com.obtazo.uicommon.customcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is drawn in the
 * selected colour, the others in grey.
 */
public class DotIndicator extends View {
    private static final int NORMAL_COLOR = Color.parseColor("#BDBDBD");

    private int mDotNumber = 0;
    private int mDotIndex = 0;
    private int mSelectedColor = Color.parseColor("#007AFF");
    private final float mRadius;
    private final float mSpacing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    public void setDotNumber(int dotNumber) {
        mDotNumber = dotNumber;
        requestLayout();
        invalidate();
    }

    public void setDotIndex(int dotIndex) {
        mDotIndex = dotIndex;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(mDotNumber * 2 * mRadius + Math.max(0, mDotNumber - 1) * mSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mDotNumber * 2 * mRadius + Math.max(0, mDotNumber - 1) * mSpacing;
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mDotNumber; i++) {
            mPaint.setColor(i == mDotIndex ? mSelectedColor : NORMAL_COLOR);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
