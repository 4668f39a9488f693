/*
 * Runs playback of recorded video and of stored snapshot pictures in up to four windows of a paged
 * drag-and-drop grid, with a timeline panel, a bottom menu and a device list beside it. Devices
 * chosen on the left go through getDevInfoFromLeftSide or getDevFromLeftSide. In record mode they
 * are searched by searchRemoteFile, handed to the 564/837 message handshake, and started by
 * startPlay through reConnectThread and setPlayParams. While resumed, a StateThread polls every
 * player core each 500 ms and posts message 0, which moves the timeline, applies pending seeks,
 * steps to the next file and updates each window's label through handleAccordingState. In picture
 * mode searchPicture schedules downloads into per-window caches, and a worker thread posts message
 * 1110 so showPic draws each picture in turn. Most state is held in maps keyed by global window
 * position 0 to 3, and these are shared between the main thread, the poller and executor tasks.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.PlayAdapter;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.MessageInfo;
import com.taltalia.eyehd.entity.Picture;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.entity.Player;
import com.taltalia.eyehd.entity.Video;
import com.taltalia.eyehd.listener.WindowNumListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.listener.onLayoutListener;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.FileUtils;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SdCard;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.utils.VideoUtil;
import com.taltalia.eyehd.widget.MyImageView;
import com.taltalia.eyehd.widget.ScalePanel;
import com.taltalia.eyehd.widget.photoview.PhotoViewAttacher;
import com.taltalia.eyehd.widget.playwindow.DragDropGrid;
import com.taltalia.eyehd.widget.playwindow.OnItemClickListener;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-window state lives in many parallel maps keyed by global window position; several helpers
 * hard-code positions 0 to 3, so any code path that adds a window key outside that range finds no
 * cache, runnable list or file map for it.
 */
@SuppressLint("UseSparseArrays")
public class PlaybackFragment extends BaseWindowFragment implements Player.StopListener, View.OnClickListener, WindowNumListener, onLayoutListener, ScalePanel.OnValueChangeListener, View.OnTouchListener {
    /**
     * Chooses between the picture branch and the record branch in most methods below; static, so
     * every instance and the other classes that read it share one value.
     */
    public static boolean mIsPictureMode;
    /**
     * Set to the instance whose view was created most recently in onCreateView.
     */
    public static PlaybackFragment mPlaybackFragment;
    /**
     * Device per global window position. stopAll's executor task iterates its keys while the main
     * thread may add or remove windows; the concurrent map's weakly consistent iterators do not
     * throw ConcurrentModificationException in that case.
     */
    public static ConcurrentHashMap<Integer, Device> deviceList = new ConcurrentHashMap<>();
    /**
     * True for a window once its picture search succeeds; delete, stopAll without replay and a
     * failed search set it back to false. Callers unbox it directly, so positions 0 to 3 are
     * seeded in onCreateView.
     */
    public static HashMap<Integer, Boolean> picIsPlayingList = new HashMap<>();
    /**
     * Read in selectDevice, where 1 opens DeviceListFragment and any other value opens
     * CollectChannelListFragment; getDevFromLeftSide checks for 2.
     */
    public static int mDevClickNum = 1;
    /**
     * True between the grid's drag start and drag end or touch up; both left-side selection
     * methods do nothing while it is set, and onPause finishes a drag still in progress.
     */
    public static boolean isDragginggrid = false;
    long end, start;
    private final int requestCode = 100;
    /**
     * Set by stopAll. While set, message 0 stops moving the timeline and the picture display
     * worker leaves its loop; onResume, a left-side record selection and a successful picture
     * search clear it.
     */
    private boolean mAllStop;
    private PlaybackDevFrag playbackDevFrag;
    private View mView;
    private int mScreenWidth, mScreenHeight;
    private LinearLayout mLlDevList;
    /**
     * Global position that was selected when the grid collapsed to one window, or -1 after it
     * expands again. In single-window view it stands in for the selected position in several
     * methods, and double-tap uses it to restore the page.
     */
    private int lastPosition = -1;
    //每张照片播放间隔时间
    private int picIntervalTime = 1000;
    //图片搜索开始位置集合
    private HashMap<Integer, Integer> mStartIndexList = new HashMap<>();
    //图片的数量集合
    private HashMap<Integer, Integer> mPicSizeList = new HashMap<>();
    //向前向后播放按钮标志集合
    private HashMap<Integer, Boolean> preAndNextList = new HashMap<>();
    //每个位置当前播放图片的索引集合
    private HashMap<Integer, Integer> mIndexList = new HashMap<>();
    //是否暂停播放集合
    public HashMap<Integer, Boolean> pausePlayList = new HashMap<>();
    //imgView集合
    public HashMap<Integer, ImageView> imgViewList = new HashMap<>();
    //每一项在listView中位置集合
    public HashMap<Integer, RelativeLayout> rlGroupList = new HashMap<>();
    //搜索图片开始时间集合
    public HashMap<Integer, String> searchStartTimeList = new HashMap<>();
    //搜索图片结束时间集合
    public HashMap<Integer, String> searchEndTimeList = new HashMap<>();

    /**
     * onValueChangeEnd fills this with the start time of each picture, keyed by picture index
     * within the current result; initParameter puts null under window positions.
     */
    public HashMap<Integer, Calendar> calendarList = new HashMap<>();

    /**
     * Per window, set to true when the timeline is dropped in picture mode, which makes the
     * display worker of the previous search leave its loop; each new display worker sets it back
     * to false when it starts.
     */
    public HashMap<Integer, Boolean> isChangingValueList = new HashMap<>();


    /**
     * Window count in use before the grid collapsed to one window; the double-tap handler passes
     * it back to selectWindow to expand again.
     */
    private int lastWindowNum = -1;
    /**
     * Gates both the poller loop and message 0; onPause and onDestroyView set it to false, and
     * onResume sets it back to true.
     */
    private boolean isRun = true;
    /**
     * The poller currently allowed to run. Each poller loops only while this still refers to it,
     * so assigning a new one in onResume retires the old one; volatile so the worker thread sees
     * the new reference.
     */
    private volatile StateThread mStateThread;
    /**
     * Picture index chosen by the last timeline drop in picture mode; it keeps its earlier value
     * when no pair of pictures brackets the dropped time.
     */
    private int indexAfterChangeValue;

    /**
     * Delayed download tasks posted by searchPicture for windows 0 to 3, kept so they can be
     * removed from the handler on pause, stop, delete, resume or a timeline drop.
     */
    private ArrayList<Runnable> runnablesList1 = new ArrayList<>();
    private ArrayList<Runnable> runnablesList2 = new ArrayList<>();
    private ArrayList<Runnable> runnablesList3 = new ArrayList<>();
    private ArrayList<Runnable> runnablesList4 = new ArrayList<>();
    /**
     * Picture search result per window; its data list is filled when the search succeeds and is
     * read to locate timeline positions.
     */
    private SparseArray<Picture> picsList = new SparseArray<>();

    /**
     * Per window, picture index to downloaded file name, or the literal "FAIL" when the download
     * failed. A missing entry means not downloaded yet, which the display worker waits on.
     */
    private HashMap<Integer, String> mPicMap0 = new HashMap<>();
    private HashMap<Integer, String> mPicMap1 = new HashMap<>();
    private HashMap<Integer, String> mPicMap2 = new HashMap<>();
    private HashMap<Integer, String> mPicMap3 = new HashMap<>();

    /**
     * Per window, picture index to the picture's start time, written together with the file name
     * on a successful download and read when stepping to the previous or next picture.
     */
    private HashMap<Integer, Calendar> mCalMap0 = new HashMap<>();
    private HashMap<Integer, Calendar> mCalMap1 = new HashMap<>();
    private HashMap<Integer, Calendar> mCalMap2 = new HashMap<>();
    private HashMap<Integer, Calendar> mCalMap3 = new HashMap<>();

    /**
     * Retry counter per window for failed connections; cleared when the window reports state 2,
     * and isRetrying reads it to keep the connecting label from being redrawn during retries.
     */
    private SparseArray<Integer> reTryList = new SparseArray<>();


    /**
     * Set by selectDevice, so the next onPause only stops recording instead of stopping every
     * window; that onPause then resets it.
     */
    private boolean isSelectingDev;
    /**
     * isCompleted and isPlay form a handshake: onCompleted or playWithNoWindowChange set them, and
     * message 564 consumes isCompleted on the main thread before message 837 reads isPlay.
     */
    private boolean isCompleted;
    private boolean isPlay;
    /**
     * Puts one window's picture state back to its initial values and drops the window's device,
     * ready for a new picture selection.
     */
    private void initParameter(int pos) {
        deviceList.remove(pos);
        mStartIndexList.put(pos, 0);
        mPicSizeList.put(pos, 0);
        preAndNextList.put(pos, false);
        mIndexList.put(pos, 0);
        pausePlayList.put(pos, false);
        picIsPlayingList.put(pos, false);
        searchStartTimeList.put(pos, null);
        searchEndTimeList.put(pos, null);
        calendarList.put(pos, null);
        isChangingValueList.put(pos, false);
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. Codes: 0 carries a poll result, 291 ends stopAll, 564 and 837 start playback, 1110
     * draws a picture, 1638 reports the play mode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 holds the core's camera state as read by the poller and arg2 the global
                // window position it belongs to.
                case 0:
                    if (isRun) {
                        int position = msg.arg2;
                        int playPosition = getGlobalPos(mCurrentPos, false);
                        // The whole update is skipped while a drag or window-count change is in
                        // progress.
                        if (!isChangeWindow) {
                            // When this shared flag has been raised, every window is stopped once
                            // and the flag is lowered.
                            if (Constants.isCliekedCancel) {
                                stopAll(false, true);
                                Constants.isCliekedCancel = false;
                            }
                            Video video = videoList.get(position);
                            PlayerCore pc = pcList.get(position);
                            int globalPos = getGlobalPos(mCurrentPos, false);
                            openAudio(getGlobalPos(mCurrentPos, false));
                            correctSoundAndMicStatus(globalPos);
                            updateDevChannel(deviceList);

                            if (video != null && pc != null) {
                                // Proceeds when the camera state is 2 (labelled playing by
                                // handleAccordingState), when the core is paused, or when the
                                // camera state is 4 (labelled stop) while the player state is not
                                // 4.
                                if (pc.PlayCoreGetCameraPlayerState() == 2 || pc.IsPausing ||
                                        (pc.PlayCoreGetCameraPlayerState() == 4 && pc.GetPlayerState() != 4)) {
                                    video.getCurrentFile();
                                    long currentPos = video.getCurrentPos();
                                    boolean needSeekToStart = video.isNeedSeekToStart();
                                    // The timeline follows only the selected window, and only once
                                    // any pending seek has been applied and no stopAll has run
                                    // since.
                                    if (playPosition == position && !needSeekToStart && !mAllStop) {
                                        //刷新进度条
                                        TVideoFile file = video.getCurrentFile();
                                        if (file != null) {
                                            // The play time is added to the file start as
                                            // milliseconds: a file starting at 10:00:00 with 90000
                                            // played puts the timeline cursor at 10:01:30.
                                            int played = pc.GetCurrentPlayTime_Int();
                                            Calendar calendar = VideoUtil.getFileStartTime(file);
                                            // In the camera-stopped-but-player-running case the
                                            // file's end time is the base instead of its start.
                                            if (pc.PlayCoreGetCameraPlayerState() == 4 && pc.GetPlayerState() != 4) {
                                                calendar = VideoUtil.getFileEndTime(file);
                                            }
                                            // With no devices at all the timeline is left
                                            // untouched.
                                            if (deviceList.size() != 0) {
                                                long total = calendar.getTimeInMillis() + played;
                                                calendar.setTimeInMillis(total);
                                                scalePanel.setTimeData(video.getData());
                                                scalePanel.setCalendar(calendar);
                                            }
                                        }
                                    }
                                    // Seek handling and file stepping run only when the core is
                                    // not in the camera-stopped-but-player-running case.
                                    if (pc.PlayCoreGetCameraPlayerState() != 4 || pc.GetPlayerState() == 4) {

                                        int currentPlayTime = pc.GetCurrentPlayTime_Int();
                                        // A pending seek is reissued each poll while the seek
                                        // value is positive; seek acts only when player state is 1
                                        // and then zeroes the value. The flag clears once the play
                                        // time reaches the target.
                                        if (video.isNeedSeekToStart()) {
                                            if (video.getSeek() > 0) {
                                                LogUtils.d("test seek before pc.GetCurrentPlayTime()=" + currentPlayTime);
                                                seek(pc, currentPos, 1, video);
                                                LogUtils.d("test seek after pc.GetCurrentPlayTime()=" + currentPlayTime);
                                            }
                                            if (currentPlayTime >= currentPos) {
                                                video.setNeedSeekToStart(false);
                                            }
                                        } else {
                                            // Without a pending seek the play time is stored as
                                            // the position, which onPause and the failure handlers
                                            // turn into the seek target for a later replay.
                                            video.setCurrentPos(currentPlayTime);
                                        }

                                        // End of file is detected when the stored position equals
                                        // the file length, e.g. both 600000; the next file then
                                        // starts from 0, or after the last file the core is queued
                                        // to stop.
                                        if (currentPos == pc.GetFileAllTime_Int()) {
                                            if (video.hasNext()) {
                                                reConnectThread(position, handler, pc, deviceList.get(position), video.next());
                                                video.setNeedSeekToStart(false);
                                                video.setCurrentPos(0);
                                            } else {
                                                addNeedStopedPc(pc);
                                                video.setNeedSeekToStart(false);
                                            }
                                        }

                                    }
                                }
                            }
                            // Runs for every poll result, including those for windows not
                            // selected, so each window's label and icons follow its own state.
                            handleAccordingState(getActivity(), msg.arg1, position);

                        }
                    }
                    break;
                // Posted by stopAll's executor task once it has queued every core to stop. Without
                // needReplay the remembered search, players and devices are dropped, so onResume
                // has nothing to restart.
                case 291:
                    boolean needReplay = msg.getData().getBoolean("needReplay");
                    boolean stopAll = msg.getData().getBoolean("stopAll");
                    if (!needReplay) {
                        initDevInfo();
                        mPlayer.clearAll();
                        deviceList.clear();
                    }
                    LogUtils.i("handler StopAllCompleted");
                    if (stopAll && isAdded()) {
                        // A stop-all resets the grid to four windows, but only while the fragment
                        // is still attached.
                        mPlayWindow.setWindowNum(4, lastPosition, true, false, -1);
                    }
                    // Drops a pending 564 loop so a wait that was already running cannot start
                    // playback after the stop.
                    handler.removeMessages(564);
                    break;

                // Re-posts itself on each pass through the queue until isCompleted is set, then
                // posts 837 once and lowers the flag; onStarted and playWithNoWindowChange start
                // this loop.
                case 564:
                    if (isCompleted) {
                        handler.sendEmptyMessage(837);
                        isCompleted = false;
                    } else
                        handler.sendEmptyMessage(564);
                    break;
                // Starts record playback with the isPlay value captured at completion; in picture
                // mode nothing is started, and isPlay is reset in both cases.
                case 837:
                    if (!mIsPictureMode) {
                        startPlay(isPlay);
                    }
                    isPlay = false;
                    break;
                // Sent by the picture display worker; the calendar key is present only for the
                // selected window, so other windows draw without moving the timeline.
                case 1110:
                    Calendar calendar = (Calendar) msg.getData().getSerializable("calendar");
                    int pos = msg.getData().getInt("position");
                    String fileName = msg.getData().getString("fileName");
                    Integer index = msg.getData().getInt("index");
                    showPic(fileName, pos, calendar, index);
                    break;
                // Posted by the poller in digital zoom mode when the selected core is missing or
                // not playing, handing the current play mode to the listener.
                case 1638:
                	operationListener.operateCloudMode(playMode);
                    break;
            }

        }
    };

    public static enum Type {
        REMOTE, LOCAL
    }

    /**
     * Video per global window position, holding the search result, current file, played position
     * and pending seek; drag and drop swaps entries along with the windows.
     */
    private SparseArray<Video> videoList = new SparseArray<>();
    private PlayBackBottomMenuPanel bottomMenu;
    private ScalePanel scalePanel;//时间浮标timeBar
    public ImageView ivRecordPlay;
    public ImageView ivPicPlay;//回看视频、图片按钮
    public ImageView ivMenu;
    public TextView tvChannelType;
    public ImageView ivDevice;
    /**
     * Container of the bottom menu fragment; it also becomes bottomLayout and is the anchor used
     * by setAbove.
     */
    private int contentId = R.id.menu_layout_container;
    private GestureDetector gestureScanner;//接口对象用来监测手势事件

    private Button scaleAdjustBtn;

    //模式选择
    private ChoiceMode mode = ChoiceMode.MULTIPLE;
    //频道分类
    private LinearLayout llChannelTypes;
    //频道类型
    private RelativeLayout rlChannelTypePlayback;
    private String sdCardPath;
    private boolean isChangeWindow = false;//是否在改变分割窗口数，if true，cpu繁忙，其他动作取消
    private int recordType;//录像类型

    /**
     * The play window and device fragment must exist before initView, because the adapter built
     * there takes mPlayWindow; the size changes after it rely on the views initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Constants.mIsPlaybackMode = true;
        mPlaybackFragment = this;
        mView = inflater.inflate(R.layout.fragment_playback, container, false);
        activity = (MainActivity) getActivity();
        Constants.isInPreviewOrPlaybackModule = true;
        // Seeds the per-window flags for all four windows, since callers unbox these Boolean and
        // Integer values directly and a missing key would throw a NullPointerException.
        for (int i = 0; i < 4; i++) {
            picIsPlayingList.put(i, false);
            pausePlayList.put(i, false);
            preAndNextList.put(i, false);
            isChangingValueList.put(i, false);
            mIndexList.put(i, 0);
        }
        // The picture cache folder is <sd card>/<app name>/load_pic/; showPicture and copyPic
        // build file paths from it, and without an SD card it is not created.
        if (SdCard.getInstance().isAvailable()) {
            sdCardPath = SdCard.getInstance().getSdCardPath();
            Constants.downloadDir = sdCardPath + "/" + getString(R.string.app_name) + "/load_pic/";
            FileUtils.mkdir(Constants.downloadDir);
        } else {
            toast(getString(R.string.no_sdcard));
        }
        mPlayWindow = new PlayWindow();
        mPlayWindow.setListener(this);
        gestureScanner = new GestureDetector(getActivity(), new MySimpleGesture());
        playbackDevFrag = new PlaybackDevFrag();
        FragmentTransaction devTransaction = getChildFragmentManager().beginTransaction();
        devTransaction.add(R.id.rl_playback_dev, playbackDevFrag);
        devTransaction.commit();
        initView();
        mLlDevList = (LinearLayout) mView.findViewById(R.id.rl_playback_dev);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getHeight();
        mScreenHeight = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams devListParams = (RelativeLayout.LayoutParams) mLlDevList.getLayoutParams();
        // Device list width is a fifth of MainActivity.mScreenHeight.
        devListParams.width = MainActivity.mScreenHeight / 5;
        mLlDevList.setLayoutParams(devListParams);
        RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) scalePanel.getLayoutParams();
        // Timeline takes a tenth of Constants.sHeight, the bottom menu a twentieth and the grid
        // four fifths: with sHeight 1000 that is 100, 50 and 800 pixels.
        scaleParams.height = Constants.sHeight / 10;
        scalePanel.setLayoutParams(scaleParams);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.height = Constants.sHeight / 20;
        bottomLayout.setLayoutParams(bottomParams);
        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
        gridParams.height = Constants.sHeight * 4 / 5;
        mPagedDragDropGrid.setLayoutParams(gridParams);
        Constants.mDesityHeight = 1.26;
        mPagedDragDropGrid.invalidate();
        mPlayWindow.setWindowNum(4, 0, false, true, -1);
        bottomMenu = new PlayBackBottomMenuPanel();
        FragmentTransaction menuTransaction = getChildFragmentManager().beginTransaction();
        menuTransaction.add(contentId, bottomMenu);
        menuTransaction.commit();
        return mView;
    }

    /**
     * Every new view restarts the shared scale at 60 minutes; onClick then cycles SCALE_NUM
     * through 1, 2 and 12.
     */
    private void initScalePanel() {
        //时间浮标切换按钮
        scaleAdjustBtn = (Button) mView.findViewById(R.id.scaleAdjustBtn);
        scaleAdjustBtn.setOnClickListener(this);
        //时间浮标显示周期 1：60分钟 ;2：30分钟 ;12:5分钟
        Constants.SCALE_NUM = 1;
        setAbove(scaleAdjustBtn, true);
        scaleAdjustBtn.setText("60min");
    }


    private void initView() {
        initScalePanel();
        //录像回放按钮
        ivRecordPlay = (ImageView) mView.findViewById(R.id.iv_record_play_playback);
        //图片回放按钮
        ivPicPlay = (ImageView) mView.findViewById(R.id.iv_pic_play_playback);
        //整个底部菜单
        bottomLayout = (ViewGroup) mView.findViewById(contentId);
        scalePanel = (ScalePanel) mView.findViewById(R.id.scalePanel);
        scalePanel.setValueChangeListener(this);
        mPagedDragDropGrid = (PagedDragDropGrid) mView.findViewById(R.id.gv_windows);
        // The adapter shares deviceList and mPlayer with this fragment; onWndNumChanged builds a
        // new one when the window count changes.
        mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, deviceList, mPlayer, this, true, 1);//默认一个窗口播放
        //调用setAdapter 方法将我们自定义的 PlayAdapter 实例传递给 PagedDragDropGrid
        mPagedDragDropGrid.setAdapter(mPlayAdapter);
        mPagedDragDropGrid.setGestrureScanner(gestureScanner);
        // A tap selects the window. In picture mode it then syncs the pause button and timeline
        // with the picture shown; in record mode it syncs the sound, record and pause buttons with
        // that window's core.
        mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int page, int index, int position) {
                if (mIsPictureMode) {
                    mCurrentPos = index;
                    //上次位置
                    if (!Constants.selectedPos.equals(new ItemPosition(page, index, position))) {
                        changeSelectedWndBGColor(position);
                    }
                    if (picIsPlayingList.get(position)) {
                        if (pausePlayList.get(position))//true：暂停状态  
                            operationListener.operatePauseOrResume(true);
                        else
                            operationListener.operatePauseOrResume(false);
                        mPagedDragDropGrid.setIsPopDeleteView(true);
                        Picture pics = picsList.get(position);
                        if (pics != null) {
                            scalePanel.setTimeData(pics.getData());//设置时间数据
                            if (pics.getData().size() != 0) {
                                // The timeline jumps to the start time of the picture currently
                                // shown in that window.
                                Calendar calendar = VideoUtil.getFileStartTime(pics.getData().get(mIndexList.get(position)));
                                scalePanel.setCalendar(calendar);
                            }
                        }

                    } else {
                        mPagedDragDropGrid.setIsPopDeleteView(false);
                        scalePanel.setTimeData(null);
                        scalePanel.setCalendar(Calendar.getInstance());
                        operationListener.operatePauseOrResume(false);
                    }
                } else {
                    mPC = pcList.get(position);
                    // The delete popup is offered only for a core that has a device number and is
                    // not in camera state 4.
                    if (mPC == null || (mPC.PlayCoreGetCameraPlayerState() == 4 || TextUtils.isEmpty(mPC.DeviceNo))) {
                        mPagedDragDropGrid.setIsPopDeleteView(false);
                    } else {
                        mPagedDragDropGrid.setIsPopDeleteView(true);
                    }
                    // A window that is not in camera state 2 resets the timeline to the current
                    // time and turns the record button off.
                    if (mPC == null || mPC.PlayCoreGetCameraPlayerState() != 2) {
                        scalePanel.setTimeData(null);
                        scalePanel.setCalendar(Calendar.getInstance());
                        operationListener.operateRecord(false);
                    }
                    mCurrentPos = index;
                    if (!Constants.selectedPos.equals(new ItemPosition(page, index, position))) {
                        changeSelectedWndBGColor(position);
                        Device device = deviceList.get(position);
                        // A window with no core, or whose device is marked stopped, turns sound,
                        // record and pause buttons off.
                        if (mPC == null || (device != null && device.isStop())) {
                            operationListener.operateSound(false);
                            operationListener.operateRecord(false);
                            operationListener.operatePauseOrResume(false);
                        } else {
                            if (mPC != null) {
                                if (mPC.GetIsVoicePause()) {
                                    operationListener.operateSound(false);
                                } else {
                                    operationListener.operateSound(true);
                                }

                                if (mPC.GetIsSnapVideo()) {
                                    operationListener.operateRecord(true);
                                } else {
                                    operationListener.operateRecord(false);
                                }

                                if (mPC.IsPausing)
                                    operationListener.operatePauseOrResume(true);
                                else
                                    operationListener.operatePauseOrResume(false);
                            }

                        }
                    }
                }
            }
        });
        // While a drag runs, isChangeWindow makes the poller and message 0 skip their work.
        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.OnGestureDetectorListener() {

            @Override
            public void onDraggedStart() {
                isChangeWindow = true;
                isDragginggrid = true;
            }

            @Override
            public void onDraggedEnd() {
                isChangeWindow = false;
                isDragginggrid = false;
            }

            // In record mode this stops snapshot recording for the window, drops its player,
            // device, video and audio flag, and queues the selected core mPC to stop if it is
            // still running.
            @Override
            public void onDeleted(int position) {
                if (!mIsPictureMode) {
                    PlayerCore recordePc = recorderCores.get(position);
                    if (recordePc != null && recordePc.GetIsSnapVideo()) {
                        LogUtils.i("playback deletepos=" + position);
                        recordePc.SetSnapVideo(false);
                        removeRecordeStatusIcon(position, true);
                    }
                    mPlayer.clearAtPos(position);
                    deviceList.remove(position);
                    videoList.remove(position);
                    audioList.delete(position);
                    if (!mPC.isStop)//如果没有停止，就存起来
                        addNeedStopedPc(mPC);
                    RelativeLayout rl = rlGroupList.get(position);
                    dealStop(rl, position);
                    showState(position, null, rl, 4);
                    mPC = null;
                    scalePanel.setTimeData(null);
                    // When no player remains, the screen is no longer kept on.
                    if (mPlayer.getPlayer().size() == 0) {
                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    // Picture mode cancels the window's pending downloads and marks it paused, so
                    // any download task already running returns without fetching.
                    removeRunnalbeFromListAndMap(position);
                    picIsPlayingList.put(position, false);
                    pausePlayList.put(position, true);
                    RelativeLayout rl = rlGroupList.get(position);
                    dealStop(rl, position);
                    removeRunnalbeFromListAndMap(position);
                    deviceList.remove(position);
                    mIndexList.put(position, 0);
                    showState(position, null, rl, 0);
                    scalePanel.setTimeData(null);//设置时间数据
                }
            }


            // Every per-window structure follows the swap in record mode: players, videos,
            // devices, recording cores, audio flags and retry counters. A missing entry is moved
            // by removing the key on the other side.
            @Override
            public void onSwapPosition(int dragged, int targetGlobalPos) {
                if (!mIsPictureMode) {
                    mPlayer.swap(dragged, targetGlobalPos);
                    swapVideoList(dragged, targetGlobalPos);
                    int windowNum = mPlayWindow.getWindowNum();
                    LogUtils.i("dragged=" + dragged + ";target = " + targetGlobalPos + "mCurrentPos=" + mCurrentPos + "currentPage" + currentPage + "windowNum=" + windowNum);
                    //从一个页面拖到另一个页面
                    mCurrentPos = targetGlobalPos - currentPage * windowNum;
                    Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, targetGlobalPos);
                    Device device = deviceList.get(dragged);
                    Device targetDevice = deviceList.get(targetGlobalPos);
                    if (targetDevice != null) deviceList.put(dragged, targetDevice);
                    else deviceList.remove(dragged);
                    if (device != null) deviceList.put(targetGlobalPos, device);
                    else deviceList.remove(targetGlobalPos);
                    //交换recordCores
                    if (recorderCores.size() > 0) {
                        PlayerCore draggedPc = recorderCores.get(dragged);
                        PlayerCore targetPc = recorderCores.get(targetGlobalPos);
                        if (targetPc != null && draggedPc != null) {
                            recorderCores.put(targetGlobalPos, draggedPc);
                            recorderCores.put(dragged, targetPc);
                        } else if (targetPc == null && draggedPc != null) {
                            recorderCores.put(targetGlobalPos, draggedPc);
                            recorderCores.remove(dragged);
                        } else if (targetPc != null && draggedPc == null) {
                            recorderCores.remove(targetGlobalPos);
                            recorderCores.put(dragged, targetPc);
                        }
                    }
                    //交换音频
                    boolean draggedAudio = audioList.get(dragged, false);
                    boolean targeAudio = audioList.get(targetGlobalPos, false);
                    audioList.put(dragged, targeAudio);
                    audioList.put(targetGlobalPos, draggedAudio);
                    // Retry counts move with their windows.
                    Integer draggedRetry = reTryList.get(dragged);
                    Integer targetRetry = reTryList.get(targetGlobalPos);
                    if (targetRetry != null) reTryList.put(dragged, targetRetry);
                    else reTryList.remove(dragged);
                    if (draggedRetry != null) reTryList.put(targetGlobalPos, draggedRetry);
                    else reTryList.remove(targetGlobalPos);
                    mPagedDragDropGrid.notifyDataSetChanged();
                }

            }

            @Override
            public void up() {
                isDragginggrid = false;
            }


        });
        // Returning true marks every touch passed to this listener as consumed, so the grid's own
        // onTouchEvent is not called for them.
        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }

        });

        ivRecordPlay.setOnClickListener(this);
        ivPicPlay.setOnClickListener(this);

        ivRecordPlay.setImageResource(R.drawable.playback_video_pre);
        ivPicPlay.setImageResource(R.drawable.playback_img);
    }

    /**
     * Called when a window change starts; record mode prepares cores for the new layout, then the
     * 564 loop waits for onCompleted before playback starts.
     */
    @Override
    public void onStarted(int num) {
        long time1 = System.currentTimeMillis();
        if (!mIsPictureMode) {
            preparePcList(num, true);
        }
        LogUtils.i("test spend all=" + (System.currentTimeMillis() - time1));
        handler.sendEmptyMessage(564);
    }

    /**
     * May run off the main thread; the flags are only read by the 564 loop on the main thread.
     */
    @Override
    public void onCompleted(boolean isPlay) {
        this.isPlay = isPlay;
        isCompleted = true;
    }

    /**
     * Walks every core and (re)starts the ones that should be playing, then sets the close/play
     * button from the result.
     */
    private void startPlay(boolean isPlay) {
        LogUtils.i("startPlay mode=" + mode);
        boolean isAllStop = false;
        boolean hasPlaying = false;
        Iterator<Integer> it = pcList.keySet().iterator();
        while (it.hasNext()) {
            Integer position = it.next();
            Device device = deviceList.get(position);
            adjustStatusIcon(position, device);
            PlayerCore pc = pcList.get(position);
            LogUtils.i("play position=" + position);
            Video video = videoList.get(position);
            // Only windows on the current page or earlier are handled: with 1 window on page 2,
            // positions 0 to 2 qualify.
            if (video != null && pc != null && position < mPlayWindow.getWindowNum() * (currentPage + 1)) {
                TVideoFile file = video.getCurrentFile();
                // A stopped device or a core with a device number is handled here; a core without
                // one has never connected and is connected below.
                if ((device != null && device.isStop()) || !TextUtils.isEmpty(pc.DeviceNo)) {
                    LogUtils.i("playing play position");
                    // Cores in camera state 2 or player state 6 are left running; others are
                    // queued to stop if their device is stopped, or reconnected if they have a
                    // device number.
                    if (pc.PlayCoreGetCameraPlayerState() != 2 && pc.GetPlayerState() != 6) {
                        if (device != null && device.isStop()) {
                            // The button reads all-stopped only if a stopped device is met before
                            // any playing window: stopped then playing ends false, and playing
                            // then stopped also ends false.
                            if (!hasPlaying) isAllStop = true;
                            addNeedStopedPc(pc);
                        } else if (!TextUtils.isEmpty(pc.DeviceNo)) {
                            isAllStop = false;
                            hasPlaying = true;
                            if (file != null) {
                                reConnectThread(position, handler, pc, device, file);
                            }
                        }
                    } else {
                        isAllStop = false;
                        hasPlaying = true;
                    }
                } else {
                    isAllStop = false;
                    LogUtils.i("no play play position");
                    if (file != null) {
                        reConnectThread(position, handler, pc, device, file);
                    }
                }
            }
        }
        LogUtils.i("isAllStop = " + isAllStop);
        if (isAllStop) {
            operationListener.operateCloseOrPlay(false);
        } else {
            operationListener.operateCloseOrPlay(true);
        }
        // Resets to MULTIPLE so the next window change prepares cores for all four windows again.
        mode = ChoiceMode.MULTIPLE;
    }

    /**
     * Updates the bottom buttons for one window only when it is the selected one: lastPosition in
     * single-window view, mCurrentPos otherwise. A window with no device turns pause and sound
     * off.
     */
    public void adjustStatusIcon(int position, Device device) {
        boolean isCurrentPc;
        if (mPlayWindow.getWindowNum() == 1) {
            isCurrentPc = position == lastPosition;
        } else {
            isCurrentPc = position == mCurrentPos;
        }
        if (device == null) {
            operationListener.operatePauseOrResume(false);
            operationListener.operateSound(false);
        } else if (isCurrentPc) {
            mPC = pcList.get(position);
            // Sound is switched off when there is no core or its voice is paused; otherwise the
            // sound button is left as it is.
            if (mPC != null && !mPC.GetIsVoicePause()) {
                LogUtils.e("isstop=" + device.isStop());
                if (!device.isStop()) {
                }
            } else {
                operationListener.operateSound(false);
            }
            // The pause button is set when the core is pausing; in picture mode with a core that
            // is not pausing it is left unchanged.
            if (mPC != null && (mPC.IsPausing || mIsPictureMode)) {
                if (mPC.IsPausing) {
                    operationListener.operatePauseOrResume(true);
                }
            } else {
                operationListener.operatePauseOrResume(false);
            }
            // With a core whose device is stopped the button shows closed, otherwise open.
            if (mPC != null && device.isStop()) {
                operationListener.operateCloseOrPlay(false);
            } else {
                operationListener.operateCloseOrPlay(true);
            }
        }
    }

    /**
     * Runs on the handler's thread, posted by reConnectThread. It configures the core's save
     * paths, mutes it and records the window as muted, then binds the core to the device's
     * connection and the window's image view before playing.
     */
    public void setPlayParams(int position, PlayerCore pc, Device device, TVideoFile file) {
        if (device != null) {
            pc.SetAlbumPath(imageDir);
            pc.SetVideoPath(videoDir);
            pc.SetPlayModel(0);
            pc.CloseAudio();
            audioList.put(getGlobalPos(position, false), false);
            pc.InitParam(device.getPlaynode().connecParams, 1, setWindowLayout(position));
            play(pc, position, file);
        }
    }

    /**
     * A null file plays nothing. The connecting spinner and label are shown only on the first
     * attempt, while retries with counts 0 to 9 leave the window as it is.
     */
    private void play(PlayerCore pc, int position, TVideoFile file) {
        if (file == null) return;
        if (!isRetrying(position)) {
            RelativeLayout rl = rlGroupList.get(position);
            dealConnecting(rl, position);
            if (getActivity() != null) {
                showState(position, getActivity().getString(R.string.connecting), rl, 1);
            }
        }
        pc.Play(file);
    }

    /**
     * Seeks only in player state 1; milliseconds are converted to seconds and clamped to the file
     * length: 725400 ms into a 600000 ms file gives 725 s, clamped to 600. The seek value is
     * zeroed so message 0 stops reissuing it.
     */
    private void seek(PlayerCore pc, long seek, int type, Video video) {
        if (pc != null && pc.GetPlayerState() == 1) {
            int seekSeconds = (int) (seek / 1000);
            LogUtils.e("seek to " + seekSeconds + "fileAllTime=" + pc.GetFileAllTime_Int() + "state = " + pc.GetPlayerState());
            if (seekSeconds > pc.GetFileAllTime_Int() / 1000) {
                seekSeconds = pc.GetFileAllTime_Int() / 1000;
            }
            pc.SeekFilePos(seekSeconds, 1);
            video.setSeek(0);
        }
    }

    /**
     * Expects each grid child to be a ViewGroup whose first child is a RelativeLayout starting
     * with an ImageView; it also registers that layout with mPlayer. Otherwise it returns null.
     */
    public ImageView setWindowLayout(int position) {
        ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(position);
        RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
        if (rlGroup.getChildAt(0) instanceof ImageView) {
            ImageView imageView = (ImageView) rlGroup.getChildAt(0);
            mPlayer.getRLArray().put(position, rlGroup);
            return imageView;
        }
        return null;
    }

    /**
     * Sets isCompleted itself, so the 564 loop goes straight to 837 with isPlay true. A loop
     * already queued takes that completion, so no second loop is started to spin without one.
     */
    public synchronized void playWithNoWindowChange() {//当没有改变窗口数的时候执行 该方法
        int windowNum = mPlayWindow.getWindowNum();
        // In MULTIPLE mode this creates cores for windows with a device but no core; in SINGLE
        // mode only for the selected window.
        preparePcList(windowNum, true);
        isCompleted = true;
        isPlay = true;
        if (!handler.hasMessages(564)) handler.sendEmptyMessage(564);
    }

    /**
     * Null entries are stored as well, so a window without a video passes that absence to the
     * other window.
     */
    private void swapVideoList(int from, int to) {
        Video tempVideo = videoList.get(from);
        videoList.put(from, videoList.get(to));
        videoList.put(to, tempVideo);
    }

    @Override
    public void onClick(View v) {
        if (v == scaleAdjustBtn) {
            // Scale cycles 60 min → 30 min → 5 min → 60 min; any other value keeps its setting,
            // though offsets are still recomputed.
            if (1 == Constants.SCALE_NUM) {
                Constants.SCALE_NUM = 2;
                scaleAdjustBtn.setText("30min");
            } else if (2 == Constants.SCALE_NUM) {
                Constants.SCALE_NUM = 12;
                scaleAdjustBtn.setText("5min");
            } else if (12 == Constants.SCALE_NUM) {
                Constants.SCALE_NUM = 1;
                scaleAdjustBtn.setText("60min");
            }
            scalePanel.initOffSet();
            scalePanel.invalidate();
        } else if (v == ivRecordPlay) {
            // stopAll runs while the picture flag is still set, so it takes the picture branch and
            // cancels the picture tasks before record mode begins.
            if (mIsPictureMode) {
                scalePanel.isPicMode = false;
                stopAll(false, true);
                pcList.clear();
                deviceList.clear();
                mIsPictureMode = false;
                ivRecordPlay.setImageResource(R.drawable.playback_video_pre);
                ivPicPlay.setImageResource(R.drawable.playback_img);
                bottomMenu.switchToRecordMode();
                playbackDevFrag.selectRecodOrPicType(true);
            }
        } else if (v == ivPicPlay) {
            if (!mIsPictureMode) {
                // Here stopAll runs while the flag is still false, so it takes the record branch
                // and queues every core to stop.
                scalePanel.isPicMode = true;
                // deviceList is left to stopAll, whose 291 message clears it. pcList is the live
                // map stopAll's worker reads, so its cores are handed to be stopped before it is
                // cleared.
                stopAll(false, true);
                mPlayer.clearAll();
                pcList.clear();
                mIsPictureMode = true;
                ivPicPlay.setImageResource(R.drawable.playback_img_pre);
                ivRecordPlay.setImageResource(R.drawable.playback_video);
                bottomMenu.switchToPictureMode();
                playbackDevFrag.selectRecodOrPicType(false);
            }
        }
    }

    /**
     * Opens the single-choice device chooser: leaves full screen if needed, shows the device
     * panel, shrinks the grid to 75% of the screen height and redraws cached pictures.
     */
    public void selectDevice(ChoiceMode mode) {
        this.mode = mode;
        isSelectingDev = true;
        if (Constants.mIsPlaybackMode) {

            if (Constants.isFullScreen) {
                bottomLayout.setVisibility(View.VISIBLE);
                scalePanel.setVisibility(View.VISIBLE);
                scaleAdjustBtn.setVisibility(View.VISIBLE);
                operationListener.unFullScreen();
            }
            PlayBackBottomMenuPanel.isPlaybackDevClose = false;
            PlayBackBottomMenuPanel.ivShowDevPlayback.setImageResource(R.drawable.btn_live_view_device_pre);
            mLlDevList.setVisibility(View.VISIBLE);
            PlayBackBottomMenuPanel.isPlaybackDevClose = false;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
            lp.height = Constants.sHeight * 75 / 100;
            Constants.mDesityHeight = 1.25;
            Constants.mDesityWidth = PlayBackBottomMenuPanel.getDesityWidth(getActivity());
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.setLayoutParams(lp);
            mPagedDragDropGrid.notifyDataSetChanged();
            showPicInPicMode();
        }

        // Any value other than 1 opens the collected channel list instead of the device list.
        if (1 != mDevClickNum) {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
            Bundle data = new Bundle();
            data.putSerializable("choiceMode", ChoiceMode.SINGLE);
            collectChannelListFragment.setArguments(data);
            transaction.replace(R.id.ll_dev_list_fragment_playback, collectChannelListFragment);
            transaction.commit();
        } else {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            DeviceListFragment deviceListFragment = new DeviceListFragment();
            Bundle data = new Bundle();
            data.putSerializable("choiceMode", ChoiceMode.SINGLE);
            deviceListFragment.setArguments(data);
            transaction.replace(R.id.ll_dev_list_fragment_playback, deviceListFragment);
            transaction.commit();
        }
    }

    /**
     * Restores the layout, starts a new poller, reattaches to the player map, then resumes picture
     * searches or replays devices that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.mIsPlaybackMode) {
            mLlDevList.setVisibility(View.VISIBLE);
            PlayBackBottomMenuPanel.isPlaybackDevClose = false;
            PlayBackBottomMenuPanel.ivShowDevPlayback.setImageResource(R.drawable.btn_live_view_device_pre);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
            lp.height = Constants.sHeight * 75 / 100;
            Constants.mDesityHeight = 1.25;
            Constants.mDesityWidth = PlayBackBottomMenuPanel.getDesityWidth(getActivity());
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.setLayoutParams(lp);
            mPagedDragDropGrid.notifyDataSetChanged();
        }
        if (mIsPictureMode) {
            ivPicPlay.setImageResource(R.drawable.playback_img_pre);
            ivRecordPlay.setImageResource(R.drawable.playback_video);
            bottomMenu.switchToPictureMode();
        } else {
            ivRecordPlay.setImageResource(R.drawable.playback_video_pre);
            ivPicPlay.setImageResource(R.drawable.playback_img);
            bottomMenu.switchToRecordMode();
            playbackDevFrag.selectRecodOrPicType(true);
        }

        // Offers the network dialog only when mobile data is available without Wi-Fi and the user
        // has not already chosen to continue.
        if (!Constants.isClickedContinue && Constants.isInPreviewOrPlaybackModule && Utils.isNetworkAvailable(getActivity()) &&
                Utils.isMobileAvailable(getActivity()) && !Utils.isWifiAvailable(getActivity())) {
            MainActivity.showNetworkChangeDialog(getActivity());
        }
        isDragginggrid = false;
        mAllStop = false;
        isRun = true;
        isOne = true;
        lastPos = -1;
        // A new poller is started. The previous one leaves its loop once it is no longer current.
        mStateThread = new StateThread();
        executorService.execute(mStateThread);

        pcList = mPlayer.getPlayer();

        // The screen stays on if any core has a device number.
        for (PlayerCore pc : pcList.values()) {
            if (pc != null && pc.DeviceNo != null) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // The cast makes keySet resolve to the AbstractMap signature, which returns a plain Set
        // rather than the Java 8 KeySetView type.
        Set<Integer> keys = ((AbstractMap<Integer, Device>) deviceList).keySet();
        refreshRlList();
        if (mIsPictureMode) {
            scalePanel.isPicMode = true;
            for (Integer position : keys) {
                RelativeLayout rl = rlGroupList.get(position);
                hideAddButton(rl);
                // A window with a stored index resumes searching from it when not paused; a paused
                // one redraws its cached picture at that index and shows the pause label.
                if (mIndexList.get(position) != null) {
                    int index = mIndexList.get(position);
                    if (!pausePlayList.get(position)) {
                        dealConnecting(rl, position);
                        showState(position, getActivity().getString(R.string.connecting), rl, 1);
                        searchPicture(deviceList.get(position), position, index, false);
                    } else {
                        operationListener.operatePauseOrResume(true);
                        showPicture(position, getFileName(position, index), index);
                        showState(position, getActivity().getString(R.string.pause), rl, 6);
                    }
                } else {
                    dealConnecting(rl, position);
                    showState(position, getActivity().getString(R.string.connecting), rl, 1);
                    searchPicture(deviceList.get(position), position, 0, false);
                }
            }
        } else {

            // Alarm hand-off runs before the replay loop, so devices it places start from a fresh
            // search rather than rePlay.
            receiveAlarmIfos();
            for (Integer position : pcList.keySet()) {
                PlayerCore playerCore = pcList.get(position);
                Device device = deviceList.get(position);

                // onPause's stopAll marked these devices stopped; they are unmarked and replayed
                // here.
                if (device != null) {
                    if (device.isStop()) {
                        device.setStop(false);
                        rePlay(playerCore, position);
                    }
                }

            }
        }
    }

    /**
     * Consumes the one-shot hand-off in Constants: each device goes to window i and is searched
     * from one minute before the alarm time to three days after that start. Both hand-off fields
     * are cleared afterwards.
     */
    public void receiveAlarmIfos() {
        getArguments();
        List<Device> devicelist = null;
        if (Constants.toPreviewDeviceList != null) {
            devicelist = Constants.toPreviewDeviceList;
        }
        if (devicelist != null) {
            MessageInfo info = Constants.messageInPlayback;
            for (int i = 0; i < devicelist.size(); i++) {
                // The first device clears all windows, so the alarm list replaces whatever was
                // shown.
                if (i == 0) deviceList.clear();
                Device device = devicelist.get(i);
                device.setStop(false);
                deviceList.put(i, device);
                // Removing the core makes preparePcList create a fresh one for this window.
                pcList.remove(i);
                String alarmTime = info.getAlarm_time();
                long searchMs = Utils.strToDate(alarmTime).getTime() - 1 * 60 * 1000;
                Date date = new Date(searchMs);
                searchStartTime = Utils.date2Str(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
                searchEndTime = Utils.date2Str(calendar.getTime());
                recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
                DeviceHelper.getInstance().getDeviceAllInfo(device);
                searchRemoteFile(device, i);
            }
        }
        if (Constants.toPreviewDeviceList != null) {
            Constants.toPreviewDeviceList.clear();
            Constants.toPreviewDeviceList = null;
        }
        if (Constants.messageInPlayback != null) Constants.messageInPlayback = null;

    }


    /**
     * With no core the window shows stopped; a core without a device number searches again. A
     * connected core not in player state 6 resumes if in camera state 1, else reconnects to its
     * current file.
     */
    public void rePlay(PlayerCore playerCore, int position) {
        if (playerCore == null || isEmpty(playerCore.DeviceNo)) {
            if (playerCore != null) {
                Device device = deviceList.get(position);
                searchRemoteFile(device, position);
            } else {
                RelativeLayout rl = rlGroupList.get(position);
                dealStop(rl, position);
                showState(position, null, rl, 4);
            }
        } else if (playerCore.GetPlayerState() != 6) {
            if (playerCore.PlayCoreGetCameraPlayerState() == 1) {
                playerCore.Resume();
                operationListener.operatePauseOrResume(false);
            } else {
                Video video = videoList.get(position);
                if (video != null) {
                    TVideoFile file = video.getCurrentFile();
                    if (file != null) {
                        reConnectThread(position, handler, playerCore, deviceList.get(position), file);
                        // The flag makes message 0 seek back to the saved position once the core
                        // plays.
                        video.setNeedSeekToStart(true);
                    }
                }

            }

        }
    }


    /**
     * Ends any drag, stops polling through isRun and drops every queued message and posted
     * runnable, picture downloads included, before stopping playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isDragginggrid) {
            mPagedDragDropGrid.grid.touchUp();
            isDragginggrid = false;
        }
        isOne = true;
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        // After selectDevice only recording is stopped and the windows keep their players;
        // otherwise every window is stopped and kept for replay.
        if (isSelectingDev) {
            stopRecord();
            isSelectingDev = false;
        } else {
            stopAll(true, true);
            scalePanel.isPicMode = false;
        }
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!mIsPictureMode) scalePanel.setTimeData(null);
        // Each video keeps its played position as a pending seek, so a later replay resumes there.
        for (int i = 0; i < videoList.size(); i++) {
            int key = videoList.keyAt(i);
            Video video = videoList.get(key);
            if (video != null) {
                video.setNeedSeekToStart(true);
                video.setSeek(video.getCurrentPos());
            }
        }
        if (mIsPictureMode) {
            clearRunnableMap();
            // All four picture windows are marked paused, so onResume redraws their cached
            // pictures instead of restarting searches.
            for (int i = 0; i < 4; i++) {
                preAndNextList.put(i, false);
                pausePlayList.put(i, true);
            }
        }
    }

    /**
     * Removes the posted tasks from the handler without emptying the lists.
     */
    private void clearRunnableMap() {
        for (int i = 0; i < runnablesList1.size(); i++) {
            handler.removeCallbacks(runnablesList1.get(i));
        }
        for (int i = 0; i < runnablesList2.size(); i++) {
            handler.removeCallbacks(runnablesList2.get(i));
        }
        for (int i = 0; i < runnablesList3.size(); i++) {
            handler.removeCallbacks(runnablesList3.get(i));
        }
        for (int i = 0; i < runnablesList4.size(); i++) {
            handler.removeCallbacks(runnablesList4.get(i));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Hiding acts as onPause plus a full reset of the remembered search, players and devices;
     * showing runs onResume again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
            initDevInfo();
            mPlayer.clearAll();
            deviceList.clear();
            scalePanel.setTimeData(null);
            Constants.mIsPlaybackMode = false;
        } else {
            Constants.mIsPlaybackMode = true;
            onResume();
        }
    }

    /**
     * Also called from stopAll's executor task; the Device objects are shared with the main
     * thread.
     */
    void setDeviceStop(int position, boolean isStop) {
        Device device = deviceList.get(position);
        if (device != null) {
            device.setStop(isStop);
        }
    }

    /**
     * needReplay true keeps devices and the search so onResume can restart them; stopAll true
     * marks devices stopped and makes message 291 reset the grid to four windows. The picture
     * branch runs synchronously, the record branch on the executor.
     */
    public void stopAll(final boolean needReplay, final boolean stopAll) {
        mAllStop = true;
        if (mIsPictureMode) {
        	operationListener.operateCloudMode(null);
            clearRunnableMap();
            refreshRlList();
            for (int i = 0; i < 4; i++) {
                // With needReplay in picture mode only the posted tasks are cancelled; every
                // window keeps its state.
                if (!needReplay) {
                    picsList.clear();
                    mPicSizeList.remove(i);
                    deviceList.clear();
                    mIndexList.put(i, 0);
                    preAndNextList.put(i, false);
                    pausePlayList.put(i, false);
                    dealStop(rlGroupList.get(i), i);
                    if (picIsPlayingList.get(i)) picIsPlayingList.put(i, false);
                    isChangingValueList.put(i, false);
                    RelativeLayout rl = rlGroupList.get(i);
                    showState(i, null, rl, 0);
                }
            }
            clearRunnableMap();
        } else {
            stopRecord();
            // Zoom mode is left by clearing the cloud mode.
            if (isZoomMode()) {
            	operationListener.operateCloudMode(null);
            }
            pcList = mPlayer.getPlayer();
            // With nothing to stop the method returns before clearing the keep-screen-on flag, the
            // pause button and the timeline.
            if (pcList == null || deviceList.size() == 0) {
                return;
            }
            // Lowering isCompleted keeps a running 564 loop from starting playback.
            isCompleted = false;
            operationListener.operateSound(false);
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    //开线程去操作delete
                    int count = 0;
                    // Devices are marked stopped before their cores are queued, so startPlay and
                    // onResume treat them as stopped windows.
                    for (Integer position : ((AbstractMap<Integer, Device>) deviceList).keySet()) {
                        if (stopAll) setDeviceStop(position, true);
                        PlayerCore playerCore = pcList.get(position);
                        if (playerCore != null) {
                            LogUtils.i("playerCore.PlayCoreGetCameraPlayerState()=" + playerCore.PlayCoreGetCameraPlayerState());
                            count++;
                            addNeedStopedPc(playerCore);
                        }
                    }
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needReplay", needReplay);
                    bundle.putBoolean("stopAll", stopAll);
                    msg.arg1 = count;
                    msg.setData(bundle);
                    msg.what = 291;
                    handler.sendMessage(msg);
                }
            });
        }
        // Reached in picture mode and after the record task has been queued, but not after the
        // early return.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        operationListener.operatePauseOrResume(false);
        if (!needReplay) scalePanel.setTimeData(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRun = false;
        DbService.getInstance(getActivity()).close();
        mPlayer.clearAll();
        operationListener.operateCloudMode(playMode);
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        // 双击时候调用
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In picture mode, outside PTZ, a double tap collapses to one window and refreshes its
            // label; in single-window view it expands back unless digital zoom is on.
            if (mIsPictureMode) {
                if (playMode != PlayMode.PTZ) {
                    if (mPlayWindow.getWindowNum() != 1) {
                        selectWindow(1);
                        refreshRlList();
                        if (picIsPlayingList.get(getGlobalPos(mCurrentPos, false))) {
                            if (!pausePlayList.get(getGlobalPos(mCurrentPos, false))) {
                                showState(getGlobalPos(mCurrentPos, false), getString(R.string.playing), rlGroupList.get(getGlobalPos(mCurrentPos, false)), 2);
                                operationListener.operatePauseOrResume(false);
                            } else {
                                showState(getGlobalPos(mCurrentPos, false), getString(R.string.pause), rlGroupList.get(getGlobalPos(mCurrentPos, false)), 2);
                                operationListener.operatePauseOrResume(true);
                            }

                        } else {
                            dealStop(rlGroupList.get(getGlobalPos(mCurrentPos, false)), getGlobalPos(mCurrentPos, false));
                        }
                    } else if (playMode != PlayMode.DigitalZoom) {
                        selectWindow(lastWindowNum);
                    }
                }
            } else {
                // Record mode toggles between one window and the previous count whenever PTZ is
                // off, digital zoom included.
                mPC = pcList.get(getGlobalPos(mCurrentPos, false));
                if (playMode != PlayMode.PTZ) {
                    if (mPlayWindow.getWindowNum() != 1) {
                        selectWindow(1);
                    } else {
                        selectWindow(lastWindowNum);
                    }
                }
                refreshRlList();
            }
            return true;
        }

        // 确定是否发生了单击动作时被调用
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.i("onSingleTapConfirmed");
            return true;
        }

        /**
         * @param e1        The first down motion event that started the fling.事件开始
         * @param e2        The move motion event that triggered the current onFling. 事件结束
         * @param velocityX The velocity of this fling measured in pixels per second
         *                  along the x axis.X轴的移动速度，像素/秒
         * @param velocityY The velocity of this fling measured in pixels per second
         *                  along the y axis.Y轴的移动速度，像素/秒
         * @return true if the event is consumed, else false
         */
        // 这个执行前MotionEvent e必然执行过一次ACTION_DOWN
        @Override
        public boolean onFling(MotionEvent evt1, MotionEvent evt2,
                               float velocityX, float velocityY) {
            // With more than one window a fling pages the grid and its result decides consumption;
            // in single-window view it is only logged and reported as consumed.
            LogUtils.i("velocityX=" + velocityX);
            boolean consumed = true;
            if (mPlayWindow.getWindowNum() != 1)
                consumed = mPagedDragDropGrid.ScrollRightOrLeft(velocityX);
            else {
                LogUtils.i("Gesture velocityX=" + velocityX + ";velocityY");
            }
            return consumed;
        }
    }

    /**
     * Recomputes the selected index and page for the new count and builds a new adapter when the
     * count changes or the change is forced; afterwards the grid is refreshed according to the
     * play mode.
     */
    @Override
    public void onWndNumChanged(int oldNum, int newNum, int position, boolean isForce, boolean isPlay, int pageSize) {
        if (isForce || (mPlayAdapter != null && oldNum != newNum)) {
            lastDes.clear();
            // Collapsing keeps the selected global position in lastPosition and uses it as the
            // page, so page and position match in single-window view. Every other window's video
            // is marked to seek back later.
            if (newNum == 1) {
                if (oldNum != newNum) {
                    lastPosition = position;
                    pageSize = 4;
                    lastWindowNum = oldNum;
                    mCurrentPos = 0;
                    for (int i = 0; i < videoList.size(); i++) {
                        int key = videoList.keyAt(i);
                        Video video = videoList.get(key);
                        if (key != position) {
                            if (video != null) {
                                video.setNeedSeekToStart(true);
                                video.setSeek(video.getCurrentPos());
                            }
                        }
                    }
                }
                currentPage = lastPosition;
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
            }
            // Between multi-window counts, a connected window keeps its global position: position
            // 3 with 4 windows is index 3 on page 0.
            if (oldNum != 1 && newNum != 1 && oldNum != newNum) {
                PlayerCore pc = pcList.get(position);
                if (pc != null && !TextUtils.isEmpty(pc.DeviceNo)) {
                    mCurrentPos = position % newNum;
                    currentPage = position / newNum;
                } else {
                    // Without a connected core the selection resets to page 0 only when the old
                    // index no longer fits the new count.
                    if (mCurrentPos >= newNum) {
                        mCurrentPos = 0;
                        currentPage = 0;
                    } else {
                        mCurrentPos = position % newNum;
                        currentPage = position / newNum;
                    }
                }
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
            }

            // Expanding from one window turns lastPosition back into index and page: 3 with 4
            // windows gives index 3 on page 0, after which lastPosition returns to -1.
            if (oldNum == 1 && newNum != 1) {
                mCurrentPos = lastPosition % newNum;
                currentPage = lastPosition / newNum;
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
                lastPosition = -1;
            }
            LogUtils.i("onnumChanged mCurrentPos=" + mCurrentPos + ";currentPage=" + currentPage + "position=" + position);
            mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, deviceList, mPlayer, this, isPlay, pageSize);
            mPagedDragDropGrid.setAdapter(mPlayAdapter);

        }

        // Other mode refreshes the grid layout; digital zoom refreshes it and attaches a zoom
        // attacher to the selected window's image, which must be a MyImageView.
        if (mPagedDragDropGrid != null) {
            if (playMode == PlayMode.Other) {
                if (newNum == 4) {
                    mPagedDragDropGrid.notifyDataSetChanged();
                } else if (newNum == 1) {
                    mPagedDragDropGrid.notifyDataSetChanged(true);
                }
            } else if (playMode == PlayMode.DigitalZoom) {
                mPagedDragDropGrid.notifyDataSetChanged(false);
                RelativeLayout rl = (RelativeLayout) mPagedDragDropGrid.getChildAtPos(position);
                ViewGroup group = (ViewGroup) rl.getChildAt(0);
                mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0));
            }
        }

    }

    /**
     * isChangeWindow stays set while the core map is rebuilt, so the poller and message 0 skip
     * this time.
     */
    private void preparePcList(int num, boolean isWindowChanged) {
        isChangeWindow = true;
        pcList = mPlayer.getPlayer();
        int windowNum = mPlayWindow.getWindowNum();
        if (mode == ChoiceMode.MULTIPLE) {
            Integer[] keys = new Integer[pcList.keySet().size()];
            pcList.keySet().toArray(keys);
            Arrays.sort(keys);
            // For each of the four windows an existing core is paused or resumed for the layout,
            // and a window with a device but no core gets a new one.
            for (int index = 0; index < 4; index++) {
                int position = -1;
                if (Utils.isContains(keys, index)) {
                    position = index;
                }
                if (position >= 0) {
                    pauseOrResumePlayersInBothSides(position, pcList, currentPage, windowNum);
                } else if (deviceList.get(index) != null && deviceList.get(index) instanceof Device) {
                    pcList.put(index, new PlayerCore(getActivity()));
                }
            }
        } else if (mode == ChoiceMode.SINGLE) {
            // The selected global position: lastPosition in single-window view, otherwise index
            // plus page times count, e.g. index 2 on page 0 with 4 windows gives 2.
            int position = (windowNum == 1) ? lastPosition : mCurrentPos + currentPage * windowNum;
            if (deviceList.get(position) != null && pcList.get(position) == null) {
                pcList.put(position, new PlayerCore(getActivity()));
            }
        }
        LogUtils.i("playcore.size=" + pcList.size());
        isChangeWindow = false;
    }

    /**
     * In single-window view every core except the one whose position equals the current page (the
     * shown window) is paused; with more windows every core is resumed.
     */
    private void pauseOrResumePlayersInBothSides(int position, LinkedHashMap<Integer, PlayerCore> pcList,
                                                 int currentPage, int windowNum) {
        PlayerCore pc = pcList.get(position);
        if (windowNum == 1) {
            if (position != currentPage && pc != null) {
                pc.Pause();
            }
        } else if (pc != null) {
            pc.Resume();
        }
    }

    /**
     * Returns whether the mode changed; any zoom attacher is cleaned up, and only Other mode lets
     * the grid scroll.
     */
    public boolean setPlayMode(PlayMode playMode) {
        boolean changed = true;
        boolean scrollAble = false;
        if (this.playMode != playMode) {
            if (playMode == PlayMode.DigitalZoom) {
            }
            LogUtils.i("cleanup before");
            if (mAttacher != null) {
                mAttacher.cleanup();
                mAttacher = null;
            }
            LogUtils.i("cleanup after");
            this.playMode = playMode;
            if (playMode == PlayMode.Other) {
                scrollAble = true;
            }
            mPagedDragDropGrid.setScrollAble(scrollAble);
        } else {
            changed = false;
        }
        return changed;
    }


    /**
     * Polls every 500 ms while isRun and while it is still mStateThread, and posts state messages
     * to the main thread. pcList is copied before iterating because the main thread may change it;
     * a copy that clashes with such a change is skipped for that round.
     */
    class StateThread implements Runnable {
        public void run() {
            while (isRun && mStateThread == this) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isChangeWindow) {
                    if (pcList.size() != 0) {
                        // In digital zoom only the selected core is polled; a missing or
                        // non-playing core also raises 1638, and a missing one skips the message.
                        if (playMode == PlayMode.DigitalZoom) {
                            if (mPC == null || (mPC.PlayCoreGetCameraPlayerState() != 2 && mPC.GetPlayerState() != 6)) {
                                handler.sendEmptyMessage(1638);
                                if (mPC == null) continue;
                            }
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = mPC.PlayCoreGetCameraPlayerState();
                            // With one window on page 1 and index 0 the position sent is 1.
                            msg.arg2 = currentPage * mPlayWindow.getWindowNum() + mCurrentPos;
                            handler.sendMessage(msg);
                        } else {
                            LinkedHashMap<Integer, PlayerCore> tempPcList = new LinkedHashMap<>();
                            try {
                                tempPcList.putAll(pcList);
                            } catch (ConcurrentModificationException e) {
                                continue;
                            }
                            // Every core in the copy reports its camera state under its own
                            // position, so message 0 updates each window.
                            for (Integer position : tempPcList.keySet()) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                PlayerCore pc = tempPcList.get(position);
                                if (pc != null) {
                                    msg.arg1 = pc.PlayCoreGetCameraPlayerState();
                                    msg.arg2 = position;
                                    handler.sendMessage(msg);
                                }
                            }
                            tempPcList.clear();
                        }
                    }
                }
            }
            LogUtils.e("stateThread stop");
        }
    }

    //录像
    public void searchRemoteFile(final Device device, final int position) {
        // Stores the new Video before the asynchronous search, so the callback finds it by window
        // position and fills it in.
        refreshRlList();
        if (device == null) return;
        Video video = new Video();
        video.setDeviceid(device.getDeviceId());
        video.setRecordType(recordType);
        video.setStarttime(Utils.strToDate(searchStartTime));
        video.setEndtime(Utils.strToDate(searchEndTime));
        videoList.put(position, video);
        int playbakcStream = device.getPlaybackStream();
        DeviceHelper.getInstance().searchRemoteVideo(device, video, getActivity(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                List<TVideoFile> data = (List<TVideoFile>) result;
                // A non-empty result fills the video, turns a first file that starts early into a
                // pending seek, and starts playback through the 564/837 handshake.
                if (data.size() > 0) {
                    Video video = videoList.get(position);
                    if (video != null) {
                        video.setData(data);
                        adjustStartTime(video, data.get(0));
                        LogUtils.i("搜索完成 position " + position + " " + data.size());
                        playWithNoWindowChange();
                    }
                } else {
                    // An empty result with access reports no result and leaves the window ready;
                    // without access the window shows the reject-access failure, which also starts
                    // reconnect attempts.
                    if (Constants.isHaveAccess) {
                        if (isAdded()) {
                            String tips = format(getActivity().getString(R.string.no_result), device.getDevicename());
                            toast(tips);
                            refreshRlList();
                            RelativeLayout rl = rlGroupList.get(position);
                            dealReady(rl, position);
                            showState(position, null, rl, 4);
                            scalePanel.setTimeData(null);
                        }
                    } else {
                        refreshRlList();
                        RelativeLayout rl = rlGroupList.get(position);
                        if (getActivity() != null) {
                            String des = getActivity().getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                            dealPlayFail(rl, position);
                            showState(position, des, rl, -111);
                        }
                    }
                }
            }
        }, playbakcStream);
    }

    /**
     * Positions outside 0 to 3 are not recorded, so their tasks cannot be cancelled later.
     */
    private void addRunnableToList(Runnable r, int position) {
        if (position == 0) {
            runnablesList1.add(r);
        } else if (position == 1) {
            runnablesList2.add(r);
        } else if (position == 2) {
            runnablesList3.add(r);
        } else if (position == 3) {
            runnablesList4.add(r);
        }
    }

    /**
     * Removes one window's posted download tasks from the handler; the list keeps its entries.
     */
    private void removeRunnalbeFromListAndMap(int position) {
        if (position == 0) {
            for (int i = 0; i < runnablesList1.size(); i++) {
                handler.removeCallbacks(runnablesList1.get(i));
            }
        } else if (position == 1) {
            for (int i = 0; i < runnablesList2.size(); i++) {
                handler.removeCallbacks(runnablesList2.get(i));
            }
        } else if (position == 2) {
            for (int i = 0; i < runnablesList3.size(); i++) {
                handler.removeCallbacks(runnablesList3.get(i));
            }
        } else if (position == 3) {
            for (int i = 0; i < runnablesList4.size(); i++) {
                handler.removeCallbacks(runnablesList4.get(i));
            }
        }
    }

    /**
     * Searches one window's pictures in its stored range. On success, downloads are posted one per
     * interval from startIndex, or a single one for prev/next, and a worker shows them in order
     * through message 1110.
     */
    public void searchPicture(final Device device, final int position, final int startIndex, final boolean isSingle) {
        if (device == null) return;
        final Picture pics = new Picture();
        pics.setDeviceid(device.getDeviceId());
        pics.setStarttime(Utils.strToDate(searchStartTimeList.get(position)));
        pics.setEndtime(Utils.strToDate(searchEndTimeList.get(position)));
        picsList.put(position, pics);
        mStartIndexList.put(position, startIndex);
        DeviceHelper.getInstance().searchPic(device.getPlaynode().connecParams, pics, getActivity(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                final List<TVideoFile> data = (List<TVideoFile>) result;
                if (!devIdList.contains(device.getParentDevId())) {
                    devIdList.add(device.getParentDevId());
                    updateNum(device);
                }
                picIsPlayingList.put(position, true);
                mPicSizeList.put(position, data.size());
                mAllStop = false;
                Picture pics = picsList.get(position);
                if (pics != null) pics.setData(data);
                // The timeline shows the new result only for the selected window.
                if (position == getGlobalPos(mCurrentPos, false)) scalePanel.setTimeData(data);
                int count = 0;
                if (!isSingle) {
                    // Delays grow by picIntervalTime per picture: startIndex 3 in a 5-picture
                    // result posts downloads for 3 and 4 at 0 and 1000 ms.
                    for (int i = startIndex; i < data.size(); i++) {
                        final int picIndex = i;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the task runs, so a window paused meanwhile does
                                // not download.
                                if (!pausePlayList.get(position)) {
                                    downloadPic(device, position, data, picIndex);
                                }
                            }
                        };
                        handler.postDelayed(runnable, picIntervalTime * count);
                        addRunnableToList(runnable, position);
                        count++;
                    }
                } else {
                    downloadPic(device, position, data, startIndex);
                }
                //下载完后即开始播放
                ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Starting at false lets this worker run after a timeline drop has stopped
                        // the previous one.
                        isChangingValueList.put(position, false);
                        String fileName;
                        if (!preAndNextList.get(position)) {
                            for (int index = startIndex; index < data.size() && !mAllStop && !isChangingValueList.get(position); index++) {
                                // A newer search for the same window with a different start index
                                // replaces mStartIndexList, so this loop skips its remaining
                                // indices; pause and prev/next also skip them.
                                if (mStartIndexList.get(position) == startIndex && !pausePlayList.get(position) && !preAndNextList.get(position)) {
                                    fileName = getFileName(position, index);
                                    // Polls every 200 ms until the download stores a name or the
                                    // "FAIL" marker, or until stopAll or a timeline drop ends the
                                    // wait.
                                    while (fileName == null && !mAllStop && !isChangingValueList.get(position)) {
                                        try {
                                            Thread.sleep(200);
                                            fileName = getFileName(position, index);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    TVideoFile file = data.get(index);
                                    if (file != null) {
                                        Message msg = Message.obtain();
                                        Bundle bundle = new Bundle();
                                        if (position == getGlobalPos(mCurrentPos, false)) {
                                            Calendar calendar = VideoUtil.getFileStartTime(file);
                                            bundle.putSerializable("calendar", calendar);
                                        }
                                        bundle.putInt("position", position);
                                        bundle.putString("fileName", fileName);
                                        bundle.putInt("index", index);
                                        msg.setData(bundle);
                                        msg.what = 1110;
                                        handler.sendMessage(msg);
                                        // The one-second pause matches the default spacing of the
                                        // posted downloads.
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            //提前看前一张或后一张
                            fileName = getFileName(position, startIndex);
                            while (fileName == null) {
                                try {
                                    Thread.sleep(200);
                                    fileName = getFileName(position, startIndex);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            TVideoFile videoFile = data.get(startIndex);
                            if (videoFile != null) {
                                Message msg = Message.obtain();
                                Bundle bundle = new Bundle();
                                if (position == getGlobalPos(mCurrentPos, false)) {
                                    Calendar calendar = VideoUtil.getFileStartTime(videoFile);
                                    bundle.putSerializable("calendar", calendar);
                                }
                                bundle.putInt("position", position);
                                bundle.putString("fileName", fileName);
                                bundle.putInt("index", startIndex);
                                msg.setData(bundle);
                                msg.what = 1110;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                });
            }

            // A failed prev/next lookup leaves the window as it is; otherwise it reports no result
            // and frees the window.
            @Override
            public void onFail() {
                super.onFail();
                if (isAdded()) {
                    RelativeLayout rl = rlGroupList.get(position);
                    if (!preAndNextList.get(position)) {
                        toast(format(getActivity().getString(R.string.no_result), device.getDevicename()));
                        dealReady(rl, position);
                        showState(position, null, rl, 0);
                        deviceList.remove(position);
                        picIsPlayingList.put(position, false);
                    }
                }
            }
        });
    }

    /**
     * Null when the picture has not been downloaded yet or the position is outside 0 to 3.
     */
    private String getFileName(int position, int index) {
        String filename = null;
        if (position == 0) filename = mPicMap0.get(index);
        else if (1 == position) filename = mPicMap1.get(index);
        else if (2 == position) filename = mPicMap2.get(index);
        else if (3 == position) filename = mPicMap3.get(index);
        return filename;
    }

    private Calendar getCalendar(int position, int index) {
        Calendar calendar = null;
        if (position == 0) calendar = mCalMap0.get(index);
        else if (1 == position) calendar = mCalMap1.get(index);
        else if (2 == position) calendar = mCalMap2.get(index);
        else if (3 == position) calendar = mCalMap3.get(index);
        return calendar;
    }

    /**
     * Draws when the window is playing, or when stepping with prev/next while paused; records the
     * index so the counter label and later steps use it.
     */
    private void showPic(String name, int position, Calendar calendar, int index) {
        RelativeLayout rlGroup = rlGroupList.get(position);
        if (!pausePlayList.get(position) || preAndNextList.get(position)) {
            if (calendar != null) scalePanel.setCalendar(calendar);
            mIndexList.put(position, index);
            if (isAdded()) {
                if (pausePlayList.get(position))
                    showState(position, getString(R.string.pause), rlGroup, 6);
                else
                    showState(position, getString(R.string.playing), rlGroup, 2);
            }
            showPicture(position, name, index);
        }
    }

    /**
     * After a screen change the cached views are refreshed first, because the grid children may be
     * new.
     */
    private void showPicture(int position, String name, int index) {
        if (isChangeScreen) {
            refreshRlList();
            isChangeScreen = false;
        }
        String path = Constants.downloadDir + name + ".jpeg";
        File file = new File(path);
        if (file.exists()) {
            ImageView imgForShowPic = imgViewList.get(position);
            ViewGroup.LayoutParams para = imgForShowPic.getLayoutParams();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size, so the sample size can be chosen for the
            // image view before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);// 此时返回的bitmap为null
            options.inSampleSize = calculateInSampleSize(options, para.width, para.height);
            options.inJustDecodeBounds = false;
            Bitmap bMap = BitmapFactory.decodeFile(path, options);
            RelativeLayout rlGroup = rlGroupList.get(position);
            hideProgressBar(rlGroup);
            hideAddButton(rlGroup);
            imgForShowPic.setImageBitmap(bMap);
        } else if ("FAIL" == name) {
            showDownFailImage(position, index);
            hideProgressBar(rlGroupList.get(position));
        }
    }

    /**
     * 1920x1080 into 480x270 gives ratios 4 and 4, so 4; on Jelly Bean or older it doubles to 8.
     * Images no larger than the view use 1 before that doubling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio is kept: 2000x1000 into 500x500 gives 2 and 4, so 2, decoding
            // about 1000x500.
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            inSampleSize *= 2;
        return inSampleSize;
    }

    /**
     * Stores the file name and start time under the picture index in the window's maps on success,
     * or the "FAIL" marker on failure; the display worker polls those maps.
     */
    private void downloadPic(final Device device, final int position, final List<TVideoFile> data, final int index) {
        DeviceHelper.getInstance().downloadPic(device.getPlaynode().connecParams, data.get(index), index, getActivity(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                if (position == 0) {
                    mCalMap0.put(index, VideoUtil.getFileStartTime(data.get(index)));
                    mPicMap0.put(index, (String) result);
                } else if (1 == position) {
                    mCalMap1.put(index, VideoUtil.getFileStartTime(data.get(index)));
                    mPicMap1.put(index, (String) result);
                } else if (2 == position) {
                    mCalMap2.put(index, VideoUtil.getFileStartTime(data.get(index)));
                    mPicMap2.put(index, (String) result);
                } else if (3 == position) {
                    mCalMap3.put(index, VideoUtil.getFileStartTime(data.get(index)));
                    mPicMap3.put(index, (String) result);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (position == 0) {
                    mPicMap0.put(index, "FAIL");
                } else if (1 == position) {
                    mPicMap1.put(index, "FAIL");
                } else if (2 == position) {
                    mPicMap2.put(index, "FAIL");
                } else if (3 == position) {
                    mPicMap3.put(index, "FAIL");
                }
            }
        }, position);
    }

    /**
     * Shows the failure image and still advances the index and the counter label, so the sequence
     * continues past the failed picture.
     */
    private void showDownFailImage(int position, int index) {
        imgViewList.get(position).setImageResource(R.drawable.pic_load_fail);
        RelativeLayout rlGroup = rlGroupList.get(position);
        mIndexList.put(position, index);
        if (isAdded()) {
            if (pausePlayList.get(position))
                showState(position, getString(R.string.pause), rlGroup, 6);
            else
                showState(position, getString(R.string.playing), rlGroup, 2);
        }
    }

    /**
     * Caches each grid child's image view and layout by position; grid children are recreated on
     * layout changes, so callers refresh before using these maps.
     */
    public void refreshRlList() {
        for (int i = 0; i < 4; i++) {
            if ((mPagedDragDropGrid.getChildAtPos(i) instanceof ViewGroup)) {
                ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(i);
                RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
                if (rlGroup.getChildAt(0) instanceof ImageView) {
                    ImageView imgInList = (ImageView) rlGroup.getChildAt(0);
                    imgViewList.put(i, imgInList);
                    rlGroupList.put(i, rlGroup);
                }
            }
        }
    }

    /**
     * Maps a camera state to a label and icon changes for one window and returns the label; in
     * picture mode, or when the window view is missing, it returns null and changes nothing.
     */
    public String handleAccordingState(Context con, int state, int position) {
        if (con == null) return "con==null";
        String des = con.getString(R.string.connect_fail);
        RelativeLayout rl = getPlayItemViewGroup(position);
        if (rl != null && !mIsPictureMode) {
            PlayerCore core = pcList.get(position);
            switch (state) {
                case 1:
                    des = con.getString(R.string.connecting);
                    dealConnecting(rl, position);
                    break;
                case 0:
                    des = con.getString(R.string.ready);
                    dealReady(rl, position);
                    break;
                // Reaching playing clears the retry counter, so later failures start retrying from
                // 0.
                case 2:
                    reTryList.delete(position);
                    des = con.getString(R.string.playing);
                    hideAddButton(rl);
                    hideProgressBar(rl);
                    hideRefreshButton(rl);
                    break;
                case 6:
                    des = con.getString(R.string.pause);
                    break;
                case 4:
                    des = con.getString(R.string.stop);
                    dealStop(rl, position);
                    break;
                case 10:
                    des = con.getString(R.string.buffering);
                    showPBar(position, rl);
                    hideAddButton(rl);
                    hideRefreshButton(rl);
                    break;
                // State 3 shows the connect failure and tries the next file, falling back to
                // reconnecting.
                case 3:
                    des = con.getString(R.string.connect_fail);
                    dealNextFile(rl, position);
                    break;
                // These states show the user/password error string and are not retried.
                case -101:
                case -102:
                    des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                    dealPlayFailWithoutReConnect(rl, position);
                    break;
                case -111:
                    des = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                    dealPlayFailWithoutReConnect(rl, position);
                    break;
                case -138:
                    des = con.getString(R.string.Device_connect_limit);
                    dealPlayFail(rl, position);
                    break;
                // States -138 and -9, and any code not listed, go through dealPlayFail, which
                // reconnects.
                case -9:
                    des = con.getString(R.string.networkerro);
                    dealPlayFail(rl, position);
                    break;
                default:
                    dealPlayFail(rl, position);
                    break;
            }
            showState(position, des, rl, state);
        } else {
            des = null;
        }
        return des;
    }

    public void dealReady(RelativeLayout rl, int position) {
        // A recording icon is removed only when a recording core exists at that global position.
        if (recorderCores.indexOfKey(getGlobalPos(position, false)) >= 0) {
            removeRecordeStatusIcon(position, false);
        }
        showAddButton(position, rl);
        hideProgressBar(rl);
        hideRefreshButton(rl);
    }

    public void dealStop(RelativeLayout rl, int position) {
        if (!mIsPictureMode && recorderCores.indexOfKey(getGlobalPos(position, false)) >= 0) {
            removeRecordeStatusIcon(position, false);
        }
        // The pause button is reset only when the stopped window is the selected one.
        if (operationListener != null && position == getGlobalPos(mCurrentPos, false)) {
            operationListener.operatePauseOrResume(false);
        }
        if (rl != null) {
            ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
            if (mPreViewImage != null && isAdded()) {
                mPreViewImage.setBackgroundColor(getResources().getColor(R.color.black));
                mPreViewImage.setImageBitmap(null);
            }
            showAddButton(position, rl);
            hideProgressBar(rl);
            hideRefreshButton(rl);
        }

    }

    /**
     * Shows the refresh button and, for the selected window, clears the timeline and saves the
     * position for a later seek, then applies the retry schedule below.
     */
    public void dealPlayFail(RelativeLayout rl, int position) {
        refreshRlList();
        hideProgressBar(rl);
        hideAddButton(rl);
        showRefreshButton(rl, position);
        if (recorderCores.indexOfKey(getGlobalPos(position, false)) >= 0) {
            removeRecordeStatusIcon(position, false);
        }
        int playPosition = getGlobalPos(mCurrentPos, false);
        if (position == playPosition) {
            scalePanel.setTimeData(null);
            Video video = videoList.get(position);
            if (video != null) {
                video.setNeedSeekToStart(true);
                video.setSeek(video.getCurrentPos());
            }
        }
        int retryCount = reTryList.get(position, 0);
        PlayerCore pc = pcList.get(position);
        LogUtils.d("position=" + position + ";retryCount=" + retryCount);
        Device device = deviceList.get(position);
        if (device != null && !device.isStop() && pc != null) {
            // Called on every failing poll; reconnects at counts 0, 3, 6 and 9, and from 10 on
            // only counts. A stopped device or missing core does not count.
            if (retryCount % 3 == 0 && retryCount < 10) {
                Video video = videoList.get(position);
                TVideoFile file = null;
                if (video != null) {
                    file = video.getCurrentFile();
                }
                pc.SetSnapVideo(false);
                reConnectThread(position, handler, pc, device, file);
            }
            retryCount++;
            reTryList.put(position, retryCount);
        }
    }

    /**
     * For the selected window with another file, that file plays from its start and no retry is
     * counted; otherwise it behaves like dealPlayFail.
     */
    public void dealNextFile(RelativeLayout rl, int position) {
        refreshRlList();
        hideProgressBar(rl);
        hideAddButton(rl);
        showRefreshButton(rl, position);
        if (recorderCores.indexOfKey(getGlobalPos(position, false)) >= 0) {
            removeRecordeStatusIcon(position, false);
        }
        int playPosition = getGlobalPos(mCurrentPos, false);
        PlayerCore pc = pcList.get(position);
        Video video = videoList.get(position);
        if (position == playPosition) {
            scalePanel.setTimeData(null);
            if (video.hasNext()) {
                reConnectThread(position, handler, pc, deviceList.get(position), video.next());
                video.setNeedSeekToStart(false);
                video.setCurrentPos(0);
                return;
            }
        }
        if (video != null) {
            video.setNeedSeekToStart(true);
            video.setSeek(video.getCurrentPos());
        }
        int retryCount = reTryList.get(position, 0);
        LogUtils.d("position=" + position + ";retryCount=" + retryCount);
        Device device = deviceList.get(position);
        if (device != null && !device.isStop() && pc != null) {
            if (retryCount % 3 == 0 && retryCount < 10) {
                Video videos = videoList.get(position);
                TVideoFile file = null;
                if (video != null) {
                    file = videos.getCurrentFile();
                }
                pc.SetSnapVideo(false);
                reConnectThread(position, handler, pc, device, file);
            }
            retryCount++;
            reTryList.put(position, retryCount);
        }
    }

    /**
     * A null device stops the core without reconnecting. Otherwise an executor task waits 300 ms
     * and stops a running core, then posts setPlayParams to the given handler.
     */
    public void reConnectThread(final int position, final Handler handler, final PlayerCore pc,
                                final Device device, final TVideoFile file) {
        if (device == null) {
            stopPlayerCoreNoReconn(pc);
            return;
        }
        if (getActivity() != null && pc != null) {
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    if (!pc.isStop) {
                        SystemClock.sleep(300);
                        stopPlayerCore(pc);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlayParams(position, pc, device, file);
                        }
                    });

                }
            });
        }

    }

    /**
     * Same display changes as dealPlayFail, but the retry counter is untouched and no reconnect
     * follows.
     */
    public void dealPlayFailWithoutReConnect(RelativeLayout rl, int position) {
        hideProgressBar(rl);
        hideAddButton(rl);
        showRefreshButton(rl, position);
        if (recorderCores.indexOfKey(getGlobalPos(position, false)) >= 0) {
            removeRecordeStatusIcon(position, false);
        }
        int playPosition = getGlobalPos(mCurrentPos, false);
        if (position == playPosition) {
            scalePanel.setTimeData(null);
            Video video = videoList.get(position);
            if (video != null) {
                video.setNeedSeekToStart(true);
                video.setSeek(video.getCurrentPos());
            }
        }
    }

    public void dealConnecting(RelativeLayout rl, int position) {
        hideRefreshButton(rl);
        showPBar(position, rl);
        hideAddButton(rl);
    }

    /**
     * Removes the view rather than hiding it, so showAddButton's absence check creates a new one
     * next time.
     */
    public boolean hideAddButton(RelativeLayout rl) {
        ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
        if (btAdd != null) {
            btAdd.setVisibility(View.GONE);
            rl.removeView(btAdd);
            return true;
        }
        return false;
    }

    /**
     * Creates the add button only when absent and attached: a third of playImageViewWidth, halved
     * in single-window view, so 300 gives 100 or 50 pixels. The tag carries the window's global
     * position.
     */
    public void showAddButton(final int position, RelativeLayout rl) {
        ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
        if (btAdd == null && isAdded()) {
            btAdd = new ImageView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconMeasureLength(getActivity(), lp);
            lp.width = Constants.playImageViewWidth / 3;
            lp.height = Constants.playImageViewWidth / 3;
            if (mPlayWindow.getWindowNum() == 1) {
                lp.width /= 2;
                lp.height /= 2;
            }
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            btAdd.setId(R.id.adddeviceid);
            btAdd.setImageResource(R.drawable.selector_btn_addcam2);
            btAdd.setLayoutParams(lp);
            btAdd.setTag(position);
            btAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    mCurrentPos = position;
                    // Converts the tagged global position to an index on the current page: 2 on
                    // page 0 with 4 windows stays 2.
                    selectSingleDevice(position - mPlayWindow.getWindowNum() * currentPage);
                }
            });
            rl.addView(btAdd);
        }
    }

    /**
     * Absent counters read as -1; counts 0 to 9 are still retrying.
     */
    private boolean isRetrying(int position) {
        int retryCount = reTryList.get(position, -1);
        if (retryCount >= 0 && retryCount < 10) return true;
        else return false;
    }

    /**
     * Selects the window, then opens the device chooser when it has no core or its camera state is
     * 4, 0 or 7, the states showState shows with a blank label.
     */
    @Override
    public void selectSingleDevice(int pos) {

        mCurrentPos = pos;
        changeSelectedWndBGColor(mPlayWindow.getWindowNum() * currentPage + mCurrentPos);
        int state = 0;
        PlayerCore pc = pcList.get(mCurrentPos + currentPage * mPlayWindow.getWindowNum());
        if (pc != null) {
            state = pc.PlayCoreGetCameraPlayerState();
            LogUtils.i("playstate=" + state);
        }
        if (pc == null || state == 4 || state == 0 || state == 7) {
            selectDevice(ChoiceMode.SINGLE);
        }
    }

    public boolean hideRefreshButton(RelativeLayout rl) {
        ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
        if (ivRefresh != null) {
            ivRefresh.setVisibility(View.GONE);
            rl.removeView(ivRefresh);
            return true;
        }
        return false;
    }

    /**
     * Created only when absent; it blackens the preview, and a tap replays the tagged window's
     * core.
     */
    private void showRefreshButton(RelativeLayout rl, final int position) {
        ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
        if (ivRefresh == null) {
            ivRefresh = new ImageView(getActivity());
            ivRefresh.setId(R.id.refreshid);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconMeasureLength(getActivity(), lp);
            lp.width = Constants.playImageViewWidth / 3;
            lp.height = Constants.playImageViewWidth / 3;
            if (mPlayWindow.getWindowNum() == 1) {
                lp.width /= 2;
                lp.height /= 2;
            }
            // -1 is RelativeLayout.TRUE, so the button is centred in the window.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            ivRefresh.setLayoutParams(lp);
            ivRefresh.setImageResource(R.drawable.live_btn_reflash);
            ivRefresh.setTag(position);
            ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
            mPreViewImage.setImageResource(R.color.black);
            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    PlayerCore pc = pcList.get(pos);
                    rePlay(pc, pos);
                }
            });
            rl.addView(ivRefresh);
        }
    }

    public boolean hideProgressBar(RelativeLayout rl) {
        ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
        if (pBar != null) {
            pBar.setVisibility(View.GONE);
            rl.removeView(pBar);
            return true;
        }
        return false;
    }

    private void showPBar(final int position, RelativeLayout rl) {
        ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
        if (pBar == null && getActivity() != null) {
            pBar = new ProgressBar(getActivity());
            pBar.setId(R.id.progressbarid);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconMeasureLength(getActivity(), lp);
            lp.width = Constants.playImageViewWidth / 3;
            lp.height = Constants.playImageViewWidth / 3;
            if (mPlayWindow.getWindowNum() == 1) {
                lp.width /= 2;
                lp.height /= 2;
            }
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            pBar.setLayoutParams(lp);
            rl.addView(pBar);
        }

    }

    /**
     * Returns null when the lookup throws, for example when the grid child is not a
     * RelativeLayout.
     */
    public RelativeLayout getPlayItemViewGroup(int position) {
        RelativeLayout rl = null;
        try {
            rl = (RelativeLayout) ((RelativeLayout) mPagedDragDropGrid.getChildAtPos(position)).findViewById(R.id.rl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rl;
    }

    //设置设备名及播放状态
    public void showState(int position, String des, RelativeLayout rl, int state) {
        TextView tvState = (TextView) ((ViewGroup) rl.getParent()).findViewById(R.id.device_name);
        Device device = deviceList.get(position);
        String last = lastDes.get(position);
        if (des == null || device == null) {
            tvState.setText("");
        } else {
            if (TextUtils.isEmpty(last) || !TextUtils.isEmpty(des)) {
                if (state == 4 || state == 0 || state == 7) {
                    if (!"".equals(last)) {
                        tvState.setText("");
                        lastDes.put(position, "");
                    }
                } else {
                    if (!mIsPictureMode) {
                        tvState.setText(device.getDevicename() + "  " + des);
                    } else {
                        if (picIsPlayingList.get(position)) {
                            if (mPicSizeList.get(position) != null) {
                                if (!isChangingValueList.get(position)) {
                                    tvState.setText(device.getDevicename() + "  " + des + "     " + (mIndexList.get(position) + 1) + "/" + String.valueOf(mPicSizeList.get(position)));
                                }

                            } else {
                                tvState.setText(device.getDevicename() + "  " + des);
                            }
                        } else {
                            tvState.setText("");
                        }
                    }
                    lastDes.put(position, des);
                }
            }

        }
    }

    /**
     * Passes the selected global position to the play window; returning to four windows in picture
     * mode refreshes every window's label and the pause button.
     */
    public void selectWindow(int num) {

        if (this.mPlayWindow != null) {
            int oldWindowNum = mPlayWindow.getWindowNum();
            LogUtils.i("selectWindow page = " + currentPage + ";position=" + (currentPage * oldWindowNum + mCurrentPos));
            mPlayWindow.setWindowNum(num, currentPage * oldWindowNum + mCurrentPos, false, true, -1);
            if (num == 4 && mIsPictureMode) {
                refreshRlList();
                for (int i = 0; i < 4; i++) {
                    RelativeLayout rlGroup = rlGroupList.get(i);
                    if (picIsPlayingList.get(i)) {
                        if (!pausePlayList.get(i)) {
                            showState(i, getString(R.string.playing), rlGroup, 2);
                            operationListener.operatePauseOrResume(false);
                        } else {
                            showState(i, getString(R.string.pause), rlGroup, 6);
                            operationListener.operatePauseOrResume(true);
                        }
                    } else {
                        dealStop(rlGroup, i);
                    }
                }
            }
        }
    }

    /**
     * Record mode asks the selected core for a snapshot in player state 1 or 6; picture mode
     * copies the cached file of the picture being shown.
     */
    public void capture() {
        if (!mIsPictureMode) {
            if (mPC != null && (mPC.GetPlayerState() == 1 || mPC.GetPlayerState() == 6)) {
                mPC.SetSnapPicture(true);
                toast(format(getString(R.string.pic_saved), imageDir));
            }
        } else if (picIsPlayingList.get(getGlobalPos(mCurrentPos, false))) {
            try {

                copyPic();
                toast(format(getString(R.string.pic_saved), imageDir));
            } catch (Exception e) {
                e.printStackTrace();
                toast("picture is not found");
            }
        }
    }

    /**
     * Copies the cached picture into imageDir named by the current time as yyyyMMddHHmmssSSS; each
     * stream is closed in a finally block, and the buffered writer is closed before its file
     * stream.
     */
    public void copyPic() throws Exception {
        int pos = getGlobalPos(mCurrentPos, false);
        String path = Constants.downloadDir + getFileName(pos, mIndexList.get(pos)) + ".jpeg";
        FileInputStream fi = new FileInputStream(path);
        try {
            BufferedInputStream in = new BufferedInputStream(fi);
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String time = format.format(date);
            FileOutputStream fo = new FileOutputStream(imageDir + time + ".jpeg");
            try {
                BufferedOutputStream out = new BufferedOutputStream(fo);
                int len = -1;
                byte[] buf = new byte[4096];
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
            } finally {
                fo.close();
            }
            in.close();
        } finally {
            fi.close();
        }

    }


    /**
     * Turns off recording on every recording core and removes their icons; when any recording core
     * exists, one toast is shown and the map is cleared.
     */
    public void stopRecord() {
        if (recorderCores.size() > 0) {
            for (int i = 0; i < recorderCores.size(); i++) {
                int position = recorderCores.keyAt(i);
                PlayerCore recordePc = recorderCores.get(position);
                if (recordePc != null && recordePc.GetIsSnapVideo()) {
                    recordePc.SetSnapVideo(false);
                    position = getGlobalPos(position, true);
                    removeRecordIcon(position);
                }
            }
            toast(getString(R.string.end_record));
            operationListener.operateRecord(false);
            recorderCores.clear();
        }
    }

    /**
     * Acts only while the selected core is in camera state 2 or paused: a request to open when
     * voice is paused opens audio, and anything else closes it, updating the button and the
     * window's audio flag.
     */
    public void OpenOrCloseSound(boolean isClose) {
        if (mPC != null && (2 == mPC.PlayCoreGetCameraPlayerState() || mPC.IsPausing)) {
            if (!isClose && mPC.GetIsVoicePause()) {
                mPC.OpenAudio();
                operationListener.operateSound(true);
                audioList.put(getGlobalPos(mCurrentPos, false), true);
            } else {
                mPC.CloseAudio();
                operationListener.operateSound(false);
                audioList.put(getGlobalPos(mCurrentPos, false), false);
            }
        }
    }

    /**
     * Record mode toggles the selected core in player state 1 or 6; picture mode resumes a paused
     * window by searching again from its current index, or pauses it.
     */
    public void pauseOrResumePlay(boolean isPause) {
        if (!mIsPictureMode) {
            if (mPC != null && (mPC.GetPlayerState() == 1 || mPC.GetPlayerState() == 6)) {
                if (!mPC.IsPausing) {
                    mPC.Pause();
                    operationListener.operatePauseOrResume(true);
                } else {
                    mPC.Resume();
                    operationListener.operatePauseOrResume(false);
                }
            }
        } else {
            if (picIsPlayingList.get(getGlobalPos(mCurrentPos, false))) {
                if (pausePlayList.get(getGlobalPos(mCurrentPos, false))) {
                    pausePlayList.put(getGlobalPos(mCurrentPos, false), false);
                    preAndNextList.put(getGlobalPos(mCurrentPos, false), false);
                    operationListener.operatePauseOrResume(false);
                    Device device = deviceList.get(getGlobalPos(mCurrentPos, false));
                    int startIndex;
                    if (!preAndNextList.get(getGlobalPos(mCurrentPos, false))) {
                        startIndex = mIndexList.get(getGlobalPos(mCurrentPos, false));
                    } else {
                        startIndex = mIndexList.get(getGlobalPos(mCurrentPos, false));
                    }
                    searchPicture(device, getGlobalPos(mCurrentPos, false), startIndex, false);
                    removeRunnalbeFromListAndMap(getGlobalPos(mCurrentPos, false));
                    RelativeLayout rl = rlGroupList.get(getGlobalPos(mCurrentPos, false));
                    showPBar(getGlobalPos(mCurrentPos, false), rl);
                } else {
                    pausePlayList.put(getGlobalPos(mCurrentPos, false), true);
                    operationListener.operatePauseOrResume(true);
                    RelativeLayout rl = rlGroupList.get(getGlobalPos(mCurrentPos, false));
                    showState(getGlobalPos(mCurrentPos, false), getString(R.string.pause), rl, 6);
                }
            }
        }
    }

    /**
     * With the pause flag set just above, execution reaches the second branch: a cached previous
     * picture is shown directly, otherwise a single-picture search fetches it; index 0 stops with
     * a toast.
     */
    public void playPrevPic() {
        int pos = getGlobalPos(mCurrentPos, false);
        int index = mIndexList.get(pos);
        preAndNextList.put(pos, true);
        pausePlayList.put(pos, true);
        if (picIsPlayingList.get(pos)) {
            if (!pausePlayList.get(pos)) {
                pausePlayList.put(pos, true);
                operationListener.operatePauseOrResume(true);
                Device device = deviceList.get(pos);
                if (mIndexList.get(pos) > 0) {
                    mIndexList.put(pos, index - 1);
                    searchPicture(device, pos, index - 1, true);
                    RelativeLayout rl = rlGroupList.get(pos);
                    showState(pos, getString(R.string.pause), rl, 6);
                } else {
                    toast("It's already the first picture");
                }
            } else {
                pausePlayList.put(pos, true);
                operationListener.operatePauseOrResume(true);
                Device device = deviceList.get(pos);
                if (mIndexList.get(pos) > 0) {
                    mIndexList.put(pos, index - 1);
                    String fileName = getFileName(pos, index - 1);
                    if (fileName != null) {
                        showPic(fileName, pos, getCalendar(pos, index - 1), index - 1);
                    } else {
                        searchPicture(device, pos, index - 1, true);
                    }
                } else {
                    toast("It's already the first picture");
                }
            }

        }
    }

    /**
     * The upper bound is the picture count: with 5 pictures, index 4 is the last and only a toast
     * follows.
     */
    public void playNextPic() {
        int pos = getGlobalPos(mCurrentPos, false);
        int index = mIndexList.get(pos);
        preAndNextList.put(pos, true);
        pausePlayList.put(pos, true);
        if (picIsPlayingList.get(pos)) {
            if (!pausePlayList.get(pos)) {
                pausePlayList.put(pos, true);
                operationListener.operatePauseOrResume(true);
                Device device = deviceList.get(pos);
                if (index < mPicSizeList.get(pos) - 1) {
                    mIndexList.put(pos, index + 1);
                    searchPicture(device, pos, index + 1, true);
                    RelativeLayout rl = rlGroupList.get(pos);
                    showState(pos, getString(R.string.pause), rl, 6);
                } else {
                    toast("It's alreay the last picture");
                }
            } else {
                operationListener.operatePauseOrResume(true);
                Device device = deviceList.get(pos);
                if (index < mPicSizeList.get(pos) - 1) {
                    mIndexList.put(pos, index + 1);
                    String fileName = getFileName(pos, index + 1);
                    if (fileName != null) {
                        showPic(fileName, pos, getCalendar(pos, index + 1), index + 1);
                    } else {
                        searchPicture(device, pos, index + 1, true);
                    }
                } else {
                    toast("It's already the last picture");
                }
            }
        }
    }


    /**
     * Returns the smallest element after parsing each toString as an int; an empty list gives 0,
     * and a NumberFormatException reaches the caller.
     */
    public int ArrayListMin(ArrayList sampleList) {
        int minDeviation;
        try {
            minDeviation = 0;
            int totalCount = sampleList.size();
            int tempMinDeviation;
            int tempDeviation;
            if (totalCount >= 1) {
                tempMinDeviation = Integer.parseInt(sampleList.get(0).toString());
                for (int j = 0; j < totalCount; j++) {
                    tempDeviation = Integer.parseInt(sampleList.get(j).toString());
                    if (tempMinDeviation > tempDeviation) {
                        tempMinDeviation = tempDeviation;
                    }
                }
                minDeviation = tempMinDeviation;
            }
        } catch (Exception ex) {
            throw ex;
        }
        return minDeviation;
    }

    public void setOperationListener(SimpleOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Month comes from Calendar.MONTH, which counts from 0 for January; each field is narrowed to
     * short or byte.
     */
    public void strToDate(Date_Time dateTime, Calendar calendar, String str) {
        Date date = Utils.strToDate(str);
        calendar.setTime(date);
        dateTime.year = (short) calendar.get(Calendar.YEAR);
        dateTime.month = (short) calendar.get(Calendar.MONTH);
        dateTime.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        dateTime.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minute = (byte) calendar.get(Calendar.MINUTE);
    }


    //选择录像或图片查询后先初始化一些东西
    String searchStartTime = "",
            searchEndTime = "";

    /**
     * The last left-side search; a window whose device, range and type match it is not searched
     * again.
     */
    String oldStartTime = "",
            oldEndTime = "";
    int oldType = -1;
    private boolean mIsActivityResult = false;
    private void initDevInfo() {
        oldStartTime = "";
        oldEndTime = "";
        oldType = -1;
    }

    /**
     * Handles a multi-device selection. In record mode, windows beyond the list are cleared and
     * each other window is searched again when its device name, range or type changed; picture
     * mode resets everything and searches each device.
     */
    public void getDevInfoFromLeftSide(String startTime, String endTime, int type, List<Device> devList) {
        if (!isDragginggrid) {
            if (mIsPictureMode) stopAll(false, true);
            mIsActivityResult = true;
            operationListener = PlayBackBottomMenuPanel.operationListener;
            refreshRlList();
            searchStartTime = startTime;
            searchEndTime = endTime;
            recordType = type;
            if (!mIsPictureMode) {
                mAllStop = false;
                if (mPlayWindow.getWindowNum() == 1) {
                    mPlayWindow.setWindowNum(4, 0, false, true, -1);
                }
                List<Device> devicelist = devList;
                // An empty list also resets the timeline and shows every window as stopped.
                if (devicelist.size() == 0) {
                    scalePanel.setTimeData(null);
                    scalePanel.setCalendar(Calendar.getInstance());
                    for (int i = 0; i < 4; i++) {
                        RelativeLayout rl = rlGroupList.get(i);
                        dealStop(rl, i);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (i >= devicelist.size()) {
                        mPlayer.clearAtPos(i);
                        deviceList.remove(i);
                        RelativeLayout rl = rlGroupList.get(i);
                        showAddButton(i, rl);
                        showState(i, null, rl, 4);
                        pcList.remove(i);
                    } else if (devicelist.get(i) == null || deviceList.get(i) == null
                            || !devicelist.get(i).getDevicename().equals(deviceList.get(i).getDevicename())
                            || !searchStartTime.equals(oldStartTime) || !searchEndTime.equals(oldEndTime) || recordType != oldType) {
                        // Clearing the player and the core before searching makes preparePcList
                        // create a fresh core for the new search.
                        mPlayer.clearAtPos(i);
                        Device device = devicelist.get(i);
                        deviceList.put(i, device);
                        RelativeLayout rl = rlGroupList.get(i);
                        dealConnecting(rl, i);
                        setDeviceStop(i, false);
                        DeviceHelper.getInstance().getDeviceAllInfo(device);
                        pcList.remove(i);
                        searchRemoteFile(device, i);
                    }
                }
            } else {
                // Picture mode drops all players and per-window state, then puts each device at
                // window i with the same search range.
                mPlayer.clearAll();
                for (int i = 0; i < 4; i++) {
                    initParameter(i);
                }
                deviceList.clear();
                if (mPlayWindow.getWindowNum() == 1) {
                    mPlayWindow.setWindowNum(4, 0, false, true, -1);
                }
                List<Device> selectDevList = devList;
                for (int i = 0; i < selectDevList.size(); i++) {
                    Device device = selectDevList.get(i);
                    deviceList.put(i, device);
                    searchStartTimeList.put(i, searchStartTime);
                    searchEndTimeList.put(i, searchEndTime);
                }
                Set<Integer> keys = ((AbstractMap<Integer, Device>) deviceList).keySet();
                refreshRlList();
                if (mIsActivityResult) {
                    for (int i = 0; i < 4; i++) {
                        pausePlayList.put(i, false);
                    }
                    mIsActivityResult = false;
                    for (Integer position : keys) {
                        RelativeLayout rl = rlGroupList.get(position);
                        LogUtils.i("searchRemoteFile position = " + position);
                        // A paused core ends the method here, before the search is remembered and
                        // the screen is kept on.
                        if (pcList.get(position) != null && pcList.get(position).IsPausing) {
                            return;
                        }
                        if (!mIsPictureMode) {
                            dealConnecting(rl, position);
                            showState(position, getActivity().getString(R.string.connecting), rl, 1);
                        } else {
                            if (mIndexList.get(position) != 0) {
                                int index = mIndexList.get(position);
                                if (picsList.get(position) != null) {
                                    Picture pics = picsList.get(position);
                                    if (pics.getData() != null) {
                                        // An index equal to the picture count means the window
                                        // already showed everything, so it is freed.
                                        if (index == pics.getData().size()) {
                                            deviceList.remove(position);
                                            picIsPlayingList.put(position, false);
                                            continue;
                                        } else {
                                            dealConnecting(rl, position);
                                            showState(position, getActivity().getString(R.string.connecting), rl, 1);
                                            searchPicture(deviceList.get(position), position, index, false);
                                        }
                                    }
                                }
                            } else {
                                dealConnecting(rl, position);
                                showState(position, getActivity().getString(R.string.connecting), rl, 1);

                                // A fresh start clears that window's cached names and times, so
                                // the worker waits for new downloads.
                                if (position == 0) {
                                    mCalMap0.clear();
                                    mPicMap0.clear();
                                } else if (1 == position) {
                                    mCalMap1.clear();
                                    mPicMap1.clear();
                                } else if (2 == position) {
                                    mCalMap2.clear();
                                    mPicMap2.clear();
                                } else if (3 == position) {
                                    mCalMap3.clear();
                                    mPicMap3.clear();
                                }
                                searchPicture(deviceList.get(position), position, 0, false);
                            }
                        }
                    }
                } else {
                    if (mIsPictureMode) {
                        scalePanel.isPicMode = true;
                        for (Integer position : keys) {
                            RelativeLayout rl = rlGroupList.get(position);
                            hideAddButton(rl);
                            if (mIndexList.get(position) != null) {
                                int index = mIndexList.get(position);
                                if (!pausePlayList.get(position)) {
                                    dealConnecting(rl, position);
                                    showState(position, getActivity().getString(R.string.connecting), rl, 1);
                                    searchPicture(deviceList.get(position), position, index, false);
                                } else {
                                    operationListener.operatePauseOrResume(true);
                                    showState(position, getActivity().getString(R.string.pause), rl, 6);
                                }
                            } else {
                                dealConnecting(rl, position);
                                showState(position, getActivity().getString(R.string.connecting), rl, 1);
                                searchPicture(deviceList.get(position), position, 0, false);
                            }
                        }
                        return;
                    }
                }
            }
            oldStartTime = startTime;
            oldEndTime = endTime;
            oldType = type;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    //录像回放左侧设备列表传值过来的操作
    public void getDevFromLeftSide(String startTime, String endTime, int type, List<Device> devList) {
        if (!isDragginggrid) {
            mIsActivityResult = true;
            operationListener = PlayBackBottomMenuPanel.operationListener;
            refreshRlList();
            searchStartTime = startTime;
            searchEndTime = endTime;
            recordType = type;
            if (!mIsPictureMode) {
                mAllStop = false;
                List<Device> result = devList;
                if (result.size() == 0) {
                    return;
                }
                Device device = result.get(0);
                int position = (mPlayWindow.getWindowNum() == 1) ? lastPosition : mCurrentPos;
                deviceList.put(position, device);
                device = DeviceHelper.getInstance().getDeviceAllInfo(device);
                //由时间日期和设备获取录像文件
                searchRemoteFile(device, position);
            } else {
                mPlayer.clearAll();
                //初始化mStartIndexList, mPicSizeList, preAndNextList, mIndexList, pausePlayList, picIsPlayingList,
                // searchStartTimeList, searchEndTimeList, calendarList
                initParameter(getGlobalPos(mCurrentPos, false));
                List<Device> result = devList;
                if (result.size() == 0) {
                    return;
                }
                Device device = result.get(0);
                int position = (mPlayWindow.getWindowNum() == 1) ? lastPosition : mCurrentPos;
                searchStartTimeList.put(position, searchStartTime);
                searchEndTimeList.put(position, searchEndTime);
                deviceList.put(position, device);
                Set<Integer> keys = ((AbstractMap<Integer, Device>) deviceList).keySet();
                refreshRlList();
                if (mIsActivityResult) {
                    for (int i = 0; i < 4; i++) {
                        pausePlayList.put(i, false);
                    }
                    mIsActivityResult = false;
                    int pos = position;
                    RelativeLayout rl = rlGroupList.get(pos);
                    LogUtils.i("searchRemoteFile position = " + pos);
                    if (mIndexList.get(pos) != 0) {
                        int index = mIndexList.get(pos);
                        if (picsList.get(pos) != null) {
                            Picture pics = picsList.get(pos);
                            if (pics.getData() != null) {
                                if (index == pics.getData().size()) {
                                    deviceList.remove(pos);
                                    picIsPlayingList.put(pos, false);
                                } else {
                                    dealConnecting(rl, pos);
                                    showState(pos, getActivity().getString(R.string.connecting), rl, 1);
                                    searchPicture(deviceList.get(pos), pos, index, false);
                                }
                            }
                        }
                    } else {
                        dealConnecting(rl, pos);
                        showState(pos, getActivity().getString(R.string.connecting), rl, 1);

                        if (pos == 0) {
                            mCalMap0.clear();
                            mPicMap0.clear();
                        } else if (1 == pos) {
                            mCalMap1.clear();
                            mPicMap1.clear();
                        } else if (2 == pos) {
                            mCalMap2.clear();
                            mPicMap2.clear();
                        } else if (3 == pos) {
                            mCalMap3.clear();
                            mPicMap3.clear();
                        }
                        searchPicture(deviceList.get(pos), pos, 0, false);
                    }
                }
            }
            oldStartTime = startTime;
            oldEndTime = endTime;
            oldType = type;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // mDevClickNum 2 restores the collected channel list; any other value restores the
            // device list.
            if (2 == mDevClickNum) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                transaction.replace(R.id.ll_dev_list_fragment_playback, collectChannelListFragment);
                transaction.commit();
                mDevClickNum = 2;
            } else {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                DeviceListFragment deviceListFragment = new DeviceListFragment();
                transaction.replace(R.id.ll_dev_list_fragment_playback, deviceListFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onValueChange(float value) {

    }

    /**
     * Spinner on the selected window with its add button removed, shown while a timeline drop is
     * handled.
     */
    private void showProgressBar() {
        showPBar(getGlobalPos(mCurrentPos, false), rlGroupList.get(getGlobalPos(mCurrentPos, false)));
        hideAddButton(rlGroupList.get(getGlobalPos(mCurrentPos, false)));
    }

    /**
     * Record mode maps the dropped time onto the file list: before the first file starts it, a gap
     * starts the next file, inside a file seeks into it, and past the last plays its end.
     */
    @Override
    public void onValueChangeEnd(Calendar mCalendar) {
        int playPosition = getGlobalPos(mCurrentPos, false);
        if (!mIsPictureMode) {
            Video video = videoList.get(playPosition);
            if (video != null) {
                List<TVideoFile> files = video.getData();
                Calendar lastEndCalendar = null;
                for (int i = 0; i < files.size(); i++) {
                    TVideoFile tVideoFile = files.get(i);
                    Calendar startCalendar = VideoUtil.getFileStartTime(tVideoFile);
                    Calendar endCalendar = VideoUtil.getFileEndTime(tVideoFile);
                    //对录像段之前做处理
                    if (i == 0 && mCalendar.before(startCalendar)) {
                        scalePanel.setCalendar(startCalendar);
                        playAndSeek(playPosition, 0, tVideoFile, video, i);
                        return;
                    }
                    //对录像段之间做处理
                    if (lastEndCalendar != null && mCalendar.after(lastEndCalendar) && mCalendar.before(startCalendar)) {
                        scalePanel.setCalendar(startCalendar);
                        if (pcList != null) {
                            playAndSeek(playPosition, 0, tVideoFile, video, i);
                            return;
                        }
                    } else {
                        //对时间浮标在录像段内时候做处理
                        if (mCalendar.after(startCalendar) && mCalendar.before(endCalendar)) {
                            long startTime = startCalendar.getTimeInMillis();
                            long targetPosition = mCalendar.getTimeInMillis();
                            // Offset from the file start: a file starting 10:00:00 and a drop at
                            // 10:04:30 give a 270000 ms seek.
                            long seek = targetPosition - startTime;
                            if (pcList != null) {
                                playAndSeek(playPosition, seek, tVideoFile, video, i);
                            }
                            return;
                        }
                        // Reaching the last file without a match plays it from its length, the end
                        // of the recording.
                        if (i == files.size() - 1) {
                            LogUtils.i("last seek到最后一点");
                            scalePanel.setCalendar(endCalendar);
                            playAndSeek(playPosition, VideoUtil.GetLen(tVideoFile), tVideoFile, video, i);
                        } else {
                            lastEndCalendar = endCalendar;
                        }
                    }
                }
            }
        } else if (deviceList.get(getGlobalPos(mCurrentPos, false)) != null) {
            // Picture mode marks the window playing; on the last picture a drop past its time only
            // shows a toast, otherwise pending downloads are cancelled and the running worker is
            // told to stop.
            picIsPlayingList.put(getGlobalPos(mCurrentPos, false), true);
            if (picIsPlayingList.get(getGlobalPos(mCurrentPos, false))) {
                if (mIndexList.get(getGlobalPos(mCurrentPos, false)) + 1 == mPicSizeList.get(getGlobalPos(mCurrentPos, false))) {
                    Picture pics = picsList.get(playPosition);
                    if (pics != null) {
                        List<TVideoFile> files = pics.getData();
                        if (files.size() <= 0) return;
                        TVideoFile lastFile = files.get(files.size() - 1);
                        Calendar endCalendar = VideoUtil.getFileStartTime(lastFile);
                        if (mCalendar.after(endCalendar)) {
                            toast("It's alreay the last picture");
                        } else {
                            showProgressBar();
                        }
                    } else {
                        showProgressBar();
                    }
                } else {
                    showProgressBar();
                    removeRunnalbeFromListAndMap(getGlobalPos(mCurrentPos, false));
                    isChangingValueList.put(getGlobalPos(mCurrentPos, false), true);
                    pausePlayList.put(getGlobalPos(mCurrentPos, false), false);
                    operationListener.operatePauseOrResume(false);
                }
            }
            Picture pics = picsList.get(playPosition);
            if (pics != null) {
                List<TVideoFile> files = pics.getData();
                if (files.size() > 0) {
                    TVideoFile firstFile = files.get(0);
                    TVideoFile lastFile = files.get(files.size() - 1);
                    Calendar startCalendar = VideoUtil.getFileStartTime(firstFile);
                    Calendar endCalendar = VideoUtil.getFileStartTime(lastFile);
                    if (mCalendar.before(startCalendar)) {
                        searchPicture(deviceList.get(playPosition), playPosition, 0, false);
                    } else if (mCalendar.after(startCalendar) && mCalendar.before(endCalendar)) {
                        // Finds the gap holding the dropped time: pictures at 10:00, 10:05 and
                        // 10:10 with a drop at 10:07 give index 2.
                        for (int i = 0; i < files.size(); i++) {
                            TVideoFile singleTVideoFile = files.get(i);
                            Calendar singlePicStartTime = VideoUtil.getFileStartTime(singleTVideoFile);
                            calendarList.put(i, singlePicStartTime);
                        }
                        for (int i = 0; i < calendarList.size(); i++) {
                            if (mCalendar.after(calendarList.get(i)) && mCalendar.before(calendarList.get(i + 1))) {
                                indexAfterChangeValue = i + 1;
                            }
                        }
                        searchPicture(deviceList.get(playPosition), playPosition, indexAfterChangeValue, false);
                    } else if (mCalendar.after(endCalendar)) {
                        indexAfterChangeValue = files.size() - 1;
                        searchPicture(deviceList.get(playPosition), playPosition, indexAfterChangeValue, false);
                    }
                }
            }
        }
    }

    /**
     * Acts only for a connected core, resuming it if paused. In camera state 2 or 4 it reconnects
     * to the chosen file and 50 ms later stores the seek, file index and flag that message 0
     * applies.
     */
    public void playAndSeek(final int playPosition, final long seek,
                            final TVideoFile tVideoFile, final Video video, final int position) {
        final PlayerCore pcCore = pcList.get(playPosition);
        if (pcCore == null || TextUtils.isEmpty(pcCore.DeviceNo)) {
            return;
        }
        if (pcCore.IsPausing) {
            pcCore.Resume();
            operationListener.operatePauseOrResume(false);
        }
        if (2 == pcCore.PlayCoreGetCameraPlayerState() || 4 == pcCore.PlayCoreGetCameraPlayerState()) {
            reConnectThread(playPosition, handler, pcCore, deviceList.get(playPosition), tVideoFile);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    video.setCurrentPos(seek);
                    video.setSeek(seek);
                    video.setDataIndex(position);
                    video.setNeedSeekToStart(true);
                }
            }, 50);
        }
    }

    /**
     * Transparent gives a white background at alpha 255 at the bottom or 100 elsewhere; opaque
     * sets the colour at alpha 0.
     */
    @Override
    public void setAlpha(View view, boolean isTransparent, boolean isBottom) {
        if (isTransparent) {
            if (isBottom) {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                view.getBackground().setAlpha(255);
            } else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                view.getBackground().setAlpha(100);
            }
        } else {
            if (isBottom)
                view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            else view.setBackgroundColor(Color.WHITE);

            view.getBackground().setAlpha(0);
        }
    }

    /**
     * When the first file starts before the search start, the difference becomes a pending seek: a
     * search from 10:00 and a file from 9:58:30 give 90000 ms.
     */
    public void adjustStartTime(Video video, TVideoFile tVideoFile) {
        Date startTime = video.getStartDateTime();
        Date fileStartTime = VideoUtil.getFileStartTime(tVideoFile).getTime();
        if (fileStartTime.before(startTime)) {
            video.setCurrentPos(startTime.getTime() - fileStartTime.getTime());
            video.setSeek(startTime.getTime() - fileStartTime.getTime());
            video.setNeedSeekToStart(true);
        }
    }

    /**
     * Set on a screen change so the next showPicture refreshes the cached views first.
     */
    boolean isChangeScreen = false;
    /**
     * Entering full screen hides timeline, scale button and bottom menu except in Other mode;
     * leaving shows them all.
     */
    @Override
    protected void setFullScreen(boolean isFullScreen) {
        isChangeScreen = true;
        refreshRlList();
        if (isFullScreen) {
            if (playMode != PlayMode.Other) {
                scalePanel.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                scaleAdjustBtn.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            scaleAdjustBtn.setVisibility(View.VISIBLE);
            scalePanel.setVisibility(View.VISIBLE);
        }
        operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
        LogUtils.i("currentPage=" + currentPage);
        mPagedDragDropGrid.restoreCurrentPage(currentPage);
        if (isOtherMode())
            mPagedDragDropGrid.notifyDataSetChanged(true);
        else
            mPagedDragDropGrid.notifyDataSetChanged(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showPicInPicMode();
    }

    /**
     * Redraws every playing or paused picture window from its cache, for example after rotation;
     * record mode returns at once.
     */
    public void showPicInPicMode() {
        if (!mIsPictureMode) return;
        refreshRlList();
        for (int i = 0; i < 4; i++) {
            RelativeLayout rl = rlGroupList.get(i);
            if (picIsPlayingList.get(i)) {
                if (!pausePlayList.get(i)) {
                    showPicture(i, getFileName(i, mIndexList.get(i)), mIndexList.get(i));
                    showState(i, getString(R.string.playing), rl, 2);
                } else {
                    showPicture(i, getFileName(i, mIndexList.get(i)), mIndexList.get(i));
                    showState(i, getString(R.string.pause), rl, 6);
                }
            }
        }
    }

    /**
     * Anchors the view above the bottom menu with margins from the screen size: with sHeight 1000
     * the panel gets a bottom margin of 20 and the button 100. Rule 0 removes the anchor.
     */
    @Override
    public void setAbove(View view, boolean isAbove) {
        if (isAbove) {
            RelativeLayout.LayoutParams spParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            spParams.addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
            if (scalePanel == view)
                spParams.setMargins(0, 0, 0, Constants.sHeight / 50);
            else spParams.setMargins(0, 0, Constants.sWidth / 50, Constants.sHeight / 10);
            view.setLayoutParams(spParams);
        } else {
            RelativeLayout.LayoutParams spParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            spParams.addRule(RelativeLayout.ABOVE, 0);
            if (scaleAdjustBtn == view) {
                spParams.setMargins(0, Constants.sHeight / 9, Constants.sWidth / 50, 0);
            }
            view.setLayoutParams(spParams);
        }
    }

    /**
     * Transparent restores full alpha on the bottom bar; opaque gives it white at alpha 100.
     */
    @Override
    public void setAlphaForBottom(View view, boolean isTransparent, boolean isBottom) {
        if (isTransparent) {
            if (isBottom) {
                view.getBackground().setAlpha(255);
            }
        } else {
            if (isBottom) {
                view.setBackgroundColor(Color.WHITE);
                view.getBackground().setAlpha(100);
            } else view.setBackgroundColor(Color.WHITE);

        }
    }

    /**
     * Full screen gives the grid the whole height and hides titles, buttons and the device list;
     * leaving restores 3/4 height and shows the list when needed.
     */
    public void clickFullScreenButton(boolean isFullScreen) {
        RelativeLayout rlTitle = (RelativeLayout) getActivity().findViewById(R.id.rl_title_main);
        LinearLayout llContainButtons = (LinearLayout) getActivity().findViewById(R.id.ll_btns_vertical_main);
        RelativeLayout rlPlaybackTitle = (RelativeLayout) mView.findViewById(R.id.rl_playback_title);
        LinearLayout llDevList = (LinearLayout) mView.findViewById(R.id.rl_playback_dev);
        if (isFullScreen) {
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
            gridParams.height = Constants.sHeight;
            mPagedDragDropGrid.setLayoutParams(gridParams);
            rlPlaybackTitle.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
            llContainButtons.setVisibility(View.GONE);
            llDevList.setVisibility(View.GONE);
            setAbove(scalePanel, false);
            setAbove(scaleAdjustBtn, false);
            setAlpha(scalePanel, true, false);
            setAlphaForBottom(((ViewGroup) bottomMenu.getView()).getChildAt(0), false, true);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
            llContainButtons.setVisibility(View.VISIBLE);
            rlPlaybackTitle.setVisibility(View.VISIBLE);
            setAbove(scalePanel, true);
            setAbove(scaleAdjustBtn, true);
            if (PlayBackBottomMenuPanel.isNeedShowDevList) {
                llDevList.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
                gridParams.height = Constants.sHeight * 3 / 4;
                Constants.mDesityHeight = 1.25;
                Constants.mDesityWidth = PlayBackBottomMenuPanel.getDesityWidth(getActivity());
                mPagedDragDropGrid.invalidate();
                mPagedDragDropGrid.setLayoutParams(gridParams);
                mPagedDragDropGrid.notifyDataSetChanged();
            } else {
                llDevList.setVisibility(View.GONE);
                RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
                gridParams.height = Constants.sHeight * 3 / 4;
                Constants.mDesityHeight = 1.25;
                Constants.mDesityWidth = PlayBackBottomMenuPanel.getDesityWidth(getActivity());
                mPagedDragDropGrid.invalidate();
                mPagedDragDropGrid.setLayoutParams(gridParams);
                mPagedDragDropGrid.notifyDataSetChanged();
            }
            setAlpha(scalePanel, true, true);
            setAlphaForBottom(((ViewGroup) bottomMenu.getView()).getChildAt(0), true, true);
        }
    }

    /**
     * INVISIBLE keeps the panel's space in the layout, so other views do not move.
     */
    public void showScalePanel(boolean isShow) {
        int i = isShow ? View.VISIBLE : View.INVISIBLE;
        scalePanel.setVisibility(i);
    }


}
