/*
 * Feeds a sticky-header alarm list. Each MessageInfo row shows its time, device, channel and a
 * localized alarm-type label, and rows are grouped under headers by the item's section value. Row
 * colour and icon come from a DbService lookup by alarm id, done on every bind. The delete methods
 * remove entries both from the in-memory list and from DbService. Tapping a row's select image
 * passes the label and item to the listener set through setOnItemSelectorListener, while selectAll
 * fills two position-keyed SparseArrays that a batch delete clears.
 */
package com.taltalia.eyehd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.Mode;
import com.taltalia.eyehd.listener.OnItemSelectClickListener;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.widget.stickyListHeaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm 列表适配器
 *
 */
public class AlarmInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter,
		SectionIndexer{
	/**
	 * Holds the caller's list by reference, since the constructor and setData store it without
	 * copying, so removals here also change the caller's list.
	 */
	private List<MessageInfo> mAlarmInfo = new ArrayList<MessageInfo>();
	private LayoutInflater mInflater;
	private Context context;
	private ViewHolder mHolder;
	private Mode mode;
    private OnItemSelectClickListener listener;

	public enum Type{
		Checked,UnCheck
	}

	/**
	 * Per-position check marks written by selectAll and emptied by clear(); the keys are list
	 * positions, which is why a batch delete clears them.
	 */
	private SparseArray<Type> typeList = new SparseArray<AlarmInfoAdapter.Type>();

	/**
	 * Items recorded by selectAll, keyed by the same positions as typeList.
	 */
	private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<MessageInfo>();

	public AlarmInfoAdapter(Context context, List<MessageInfo> alarmList, Mode mode){
		this.context = context;
		this.mAlarmInfo = alarmList;
		mInflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	@Override
	public int getCount() {

		return mAlarmInfo.size();
	}
	
	/**
	 * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged
	 * afterwards for the list to redraw.
	 */
	public void setData(List<MessageInfo> alarmList){
		this.mAlarmInfo = alarmList;
	}
	
	public void setMode(Mode mode){
		this.mode = mode;
		notifyDataSetChanged();
	}
	
	public void clear(){
		typeList.clear();
	}
	
	public void setOnItemSelectorListener(OnItemSelectClickListener l){
		listener = l;
	}

	@Override
	public MessageInfo getItem(int position) {

		return mAlarmInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewHolder kept in the recycled view's tag, so every field set below is reset on
	 * each bind or the previous row's values would show through.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_alarmlist, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tvDevName = (TextView) convertView.findViewById(R.id.tv_devname);
			mHolder.tvChanelName = (TextView) convertView.findViewById(R.id.tv_channelname);
			mHolder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarmtype);
			mHolder.selectImg = (ImageView) convertView.findViewById(R.id.img_item_alarm_select);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MessageInfo info = getItem(position);
		String alarmDes = null;
		// Maps the event code to a string resource through the GetPushAlarmService constants; a
		// code matching none of them leaves alarmDes null and the type cell empty.
		int alarmType = info.getAlarm_event();
		if(alarmType == GetPushAlarmService.ALARM_TYPE_MOTION){
			alarmDes = context.getString(R.string.channel_type3);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_BLIND){
			alarmDes = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_LOSS){
			alarmDes = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_CROSS){
			alarmDes = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_AREA){
			alarmDes = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_PROBE){
			alarmDes = context.getString(R.string.channel_type4);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_IN){
			alarmDes = context.getString(R.string.alarm_type_in);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_OUT){
			alarmDes = context.getString(R.string.alarm_type_out);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_FORGET){
			alarmDes = context.getString(R.string.alarm_type_foget);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_PICKUP){
			alarmDes = context.getString(R.string.alarm_type_pickup);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_MOVE){
			alarmDes = context.getString(R.string.alarm_type_move);
		}else if(alarmType == GetPushAlarmService.ALARM_TYPE_FACE) {
			alarmDes = context.getString(R.string.alarm_type_face);
		}
		// 未知的报警类型没有描述
		final String alarmTypes = alarmDes == null ? null : new String(alarmDes);

		// The click closes over this row's item and label, replaced on each bind. onClick calls
		// the listener without a check, so setOnItemSelectorListener must be called before the
		// user can tap.
		mHolder.selectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemSelected(alarmTypes, info);
			}
		});

		int color;
	
		final String infoId = info.getAlarm_id();
        // One database lookup per bind. When it returns this same alarm id, the row is drawn grey
        // (#767575) with the _n icon; a null or different result gives red (#ee1d24) with the _pre
        // icon.
        final String alramId = DbService.getInstance(context).getAlarm(infoId);
		if(alramId != null){
			 if(alramId.equals(infoId)){
				 color = Color.parseColor("#767575");
				 mHolder.selectImg.setBackgroundResource(R.drawable.ico_alarminfor_select_n);
			 }else{
				 color = Color.parseColor("#ee1d24");
				 mHolder.selectImg.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
			 }
		}else{
			color = Color.parseColor("#ee1d24");
			mHolder.selectImg.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
		}
		mHolder.tvTime.setText(info.getTime());
		mHolder.tvTime.setTextColor(color);
		mHolder.tvDevName.setText(info.getDev_parent_name());
		mHolder.tvDevName.setTextColor(color);
		mHolder.tvChanelName.setText(info.getDev_name());
		mHolder.tvChanelName.setTextColor(color);
		mHolder.tvAlarmType.setText(alarmDes);
		mHolder.tvAlarmType.setTextColor(color);
		
		return convertView;
	}
	

	/**
	 * Empties the whole list and deletes every stored alarm, then redraws.
	 */
	public void removeAllInfo(){
		mAlarmInfo.removeAll(mAlarmInfo);
		DbService.getInstance(context).deleteAlarmAll();
		notifyDataSetChanged();
	}

	/**
	 * Removal from the list uses MessageInfo equality, while the database delete goes by each
	 * item's alarm id, so the delete runs even for items not found in the list.
	 */
	public void removeAlarmInfo(List<MessageInfo> removeList){
        this.mAlarmInfo.removeAll(removeList);
        for(MessageInfo info : removeList){
        	DbService.getInstance(context).deleteAlarm(info.getAlarm_id());
        }
        notifyDataSetChanged();
	}

    /**
     * Matches each selected entry by time, channel name and event type, not by identity or alarm
     * id. Only the first matching row is removed per entry, e.g. two identical rows with one
     * selected entry leaves one row.
     */
    public void removeAlarmInfo(SparseArray<MessageInfo> infoList){

    	  int infoSize = infoList.size();
    	  for(int i=0; i<infoSize; i++){
    		    MessageInfo message = infoList.valueAt(i);
    		    
    		    String time = message.getTime();
    		    String name = message.getDev_name();
    		    int type = message.getAlarm_event();
    		    for(int j=0; j<mAlarmInfo.size(); j++){
    		    	 MessageInfo messageInfo = mAlarmInfo.get(j);
    		    	 if(messageInfo.getTime().equals(time) && messageInfo.getDev_name().equals(name) && messageInfo.getAlarm_event() == type){
    		    		 // Breaking right after the removal keeps the index loop from continuing
    		    		 // over the shifted list.
    		    		 mAlarmInfo.remove(messageInfo);
    		    		 DbService.getInstance(context).deleteAlarm(messageInfo.getAlarm_id());
    		    		 break;
    		    	 }
    		    }
    		    
    	  } 
    	  
    	  // Positions shift after removals, so the position-keyed check states and the caller's
    	  // selection array are cleared rather than kept.
    	  clear();
    	  infoList.clear();
		  notifyDataSetChanged();
    }


	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		// Positions at or past the end fall into section 0 instead of throwing.
		if(position >= getCount()) {
            return 0;
    	}
		return getItem(position).getSection();
	}

	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_alarm_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Header text is the item's YM field, so rows sharing a header id are expected to carry
        // the same YM.
        String headerText = getItem(position).YM;
        holder.text.setText(headerText);
        
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the section number, so consecutive rows with equal sections share one
		// sticky header; out-of-range positions give 0.
		if(position >= getCount()) {
            return 0;
    	}
        return getItem(position).getSection();
	}
	
	public static class ViewHolder{
		private TextView tvAlarmId;
		private TextView tvTime;
		private TextView tvDevName;
		private TextView tvChanelName;
		private TextView tvAlarmType;
		private ImageView selectImg;
	}
	
	static class HeaderViewHolder
	{
	    TextView text;
	}

	/**
	 * With false, every position is marked Checked and its item stored if not already there; with
	 * true, every position is marked UnCheck and any stored item removed. Both paths then redraw.
	 */
	public void selectAll(boolean isSelectAll){
		for(int i=0; i<mAlarmInfo.size(); i++){
			MessageInfo selected = mSelectedInfo.get(i, null);
			MessageInfo mInfo = mAlarmInfo.get(i);
			if(!isSelectAll){
				typeList.put(i, Type.Checked);
				if(selected == null){
					mSelectedInfo.put(i, mInfo);  //保存选择的对象
				}
			}else{
				typeList.put(i, Type.UnCheck);
				if(selected != null){
					mSelectedInfo.delete(i);
				}
			}
		}
		notifyDataSetChanged();
	}

}
