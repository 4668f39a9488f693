/*
 * Custom view that, on every draw, paints a blue outlined rectangle inset 3% from each edge and a
 * centred label. The label reads START or BACK depending on Constants.isFromHelpFrag.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.DensityUtil;

public class ButtonStart extends View {
	private int width, height;
	private Paint p1 = new Paint(), p2 = new Paint();

	public ButtonStart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();

		p1.setAntiAlias(true);
		p1.setColor(Color.parseColor("#076cb0"));
		p1.setStyle(Paint.Style.STROKE);

		// Example inset: a 200x100 view gets a rectangle from (6,3) to (194,97).
		canvas.drawRect(3 * width / 100, 3 * height / 100, 97 * width / 100, 97 * height / 100, p1);

		p2.setColor(Color.parseColor("#076cb0"));
		p2.setAntiAlias(true);
		p2.setTextSize(DensityUtil.sp2px(getContext(), 10));
		p2.setStyle(Paint.Style.FILL);
		p2.setTextAlign(Paint.Align.CENTER);
		if (!Constants.isFromHelpFrag) {
			// With centre alignment, a 200x100 view puts the text centre at x 100 and its baseline
			// at y 63.
			canvas.drawText(getContext().getString(R.string.START), width / 2, 63 * height / 100, p2);
		}else{
			canvas.drawText(getContext().getString(R.string.BACK), width / 2, 63 * height / 100, p2);
		}
	}
}
