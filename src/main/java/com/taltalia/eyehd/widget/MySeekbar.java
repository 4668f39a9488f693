/*
 * Horizontal slider whose knob x maps to a step number drawn on the knob. Its track runs from a
 * tenth to nine tenths of width, which is a fifth of the display width. Each move saves both the
 * knob x and the step in SpUtil, the constructor restores them, and lifting the finger publishes
 * them in the static seekBarEntity.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.SeekBarEntity;
import com.taltalia.eyehd.utils.SpUtil;

/**
 * Seek bar for choosing the PTZ step
 * 
 */

public class MySeekbar extends View {
	private int width, position, y;
	private Paint p1 = new Paint(), p2 = new Paint(), p3 = new Paint(), p4 = new Paint();
	private String cloudStep;
	public static SeekBarEntity seekBarEntity;

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth() / 5;
		// Without a saved position the knob starts at 29/50 of width; for example, width 216 gives
		// 125. The step defaults to "5" when the saved value is 0.
		position = SpUtil.getInstance(getContext()).getPosition() == -1 ? width * 29 / 50: SpUtil.getInstance(getContext()).getPosition();
		cloudStep = SpUtil.getInstance(getContext()).getCloudStep() == 0 ? "5" : Integer.toString(SpUtil.getInstance(getContext()).getCloudStep());
	}

	public void setPosition(int position){
		this.position = position;
	}
	public void setCloudStep(String cloudStep){
		this.cloudStep = cloudStep;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		p1.setAntiAlias(true);
		p2.setAntiAlias(true);
		p3.setAntiAlias(true);
		p4.setAntiAlias(true);

		p1.setColor(Color.GRAY);
		p1.setStyle(Paint.Style.FILL);
		canvas.drawRect(width / 10, Constants.sHeight / 10 - 5, 9 * width / 10, Constants.sHeight / 10, p1);

		p2.setColor(0xffE73E04);
		p2.setStyle(Paint.Style.FILL);
		canvas.drawRect(width / 10, Constants.sHeight / 10 - 5, position, Constants.sHeight / 10 , p2);

		p3.setColor(0xffE73E04);
		p3.setStyle(Paint.Style.FILL);
		canvas.drawCircle(position, Constants.sHeight / 10 - 3, 20.0f, p3);

		// A one-digit step is shifted 8 px left of the knob centre and a longer one 15 px, so that
		// text of size 25 sits roughly centred.
		int step=Integer.parseInt(cloudStep);
		if (step < 10) {
			p4.setColor(0xffFFFFFF);
			p4.setTextSize(25);
			p4.setStyle(Paint.Style.FILL);
			canvas.drawText(cloudStep, position - 8, Constants.sHeight / 10 + 5, p4);
		} else {
			p4.setColor(0xffFFFFFF);
			p4.setTextSize(25);
			p4.setStyle(Paint.Style.FILL);
			canvas.drawText(cloudStep, position - 15, Constants.sHeight / 10 + 5, p4);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			if (x <= width / 10) {
				x = width / 10+1;
			}
			if(x >= 9*width/10){
				x = 9*width/10+1;
			}
			position = x;
			// Each step spans a seventh of the 0.8*width track. Example: width 216 and x 100 give
			// (100-21)/24.69 = 3.2, so y = 4. With the clamps above, width 216 yields steps 1 to
			// 8.
			y =  (int) ((x - width / 10) / (0.8 * width / 7)) + 1;
			cloudStep = Integer.toString(y);
			SpUtil.getInstance(getContext()).setCloudStep(y);
			SpUtil.getInstance(getContext()).setPosition(position);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Only a lift creates seekBarEntity; moves alone update SpUtil and the drawing but not
			// this field.
			seekBarEntity = new SeekBarEntity(Integer.parseInt(cloudStep),position);
			break;
		}
		return true;
	}
}
