/*
 * Drives an expandable device tree for alarm settings. Groups come from updateGroups, and each
 * group holds Child entries that wrap a Device. Group rows pick a folder, DVR/camera or directory
 * icon from the device and its PlayNode. Child rows pick an icon from the online, defence and
 * favourite state, with the favourites set through setCollectDevicesAndGroup. Check state lives on
 * the Group and Child objects: the row checkboxes are hidden but still bound, and child taps reach
 * the model through handleClick, so updateGroups must run before the list asks for counts.
 */
package com.taltalia.eyehd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.PlayNode;
import com.taltalia.eyehd.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AlarmSettingAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Group> groups;
	private LayoutInflater mInflater;

	/**
	 * Extra indent for child rows: 30 dp converted to pixels in the constructor and added on top
	 * of myPaddingLeft.
	 */
	public int PaddingLeft;// 用于计算缩进的值
	public final static int ItemHeight = 48; // 条目的高度
	/**
	 * Base indent from the constructor, applied on its own to group rows and under the extra
	 * indent for child rows.
	 */
	private int myPaddingLeft = 0;// 以组计算显示层次列
	/*
	 * 收藏夹相关变量
	 */
	private ArrayList<Child> collectDevices = null;// 收藏设备列表

	private List<Group> collectGroups = null;// 收藏组列表

	public AlarmSettingAdapter(Context context, int paddingLeft) {
		this.context = context;
		this.myPaddingLeft = paddingLeft;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		PaddingLeft = DensityUtil.dip2px(context, 30);
	}

	public List<Group> getTreeNode() {
		return groups;
	}

	/**
	 * Keeps the caller's list by reference without notifying, and removeAll later clears that same
	 * list.
	 */
	public void updateGroups(List<Group> groups) {
		this.groups = groups;
	}

	public void setCollectDevicesAndGroup(
			ArrayList<Child> collectDevices, List<Group> collectGroups) {
		this.collectDevices = collectDevices;
		this.collectGroups = collectGroups;
	}

	public void removeAll() {
		this.groups.clear();
	}

	/**
	 * Inflated with a null parent, so the layout root's own layout params are not applied; the
	 * view is built only when no recycled view is offered.
	 */
	public RelativeLayout getChildItemView(Context context) {
		return (RelativeLayout) mInflater.inflate(
				R.layout.item_alarm_child, null);
	}

	public RelativeLayout getGroupItemView(Context context) {
		return (RelativeLayout) mInflater.inflate(
				R.layout.item_alarm_group, null);
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Child child = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = getChildItemView(context);
		}
		
		// Children sit one PaddingLeft deeper than their group's myPaddingLeft.
		convertView.setPadding(myPaddingLeft+PaddingLeft, 0, 0, 0);

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.cb_item_device);
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_item_device);
		textView.setText(child.getDevice().getDevicename());
		ImageView devTypeAndStatus = (ImageView) convertView
				.findViewById(R.id.iv_dev_type_status);
		Device device = child.getDevice();
		// Online state wins over favourites: an online channel shows the defence-alarm or online
		// icon even if it is a favourite, and only offline channels can show the favourite icon.
		if (device.getPlaynode().isOnline()) {
			if (device.getPlaynode().isDefence()) {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channelonlinealarm);
			} else {
				devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_channelonline);
			}
		} else {
			if (hasCollectedDev()) {
				// contains relies on Child equality, so the favourites list must hold Child
				// objects that compare equal to this tree's children.
				if (collectDevices.contains(child)) {
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_channelcollect);
					// 显示收藏夹
				} else {
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_channel);
					// 不显示收藏夹
				}
			}else{
				devTypeAndStatus
				.setImageResource(R.drawable.devicelist_icon_channel);
			}
		}
		// The checkbox stays hidden but is still synced and wired, so selection goes through
		// handleClick and the model rather than taps on the box.
		checkBox.setChecked(child.getChecked());
		checkBox.setVisibility(View.GONE);
		checkBox.setOnClickListener(new ChildCheckBoxClick(groupPosition,
				childPosition));

		return convertView;
	}
	
	/**
	 * True only when the favourites list is non-null and has at least one entry.
	 */
	public boolean hasCollectedDev(){
		if(collectDevices != null && collectDevices.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the child position first and the group position second. It flips the child's own check
	 * flag, then redraws.
	 */
	public void handleClick(int iChildPosition, int iGroupPosition) {
		getChild(iGroupPosition, iChildPosition).toggle();
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildrenCount();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Group group = getGroup(groupPosition);
		if (convertView == null) {
			convertView = getGroupItemView(context);
		}

		RelativeLayout rlItemLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl_devlist_item);
		rlItemLayout.setPadding(myPaddingLeft, 0, 0, 0);

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.cb_item_device);
		TextView textView = (TextView) convertView
				.findViewById(R.id.tv_item_device);
		textView.setText(group.getTitle());
		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.iv_groupindicator);
		ImageView devTypeAndStatus = (ImageView) convertView
				.findViewById(R.id.iv_dev_type_status);
		ImageView divider = (ImageView) convertView
				.findViewById(R.id.group_divider);
		// The divider appears above every group except the first.
		if (groupPosition == 0) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		indicator.setVisibility(View.GONE);
		// A group with no Device is an internal grouping and gets the folder icon. DVR and camera
		// nodes get the on/off DVR icon, and other devices get the IPC icon only when isDirectory
		// is true.
		Device device = group.getDevice();
		if (device != null) {
			PlayNode node = device.getPlaynode();
			if (node.IsDvr() || node.isCamera()) {
				if(node.isOnline()){
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
				} else {
					devTypeAndStatus
							.setImageResource(R.drawable.devicelist_icon_devicdvr);
				}
			} else {
				if (device.isDirectory()) {
					if(node.isOnline()){
						devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
					}else{
						devTypeAndStatus
						.setImageResource(R.drawable.devicelist_icon_deviceipc);
					}
				}
			}
		} else {
			// 内部分组显示文件夹图标
			devTypeAndStatus
					.setImageResource(R.drawable.devicelist_icon_collectfile2);
		}

		checkBox.setChecked(group.getChecked());
		checkBox.setVisibility(View.GONE);
		checkBox.setOnClickListener(new GroupCheckBoxClick(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they stay stable only while the groups list keeps
		// its order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Captures the group position at bind time. The group's new check value is pushed to each
	 * child through setChecked, with true as the second argument.
	 */
	class GroupCheckBoxClick implements View.OnClickListener {
		private int groupPosition;

		GroupCheckBoxClick(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			// The toggle runs before getChecked is read, so children receive the group's new
			// state; e.g. an unchecked group with 3 children ends with all 3 checked.
			groups.get(groupPosition).toggle();
			int childCount = groups.get(groupPosition).getChildrenCount();
			boolean groupItemChecked = groups.get(groupPosition)
					.getChecked();
			for (int i = 0; i < childCount; i++) {
				getChild(groupPosition, i).setChecked(groupItemChecked, true);
			}
			AlarmSettingAdapter.this.notifyDataSetChanged();
		}
	}

	class ChildCheckBoxClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		ChildCheckBoxClick(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			handleClick(childPosition, groupPosition);
		}
	}

}
