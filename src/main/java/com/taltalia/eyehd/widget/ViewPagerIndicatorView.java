/*
 * Draws a three-dot page indicator centred in the view: three gray dots, with a blue dot drawn
 * over the one at selectedIndex.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicatorView extends View {

    private Paint selectedPaint = new Paint();
    private Paint unselectedPaint = new Paint();

    private int interval = 15;
    private int selectedIndex;

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This does not invalidate the view, so the new index appears on the next redraw. Indexes 0 to
     * 2 land on a gray dot.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        selectedPaint.setAntiAlias(true);
        unselectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.parseColor("#076cb0"));
        unselectedPaint.setColor(Color.GRAY);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < 3; i++) {
            // Centres are 2 * interval = 30 px apart with radius 3. For example, a width of 200
            // gives x = 70, 100 and 130.
            canvas.drawCircle(width / 2 - interval * 2 + i * 2 * interval, height / 2, 3, unselectedPaint);
        }
        canvas.drawCircle(width / 2 - interval * 2 + selectedIndex * 2 * interval, height / 2, 3, selectedPaint);
    }
}
