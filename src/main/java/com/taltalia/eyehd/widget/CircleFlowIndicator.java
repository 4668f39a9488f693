package com.taltalia.eyehd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltalia.eyehd.R;

/**
 * Page dots under the play window grid: one stroked circle per page, the current page filled.
 * The row of dots is centred in the width given to {@link #initData} (the grid width), or in the
 * view's own width when that is 0. Attributes: fillColor, strokeColor, radius, circleInterval
 * (gap between two circles).
 */
public class CircleFlowIndicator extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mInterval;

    private int mPageCount;
    private int mAreaWidth;
    private int mCurrentPage;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int fillColor = a.getColor(R.styleable.CircleFlowIndicator_fillColor, Color.WHITE);
        int strokeColor = a.getColor(R.styleable.CircleFlowIndicator_strokeColor, Color.WHITE);
        mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 3 * density);
        mInterval = a.getDimension(R.styleable.CircleFlowIndicator_circleInterval, 6 * density);
        a.recycle();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(fillColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(1 * density);
        mStrokePaint.setColor(strokeColor);
    }

    /**
     * @param pageCount number of dots
     * @param widthPx   width (px) the dots are centred in
     */
    public void initData(int pageCount, int widthPx) {
        mPageCount = pageCount;
        mAreaWidth = widthPx;
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }
        int width = mAreaWidth > 0 ? mAreaWidth : getWidth();
        float step = 2 * mRadius + mInterval;
        float rowWidth = mPageCount * 2 * mRadius + (mPageCount - 1) * mInterval;
        float x = (width - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, mStrokePaint);
        }
        if (mCurrentPage >= 0 && mCurrentPage < mPageCount) {
            canvas.drawCircle(x + mCurrentPage * step, y, mRadius, mFillPaint);
        }
    }
}
