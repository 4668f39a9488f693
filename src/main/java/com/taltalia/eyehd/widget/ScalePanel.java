/*
 * Horizontal time ruler: a colored center line marks the current time while labelled ticks scroll
 * beneath it. The position is kept as an hour (mHour) plus a pixel offset (mOffset) from that
 * hour's tick to the center line. setCalendar sets both from a Calendar, while drags and flings
 * change mOffset and roll whole hours into mHour. Each draw wraps the hour, derives minutes and
 * seconds from the offset, writes them back into mCalendar, draws date and time, shades recording
 * spans given through setTimeData, and then draws the ticks. The listener hears the hour on
 * release and the final Calendar once motion stops.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.Player.Source.TVideoFile;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.utils.VideoUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScalePanel extends View {
	/**
	 * When true, calculateDrawPosition shades one span from the first file's start to the last
	 * file's end instead of searching the files one by one.
	 */
	public boolean isPicMode = false;
	private static final int ITEM_MAX_HEIGHT = 10;
	private static final int ITEM_HALF_DIVIDER = 60;
	private static final int TEXT_SIZE = 14;

	public static final int MOD_TYPE_HALF = 2;
	public static final int MOD_TYPE_ONE = 10;

	private List<TVideoFile> data;

	private int mLineDivider = ITEM_HALF_DIVIDER;
	private int mHour, mMinute, mSecond;
	float textWidth = 0;
	int gap =12;
	private float mHeight, mWidth, mDensity;
	int indexWidth =2,indexTitleWidth=24,indexTitleHight=10,shadow=6;

	/**
	 * Pixels between adjacent ticks, ITEM_HALF_DIVIDER dp, so 120 px at density 2. Each tick
	 * stands for 1/SCALE_NUM of an hour.
	 */
	private float scaleUnit;

	/**
	 * Pixels from the mHour tick to the center line. calMinAndSecond turns it into minutes and
	 * seconds, and updateOffsetAndValue moves whole hours out of it into mHour.
	 */
	private float mOffset;
	private float mLastX;

	/**
	 * True from touch down until notifyChangeOver runs. While it is set, setCalendar ignores
	 * outside updates so the panel does not jump under the finger.
	 */
	private boolean isDraggingScalePanel;

	public boolean isEnd;

	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int mMinVelocity;

	private TextPaint textPaint;
	private TextPaint dateAndTimePaint;
	String dateStr,timeStr;
	private Paint linePaint;
	private Paint middlePaint;

	private Calendar mCalendar;
	/**
	 * Reused on each draw to hold the times at the left and right edges of the visible window.
	 */
	private Calendar leftCalendar, rightCalendar;

	String color = "#FA690C";
    private boolean isNeedDrawableLeft;
    private boolean isNeedDrawableRight;

    private Paint bgColorPaint;
    float lineBottom;
    float lineTop;

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context,attrs);
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.parseColor("#464646"));

        bgColorPaint = new Paint();
        bgColorPaint.setStrokeWidth(2);
        bgColorPaint.setColor(context.getResources().getColor(R.color.window_selected));


        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * mDensity);
        dateAndTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setTextSize(16 * mDensity);
        middlePaint = new Paint();
        scaleUnit = mLineDivider * mDensity;
        mCalendar = Calendar.getInstance();
        // initTime must run before initOffSet, because the offset is computed from mMinute and
        // mSecond.
        initTime(mCalendar);
        initOffSet();
        leftCalendar = Calendar.getInstance();
        rightCalendar = Calendar.getInstance();
    }

    /**
     * Converts mMinute:mSecond into pixels past the hour tick. With SCALE_NUM 2 and scaleUnit 120,
     * 30 min 0 s gives 1800*2*120/3600 = 120, exactly one tick.
     */
    public void initOffSet() {
        mOffset = (mMinute * 60
                + mSecond)
                * Constants.SCALE_NUM
                * scaleUnit
                / 3600;
    }
	

	/**
	 * The passed Calendar itself becomes mCalendar, so later draws set hour, minute and second
	 * directly on that object.
	 */
	private void initTime(Calendar calendar) {
		mCalendar = calendar;
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);
	}

	public void setCalendar(Calendar calendar) {
        if (!isDraggingScalePanel) {
            initTime(calendar);

            initOffSet();
            invalidate();
        }
	}

	private OnValueChangeListener mListener;

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Order of layers: the center line first, then the ruler, then the bg_scale drawable on
		// top of both.
		super.onDraw(canvas);
        drawMiddleLine(canvas);
        drawScaleLine(canvas);
        drawWheel(canvas);

	}

	public void drawWheel(Canvas canvas) {
		// The drawable is fetched from resources on every draw and stretched over the whole view.
		Drawable drawable = getResources().getDrawable(R.drawable.bg_scale);
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.draw(canvas);
	}

	private void drawScaleLine(Canvas canvas) {
		canvas.save();
        // Both flags start true on each draw. A side stops for the rest of the pass once one of
        // its ticks falls past that side's edge.
        isNeedDrawableLeft = true;
        isNeedDrawableRight = true;
		float x = mWidth;
		lineBottom = mHeight - getPaddingBottom();
		lineTop = lineBottom - ITEM_MAX_HEIGHT * mDensity;

        // A drag can leave mHour at 24 or more, or below zero. The calendar day is moved forward
        // or back and the hour is wrapped; for example, 25 becomes 1 on the next day.
        if (mHour >= 24) {
            mCalendar.set(Calendar.DAY_OF_MONTH,
                    mCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        mHour = mHour % 24;

		if (mHour < 0) {
			mCalendar.set(Calendar.DAY_OF_MONTH,
					mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
			mHour += 24;
		}

        // The order matters. Minutes and seconds come from the offset first, drawTimeText then
        // writes them into mCalendar, and only after that does calculateDrawPosition measure spans
        // against it.
        calMinAndSecond();
        drawTimeText(canvas);

        if (data!=null && data.size()>0){
            calculateDrawPosition(canvas);
        }

        int i = 0;
        // Walks outward from the mHour tick, one tick per side on each pass, until neither side
        // fits in the view.
        loop: while (true) {

            String currentTimeTxt = getTimeStr(mHour, i);

            String previousTimeTxt = getTimeStr(mHour, 0 - i);

            // Position of tick i right of the mHour tick. With width 720, mOffset 180 and
            // scaleUnit 120, tick 1 lands at 360-180+120 = 300.
            float x_position_right = x / 2 - mOffset + i
                    * scaleUnit;
            if (isNeedDrawableRight
                    && x_position_right + getPaddingRight() < mWidth) {

                canvas.drawLine(x_position_right, lineTop, x_position_right,
                        lineBottom, linePaint);
                String time_right = currentTimeTxt;
                textWidth = Layout.getDesiredWidth(time_right, textPaint);

                canvas.drawText(
                        time_right,
                        x_position_right
                                - textWidth / 2,
                        lineTop - 5,
                        textPaint);

            } else {
                isNeedDrawableRight = false;
            }

            // Tick 0 is drawn only by the right-hand branch, so it is not drawn twice.
            if (i > 0) {
                float x_position_left = x / 2 - mOffset - i
                        * scaleUnit;
                if (isNeedDrawableLeft && x_position_left > getPaddingLeft()) {
                    canvas.drawLine(x_position_left, lineTop, x_position_left,
                            lineBottom, linePaint);
                    String time_left = previousTimeTxt;
                    textWidth = Layout.getDesiredWidth(time_left, textPaint);

                    canvas.drawText(
                            time_left,
                            x_position_left
                                    - textWidth / 2,
                            lineTop - 5,
                            textPaint);
                } else {
                    isNeedDrawableLeft = false;
                }

            }

            if (!isNeedDrawableLeft && !isNeedDrawableRight){
                canvas.restore();
                break loop;
            }

            i++;
        }
	}

    private void calculateDrawPosition(Canvas canvas) {
        // Half the view width expressed as time, counting one scaleUnit as an hour. Width 720 and
        // scaleUnit 120 give 3 h, which is 10,800,000 ms on each side of mCalendar.
        long pastTimes = (long) (mWidth / 2 / scaleUnit * 3600 * 1000);
        long currentTime = mCalendar.getTimeInMillis();
        long leftTime = currentTime - pastTimes;
        long rightTime = currentTime + pastTimes;
        leftCalendar.setTimeInMillis(leftTime);
        rightCalendar.setTimeInMillis(rightTime);
        if (!isPicMode){
            // Takes the first file that meets one of the four start/end relations with the window.
            // Branches that pass leftCalendar or rightCalendar clip the span at that window edge,
            // and drawBgColor then draws the files that follow.
            for (int i=0; i<data.size(); i++){
                TVideoFile tVideoFile = data.get(i);
                Calendar fileStartTime = VideoUtil.getFileStartTime(tVideoFile);
                Calendar fileEndTime = VideoUtil.getFileEndTime(tVideoFile);
                if (leftCalendar.before(fileStartTime)&&rightCalendar.after(fileStartTime)){
                    drawBgColor(canvas,fileStartTime,fileEndTime,i);
                    break;
                }else if (leftCalendar.after(fileStartTime)&&leftCalendar.before(fileEndTime)){
                    drawBgColor(canvas,leftCalendar,fileEndTime,i);
                    break;
                }else if (leftCalendar.before(fileStartTime)&&rightCalendar.before(fileStartTime)){
                    drawBgColor(canvas,fileStartTime,rightCalendar,i);
                    break;
                }else if (leftCalendar.after(fileStartTime)&&rightCalendar.before(fileEndTime)){
                    drawBgColor(canvas,leftCalendar,rightCalendar,i);
                    break;
                }
            }
        }else{
            // In picture mode one span runs from the first file's start to the last file's end.
            // Because the index passed is 0, drawBgColor also goes on to paint each file from
            // index 1.
            TVideoFile firstVideoFile = data.get(0);
            TVideoFile lastVideoFile = data.get(data.size() -1);
            Calendar startTime = VideoUtil.getFileStartTime(firstVideoFile);
            Calendar endTime = VideoUtil.getFileEndTime(lastVideoFile);
            if (leftCalendar.before(startTime)&&rightCalendar.after(startTime)){
                drawBgColor(canvas,startTime,endTime,0);
            }else if (leftCalendar.after(startTime)&&leftCalendar.before(endTime)){
                drawBgColor(canvas,leftCalendar,endTime,0);
            }else if (leftCalendar.before(startTime)&&rightCalendar.before(startTime)){
                drawBgColor(canvas,startTime,rightCalendar,0);
            }else if (leftCalendar.after(startTime)&&rightCalendar.before(endTime)){
                drawBgColor(canvas,leftCalendar,rightCalendar,0);
            }
        }
    }


    public void drawBgColor(Canvas canvas, Calendar startTime, Calendar endTime, int i) {

        float start = getPositionByTime(startTime);
        float end = getPositionByTime(endTime);
        drawBgColorRect(start,lineTop,end,lineBottom,canvas);

        // Later files are painted until the first one that starts past the right edge. Stopping
        // there skips every file after it, so the list is taken to be in start-time order.
        for (int j =i+1;j<data.size();j++){
            TVideoFile tVideoFile = data.get(j);
            Calendar fileStartTime = VideoUtil.getFileStartTime(tVideoFile);
            Calendar fileEndTime = VideoUtil.getFileEndTime(tVideoFile);
            start = getPositionByTime(fileStartTime);
            end = getPositionByTime(fileEndTime);
            if (start <= mWidth){
                drawBgColorRect(start,lineTop,end,lineBottom,canvas);
            }else break;
        }
    }

    private void drawBgColorRect(float start, float lineTop, float end, float lineBottom, Canvas canvas) {
        canvas.drawRect(start,lineTop,end,lineBottom,bgColorPaint);
    }

    public float getPositionByTime(Calendar time) {
        // Times before mCalendar sit left of center. For a time 30 min earlier, with SCALE_NUM 2,
        // scaleUnit 120 and a 720 px view, the position is 360 - 0.5*2*120 = 240. Later times give
        // a negative elapsed value and land right of center.
        long currentTime = mCalendar.getTimeInMillis();
        long excuredTime = currentTime-time.getTimeInMillis();
        return (float) (mWidth / 2 - 1.0 * excuredTime / 3600 / 1000 * Constants.SCALE_NUM * scaleUnit);
    }

	/**
	 * Keeps the list reference and redraws the shading with it.
	 */
	public void setTimeData(List<TVideoFile> data) {
		this.data = data;
		invalidate();
	}
	
	private void  drawTimeText(Canvas canvas){
		// Writing the derived time back into mCalendar keeps the shown time, the span positions
		// and the Calendar passed to onValueChangeEnd in agreement.
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, mSecond);
		 timeStr = date2timeStr(mCalendar.getTime());
		textWidth = Layout.getDesiredWidth(timeStr, textPaint);

		// The time text starts 15 dp right of center and the date ends 35 dp left of it, both on a
		// baseline at one third of the height.
		canvas.drawText(timeStr, mWidth / 2 +15*mDensity  ,
				mHeight / 3+2*mDensity, dateAndTimePaint);
		drawDateText(canvas);
	}

	private void  drawDateText(Canvas canvas){
		 dateStr = date2DateStr(mCalendar.getTime());
		textWidth = Layout.getDesiredWidth(dateStr, dateAndTimePaint);
		canvas.drawText(dateStr, mWidth / 2 - textWidth -35*mDensity,
				mHeight / 3+2*mDensity, dateAndTimePaint);
	}

	/**
	 * Rounds half up to two decimals through BigDecimal, so 3.14159 becomes 3.14. The result is
	 * converted back to a float and may not be exact.
	 */
	public static float save2Decimal(float num) {
		BigDecimal bd = new BigDecimal(num);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	public void calMinAndSecond() {
		// Offset in ticks times minutes per tick (60 / SCALE_NUM, an integer division). For
		// SCALE_NUM 2 that is 30 min per tick, so mOffset 180 at scaleUnit 120 gives 45 min 0 s.
		// The seconds are rounded, not truncated, and capped at 59:59.
		float res = mOffset / scaleUnit * (60 / Constants.SCALE_NUM);
        int totalSeconds = Math.min(Math.round(res * 60), 3599);
        mMinute = totalSeconds / 60;
        mSecond = totalSeconds % 60;
	}

	/**
	 * Shifts a position left by half the width when i is below 20, and by the full width from 20
	 * on.
	 */
	public float countLeftStart(int i, float x_position, float width) {
        float x_left_position =0;
        if (i < 20) {
            x_left_position = x_position - 1 * width / 2;
        } else {
            x_left_position = x_position - 2 * width / 2;
        }

        return x_left_position;
    }

	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		middlePaint.setStrokeWidth(indexWidth);
		middlePaint.setColor(Color.parseColor(color));
        // Full-height line at the horizontal center. It marks the current time, and every other
        // position is measured from it.
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, middlePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touch down stops any fling in progress and marks a drag, which blocks setCalendar.
			mScroller.forceFinished(true);
			mLastX = x;
			isDraggingScalePanel = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left increases the offset, bringing later times under the center
			// line. A move from x 300 to 260 adds 40 px.
			mOffset += mLastX - x;
			updateOffsetAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the hour is reported first. Then either a fling starts or, if the motion
			// was too slow, the drag ends and the Calendar is reported.
			countMoveEnd();
			countVelocityTracker(event);
			return false;
		}
		mLastX = x;

		return true;
	}

	private void updateOffsetAndValue() {
		// Counts the whole hours held in the offset, where one hour is scaleUnit * SCALE_NUM
		// pixels; the division truncates toward zero.
		int res = (int) (mOffset / scaleUnit / Constants.SCALE_NUM);
        if (res >= 1) {
            mHour += res;
            mOffset -= res * scaleUnit * Constants.SCALE_NUM;
        }  else if (mOffset < 0) {
            mHour += res - 1;
            mOffset -= (res - 1) * scaleUnit * Constants.SCALE_NUM;
        }
		postInvalidate();
	}

	private void countVelocityTracker(MotionEvent event) {
		// Velocity is measured in pixels per second and capped at 1500.
		mVelocityTracker.computeCurrentVelocity(1000,1500);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			// Horizontal-only fling with an unbounded range; computeScroll turns its progress into
			// offset changes.
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		} else {
			notifyChangeOver();
		}
	}

	private void countMoveEnd() {
		// Reset to 0 because a fling starts at x 0, so the first currX delta in computeScroll is
		// measured from the scroller's start.
		mLastX = 0;
		notifyValueChange();
		postInvalidate();
	}

	private void notifyValueChange() {
		if (mListener != null) {
			mListener.onValueChange(mHour);
		}
	}
	
	private void notifyChangeOver() {
        isDraggingScalePanel = false;
		if (mListener != null) {
			mListener.onValueChangeEnd(mCalendar);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// Once the scroller reaches its final X the motion is over: the hour is reported, the
			// drag flag is cleared and the Calendar is reported.
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
				notifyChangeOver();
			} else {
				int x = mScroller.getCurrX();
				// Applies the scroller's delta with the same sign as a drag. updateOffsetAndValue
				// posts the next frame, which keeps computeScroll running.
				mOffset += mLastX - x;
				updateOffsetAndValue();
				mLastX = x;
			}
		}
	}

	public String getTimeStr(int mHour, int num) {
		// Hour value of tick num, which is negative for ticks left of mHour. Negative sums are
		// wrapped by a single added day.
		float res = mHour + (float) num / Constants.SCALE_NUM;
        if (res<0) {
            res+=24;
        }
		int hour = (int) (res) % 24;
		// Minute part of the tick. Java's % keeps the sign of the operand, so negative results are
		// lifted by 60.
		int minute = num * 60 / Constants.SCALE_NUM % 60;
		if (minute < 0) {
			minute += 60;
		}
		String time = "";
		String h_res = String.valueOf(hour);

		// Labels exist only for SCALE_NUM 1, 2 and 12; any other value yields an empty label.
		switch (Constants.SCALE_NUM) {
		case 1:
			if (h_res.length() == 1) {
				time = "0"+h_res+":00";
			} else if (h_res.length() == 2) {
				time = h_res+":00";
			}
			break;
		case MOD_TYPE_HALF:
			// Even ticks are full hours and odd ticks half hours. mHour 23 with num 3 gives 24.5,
			// hour 0, "00:30". num -1 from hour 0 gives 23.5 and "23:30", because -1 % 2 is not 0.
			if (num % 2 == 0) {
				if (h_res.length() == 1) {
					time = "0"+h_res + ":00";
				} else if (h_res.length() == 2) {
					time = h_res + ":00";
				}
			} else {
				if (h_res.length() == 1) {
					time = "0"+h_res + ":30";
				} else if (h_res.length() == 2) {
					time = h_res + ":30";
				}
			}
			break;
		// Five-minute ticks. num -1 at hour 0 gives minute -5+60 = 55 and hour 23, so the label is
		// "23:55".
		case 12:
			String m_res = String.valueOf(minute);

			if (h_res.length() == 1) {

				if (m_res.length() == 1) {
					time = "0"+h_res + ":0" + m_res;
				} else if (m_res.length() == 2) {
					time = "0"+h_res + ":" + m_res;
				}

			} else if (h_res.length() == 2) {

				if (m_res.length() == 1) {
					time = h_res + ":0" + m_res;
				} else if (m_res.length() == 2) {
					time = h_res + ":" + m_res;
				}

			}
			break;
		}
		return time;
	}

	public String date2DateStr(Date date) {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(date);
	}

	/**
	 * Also sets the view's padding as a side effect: the shadow width on left, top and right and
	 * none at the bottom. That padding moves lineBottom and the edges where ticks stop.
	 */
	public GradientDrawable createBackground() {
		float radius = 6 * mDensity;
		int shadowWidth = (int) (4 * mDensity);
		int shadow = Color.parseColor("#FF666666");
		int startColor = Color.parseColor("#FF999999");
		int endColor = Color.WHITE;

		setPadding(shadowWidth, shadowWidth, shadowWidth, 0);

		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { startColor,
				endColor , startColor});

		gd.setCornerRadius(radius);

		gd.setStroke(shadowWidth, shadow);
		return gd;
	}


	 
	/**
	 * onValueChange receives mHour on release, and onValueChangeEnd receives the mCalendar object
	 * itself once motion has stopped.
	 */
	public interface OnValueChangeListener {
		void onValueChange(float value);
		void onValueChangeEnd(Calendar mCalendar);
	}
}
