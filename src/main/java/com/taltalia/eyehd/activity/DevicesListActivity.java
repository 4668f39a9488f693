/*
 * Shows the user's devices and their channels in an expandable list, lets the user pick channels
 * to hand back to the calling screen, and keeps favorite ("collect") folders of channels in
 * DbService. onCreate reads the launch extras, builds the views, asks DeviceHelper for the device
 * list and registers LoadDeviceReceiver; the load callback and the receiver both call
 * applyDataChange, which rebuilds the groups through changeData and attaches the adapter. Channel
 * checks come back through onSelectedListener and onUnSelectedListener, which keep selectDevices
 * within a limit, and toPreview returns that list as the activity result and finishes. Folder
 * groups that hold collected channels are placed before the device groups, and long-pressing them
 * offers to remove the collection.
 */
package com.taltalia.eyehd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.DevicesAdapter;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Child;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.DeviceFolder;
import com.taltalia.eyehd.entity.Group;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.DeviceException;
import com.taltalia.eyehd.listener.OnDeviceSelectedListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesListActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, OnDeviceSelectedListener{
    /**
     * Holds one object built with new when the class loads; getInstance hands back this object.
     */
    private static DevicesListActivity instance = new DevicesListActivity();

    public ExpandableListView lvDevices ;// 设备列表
    private DevicesAdapter adapter ; //设备列表的适配器
    private Dialog alertDialog; // 收藏设备的自定义对话框
    private ChoiceMode mode;
    private Button btPreview;
    private boolean isForPlayback; // 是否由回放界面启动
    private boolean isForAlarm; // 是否由报警界面启动
    /**
     * Preselected devices from the "selectDevs" extra, keyed by integer; only the key order is
     * used, to fill selectDevices.
     */
    private HashMap<Integer, Device> mDeviceListHashMap;

    private User paramuser = null;
    private Device paramdevice = null;
    private List<DeviceFolder> folderList; //收藏文件夹列表
    private List<Device> mDeviceList = null; //设备列表
    private List<Device> collectDevices = null; //将收藏的设备列表
    private List<Group> groups = new ArrayList<Group>();
    private List<Device> selectDevices = new ArrayList<Device>(); //已勾选的设备
    private LoadDeviceReceiver receiver;
    private boolean isRegistered = false; //广播接收器是否注册
    private List<Group> collectGroups = new ArrayList<Group>();
    private AlertDialog alertDialog2 = null;
    /**
     * Reassigned on every onSelectedListener call (4 when launched from playback, 64 otherwise)
     * and shown in the limit toast.
     */
    private int SELECT_LIMIT = 64;
    /**
     * Time in milliseconds of the last limit toast; alarmLimit uses it to show at most one toast
     * per second.
     */
    private long mLastAlarmTime;

    public static DevicesListActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_device);
        getIntentData();
        initView();
        initDeviceData();
        registerBoradcastReceiver();
    }

    /**
     * With no extras, mode falls back to SINGLE and both launch flags stay false; with extras, the
     * preselection is read unless launched from the alarm screen.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            mode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
            isForPlayback = intent.getBooleanExtra("isFromPlayback",false);
            isForAlarm = intent.getBooleanExtra("isFromAlarm",false);
            Log.i("forback","false");
            if(!isForAlarm){
                mDeviceListHashMap = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
                Integer[] values = new Integer[mDeviceListHashMap.keySet().size()];
                mDeviceListHashMap.keySet().toArray(values);
                // Sorting the keys orders the preselection, e.g. keys {3, 0, 1} add the devices
                // for 0, 1 and then 3.
                Arrays.sort(values);
                for (Integer i : values) {
                    selectDevices.add(mDeviceListHashMap.get(i));
                }
            }
            // Single-choice mode starts with nothing checked, even when a preselection was passed.
            if(mode == ChoiceMode.SINGLE){
                selectDevices.clear();
            }
        }else {
            mode = ChoiceMode.SINGLE;
        }
    }

    /**
     * Only onSuccess adds work beyond LoadListenerImpl: it rebuilds and shows the list; the other
     * overrides just delegate.
     */
    private void initDeviceData() {
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl(this) {

            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                applyDataChange();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        }, getApplicationContext(), true);
    }

    /**
     * Single-choice mode hides the preview button and wires no title action; multi-choice from
     * playback hides it too and makes the title's right icon return the selection with code 200;
     * other multi-choice launches make that icon open the collect flow. The adapter is built here
     * but only attached in applyDataChange.
     */
    private void initView() {
        if(mode == ChoiceMode.SINGLE){
            btPreview = (Button) findViewById(R.id.to_preview_devlist);
            btPreview.setVisibility(View.GONE);
        }else{
            if(isForPlayback){
                btPreview = (Button) findViewById(R.id.to_preview_devlist);
                btPreview.setVisibility(View.GONE);
                initAppTitle(getString(R.string.str_devlist),6);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPreview(200);
                    }
                });
            }else{
                initAppTitle(getString(R.string.str_devlist),4);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectDevice();
                    }
                });
            }
        }
        lvDevices = (ExpandableListView) findViewById(R.id.device_list);
        adapter = new DevicesAdapter(this, 20, mode);
        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);
    }


    /**
     * Rebuilds every group from DeviceManager.dlist: one group per device holding its channels,
     * and one group per favorite folder holding collected channels, with folder groups placed
     * first. The same Child object can sit under both its device group and a folder group, so its
     * checked state is shared between them.
     */
    public void changeData(){
        folderList = DbService.getInstance(this).getFolders();
        mDeviceList = DeviceManager.dlist;
        LogUtils.i("changeData devicelist.size="+mDeviceList.size());
        //先生成设备列表，以设备来分组
        groups.clear();
        collectDevices = DbService.getInstance(getApplicationContext()).getCollectedDevice(SpUtil.getInstance(getApplicationContext()).getUserName());
        ArrayList<Child> collectChildren = new ArrayList<Child>();
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device dev = mDeviceList.get(i);

            Group group = new Group(dev,dev.getDevicename());// group为设备列表
            try {
                List<Device> ChildList = DeviceHelper.getInstance()
                        .getChanelList(dev, paramuser, paramdevice, new LoadListenerImpl());//每个设备的通道列表

                // A null channel list skips groups.add, so that device gets no group at all.
                if (ChildList == null) {
                    LogUtils.i(mDeviceList.get(i).getDevicename()+" ChildList=null");
                    continue;
                }
                LogUtils.i(mDeviceList.get(i).getDevicename()+" ChildList.size="+ChildList.size());
                for (int j = 0; j < ChildList.size(); j++) {
                    Device device = ChildList.get(j);
                    Child child = new Child(device);
                    child.setListener(this);
                    // Both contains checks depend on Device.equals; a matched channel starts
                    // checked and raises its group's selected count.
                    if(collectDevices.contains(device)){
                        collectChildren.add(child);
                    }
                    if(selectDevices.contains(device)){
                        child.setChecked(true,false);
                        group.addSelectedChildCount();
                    }
                    child.addParent(group);
                    group.addChildrenItem(child);
                }

            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }
        collectGroups.clear();

        /**
         * 收藏文件夹列表
         */

        List<String> folderNameList = new ArrayList<String>();
        // A folder becomes a group only when it holds collected devices for the current user;
        // folderNameList grows in step with collectGroups, so an index in one is the same index in
        // the other.
        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            String folderName = folder.getName();
            String userName = SpUtil.getInstance(getApplicationContext()).getUserName();
            DbService service = DbService.getInstance(getApplicationContext());
            if(!service.getCollectedDevFromFolder(userName, folderName).isEmpty()){
                Group group = new Group(null,folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }
        }
        // Both branches hand the same two lists to the adapter; only this one puts the folder
        // groups in front of the device groups.
        if(collectDevices.size()>0){// 收藏设备列表不为空
            for(Child child:collectChildren){
                for(Device childDev:collectDevices){
                    if(child.getDevice().equals(childDev)){
                        // E.g. folderNameList ["Home", "Office"] and a device in folder "Office"
                        // gives index 1, so the channel joins collectGroups[1]; a folder name not
                        // in the list gives -1 and the channel stays only under its device.
                        int index = folderNameList.indexOf(childDev.getFolderName());
                        if(index>=0){
                            Group group = collectGroups.get(index);
                            child.addParent(group);
                            // Keeps the folder group's selected count consistent with channels
                            // already checked from the preselection.
                            if(child.isChecked()){
                                group.addSelectedChildCount();
                            }
                            group.addChildrenItem(child);
                        }
                    }
                }

            }
            groups.addAll(0, collectGroups);
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups); // 设置收藏设备列表和收藏文件夹列表
        }else {
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        }

        adapter.updateGroups(groups);

    }

    /**
     * Calls changeData, then sets the adapter again, so each broadcast or load success rebuilds
     * the list. It then installs the long-press handler for the folder groups.
     */
    public void applyDataChange(){
        LogUtils.i("applyDataChange");
        changeData();
        lvDevices.setAdapter(adapter);
        LogUtils.i("getTreeNode.size="+adapter.getTreeNode().size());
        lvDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The packed position is turned into group and child indexes;
                // getPackedPositionChild gives -1 when a group header was pressed.
                int packedPosType = ExpandableListView.getPackedPositionType(id);
                if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                        || packedPosType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    long packedPos = ((ExpandableListView) parent)
                            .getExpandableListPosition(position);
                    int groupPosition = ExpandableListView
                            .getPackedPositionGroup(packedPos);
                    int childPosition = ExpandableListView
                            .getPackedPositionChild(packedPos);
                    // Returns false, letting the press fall through, when there are no collected
                    // devices or the group index lies outside the folder groups. This works
                    // because changeData puts the folder groups at positions 0 to
                    // collectGroups.size() - 1.
                    if (!adapter.hasCollectedDev()) {
                        return false;
                    }
                    if(groupPosition >=0 && groupPosition<collectGroups.size() ){

                        // A header press offers to remove the whole folder, using the header's
                        // text as the folder name.
                        if(childPosition <0){
                            TextView tView = (TextView) view.findViewById(R.id.tv_item_device);
                            showConfirmDialog(0, getText(tView),null);
                        }else{
                            Child child = adapter.getChild(groupPosition, childPosition);
                            Device device = child.getDevice();
                            if(collectDevices!=null){
                                // Stamps the device with the pressed folder group's title before
                                // asking to remove that single channel; e.g. a press on group 1,
                                // child 0 uses collectGroups.get(1).getTitle().
                                if(collectDevices.indexOf(device)>-1){
                                    device.setFolderName(collectGroups.get(groupPosition).getTitle());
                                }
                                showConfirmDialog(1, null, device);
                            }

                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }
//按钮点击事件
    public void collectDevice(){
        if(!selectDevices.isEmpty()){
            showCollectDialog(); // 弹出选择收藏文件对话框
        }else {
            toast(getString(R.string.selector_dev_first));
        }
    }
//显示输入文件名称选项窗
    private void showInputDialog(){

        LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
        final EditText et = (EditText) ll.getChildAt(0);

        alertDialog2 = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.input_name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){//添加按钮

                    public void onClick(DialogInterface dialog, int which) { //响应事件
                        String text = et.getText().toString();

                        // An empty name sets mShowing to false, so the automatic dismiss after the
                        // button click leaves the dialog on screen for another try.
                        if(TextUtils.isEmpty(text)){
                            noClose(alertDialog2, false);
                            toast(getString(R.string.favorite_empty));
                        }else{
                            int i = DbService.getInstance(getApplicationContext()).addFolder(text);
                            // addFolder returning 0 means the name exists; on 1 the collect
                            // dialog is rebuilt so the new folder appears. Both let the dialog
                            // close, also after an earlier empty name.
                            if(i==0){
                                toast(R.string.favorite_exists);
                                noClose(alertDialog2, true);
                            }else if(i==1){
                                noClose(alertDialog2, true);
                                alertDialog.dismiss();
                                showCollectDialog();
                            }
                        }

                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){//取消按钮
                    public void onClick(DialogInterface dialog, int which) { //响应事件
                        noClose(alertDialog2, true);
                    }
                }).setView(ll).create();
        alertDialog2.getWindow().setGravity(Gravity.CENTER);
        alertDialog2.show();
    }

    /**
     * 设置文件夹列表
     * @param lv 文件夹列表
     * @param strings 文件夹名称
     */
    public void setFolderList(ListView lv,final String[] strings) {
        List<Map<String, String>> contents = new ArrayList<Map<String, String>>();// 保存listview内容
        for (int i = 0; i < strings.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", strings[i]);
            contents.add(map);
        }
        final SimpleAdapter adapter = new SimpleAdapter(
                this, contents, // 要绑定的数据
                R.layout.collect_folder_item,// 视图，自定义控件
                new String[]{"name"},
                new int[]{R.id.tv_floder_name});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DbService dbService = DbService.getInstance(getApplicationContext());
                // Files every checked channel under the tapped folder, rebuilds the groups and
                // closes the collect dialog. The outer adapter is reached through
                // DevicesListActivity.this because the local SimpleAdapter named adapter hides the
                // field.
                dbService.batchAddDevice(selectDevices,strings[position]);
                changeData();
                DevicesListActivity.this.adapter.notifyDataSetChanged();
                alertDialog.dismiss(); //关闭收藏对话框
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = contents.get(position);                /*这个就是Map里放置的数据，传入adapter里的就是这个值*/
                String folderName = map.get("name");
                deleteFolder(folderName,DevicesListActivity.this); //执行删除文件夹动作
                return true;
            }
        });
    }
    //执行删除文件夹的动作
    protected void deleteFolder(final String folderName,final Context context) {
        AlertDialog deleteDialog = new AlertDialog.Builder(context).setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String username = SpUtil.getInstance(context).getUserName();
                        DbService.getInstance(getApplicationContext()).deleteFolder(folderName,username);
                        alertDialog.dismiss();
                        showCollectDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        deleteDialog.show();
    }
    //点击事件，显示收藏对话框,可以新建收藏文件，取消收藏动作
    private void showCollectDialog() {
        folderList = DbService.getInstance(getApplicationContext()).getFolders();
        String[] strings = new String[folderList.size()];
        for(int i = 0; i < folderList.size(); i++){
            strings[i] = folderList.get(i).getName();
        }
        LinearLayout dialogView = (LinearLayout) (getInflater().inflate(R.layout.collect_dialog, null));//对话框视图,这里的局部变量dialogview,每次点击都会更新，所以内部类可以引用
        ImageView ivAddFolder = (ImageView) dialogView.findViewById(R.id.iv_collect_title_addfolder);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel_collect);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        ivAddFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showInputDialog();
            }
        });
        ListView lv = (ListView) dialogView.findViewById(R.id.collect_folder_list);
        setFolderList(lv, strings);
        alertDialog = new Dialog(this,R.style.CustomDialogTheme);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        alertDialog.show();

    }
    //通过反射修改mShowing，控制点击按钮后对话框是否关闭

    /**
     *
     * @param alertDialog 需要关闭的对话框
     * @param isShowing 是否关闭
     */
    public void noClose(Dialog alertDialog, boolean isShowing) {
        try {
            // mShowing为false时，dismiss不会关闭对话框
            Field field = alertDialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(alertDialog, isShowing);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * isRegistered makes onDestroy unregister the receiver once and only after this registration.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.Device_Load_ACTION);
        // 注册广播
        receiver = new LoadDeviceReceiver();
        this.registerReceiver(receiver, myIntentFilter);
        LogUtils.i("registerBoradcastReceiver");
        isRegistered = true;
    }

    // 自定义对话框，点确定事件后才会调用onclick
    public void showConfirmDialog(final int type, final String folderName,
                                  final Device device) {
        AlertDialog ad;
        String msg = null;

        if (type == 0) {
            msg = getString(R.string.is_cancel_all_collect);
        } else {
            String deviceName = device.getDevicename();
            msg = String.format(getString(R.string.is_cancel_collect), deviceName);
        }

        ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(
                msg).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 0:// 将收藏文件夹下的设备取消收藏
                                DbService.getInstance(getApplicationContext())
                                        .removeCollectDevices(folderName);
                                break;
                            case 1:
                                DbService.getInstance(getApplicationContext())
                                        .removeCollectDevice(device);
                                break;
                            default:
                                break;
                        }
                        changeData();
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.show();

    }

    /**
     * Handles clicks whose view id is to_preview_devlist and returns the selection with code 200.
     */
    public void toPreview(View v) {
        switch (v.getId()) {
            case R.id.to_preview_devlist:
                toPreview(200);
                break;

            default:
                break;
        }

    }
    //返回要预览的设备列表

    public void toPreview(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable)selectDevices);
        intent.putExtras(bundle);
        this.setResult(resultCode, intent);
        finish();
        LogUtils.i("selectedDevices.size="+selectDevices.size());
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegistered) {
            unregisterReceiver(receiver);
            isRegistered = false;
        }
    }


    /**
     * Each Device_Load_ACTION broadcast runs a full rebuild; the class is an inner class so that
     * it can call applyDataChange.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("BroadcastReceiver onReceive");
            applyDataChange();

        }

    }


    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    /**
     * Keeps at most one group expanded by collapsing every other group index.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 展开一组时收起其他组
        for(int i = 0; i<adapter.getGroupCount();i++){
            if(groupPosition!=i){
                lvDevices.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // In single-choice mode, a tap toggles the channel and returns at once with code 201; in
        // multi-choice mode, the adapter handles the check.
        if (mode == ChoiceMode.SINGLE) {
            Child child = adapter.getChild(groupPosition, childPosition);
            child.toggle();
            toPreview(201);
        }else {
            adapter.handleClick(childPosition, groupPosition);
        }
        return false;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return false;
    }

    /**
     * Accepts while the list is below the limit. E.g. from playback with 4 channels already
     * chosen, a fifth is refused, alarmLimit runs and false is returned.
     */
    @Override
    public boolean onSelectedListener(Device device) {
        boolean res;
        if (isForPlayback) {
            SELECT_LIMIT = 4;
        }else {
            SELECT_LIMIT = 64;
        }
        if ( selectDevices.size() < SELECT_LIMIT) {
            selectDevices.add(device);
            res = true;
        }else{
            alarmLimit();
            res = false;
        }
        return res;
    }
    @Override
    public void onUnSelectedListener(Device device) {
        selectDevices.remove(device);
    }

    /**
     * The first call always toasts, since mLastAlarmTime starts at 0. E.g. calls at t, t+600 and
     * t+1200 ms toast at t and t+1200, because only the toasts move mLastAlarmTime. The message is
     * formatted with the current SELECT_LIMIT.
     */
    public void alarmLimit() {
        long alarmTime = System.currentTimeMillis();
        if(alarmTime - mLastAlarmTime > 1000) {
            mLastAlarmTime = alarmTime;
            toast(format(getString(R.string.max_16),SELECT_LIMIT));
        }
    }

}
