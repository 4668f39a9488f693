/*
 * Base class for live-view and playback screens that show several video windows, each backed by a
 * PlayerCore held in pcList under its window position. It sets up the recording and snapshot
 * folders, keeps the screen size constants in line with the orientation, and keeps the sound, talk
 * and record icons in line with the focused core mPC. Cores to be stopped are handed in through
 * addNeedStopedPc and placed on pcNeedStopList. A StopPcThread task, started from onViewCreated,
 * drains that queue and stops each core off the UI thread. Window positions are per page, and
 * getGlobalPos turns them into positions across all pages for recorderCores and the record icons.
 */
package com.taltalia.eyehd.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.PlayAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.entity.Player;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.DensityUtil;
import com.taltalia.eyehd.utils.FileUtils;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SdCard;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.CircleFlowIndicator;
import com.taltalia.eyehd.widget.PTZView;
import com.taltalia.eyehd.widget.photoview.PhotoViewAttacher;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses supply the full-screen layout and single-device selection, and receive stopped cores
 * from mPlayer through the StopListener callback addNeedStopedPc.
 */
public abstract class BaseWindowFragment extends BaseFrg implements Player.StopListener {


    /************************************************* 公共变量区 **************************************************/
    protected MainActivity activity;

    /**
     * Static, so it is shared by every instance: it marks the positions whose connection type has
     * already been logged by RequForceIFrame.
     */
    public static SparseBooleanArray fOrPTypeList = new SparseBooleanArray();
    /**
     * 播放窗口
     */
    protected PagedDragDropGrid mPagedDragDropGrid;

    /**
     * 实时预览适配器
     */
    protected PlayAdapter mPlayAdapter;

    /**
     * 实时预览的布局
     */
    protected ViewGroup titleLayout;

    /**
     * Bottom menu layout, paired with titleLayout for the preview screen.
     */
    protected ViewGroup bottomLayout;

    /**
     * 码率图标
     */
    protected TextView tvSpeed;
    /**
     * 图片放大器
     */
    protected PhotoViewAttacher mAttacher;

    /**
     * 录像文件路径
     */
    protected String videoDir;

    /**
     * 图片地址路径
     */
    protected String imageDir;

    /***
     * 图片地址路径（自定义通道预览截图）
     */
    protected String imageDirForChannelImg;

    /**
     * SDCard路径
     */
    protected String sdCardPath;

    /**
     * 当前设备信息
     */
    protected PlayerCore mPC;

    /**
     * Gives the number of windows per page, which getGlobalPos and iconMeasureLength depend on.
     */
    protected PlayWindow mPlayWindow;

    /**
     * Page indicator for the paged window grid.
     */
    protected CircleFlowIndicator indicator;

    /**
     * Pan-tilt control view, created fresh in each onViewCreated.
     */
    protected PTZView ptzView;

    /**
     * Cleared on every orientation change by setOrientation.
     */
    protected LinkedHashMap<Integer, String> lastDes = new LinkedHashMap<>();
    /**
     * 当前页是第几页
     */
    protected int currentPage = 0;

    /**
     * 滑动的页数
     */
    protected int slidePageNumber = 0;

    /**
     * 当前显示界面的所有PlayerCore
     */
    protected LinkedHashMap<Integer, PlayerCore> pcList = new LinkedHashMap<>();

    /**
     * 当前焦点位置
     */
    protected int mCurrentPos = 0;

    /**
     * 视频控制对象
     */
    protected Player mPlayer = new Player();

    /**
     * 标识可以打开视频流语音
     */
    protected boolean streamAudioFlag = false;

    /**
     *  录像设备列表(此时的位置需要转化为全局位置)
     */
    protected SparseArray<PlayerCore> recorderCores = new SparseArray<>();

    /**
     * Zoom state per position; it is empty when corridorMode below is initialised, so corridorMode
     * starts at 0.
     */
    protected SparseIntArray imageViewMode = new SparseIntArray();

    /**
     * 电子放大模式放大状态
     */
    protected int corridorMode = imageViewMode.get(0, 0);


    /************************************************* 线程变量区 **************************************************/
    protected ExecutorService executorService;

    /**
     * Checked by setSpeed so that the speed label is not updated once this flag is cleared.
     */
    protected boolean isRun = true;
    /**
     * 需要stop的PlayerCore
     */
    protected LinkedBlockingQueue<PlayerCore> pcNeedStopList = new LinkedBlockingQueue<>();


    /************************************************* 自定义接口变量区 **************************************************/
    protected boolean isAttach = false;
    /**
     * Alarm output modes; nothing else in this class uses them.
     */
    public enum AlarmOutputMode {
        CAMERA_ALARMOUT_SET,
        CAMERA_ALARMOUT_MANUAL,
        CAMERA_ALARMOUT_OFF,
        CAMERA_ALARMOUT_NUM
    }

    /**
     * Listener for the portrait operation bar; operationListener is the one driven by the record,
     * sound and mic sync methods here.
     */
    protected SimpleOperationListener mVerticalOperationListener;

    /**
     * Receives icon state for sound, mic and record; the methods that use it return early or throw
     * if it has not been set.
     */
    protected SimpleOperationListener operationListener;

    /**
     * Last position passed to openAudio; -1 until openAudio has been called.
     */
    public int lastPos = -1;

    /**
     * Cleared by the first call to openAudio.
     */
    public boolean isOne = true;

    /**
     * Per-position flag saying whether audio is wanted for that window; missing keys read as
     * false.
     */
    protected SparseBooleanArray audioList = new SparseBooleanArray();

    /**
     * Parent device ids that already have a channel-count update sent or done; updateNum removes
     * an id when its update fails, so a later pass retries it.
     */
    protected List<String> devIdList = new ArrayList<>();

    /**
     * Application singleton, read once when the fragment is constructed.
     */
    AndroidApplication ua = AndroidApplication.getInstance();

    /**
     * Client used by updateNum to query a device's channel count.
     */
    final PlayerClient pclient = ua.getPc();


    /**
     * Called by setOrientation with true for landscape and false for portrait, so subclasses can
     * lay out the chrome.
     */
    protected abstract void setFullScreen(boolean isFullScreen);


    /**
     * Folders are created only when an SD card is present, so videoDir and imageDir stay null
     * otherwise. Each call queues one more StopPcThread on the shared pool. Registering this
     * fragment with mPlayer lets cores removed from windows reach addNeedStopedPc.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (SdCard.getInstance().isAvailable()) {
            sdCardPath = SdCard.getInstance().getSdCardPath();
            LogUtils.i("sdcardPath="+sdCardPath);
            videoDir = sdCardPath + "/" + getString(R.string.app_name) + "/video/";
            imageDir = sdCardPath + "/" + getString(R.string.app_name) + "/image/";
            FileUtils.mkdir(imageDir);
            FileUtils.mkdir(videoDir);
            SpUtil.getInstance(getActivity()).setVideoDir(videoDir);
            SpUtil.getInstance(getActivity()).setImageDir(imageDir);
        } else {
            toast(getString(R.string.no_sdcard));
        }

        ptzView = new PTZView(getActivity());
        tvSpeed = (TextView) view.findViewById(R.id.tv_speed);
        executorService = ThreadPool.getInstance().getExecutorService();
        executorService.execute(new StopPcThread());
        mPlayer.setListener(this);
        activity = (MainActivity) getActivity();
    }

    /**
     * The guards keep getString from being called while the fragment is detached. The text is only
     * set when it changes, so repeated identical reports cause no redraw.
     */
    public void setSpeed(int fps, int bitSpeed) {
        if (isRun && isAdded() && tvSpeed != null) {
            String text = getString(R.string.speed, fps, bitSpeed);
            if (!tvSpeed.getText().toString().equals(text)) {
                tvSpeed.setText(text);
            }
        }
    }

    /**
     * Re-applies the orientation so that the size constants and full-screen flag match the current
     * configuration after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        setOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait gives black speed text and clears the full-screen flag. Landscape gives white text
     * and sets it. Any other orientation value leaves the window flags alone and makes the text
     * transparent. Each branch swaps Constants.sWidth and sHeight only when their order doesn't
     * match the orientation, so calling this again for the same orientation changes nothing.
     */
    public void setOrientation(int orientation) {
        lastDes.clear();
        int color = Color.TRANSPARENT;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                if (Constants.sHeight < Constants.sWidth) {//初始
                    swapScreenSize();
                }
                color = Color.BLACK;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullScreen(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                if (Constants.sHeight > Constants.sWidth) {//初始
                    swapScreenSize();
                }
                color = Color.WHITE;
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullScreen(true);
                break;
        }

        if (tvSpeed != null) {
            tvSpeed.setTextColor(color);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig.orientation);
    }



    /**
     * Swaps the two values by sums without a temporary: with height 1920 and width 1080, height
     * becomes 3000, width 3000-1080=1920, then height 3000-1920=1080. The sum could overflow for
     * very large values.
     */
    public void swapScreenSize() {
        Constants.sHeight = Constants.sWidth + Constants.sHeight;
        Constants.sWidth = Constants.sHeight - Constants.sWidth;
        Constants.sHeight = Constants.sHeight - Constants.sWidth;
    }


    /**
     * For every window that is playing (state 2 or 10), finds the device whose playnode connection
     * string equals the core's DeviceNo and requests a channel-count update for its parent, once
     * per parent id. devList is read by index from 0 to size-1, so it is expected to be keyed by
     * those values. The first missing or incomplete entry ends the scan for that window, as does a
     * device with no known parent.
     */
    protected void updateDevChannel(ConcurrentHashMap<Integer, Device> devList) {
        Set<Integer> keys = pcList.keySet();
        for (Integer position : keys) {
            PlayerCore pc = pcList.get(position);
            if (pc != null && (2 == pc.PlayCoreGetCameraPlayerState() || 10 == pc.PlayCoreGetCameraPlayerState())) {
                for (int i = 0; i < devList.size(); i++) {
                    final Device dev = devList.get(i);
                    if (dev != null && dev.getPlaynode() != null && dev.getPlaynode().connecParams != null) {
                        if (pc.DeviceNo.equals(dev.getPlaynode().connecParams)) {
                            if (dev.getParentDevId() == null || AndroidApplication.deviceMap.get(dev.getParentDevId()) == null) {
                                break;
                            }
                            if (!devIdList.contains(dev.getParentDevId())) {
                                devIdList.add(dev.getParentDevId());
                                updateNum(dev);
                                break;
                            }
                        }
                    } else {
                        // A device without a playnode or connection string stops the search for
                        // this window; later entries are not examined.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the live channel count, by serial for linktype 0 or by address and port for linktype
     * 1; other link types leave num at 0 and nothing is sent. An update is sent only when the
     * count is positive and differs from the stored parent record, e.g. a device reporting 8
     * against a stored 4. The Handler is created on the calling thread's Looper, so this must run
     * on a thread that has one, and the reply is handled there.
     */
    public void updateNum(final Device dev) {
        int num = 0;
        if (dev.linktype == 0) {
            num = pclient.CameraGetDevChNum(dev.serial, dev.username, dev.pwd);
        } else if (dev.linktype == 1) {
            num = pclient.CameraGetDevChNum(1009, dev.address, dev.port, dev.username, dev.pwd);
        }
        // Goes through a string so that it can be parsed back; this fails if the parent is no
        // longer in AndroidApplication.deviceMap.
        String chann = AndroidApplication.deviceMap.get(dev.getParentDevId()).getChannels() + "";

        if (num > 0 && num != Integer.parseInt(chann)) {
            ClientCore.getInstance().modifyDevNum(String.valueOf(dev.getPlaynode().node.dwParentNodeId), dev.getParentDevId(), num, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A missing response, or a header code other than 200, removes the id so the
                    // next updateDevChannel pass may try again.
                    ResponseCommon rc = (ResponseCommon) msg.obj;
                    if (rc != null && rc.h != null) {
                        if (rc.h.e != 200) {
                            devIdList.remove(dev.getParentDevId());
                        }
                    } else {
                        devIdList.remove(dev.getParentDevId());
                    }

                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * Logs, once per window position, whether the connected core goes through a relay ("T") or a
     * direct link; the static fOrPTypeList stops the same position being logged twice. Cores with
     * an empty or null connection type are skipped until they report one.
     */
    public void RequForceIFrame() {
        Set<Integer> keys = pcList.keySet();

        for (Integer position : keys) {
            PlayerCore pc = pcList.get(position);
            if (pc != null) {
                if (pc.GetConnectedType() != null && !pc.GetConnectedType().equals("")) {
                    boolean isGet = fOrPTypeList.get(position, false);
                    if (!isGet) {
                        Log.i("WriteLogThread", "T==转发; P==穿透; pc.GetConnectedType():" + pc.GetConnectedType() + "; 当前设备的连接类型为:" + (pc.GetConnectedType().equals("T") ? "转发" : "穿透"));
                        fOrPTypeList.put(position, true);
                    }
                }
            }
        }
    }

    /**
     * Leaves sound on only for the window at position, and only when audioList says it is wanted.
     * Every other playing or paused window is muted. Cores that are neither playing (state 2) nor
     * paused are not touched. The calls are guarded by GetIsVoicePause so that each core is only
     * opened or closed when its state actually changes.
     */
    public void openAudio(int position) {
        isOne = false;
        lastPos = position;
        Set<Integer> keys = pcList.keySet();
        for (Integer key : keys) {
            PlayerCore pc = pcList.get(key);
            if (pc != null) {
                if (pc.PlayCoreGetCameraPlayerState() == 2 || true == pc.IsPausing) {
                    boolean isPlay = audioList.get(key, false);
                    if (key == position) {
                        if (isPlay) {
                            if (pc.GetIsVoicePause()) {
                                pc.OpenAudio();
                            }
                        } else {
                            if (!pc.GetIsVoicePause()) {
                                pc.CloseAudio();
                            }
                        }
                    } else {
                        if (!pc.GetIsVoicePause()) {
                            pc.CloseAudio();
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings the operation bar icons into line with the focused core. With no core, or one neither
     * playing nor paused, all three icons are switched off. Otherwise sound is reported as on when
     * the core's voice isn't paused, and stream audio is reopened once if streamAudioFlag was set
     * and audioList had sound for lastPos. The lastPos parameter shadows the field of the same
     * name.
     */
    public void correctSoundAndMicStatus(final int lastPos) {
        if (operationListener != null) {
            if (mPC == null || (mPC.PlayCoreGetCameraPlayerState() != 2 && mPC.IsPausing == false)) {
                operationListener.operateSound(false);
                operationListener.operateMic(false);
                operationListener.operateRecord(false);
                return;
            }

            if (!mPC.GetIsVoicePause()) { // 当前有开启声音
                operationListener.operateSound(true);
                boolean isOpen = audioList.get(lastPos, false);
                if (isOpen) { // 之前有开声音
                    if (streamAudioFlag) {
                        mPC.OpenAudio();
                        streamAudioFlag = false;
                    }
                }
            } else { // 当前没有开启声音
                operationListener.operateSound(false);
            }

            // While talk (PPT) is active, speaker sound is shut off and marked unwanted for this
            // window, so that the talk channel and playback audio are not open together.
            if (!mPC.GetIsPPT()) {
                operationListener.operateMic(false);
            } else {
                if (!mPC.GetIsVoicePause()) {
                    mPC.PlayCtrlMediaStream(0, 1);
                    mPC.CloseAudio();
                    operationListener.operateSound(false);
                    audioList.put(getGlobalPos(mCurrentPos, false), false);
                }
                operationListener.operateMic(true);
            }

            // If the core has stopped recording on its own, its icon and recorder entry at the
            // global position are cleared so the bar matches.
            if (!mPC.GetIsSnapVideo()) {//关闭录像
                removeRecordIcon(getGlobalPos(mCurrentPos, false));
                if (recorderCores.get(getGlobalPos(mCurrentPos, false)) != null) {
                    recorderCores.remove(getGlobalPos(mCurrentPos, false));
                }
                operationListener.operateRecord(false);
            } else {
                operationListener.operateRecord(true);
            }
        }
    }

    /**
     * 删除录像数据和图标
     */
    public void removeRecord(int position) {
        PlayerCore pcCore = pcList.get(position);
        if (pcCore != null) {
            if (pcCore.GetIsSnapVideo()) {
                removeRecordIcon(position);
                if (recorderCores.get(position) != null) {
                    pcCore.SetSnapVideo(false);
                    recorderCores.remove(position);
                }
            }
        }
    }

    /***
     * 清除位置不小于limit的播放画面
     * @param limit
     */
    public void clearMore(int limit) {
        // The keys are copied into an array first, so the loop doesn't run over the live key set
        // while recordings and players at those positions are cleared.
        Integer[] key = new Integer[pcList.keySet().size()];
        pcList.keySet().toArray(key);
        for (int i = 0; i < key.length; i++) {
            int position = key[i];
            if (position >= limit) {
                removeRecord(position);
                mPlayer.clearAtPos(position);
                LogUtils.i("clear playcore at ="+position);
            }
        }
    }

    /**
     * 释放PlayerCore对象的线程
     */
    public class StopPcThread implements Runnable {

        @Override
        public void run() {
            stopPcPlay();
        }
    }

    /**
     * Runs while Constants.isPcNeedStop stays true and sets it true on entry. When the queue is
     * empty the loop checks again straight away. A core in state 1 is put back at the tail with a
     * 50 ms pause, so it is retried after the others. Any other state is stopped and counted in
     * removeCount. Exceptions are printed and the loop goes on.
     */
    private void stopPcPlay() {
        /** 关闭线程标识 */
        Constants.isPcNeedStop = true;
        while (Constants.isPcNeedStop) {
            try {
                if (pcNeedStopList.size() != 0) {
                    PlayerCore pc = pcNeedStopList.take();
                    if (pc != null) {
                        // Recording is turned off before the core is stopped; its entry and icon,
                        // found by the core's window position, are dropped on the UI thread.
                        if (pc.GetIsSnapVideo()) {
                            pc.SetSnapVideo(false);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Looks the entry up by value because the core no longer has a
                                    // reliable window position; the key found is already global,
                                    // hence the true flag.
                                    int i = recorderCores.indexOfValue(pc);
                                    if (i >= 0) {
                                        removeRecordeStatusIcon(recorderCores.keyAt(i), true);
                                    }
                                }
                            });
                        }
                        if (pc.PlayCoreGetCameraPlayerState() != 1) {

                            LogUtils.i("pc.GetIsSnapVideo() = " + pc.GetIsSnapVideo());
                            pc.Stop();
                            removeCount++;
                        } else {
                            pcNeedStopList.put(pc);
                            Thread.sleep(50);
                        }
                        LogUtils.d("pcNeedStopList.size=" + pcNeedStopList.size());
                    } else {
                        return;
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * addCount counts every core offered, paused or not, and removeCount counts cores actually
     * stopped by stopPcPlay; they are only incremented here.
     */
    protected int addCount;
    protected int removeCount;
    /**
     * Called by mPlayer when a core leaves its window. Paused cores are not queued, so they stay
     * alive and are not stopped by the drain thread.
     */
    @Override
    public void addNeedStopedPc(PlayerCore pc) {
        addCount++;
        try {
            if (!pc.IsPausing) {
                pcNeedStopList.put(pc);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interaction mode of the preview: pan-tilt control, digital zoom, or neither.
     */
    public enum PlayMode {
        PTZ,
        DigitalZoom,
        Other,
    }

    protected PlayMode playMode = PlayMode.Other;


    /**
     * Subclasses switch the view to the single window at position.
     */
    public abstract void selectSingleDevice(int position);

    /**
     * Makes the core at position the focus and moves the highlight: the window recorded in
     * Constants.selectedPos is set back to the unselected colour, then the new one is coloured and
     * recorded with the current page and mCurrentPos. A missing view at the new position is caught
     * and printed, and the old window then remains unhighlighted.
     */
    public void changeSelectedWndBGColor(int position) {
        mPC = pcList.get(position);
        int pos = mPagedDragDropGrid.getPositionByPageAndIndex(Constants.selectedPos.pageIndex, Constants.selectedPos.itemIndex);
        ViewGroup group = (ViewGroup) mPagedDragDropGrid.getChildAtPos(pos);
        if (null != group) {
            group.setBackgroundColor(getResources().getColor(R.color.window_unselected));
        }
        try {
            group = (ViewGroup) mPagedDragDropGrid.getChildAtPos(position);
            Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
            group.setBackgroundColor(getResources().getColor(R.color.window_selected));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles recording on the focused core, only while it is playing or paused. Starting passes
     * 1200 and true to SetVideorecordtime and shows the icon. Stopping shows a toast and removes
     * the icon. mCurrentPos is per page, so both icon calls pass false to have it converted to a
     * global position.
     */
    public void record() {
        if (mPC != null && (2 == mPC.PlayCoreGetCameraPlayerState() || true == mPC.IsPausing)) {
            if (!mPC.GetIsSnapVideo()) {
                mPC.SetSnapVideo(true);
                mPC.SetVideorecordtime(1200, true);
                addRecordeStatusIcon(mCurrentPos, false);
            } else {
                mPC.SetSnapVideo(false);
                toast(getString(R.string.end_record));
                removeRecordeStatusIcon(mCurrentPos, false);
            }
        }
    }

    /**
     * Records mPC as the recorder for the global position, so it must be called while mPC is the
     * core being recorded.
     */
    public void addRecordeStatusIcon(int position, boolean isSingleChannel) {
        int pos = getGlobalPos(position, isSingleChannel);
        addRecordIcon(pos);
        recorderCores.put(pos, mPC);
        operationListener.operateRecord(true);
        LogUtils.i("preview addRecordeStatusIcon="+pos+"recorderCores.size="+recorderCores.size());
    }

    /**
     * The window view at position must exist and contain R.id.rl, or the casts and lookups fail.
     * The icon is added only if it isn't already there, so repeated calls add nothing. It sits 4
     * dp from the left and 5 dp from the top, and the updated layout is stored in mPlayer's array
     * for that position.
     */
    public void addRecordIcon(int position) {
        RelativeLayout group = (RelativeLayout) ((RelativeLayout) mPagedDragDropGrid.getChildAtPos(position)).findViewById(R.id.rl);
        ImageView imageView = (ImageView) group.findViewById(R.id.record_icon);
        if (null == imageView) {
            imageView = new ImageView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = DensityUtil.dip2px(getActivity(), 4f);
            int topMargin = DensityUtil.dip2px(getActivity(), 5f);
            lp.topMargin = topMargin;
            lp.leftMargin = leftMargin;
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.live_icon_record);
            imageView.setId(R.id.record_icon);
            group.addView(imageView);
            mPlayer.getRLArray().put(position, group);
        }
    }

    /**
     * Unlike addRecordIcon, this finds the layout as the first child of the window view and skips
     * quietly if the view, layout or icon is missing.
     */
    public void removeRecordIcon(int position) {
        View v = mPagedDragDropGrid.getChildAtPos(position);
        if (v instanceof ViewGroup) {
            RelativeLayout group = (RelativeLayout) ((ViewGroup) v).getChildAt(0);
            if (null != group) {
                ImageView imageView = (ImageView) group.findViewById(R.id.record_icon);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                    group.removeView(imageView);
                    mPlayer.getRLArray().put(position, group);
                }
            }
        }
    }

    /**
     * Clears the icon and the recorder entry at the global position and switches the bar's record
     * icon off, whichever window is focused.
     */
    public void removeRecordeStatusIcon(int position, boolean isSingleChannel) {
        int pos = getGlobalPos(position, isSingleChannel);
        removeRecordIcon(pos);
        operationListener.operateRecord(false);
        recorderCores.remove(pos);
        LogUtils.i("preview removeRecordeStatusIcon="+pos+"recorderCores.size="+recorderCores.size());
    }


    /**
     * Places the view above the menu container, or clears that rule, since an anchor of 0 removes
     * it.
     */
    public void setAbove(View view, boolean isAbove) {
        if (isAbove) {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
        } else {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
        }
    }

    /**
     * Live view gets a dark background at alpha 100 of 255, which leaves the video partly visible.
     * Playback and other screens get an opaque background.
     */
    public void setAlpha(View view, boolean isLive, boolean isPlayback) {
        if (isLive) {
            view.setBackgroundColor(Color.parseColor("#322D28"));
            view.getBackground().setAlpha(100);
        } else {
            if (isPlayback) {
                view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            view.getBackground().setAlpha(255);
        }
    }

    /**
     * In live mode a non-main view is left unchanged. Outside live mode the main view is white at
     * alpha 100, and others are plain white.
     */
    public void setAlphaForBottom(View view, boolean isLive, boolean isMain) {
        if (isLive) {
            if (isMain) {
                view.getBackground().setAlpha(255);
            }
        } else {
            if (isMain) {
                view.setBackgroundColor(Color.WHITE);
                view.getBackground().setAlpha(100);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /***
     * 获取当前窗口在全局的位置
     * @param position 代表当前页对应的窗口位置
     * @param isGlobal false代表需要转换到全局位置;如果已经是全局位置，可返回原先的位置
     * @return 当前窗口在全局的位置
     */
    public int getGlobalPos(int position, boolean isGlobal) {
        // Per-page positions are offset by the full pages before the current one: with 4 windows
        // per page, page 2 and position 1 give 2*4+1=9.
        int pos;
        if (isGlobal) {
            pos = position;
        } else {
            int windowNum = mPlayWindow.getWindowNum();
            pos = currentPage * windowNum + position;
        }
        return pos;
    }


//********************************判断预览的模式********************************


    /**
     * 云台模式，电子放大，其他模式
     *
     * @return 是否为云台模式
     */
    public boolean isPTZMode() {
        // The three mode checks each compare playMode with one value, so exactly one of them is
        // true.
        return playMode == PlayMode.PTZ;
    }

    public boolean isZoomMode() {
        return playMode == PlayMode.DigitalZoom;
    }

    public boolean isOtherMode() {
        return playMode == PlayMode.Other;
    }


    /**
     * 处于播放状态
     *
     * @return
     */
    public boolean isPlaying() {
        // Compares the core state with 2, the value this class treats as playing.
        return mPC != null && mPC.PlayCoreGetCameraPlayerState() == 2;
    }

    /**
     * 不支持手机码流播放
     *
     * @return
     */
    public boolean notSupportmobieStreamPlaying() {
        // Compares the core state with -151.
        return mPC != null && mPC.PlayCoreGetCameraPlayerState() == -151;
    }

    public boolean achieveConnectAbility() {
        // Compares the core state with -138.
        return mPC != null && mPC.PlayCoreGetCameraPlayerState() == -138;
    }

    /**
     * 根据窗口数和屏幕状态计算图标区域的宽高
     */
    public void iconMeasureLength(Context context, RelativeLayout.LayoutParams lp) {
        // num is the whole square root of the window count, e.g. 4 windows give a 2x2 grid and 9
        // give 3x3; a count such as 6 rounds down to 2. The status-bar allowance of 20 dp is taken
        // off every height. Each case sizes one grid cell from the screen constants, with the
        // non-full-screen cases using 0.73 (playback) or 0.875 of the height for the video area.
        int stateBarHeight = DensityUtil.dip2px(context, 20f);
        int num = (int) Math.sqrt(mPlayWindow.getWindowNum());
        if (Utils.isPortait(context)) {
            // In portrait only the height is set, so lp.width keeps whatever it held; a negative
            // match or wrap width is left out when playImageViewWidth is taken below.
            lp.height = Constants.sWidth / num - 4 - stateBarHeight;
        } else if (Constants.isFullScreen) {
            // Full screen: with sWidth 1920, sHeight 1080 and 4 windows, the width is 960+4=964
            // and the height is 540 less the status-bar pixels.
            lp.width = Constants.sWidth / num + 4;
            lp.height = Constants.sHeight / num - stateBarHeight;
        } else if (Constants.mIsPlaybackMode) {
            lp.width = Constants.sWidth / num - 4;
            lp.height = (int) (Constants.sHeight * 0.73 / num - 4 - stateBarHeight);
        } else {
            lp.width = Constants.sWidth / num;
            lp.height = (int) (Constants.sHeight * 0.875 / num + 2 - stateBarHeight);
        }
        Constants.playImageViewWidth = lp.width < 0 ? lp.height : Math.min(lp.width, lp.height);
    }


    /**
     * Static and synchronized, so custom-function calls made through this path from any thread run
     * one at a time on the class lock.
     */
    private static synchronized byte[] callCustomFunc(PlayerClient pc, String DeviceNo, int command, byte[] inputData) {
        return pc.CallCustomFunc(DeviceNo, command, inputData);
    }

    /**
     * The first four reply bytes are read little-endian into an int and bit nBitPos is tested:
     * bytes 0x0A,0,0,0 give 10, binary 1010, so bit 3 gives true and bit 2 gives false. A null
     * reply gives false. A reply shorter than four bytes throws.
     */
    public static boolean getDeviceAbility(String DeviceNo, int command, byte[] inputData, int nBitPos) {
        PlayerClient pclient = Utils.getClient();

        byte[] ret = callCustomFunc(pclient, DeviceNo, command, inputData);
        boolean Isbl = false;
        if (ret != null) {
            int value = (ret[0] & 0xFF) | ((ret[1] & 0xFF) << 8) |
                    ((ret[2] & 0xFF) << 16) | ((ret[3] & 0xFF) << 24);

            if (((value >> nBitPos) & 0x01) == 1) {
                Isbl = true;
            } else
                Isbl = false;
        }
        return Isbl;
    }

    /**
     * Runs the custom function on the shared pool and sends the raw reply, which may be null, as
     * "result" in a message with what 1. The LoadHandler is built on the calling thread, so the
     * listener is called on that thread's Looper, and the caller must have one.
     */
    public static void callCustomFuncInterface(final PlayerCore playerCore, final int cmd, final byte[] inData, final LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] ret = playerCore.CallCustomFunc(cmd, inData);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putByteArray("result", ret);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /****
     * 关闭PlayerCore，需要传入位置
     *
     * @param position 需要关闭的PlayerCore位置
     */
    protected void stopPlayerCoreNoReconn(int position) {
        // Looks up the core by window position; an empty position gives null, which the overload
        // ignores.
        PlayerCore pc = pcList.get(position);
        stopPlayerCoreNoReconn(pc);
    }

    /***
     * 在线程池中关闭PlayerCore，需要传入PlayerCore
     * @param pc
     */
    protected void stopPlayerCoreNoReconn(final PlayerCore pc) {
        // Cores already marked isStop are skipped. Otherwise the stop runs on the pool, off the
        // calling thread, and unlike the queue path it doesn't wait for a core in state 1.
        if(pc!=null&&!pc.isStop){
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    stopPlayerCore(pc);
                }
            });
        }
    }

    /**
     * 关闭PlayerCore，状态为4时不关闭,需要传入PlayerCore
     *
     * @param pc
     */
    protected void stopPlayerCore(PlayerCore pc) {
        // A core in state 4 is left running; any other state is stopped right away on the calling
        // thread.
        if (pc != null && pc.PlayCoreGetCameraPlayerState() != 4) {
            pc.Stop();
        }
    }

}
