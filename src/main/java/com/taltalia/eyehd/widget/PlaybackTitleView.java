/*
 * Draws two white rectangles side by side, sized from the parent view rather than from this view:
 * a filled one on the left and an outlined one on the right.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.taltalia.eyehd.fragment.PlayBackBottomMenuPanel;

public class PlaybackTitleView extends View{
    private ImageView ivPicPlay,ivRecordPlay;
    public  Paint p1 = new Paint();
    public  Paint p2 = new Paint();
    private PlayBackBottomMenuPanel bottomMenuPanel;
    private int parentWidth,parentHeight;

    public PlaybackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        p1.setStyle(Paint.Style.FILL);
        p2.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's size is read on every draw, so the boxes follow its current size. The view
        // must sit inside a parent that is a View.
        View parent = (View)getParent();
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
        p1.setColor(Color.WHITE);
        // The filled box runs from 1/10 to 1/2 of the parent width and from 1/6 to 5/6 of its
        // height. For a 1000×600 parent that is 100–500 by 100–500, and integer division floors
        // each edge.
        canvas.drawRect(parentWidth/10,
                parentHeight/6,
                parentWidth/2,
                parentHeight*5/6,p1);


        p2.setColor(Color.WHITE);
        // The outline runs from the midpoint to 9/10 of the width, so the two boxes share one
        // vertical edge.
        canvas.drawRect(parentWidth/2,
                parentHeight/6,
                parentWidth*9/10,
                parentHeight*5/6,p2);
    }
}
