/*
 * Drives an expandable list whose groups are devices, or a favorites folder when a group has no
 * device, and whose children are channels. Each child row shows the channel name, a type and
 * status icon that marks favorites, and either the first image found in that device's thumbnail
 * folder or an online or offline placeholder. On every child bind, the channel's online flag is
 * overwritten from its group's device. In any mode other than SINGLE, checkboxes toggle one child
 * or a whole group and then call notifyDataSetChanged, and getGroupView redraws the group box as
 * all, partial or none from the count of selected children.
 */
package com.taltalia.eyehd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.PlayNode;
import com.taltalia.eyehd.utils.FileUtils;
import com.taltalia.eyehd.utils.SdCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DevicesAdapter extends BaseExpandableListAdapter {
    /**
     * Null until updateGroups is called, so updateGroups must run before the list asks for counts
     * or views.
     */
    private List<Group> groups;
    private Context context;
    private ChoiceMode mode;
    private LayoutInflater mInflater;
    /**
     * Added to PaddingLeft to give the left indent of child rows.
     */
    private int myPaddingLeft = 0;
    private ArrayList<Child> collectDevices = null;//收藏夹的通道
    private List<Group> collectGroups = null;
    /**
     * Integer division: on a 1080-pixel-wide screen this is 1080/70 = 15, plus 20, so 35 pixels.
     */
    public int PaddingLeft = Constants.sWidth / 70 + 20;
    /**
     * Recomputed on every child bind to point at the thumbnail folder of the channel being drawn.
     */
    private String dir;
    /**
     * Built once, when the adapter is created: the folder preview takes channel thumbnails into.
     * Each device's thumbnails live in a subfolder named after the device.
     */
    private String sdCardPath;
    public static final int ItemHeight = 48;
    /*** 设备列表界面的构造函数 ****/
    public DevicesAdapter(Context context, int paddingLeft, ChoiceMode mode) {
        this.context = context;
        this.myPaddingLeft = paddingLeft;
        this.mode = mode;
        sdCardPath = SdCard.getInstance().getSdCardPath() + "/" + context.getString(R.string.app_name) + "/.channels/";
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<Group> getTreeNode() {
        return groups;
    }

    public void updateGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setCollectDevicesAndGroup(ArrayList<Child> devices, List<Group> groups){
        this.collectDevices = devices;
        this.collectGroups = groups;
    }

    /**
     * Clears the same list object handed to updateGroups, so whoever passed it in sees it emptied
     * too.
     */
    public void removeAll() {
        groups.clear();
    }

    /**
     * The context argument is not used; inflation goes through the inflater obtained in the
     * constructor.
     */
    public RelativeLayout getChildItemView(Context context) {
        return (RelativeLayout) mInflater.inflate(R.layout.item_child_device, null);
    }

    /**
     * Gets a View that displays the given group. 获取显示给定组的View
     */
    public RelativeLayout getGroupItemView(Context context) {
        return (RelativeLayout) mInflater.inflate(R.layout.item_device_group, null);
    }

    @Override
    public Child getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildItem(childPosition);
    }

    //获取子项ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Child child = getChild(groupPosition, childPosition);
        Group group = getGroup(groupPosition);
        if (convertView == null) {
            convertView = getChildItemView(context);
        }
        // Child rows sit further right than group rows by myPaddingLeft + PaddingLeft.
        convertView.setPadding(myPaddingLeft + PaddingLeft, 0, 0, 0);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_device);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        // The checkbox width scales with the screen, for example 1080/20 = 54 pixels.
        lp2.width = (Constants.sWidth / 20);
        checkBox.setLayoutParams(lp2);
        TextView subTextView = (TextView) convertView.findViewById(R.id.tv_sub_item_device);
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
        ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
        Device device = child.getDevice();
        // Channel state follows the group's device on every bind; children of the favorites
        // folder, which has no device, keep their own state.
        if (group.getDevice() != null){
            if (group.getDevice().getPlaynode().isOnline()) {
                device.getPlaynode().node.ucDevState = 1;
            }else {
                device.getPlaynode().node.ucDevState = 0;
            }
        }
        // For a device named Cam1 this becomes sdCardPath + "Cam1/".
        dir = sdCardPath + device.getDevicename().toString() + "/";
        if (device.getPlaynode().isOnline()) {
            // hasCollectedDev runs first so that contains is never called on a null or empty
            // favorites list.
            if (hasCollectedDev() && collectDevices.contains(child)){
                devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
            }else {
                devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelonline);
            }
            // When the folder holds files, the first name from File.list, whose order Java does
            // not fix, is decoded at half size in each dimension and center-cropped to 100 by 100
            // pixels.
            if (!FileUtils.isEmpty(dir)) {
                File file = new File(dir);
                String[] tempList = file.list();
                String name = new File(dir + tempList[0]).getName();
                Bitmap bitmap = BitmapFactory.decodeFile(dir + name, getBitmapOption(2));
                Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                ivPic.setImageBitmap(resizeBmp);
            } else {
                ivPic.setImageResource(R.drawable.dev_adapter_online);
            }
        } else {
            if (hasCollectedDev() && collectDevices.contains(child)){
                devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channelcollect);
            }else {
                devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_channel);
            }
            // Offline channels always show the offline placeholder, even when thumbnails exist.
            ivPic.setImageResource(R.drawable.dev_adapter_offline);
        }
        Device groupDev = group.getDevice();
        String deviceid = device.getParentDevId();
        Device parDev = AndroidApplication.deviceMap.get(deviceid);
        String parDevName = parDev.getDevicename();
        subTextView.setVisibility(View.VISIBLE);
        subTextView.setText(child.getDevice().getDevicename());
        // In SINGLE mode the checkbox is hidden; otherwise it mirrors the child's flag, and a new
        // listener carrying this row's positions replaces the one from the row the view showed
        // before.
        if (mode == ChoiceMode.SINGLE) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(child.getChecked());
            checkBox.setOnClickListener(new ChildCheckBoxClick(groupPosition, childPosition));
        }
        return convertView;
    }

    /**
     * inSampleSize 2 decodes every second pixel in each direction, a quarter of the pixels, and
     * inPurgeable is set on the same options.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    public boolean hasCollectedDev() {
        return (collectDevices != null && collectDevices.size() > 0);
    }

    /**
     * CheckBox 点击事件
     */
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

    /**
     * 设置CheckBox 选中情况 更新 Adapter
     */
    public void handleClick(int childPosition, int groupPosition) {
        Child child = getChild(groupPosition, childPosition);
        child.toggle();
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildrenCount();
    }

    //获取自定义组数据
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
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_device);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        // Widths scale with screen width: checkbox 1/20, indicator 1/70 with a 10-pixel left
        // margin, status icon 1/30 with 5-pixel margins on each side.
        lp1.width = (Constants.sWidth / 20);
        checkBox.setLayoutParams(lp1);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_device);//设备或通道名称
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textView.setLayoutParams(lp2);
        textView.setText(group.getTitle());
        ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_groupindicator);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        lp3.width = (Constants.sWidth / 70);
        lp3.setMargins(10, 0, 0, 0);
        indicator.setLayoutParams(lp3);
        ImageView devTypeAndStatus = (ImageView) convertView.findViewById(R.id.iv_dev_type_status);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) devTypeAndStatus.getLayoutParams();
        lp4.width = (Constants.sWidth / 30);
        lp4.setMargins(5, 0, 5, 0);
        devTypeAndStatus.setLayoutParams(lp4);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            indicator.setImageResource(R.drawable.icon_arrowlistright);
        }
        Device device = group.getDevice();
        // A group without a device is the favorites folder and gets the folder icon.
        if (device != null) {//为Device
            PlayNode node = device.getPlaynode();
            if (node.IsDvr() || node.isCamera()) { // 设备是dvr时
                if (node.isOnline()) {// dvr在线时
                    devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else if (device.isDirectory()) {//设备为ipc时
                if (node.isOnline()) {
                    devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                } else {
                    devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_deviceipc);
                }
            }
        } else {//为收藏夹
            devTypeAndStatus.setImageResource(R.drawable.devicelist_icon_collectfile2);
        }
        if (mode == ChoiceMode.SINGLE) {// 如果是单选模式，不显示CheckBox
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            // Worked example: 3 of 3 selected draws the full box and checks it, 1 of 3 draws the
            // partial box and still checks it, and 0 selected, including a group with no children,
            // draws the empty box unchecked.
            int selected = group.getSelectedChildCount();
            int total = group.getChildrenCount();
            Drawable drawable = null;
            boolean isChecked = false;
            if (selected == total && total != 0) {// 选中的child个数等于Group下所有
                // child的个数
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_all);
                isChecked = true;
                checkBox.setChecked(true);
            } else if (selected > 0 && selected < total) {// 选中一部分
                isChecked = true;
                checkBox.setChecked(isChecked);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_notall);
            } else if (selected == 0) {
                checkBox.setChecked(isChecked);
                drawable = context.getResources().getDrawable(R.drawable.btn_singlebox_n);
            }
            // Keeps the group flag equal to what is drawn, so a partly selected group counts as
            // checked and one tap on it toggles to unchecked and clears all its children.
            group.setChecked(isChecked);
            // The state image is drawn on the right side of the checkbox; the left, top and bottom
            // slots are left empty.
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            checkBox.setOnClickListener(new GroupCheckBoxClick(groupPosition));
        }
        return convertView;
    }

    class GroupCheckBoxClick implements View.OnClickListener {
        private int groupPosition;

        GroupCheckBoxClick(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The group is toggled first, and its new flag is then copied to every child, so all
            // children end up matching the group.
            groups.get(groupPosition).toggle();
            int childrenCount = groups.get(groupPosition).getChildrenCount();
            boolean groupIsChecked = groups.get(groupPosition).getChecked();
            for (int i = 0; i < childrenCount; i++) {
                getChild(groupPosition, i).setChecked(groupIsChecked, true);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver click events for child rows.
        return true;
    }

}
