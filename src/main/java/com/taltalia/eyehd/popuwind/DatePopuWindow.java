/*
 * Shows a dropdown popup with a date picker and a time picker for editing the start or end of a
 * playback time range. When scrolling finishes, the picked year, month, day, hour and minute are
 * written into the caller's Calendar. The result is formatted into the start or end TextView
 * chosen by timeType and copied into the Constants fields chosen by type. The opposite end is then
 * adjusted so the start stays before the end and the gap stays within three days. A touch outside
 * the popup dismisses it and notifies the onPopuWindowListener.
 */
package com.taltalia.eyehd.popuwind;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.fragment.SelectChannelFrg;
import com.taltalia.eyehd.utils.DensityUtil;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.picker.DatePicker;
import com.taltalia.eyehd.widget.picker.NumberPicker;
import com.taltalia.eyehd.widget.picker.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePopuWindow extends PopupWindow implements NumberPicker.OnScrollListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView tvEndTime, tvStartTime;
    /**
     * The caller's Calendar, held by reference: every field set below changes the caller's object
     * too, including the one-minute shifts used to separate start and end.
     */
    private Calendar mCalendar;
    private Context context;
    private LayoutInflater mInflater;
    private View mViewRoot;
    /**
     * Skip flags armed by showPopWindow; the first onScrollCompleted clears isMoveDate and the
     * second clears isMoveTime, so only the third and later completions update the range.
     */
    public boolean isMoveDate = false, isMoveTime = false;
    public onPopuWindowListener mListener;
    /**
     * Selects which TextView and which Constants field onScrollCompleted writes; set it through
     * setTimeType before the pickers are scrolled.
     */
    private SelectChannelFrg.TimeType timeType;
    /**
     * 0 writes Constants.startTime/endTime and 1 writes the alarm fields; any other value updates
     * only the TextViews.
     */
    private int type;
    public DatePopuWindow(Context context, int type, Calendar mCalendar, TextView tvStartTime, TextView tvEndTime, onPopuWindowListener listener) {
        this.context = context;
        this.mCalendar = mCalendar;
        this.tvStartTime = tvStartTime;
        this.tvEndTime = tvEndTime;
        this.mListener = listener;
        this.type = type;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewRoot = (ViewGroup) mInflater.inflate(R.layout.date_popuwindow, null, true);
        datePicker = (DatePicker) mViewRoot.findViewById(R.id.datePicker);
        timePicker = (TimePicker) mViewRoot.findViewById(R.id.timePicker);
        // Both pickers report to this popup, so a scroll ending in either one reaches
        // onScrollCompleted.
        datePicker.setOnScrollListener(this);
        timePicker.setOnScrollListener(this);
        setContentView(mViewRoot);
        setWidth(DensityUtil.dip2px(context, 280));
        setHeight(DensityUtil.dip2px(context, 150));
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches with x in (0, width+15) and y in (0, height+15) count as inside and are
                // only logged; returning false lets the pickers handle them. With width 560, x =
                // 570 is still inside, while x = 0 or x = 580 dismisses.
                if (event.getX() > 0 && event.getX() < v.getWidth() + 15 && event.getY() > 0 && event.getY() < v.getHeight() + 15)
                    LogUtils.i("------onTouch" + event.getX() + "-----" + event.getY() + "-------------" + v.getWidth() + "----" + v.getHeight());
                else {
                    // Dismisses first and then tells the listener; returning true consumes the
                    // touch so nothing else handles it.
                    dismiss();
                    mListener.onPopuWindowDimiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置时间类型
     *
     * @param timeType
     */
    public void setTimeType(SelectChannelFrg.TimeType timeType) {
        this.timeType = timeType;
    }

    /**
     * 获取时间类型
     */
    public SelectChannelFrg.TimeType getTimeType() {
        return timeType;
    }

    /**
     * Re-arms both skip flags each time the popup is shown, then anchors it below the given view
     * with no offset.
     */
    public void showPopWindow(View v) {
        isMoveDate = true;
        isMoveTime = true;
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0], y = location[1];
        LogUtils.i("----------" + v.getWidth());
         showAsDropDown(v, 0, 0);
    }


    /**
     * Moves both pickers to the given calendar; mCalendar itself is only rewritten on the next
     * counted onScrollCompleted.
     */
    public void updataDate(Calendar calendar) {
        datePicker.setCalendar(calendar);
        timePicker.setCalendar(calendar);
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        int ids = view.getId();
        if (R.id.time_hours == ids) {
            if (scrollState == 0) {
                mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay()+1);
                datePicker.setCalendar(mCalendar);
            } else {
                mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay()-1);
                datePicker.setCalendar(mCalendar);
            }
        }
    }

    @Override
    public void onScrollCompleted() {
        if (isMoveDate) {
            isMoveDate = false;

        } else if (isMoveTime) {
            isMoveTime = false;

        } else {

            // Rebuilds the picked instant from both pickers; seconds and milliseconds keep
            // whatever mCalendar already held.
            mCalendar.set(Calendar.YEAR, datePicker.getYear());
            mCalendar.set(Calendar.MONTH, datePicker.getMonth());
            mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
            mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
            mCalendar.set(Calendar.MINUTE, timePicker.getMinute());
            // Captured before any one-minute shift below, so the start/end comparisons use the
            // picked value.
            Date date = mCalendar.getTime();
            // When timeType is neither START nor END, mCalendar is still updated but no text or
            // Constants field changes.
            if (timeType == SelectChannelFrg.TimeType.START) {
                LogUtils.i("tvStartTime");
                String strStartTime = Utils.date2Str(mCalendar.getTime());
                tvStartTime.setText(strStartTime);
                if(type==0){//0:本地，1：报警回放
                    Constants.startTime=strStartTime;
                }else if(1==type){
                    Constants.alarmStartTime=strStartTime;
                }

                // The other end is read back from its TextView and parsed by getTime, so that text
                // must be in the format Utils.strToDate accepts.
                String strEndTime = tvEndTime.getText().toString();
                Long endTime = getTime(strEndTime);
                Long startTime = date.getTime();
                // A start equal to or later than the end pushes the end to one minute after the
                // picked start; for example, start 10:30 with end 10:20 gives end 10:31.
                if (startTime >= endTime) {
                    mCalendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
                    strEndTime = Utils.date2Str(mCalendar.getTime());
                    tvEndTime.setText(strEndTime);
                    if(type==0){
                        Constants.endTime=strEndTime;
                    }else if(1==type){
                        Constants.alarmEndTime=strEndTime;
                    }
                } else {
                    // range is limited to 3 days
                    if (endTime - startTime > 259200000L) {
                       // The end moves to the start date plus three days at the same time of day.
                       // For example, start on the 1st at 08:00 with end on the 5th at 08:00 is
                       // four days apart, so the end becomes the 4th at 08:00; 259200000 ms is 3 ×
                       // 24 × 3600 × 1000.
                       Calendar calendar= Calendar.getInstance();
                        calendar.setTime(date);
                        // DATE is taken from mCalendar, which still equals date in this branch, so
                        // this adds three calendar days.
                        calendar.set(Calendar.DATE,mCalendar.get(Calendar.DATE)+3);
                        strEndTime = Utils.date2Str(calendar.getTime());
                        tvEndTime.setText(strEndTime);
                        if(type==0){
                            Constants.endTime=strEndTime;
                        }else if(1==type){
                            Constants.alarmEndTime=strEndTime;
                        }
                    }
                }
            } else if (timeType == SelectChannelFrg.TimeType.END) {

                LogUtils.i("tvEndTime");
                 String strEndTime = Utils.date2Str(mCalendar.getTime());
                tvEndTime.setText(strEndTime);
                if(type==0){
                    Constants.endTime=strEndTime;
                }else if(1==type){
                    Constants.alarmEndTime=strEndTime;
                }
                // The start is read back from its TextView the same way, for the same ordering and
                // three-day checks as above.
                String strStartTime = tvStartTime.getText().toString();
                Long startTime = getTime(strStartTime);
                Long endTime = date.getTime();
                LogUtils.i("endTime date = " + date.toLocaleString());
                // An end at or before the start pulls the start to one minute before the picked
                // end; for example, end 09:00 with start 09:15 gives start 08:59.
                if (endTime <= startTime) {
                    mCalendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
                    strStartTime = Utils.date2Str(mCalendar.getTime());
                    tvStartTime.setText(strStartTime);
                    if(type==0){
                        Constants.startTime=strStartTime;
                    }else if(1==type){
                        Constants.alarmStartTime=strStartTime;
                    }
                } else {
                    // range is limited to 3 days
                    if (endTime - startTime > 259200000L) {
                        // The start moves to the end date minus three days at the same time. For
                        // example, end on the 10th at 18:00 with start on the 2nd at 18:00 gives
                        // start on the 7th at 18:00.
                        Calendar calendar= Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.DATE,mCalendar.get(Calendar.DATE)-3);
                        strStartTime = Utils.date2Str(calendar.getTime());
                        tvStartTime.setText(strStartTime);
                        if(type==0){
                            Constants.startTime=strStartTime;
                        }else if(1==type){
                            Constants.alarmStartTime=strStartTime;
                        }
                    }
                }
            }
        }
    }


    /**
     * Implemented by the caller; onPopuWindowDimiss fires right after the outside-touch dismissal.
     */
    public interface onPopuWindowListener {
        public void onPopuWindowDimiss();

        public void onPopuWindowShow();
    }

    /**
     * Parses a TextView string with Utils.strToDate and returns its epoch milliseconds, boxed for
     * the comparisons above.
     */
    private Long getTime(String str) {
        Date date = Utils.strToDate(str);
        LogUtils.i("date = " + date.toLocaleString());
        Long time = date.getTime();
        return time;
    }
}
