/*
 * Lists external alarm outputs, one row per AlarmOutInfo showing its channel name and a button
 * labelled with its current mode. Tapping the button opens a popup with three mode choices. A
 * choice writes the mode into the item, redraws the list, closes the popup and then passes the
 * item to the SimpleOperationListener. Mode values 0, 1 and 2 serve as indexes into the
 * alarm_output_Set string array, both for the row label and for the popup buttons.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.utils.AlarmOutInfo;

import java.util.List;

/**
 * 外接报警适配器
 *
 */
public class AlarmOutputAdapter extends BaseAdapter{
	private List<AlarmOutInfo> alarmList;
	private SimpleOperationListener operationListener;
	private LayoutInflater mInflater;
	private Context context;
	private ViewHolder mHolder;
	/**
	 * Loaded once in the constructor; it needs at least three entries because the popup reads
	 * indexes 0 to 2.
	 */
	private String[] setSelects;
	
	public AlarmOutputAdapter(List<AlarmOutInfo> alarmList, Context c, SimpleOperationListener listener){
		this.alarmList = alarmList;
		this.context = c;
		this.operationListener = listener;
		mInflater = LayoutInflater.from(context);
		setSelects = context.getResources().getStringArray(R.array.alarm_output_Set);
	}

	@Override
	public int getCount() {
		return alarmList.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = null;
		final AlarmOutInfo info = alarmList.get(position);
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.item_alarmoutput, parent, false);

			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.tv_alarm_device_name);
			mHolder.btnSettings = (Button) convertView.findViewById(R.id.btn_alarm_out_settings);
			
			convertView.setTag(mHolder);
		} 
		else 
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.name.setText(info.getChannalName());
		
		int alarmMode = info.getMode();
		// The mode is used directly as an array index, so a mode outside the array's range throws
		// here.
		mHolder.btnSettings.setText(setSelects[alarmMode]);
		mHolder.btnSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// info is captured per bind, so the popup edits the item this row currently shows.
				showPopupWindow(v, info);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 以对话框显示
	 * @param anchor
	 */
	private void showPopupWindow(View anchor, final AlarmOutInfo info){
		View contentView = LayoutInflater.from(context).inflate(R.layout.alarm_out_popwindows, null);
		Button btnSch = (Button) contentView.findViewById(R.id.btn_alarm_out_schedule);
		Button btnMan = (Button) contentView.findViewById(R.id.btn_alarm_out_manual);
		Button btnStop = (Button) contentView.findViewById(R.id.btn_alarm_out_stop);
		
		btnSch.setText(setSelects[0]);
		btnMan.setText(setSelects[1]);
		btnStop.setText(setSelects[2]);
		
		// Focusable popup sized to its content; a new one is inflated on every tap.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets each touch reach the popup's own buttons as usual.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_shape_out));
		// Shifts the popup up by three anchor heights from its drop-down spot, e.g. a 40 px button
		// places it 120 px above the point just below the button.
		popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight()*3));
		
		
		btnSch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is updated and the list redrawn before the listener runs, so the row
				// already shows the new mode when the listener acts on it; the other two buttons
				// follow the same order.
				info.setMode(0);
				notifyDataSetChanged();
				popupWindow.dismiss();
				operationListener.operateSetAlarmOutMode(info);
			}
		});
		
		btnMan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				info.setMode(1);
				notifyDataSetChanged();
				popupWindow.dismiss();
				operationListener.operateSetAlarmOutMode(info);
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				info.setMode(2);
				notifyDataSetChanged();
				popupWindow.dismiss();
				operationListener.operateSetAlarmOutMode(info);
			}
		});
	}
	
	private class ViewHolder{
		private TextView name;
		private Button btnSettings;
	}

}
