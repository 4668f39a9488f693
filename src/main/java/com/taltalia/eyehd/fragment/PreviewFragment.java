/*
 * Runs a paged live-preview grid. Each global window position maps to a Device in mDeviceList and
 * to a PlayerCore in pcList, and the code starts, stops and retries playback per position.
 * Window-count, page and drag changes come in through the grid callbacks and the PlayWindow
 * callbacks (onStarted, onWndNumChanged, onCompleted). These rebuild the adapter, prepare one
 * player core per needed position, and post 0x345 so that startPlay opens the streams. A
 * StateThread polls every player on the executor and posts what=0 messages to the main handler,
 * which redraws each cell's overlay, the sound and mic icons, and the speed text. onPause saves
 * the devices, audio flags, stop-all flag and window count to preferences, and onCreateView reads
 * them back. PTZ, stream-switch and alarm-output actions all act on the player of the selected
 * window.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.adapter.AlarmOutputAdapter;
import com.taltalia.eyehd.adapter.PlayAdapter;
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.app.RemovePlayerCoreRunnable;
import com.taltalia.eyehd.app.StopRunnable;
import com.taltalia.eyehd.constants.ChoiceMode;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.WindowNumListener;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.listener.onLayoutListener;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.AlarmOutInfo;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.DeviceManager;
import com.taltalia.eyehd.utils.FileUtils;
import com.taltalia.eyehd.utils.HandlerUtils;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.CircleFlowIndicator;
import com.taltalia.eyehd.widget.MyImageView;
import com.taltalia.eyehd.widget.PTZView;
import com.taltalia.eyehd.widget.VerticalMenuLayout;
import com.taltalia.eyehd.widget.photoview.PhotoViewAttacher;
import com.taltalia.eyehd.widget.playwindow.DragDropGrid;
import com.taltalia.eyehd.widget.playwindow.OnItemClickListener;
import com.taltalia.eyehd.widget.playwindow.OnPageChangedListener;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eyehd.widget.playwindow.PlayCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the PlayWindow window-count callbacks through WindowNumListener and handles clicks on
 * the menu and device title icons. Most of the playback state it works on (pcList, mPlayer,
 * currentPage, mCurrentPos, audioList, recorderCores, playMode, executorService) is shared with
 * BaseWindowFragment, so every change to a position must keep these maps aligned.
 */
public class PreviewFragment extends BaseWindowFragment implements WindowNumListener, onLayoutListener, View.OnClickListener {

    protected LinkedHashMap<Integer, PlayerCore> curPageDatas = new LinkedHashMap<Integer, PlayerCore>();
    private static final String TAG = "PreviewFragment";
    /**
     * Static handle to the preview instance, set in onCreateView so other classes can call into
     * the live preview.
     */
    public static PreviewFragment mPreviewFragment;
    /**
     * Filled in onCreateView. mScreenWidth takes the display height and mScreenHeight takes the
     * display width. mScreenWidth / 20 sets the bottom menu height, and mScreenHeight / 5 sets the
     * device list width.
     */
    private static int mScreenHeight;
    private static int mScreenWidth;
    /**
     * Maps a global window position to its Device, where position = windowNum * page + index. With
     * 4 windows, page 1 and index 2, the key is 6. The map is replaced as a whole by
     * deserialization and by renumbering, so read the static field each time instead of keeping
     * the map in a local. ConcurrentHashMap does not accept null values, so empty positions are
     * removed rather than set to null.
     */
    public static ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();
    /**
     * Chooses which list fills the left panel. 2 loads CollectChannelListFragment; any other value
     * loads DeviceListFragment and resets the field to 1.
     */
    public static int mDevClickNum = 1;
    /**
     * True from onDraggedStart until the drag ends or the finger lifts. While it is set, the
     * methods that take devices from the left list ignore their input, and onPause simulates a
     * touch-up to end the drag.
     */
    public static boolean isDraggingGrid = false;
    /**
     * Window count used when the grid is restored. It is read from preferences and replaced by 4
     * when the stored value is below 1.
     */
    public static int mWindowNum = 4;
    /**
     * Set once everything has been stopped, whether by the user, a memory warning or the
     * mobile-network dialog. While it is set, showState labels ready cells as stopped and stopAll
     * marks positions as needing a stop. Picking new devices or continuing playback clears it.
     */
    public static boolean mAllStop = false;
    private int contentId = R.id.menu_layout_container;
    private View mView;
    private BottomMenuPanel bottomMenu;
    private CloudPtzFrg cloudPtzFrg;
    public VerticalMenuLayout mVerticalMenu;
    private PreviewDevFrag previewDevFrag;
    private LinearLayout lDirection;
    private LinearLayout lWindow;
    private ChoiceMode mChoiceMode;
    private RelativeLayout mFunctionLayout;
    private RelativeLayout mIndicator;
    private LinearLayout mLlCloud;
    private LinearLayout mLlDevList;

    /**
     * Static so other panels can reach the bottom menu container. initView fills it and sets its
     * height.
     */
    public static View bottomMenuLayout;

    /**
     * StopRunnable per global position, indexed directly by position. Its size of 64 matches the
     * 64-position cap used in onWndNumChanged and the index < 64 check in removeCallBack.
     */
    private StopRunnable[] stopRunnables = new StopRunnable[64];
    /**
     * Snapshot timer task per position. Tasks move with their windows in swapTimeList, and the map
     * is cleared when stopAll cancels the shared timer.
     */
    private LinkedHashMap<Integer, TimerTask> taskList = new LinkedHashMap<Integer, TimerTask>();
    /**
     * Upper bound for a clickable position. At Integer.MAX_VALUE every position passes the check
     * in itemClick.
     */
    private int limited = Integer.MAX_VALUE;
    /**
     * In onResume, false only flips it back to true. True makes onResume rebuild the grid and
     * consume Constants.devs. The methods that load a new device set clear it, so the next
     * onResume skips the rebuild.
     */
    private boolean isRestart = false;
    /**
     * Set by a PTZ scroll gesture. On touch up or cancel it makes the code send MD_STOP so the
     * camera does not keep moving.
     */
    private boolean isCloudCommondExcute = false;
    /**
     * Request code matched in onActivityResult before the device-picker result codes 200 and 201
     * are read.
     */
    private final int requestCode = 100;
    /**
     * Window count before switching to single-window view. backToLastWindowState and the
     * single-window page math in onWndNumChanged use it.
     */
    public int lastWindowNum = -1;
    /**
     * Audio state carried across a reload: position -> 0 when sound was on, 1 when it was off.
     * setPlayParams copies the entry into audioList and then removes it, so each saved value is
     * applied once.
     */
    public static LinkedHashMap<Integer, Integer> mInterAudioList;
    private boolean streamSwitch = false;
    private Timer timer;
    /**
     * Latches the low-memory stop so that repeated state messages trigger stopAll only once.
     * Picking new devices clears it.
     */
    public boolean isNeedStopDevice = false;
    /**
     * Holds the current poller. A StateThread keeps looping only while this field still points to
     * it, so starting a new one in onResume ends the previous loop.
     */
    private volatile StateThread stateThread;
    /**
     * Failure count per position. An absent key reads as -1, which means the position is not
     * retrying. A playing report deletes the entry, and dealPlayFail increments it on each failure
     * report.
     */
    private SparseIntArray reTryList = new SparseIntArray();
    /**
     * Positions the user has stopped. While a position is flagged, its connecting state is shown
     * as stopping. A new device at that position clears the flag.
     */
    private SparseBooleanArray isNeedStopList = new SparseBooleanArray();
    private Dialog alertDialog;
    /**
     * Parsed alarm-output records from the last query, passed to the dialog adapter.
     */
    private List<AlarmOutInfo> infos;
    /**
     * Raw 84-byte records from the last alarm-output query, kept alongside infos in the same
     * order.
     */
    private List<byte[]> retsList;

    private GestureDetector gestureScanner;

    /**
     * Main-thread dispatcher. what 0 is the state of one player, 1 is the all-stopped flag, 0x123
     * means stopAll has finished queuing, 0x345 starts playback, and 0x666 resets the PTZ or zoom
     * mode. The Handler binds to the thread that creates the fragment, so the fragment has to be
     * created on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {//播放状态刷新
                    // The memory check runs on every state message. isNeedStopDevice makes the
                    // low-memory stop happen once, and stopAll(false, true) marks every device
                    // stopped while keeping the device list.
                    if (!isNeedStopDevice && displayBriefMemory()) {
                        isNeedStopDevice = true;
                        stopAll(false, true);
                        toast(R.string.preview_Memorywarning);
                        mAllStop = true;
                    }
                    Bundle bundle = msg.getData();
                    // isChangeWindow is raised while preparePcList remaps positions or a drag is
                    // in progress. Drawing a state then could land on a cell that is being moved,
                    // so the update is skipped.
                    if (!isChangeWindow) {
                        int position = msg.arg2;
                        handleAccordingState(getActivity(), msg.arg1, position);
                        // Global position of the selected cell. The audio, sound/mic icon and
                        // speed updates below refer only to this cell.
                        int globalPos = getGlobalPos(mCurrentPos, false);
                        openAudio(globalPos);
                        correctSoundAndMicStatus(globalPos);
                        updateDevChannel(mDeviceList);
                        // Constants.isCliekedCancel stops everything once, with mAllStop guarding
                        // against a second stopAll, and is then cleared so the request is handled
                        // only once.
                        if (Constants.isCliekedCancel) {
                            if (!mAllStop) {
                                stopAll(true, false);
                                mAllStop = true;
                            }
                            Constants.isCliekedCancel = false;
                        }
                        // Continuing playback waits for a stopped report (state 4) after a full
                        // stop with both continue flags set. Clearing the preview flag makes
                        // playAll run once per request.
                        if (Constants.isClickedContinue && Constants.isClickedContinueInPreview
                                && mAllStop && msg.arg1 == 4) {
                            playAll();
                            mAllStop = false;
                            Constants.isClickedContinueInPreview = false;
                        }
                        // The speed text follows only the selected window. A stopped player shows
                        // 0 instead of its last frame rate.
                        if (position == globalPos) {
                            int fps = bundle.getInt("fps", 0);
                            int kbps = bundle.getInt("kbps", 0);
                            if (msg.arg1 == 4) {
                                setSpeed(0, 0);
                            } else {
                                setSpeed(fps, kbps);
                            }
                        }
                    }
                    break;
                }
                case 1: {//全部停止状态
                    // Boolean sent by StateThread. It is true when every polled player reported 0
                    // or 4 while devices were assigned, and it sets both menus' close/play
                    // buttons.
                    boolean isAllStop = (Boolean) msg.obj;
                    if (isAllStop) {
                        operationListener.operateCloseOrPlay(false);
                        mVerticalOperationListener.operateCloseOrPlay(false);
                    } else {
                        operationListener.operateCloseOrPlay(true);
                        mVerticalOperationListener.operateCloseOrPlay(true);
                    }
                    break;
                }
                // Arrives from the stopAll pool task after every player has been queued. canReplay
                // false drops the device list. isStop false re-lays the grid at the same selection
                // so each cell redraws its stopped overlay.
                case 0x123: {//全部停止完成
                    boolean canReplay = msg.getData().getBoolean("canReplay");
                    boolean isStop = msg.getData().getBoolean("isStop");
                    mPlayer.clearAll();
                    if (!canReplay) {
                        mDeviceList.clear();
                    }
                    LogUtils.i("handler StopAllCompleted");
                    if (!isStop && isAdded()) {
                        // Selection passed as a global position. With 4 windows, currentPage 2 and
                        // mCurrentPos 1, it is 4 * 2 + 1 = 9.
                        mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(),
                                mPlayWindow.getWindowNum() * currentPage + mCurrentPos, true, false, -1);
                    }
                    break;
                }
                // Posted by onCompleted and by the delayed task in onPageChanged once the new page
                // has settled.
                case 0x345:
                    startPlay();
                    break;
                // Posted by StateThread when the selected player is not playing in PTZ or zoom
                // mode, and by onPause in zoom mode. It tells the menu to leave that mode.
                case 0x666:
                    operationListener.operateCloudMode(playMode);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set while the user is in the device picker, so onPause only stops recording instead of
     * stopping every player.
     */
    private boolean isSelectingDev = false;
    /**
     * True only inside doubleTap. selectWindow reads it to leave the selected player running when
     * it stops the others.
     */
    private boolean doubleClick = false;
    private long slideTime = 0L;
    /**
     * Raised by preparePcList and during drags. StateThread and the what=0 handler skip their work
     * while it is set.
     */
    private boolean isChangeWindow = false;
    /**
     * Global position shown in single-window mode, where page number and position are equal. It is
     * -1 after returning to a multi-window layout.
     */
    private int lastPosition = -1;
    private boolean isCompleted = false;
    private boolean isPlay = false;

    /**
     * Marks the preview module active, reads the screen size and restores the saved preview state
     * unless the entry flag from the alarm or device bridge is set. That flag is consumed here. It
     * then builds a PlayWindow at mWindowNum and adds the bottom menu, the PTZ panel and the
     * device panel as child fragments. Their container views are looked up after the commit.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Constants.mIsPlaybackMode = false;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getHeight();
        mScreenHeight = wm.getDefaultDisplay().getWidth();
        LogUtils.i("previewcreate");
        mPreviewFragment = this;
        Constants.isInPreviewOrPlaybackModule = true;
        // Coming from an alarm or the device bridge keeps the devices already in memory. Other
        // entries reload them from preferences, and a local login also seeds a demo device when
        // none exists.
        if (Constants.isFromAlarmOrDeviceBrg) {
            Constants.isFromAlarmOrDeviceBrg = false;
        } else {
            if (SpUtil.getInstance(getActivity()).isLocalLogin()) {
                addDeviceLocalLogin();
            }
            getPreviewMessageState();
        }
        // Makes the first onResume rebuild the grid and place any pending device from
        // Constants.devs.
        isRestart = true;

        mView = inflater.inflate(R.layout.fragment_preview, container, false);
        initAppTitle(mView, getString(R.string.real_preview_menu), 3);
        // Drops any players kept from an earlier view before a new PlayWindow is built, so no core
        // stays bound to an old cell.
        mPlayer.clearAll();
        mPlayWindow = new PlayWindow();
        mPlayWindow.setListener(this);
        mPlayWindow.setWindowNum(mWindowNum, 0, false, true, -1);
        initView();
        setListener();
        bottomMenu = new BottomMenuPanel();
        cloudPtzFrg = new CloudPtzFrg();
        previewDevFrag = new PreviewDevFrag();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(contentId, bottomMenu);
        ft.add(R.id.rl_cloud, cloudPtzFrg);
        ft.add(R.id.rl_preview_dev, previewDevFrag);
        ft.commit();
        mLlCloud = (LinearLayout) mView.findViewById(R.id.rl_cloud);
        mLlCloud.setVisibility(View.GONE);
        mLlDevList = (LinearLayout) mView.findViewById(R.id.rl_preview_dev);
        mLlDevList.setVisibility(View.VISIBLE);
        // The device panel is one fifth of mScreenHeight wide. With a value of 1920 it is 384
        // pixels.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mLlDevList.getLayoutParams();
        lps.width = mScreenHeight / 5;
        mLlDevList.setLayoutParams(lps);
        mVerticalMenu.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Every result code of the device-list request leads to addDemo, and addDemo itself does
     * nothing unless the device list is empty.
     */
    private void addDeviceLocalLogin() {
        DeviceManager.getDevicelist(getActivity(), false, new Handler() {//目的为了也添加demo设备
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    addDemo();
                } else if (msg.what == 7) {
                    addDemo();
                } else {
                    addDemo();
                }
            }
        });
    }

    /**
     * Wires the title icons and the grid's click, drag, touch and page callbacks. Several of them
     * share the selection fields, isChangeWindow and isDraggingGrid.
     */
    private void setListener() {
        ivMenu.setOnClickListener(this);
        ivDevice.setOnClickListener(this);
        mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int page, int index, int position) {
                itemClick(parent, page, index, position);
            }
        });
        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.OnGestureDetectorListener() {
            @Override
            public void onDeleted(int position) {
                deleteWindow(position);
            }

            @Override
            public void onSwapPosition(int dragged, int targetGlobalPos) {
                swapWindow(dragged, targetGlobalPos);
            }

            @Override
            public void up() {
                if (isDraggingGrid) {
                    isDraggingGrid = false;
                }
                if (isCloudCommondExcute) {
                    ExcuteCloudCommand(MD_STOP);
                }
            }

            @Override
            public void onDraggedStart() {
                isChangeWindow = true;
                isDraggingGrid = true;
            }

            @Override
            public void onDraggedEnd() {
                isChangeWindow = false;
                isDraggingGrid = false;
            }
        });
        // The fields belong to this one listener. oldScrollX is the start of the current page,
        // mTouchSlop is the cached system slop, and specialEventUsed records whether the PTZ
        // gesture detector consumed the current event.
        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            int oldScrollX;
            private long cancleTime;
            private int mTouchSlop;
            boolean specialEventUsed;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // In PTZ mode each event goes to the gesture detector first, which turns scrolls
                // into camera moves. In other modes the flag is reset so that paging works
                // normally.
                if (isPTZMode()) {
                    if (gestureScanner != null) {
                        specialEventUsed = gestureScanner.onTouchEvent(event);
                    }
                } else {
                    if (specialEventUsed) {
                        specialEventUsed = false;
                    }
                }
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.i("parent ontouch up or cancel");
                        if (isCloudCommondExcute) {
                            ExcuteCloudCommand(MD_STOP);
                            isCloudCommondExcute = false;
                        }
                        if (ptzView != null) {
                            ptzView.gone();
                        }
                        // Paging snaps on release or cancel, only in Other mode. The scroll offset
                        // is compared with the page start, and the touch slop is read once and
                        // cached.
                        if (!specialEventUsed) {
                            if (isOtherMode()) {
                                int scrollX = mPagedDragDropGrid.getScrollX();

                                if (playMode == PlayMode.Other) {
                                    if (mTouchSlop == 0) {
                                        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
                                    }
                                    // Example with a grid width of 1000, page 2 and a slop of 24:
                                    // oldScrollX is 2000. A scrollX of 2030 moves to page 3, 1970
                                    // moves to page 1, and 1990 snaps back to page 2.
                                    oldScrollX = currentPage * mPagedDragDropGrid.getMeasuredWidth();
                                    int page = mPagedDragDropGrid.currentPage();
                                    if (scrollX - oldScrollX >= mTouchSlop) {
                                        page = page + 1;
                                    } else if (oldScrollX - scrollX >= mTouchSlop) {
                                        page = page - 1;
                                    }
                                    mPagedDragDropGrid.scrollToPage(page, true);
                                }

                                // The release is consumed in every mode that isOtherMode accepts,
                                // even when the snap itself only runs for PlayMode.Other.
                                return true;
                            }
                        } else {
                            // The gesture detector already acted on this release, for example as a
                            // camera move, so it is swallowed.
                            return true;
                        }
                        break;
                    // The down event is consumed so that this listener keeps receiving the rest of
                    // the gesture.
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.i("parent ontouch down currentPage=" + mPagedDragDropGrid.currentPage());
                        return true;
                    // Move only logs and falls through to return false, which leaves scrolling and
                    // dragging to the grid.
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.i("parent ontouch move scrollX = " + oldScrollX);

                    default:
                        break;
                }


                return false;
            }
        });
        mPagedDragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChangedBefore(int newPageNumber) {
                int windowNum = mPlayWindow.getWindowNum();
                int firstPosition = windowNum * currentPage;
                int limit = windowNum * (currentPage + 1);
                final int oldPageNum = currentPage;
                currentPage = newPageNumber;
                for (int i = firstPosition; i < limit; i++) {
                    if (pcList.keySet().contains(i)) {
                        final int position = i;
                        executorService.execute(new RemovePlayerCoreRunnable(oldPageNum) {
                            @Override
                            public void run() {
                                if (pageNum != currentPage) {
                                    PlayerCore playerCore = pcList.get(position);
                                    if (playerCore != null) {
                                        playerCore.Stop();
                                    }
                                }
                            }
                        });
                    }
                }

            }


            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber, final int oldPageNumber) {
                int mNewPageNumber = newPageNumber;
                int mOldPageNumber = oldPageNumber;
                indicator.setCurrentPage(mNewPageNumber);
                final int windowNum = mPlayWindow.getWindowNum();
                // In single-window view a page holds one cell, so the page number is also the
                // global position shown.
                if (windowNum == 1) {
                    lastPosition = mNewPageNumber;
                }
                currentPage = mNewPageNumber;
                // Old page number, read by clearMore to release the old page's cores and by
                // startPlay to bound reconnects.
                slidePageNumber = mOldPageNumber;
                mCurrentPos = 0;
                changeSelectedWndBGColor(currentPage * windowNum);
                positionChange();
                preparePcList(windowNum, true);
                handler.postDelayed(new RemovePlayerCoreRunnable(newPageNumber) {
                    @Override
                    public void run() {
                        if (currentPage == pageNum) {
                            isCompleted = true;
                            isPlay = true;
                            handler.sendEmptyMessage(0x345);
                        }
                    }
                }, 800);

            }
        });
    }


    /**
     * Drops channel devices whose parent is gone or no longer lists them as children, then
     * renumbers the survivors. It then takes any device list handed over through
     * Constants.toPreviewDeviceList, placing it at positions 0 onward with a core for each.
     */
    private void updateDeviceListAndpcList() {
        Integer[] keys = new Integer[mDeviceList.keySet().size()];
        mDeviceList.keySet().toArray(keys);
        // Sorting makes the scan visit positions in ascending order.
        Arrays.sort(keys);
        boolean hasDelete = false;
        for (Integer key : keys) {
            Device dev = mDeviceList.get(key);
            if (dev != null && dev.getParentDevId() != null) {
                Device parent = AndroidApplication.deviceMap.get(dev.getParentDevId());
                if (parent != null) {
                    boolean isHasDev = false;
                    // An empty left-hand device list ends the whole scan, so no further devices
                    // are removed in this pass.
                    if (DevManagerLeftFrg.devList.size() == 0) {
                        break;
                    }
                    for (int i = 0; i < DevManagerLeftFrg.devList.size(); i++) {
                        // The parent is matched to a left-list entry by device name, and the child
                        // by equals on the parent's child list.
                        if (parent.getChild() != null && parent.getDevicename().equals(DevManagerLeftFrg.devList.get(i).getDevicename())) {
                            if (parent.getChild().contains(dev)) {
                                isHasDev = true;
                                break;
                            }
                        }
                    }
                    if (!isHasDev) {
                        mDeviceList.remove(key);
                        hasDelete = true;
                    }
                } else {
                    mDeviceList.remove(key);
                    hasDelete = true;
                }
            }
        }
        // Renumbers the remaining devices 0, 1, 2 and so on, in the map's key iteration order.
        // Keys {0, 2, 5} become {0, 1, 2}. The static field then points to the new map.
        if (hasDelete) {
            Set<Integer> keySet = mDeviceList.keySet();
            ConcurrentHashMap<Integer, Device> tempDevList = new ConcurrentHashMap<Integer, Device>();
            for (Integer key : keySet) {
                tempDevList.put(tempDevList.size(), mDeviceList.get(key));
            }
            mDeviceList = tempDevList;
        }

        // Handed-over devices replace the whole list. The clear runs on the first element, so an
        // empty list leaves the current devices in place. Each device is marked not stopped and
        // gets a PlayerCore if its position has none.
        if (Constants.toPreviewDeviceList != null) {
            final List<Device> devicelist = Constants.toPreviewDeviceList;
            if (devicelist != null) {
                Constants.isHasLoadData = true;
                mAllStop = false;
                isRestart = true;
                for (int i = 0; i < devicelist.size(); i++) {
                    if (i == 0) {
                        mDeviceList.clear();
                    }
                    Device device = devicelist.get(i);
                    device.setStop(false);
                    mDeviceList.put(i, device);
                    pcList = mPlayer.getPlayer();
                    PlayerCore pc = pcList.get(i);
                    if (pc == null) {
                        pcList.put(i, new PlayerCore(getActivity()));
                    }
                }
            }

        }
        // The handed-over list is emptied and released so it is applied only once.
        if (Constants.toPreviewDeviceList != null) {
            Constants.toPreviewDeviceList.clear();
            Constants.toPreviewDeviceList = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 调用相机的方法，添加demo
     */
    public void addDemo() {
        // Adds the demo camera only when there are no devices at all. On success it marks data as
        // loaded and replaces the left panel with a new DeviceListFragment so the device appears.
        // A failure is ignored.
        if (DeviceManager.dlist.size() == 0) {
            Device bean = new Device(false, null, "Demo",
                    "203.0.113.10", 5813, 1009, 4,
                    "admin", "", 2);
            DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            Constants.isHasLoadData = true;
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = mFragmentManager.beginTransaction();
                            DeviceListFragment deviceListFragment = new DeviceListFragment();
                            transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
                            transaction.commit();
                        }

                        @Override
                        public void onFail() {

                        }
                    }, getActivity()
                    , 1);
        }

    }

    /**
     * Layouts owned by the hosting activity are injected through these setters.
     * clickFullScreenButton and setFullScreen resize or hide them.
     */
    public void setBottomLayout(RelativeLayout view) {
        bottomLayout = view;
    }

    public void setFunctionLayout(RelativeLayout layout) {
        mFunctionLayout = layout;
    }

    public void setWindowLayout(LinearLayout window) {
        lWindow = window;
    }

    public void setDirectionLayout(LinearLayout direction) {
        lDirection = direction;
    }

    /**
     * Looks up the vertical menu, title, bottom menu and indicator, and sizes the bottom menu to
     * mScreenWidth / 20 and the indicator to Constants.sHeight / 40. It then creates the adapter,
     * binds it to the grid and attaches the gesture detector used for PTZ and double-tap.
     */
    private void initView() {
        mVerticalMenu = (VerticalMenuLayout) mView.findViewById(R.id.menu_vertical);
        mVerticalOperationListener = mVerticalMenu.getOperationListener();
        mVerticalMenu.attachFragment(this);
        titleLayout = (ViewGroup) mView.findViewById(R.id.include_app_title);
        bottomMenuLayout = mView.findViewById(contentId);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        lp.height = mScreenWidth / 20;
        bottomMenuLayout.setLayoutParams(lp);
        mIndicator = (RelativeLayout) mView.findViewById(R.id.rel_indicator);
        RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
        indicatorLp.height = Constants.sHeight / 40;
        mIndicator.setLayoutParams(indicatorLp);
        mPlayAdapter = new PlayAdapter(this.getActivity(), mPlayWindow, mPagedDragDropGrid, mDeviceList, mPlayer, this, true, 1);
        mPagedDragDropGrid = (PagedDragDropGrid) mView.findViewById(R.id.gv_windows);
        mPagedDragDropGrid.setAdapter(mPlayAdapter);
        // The same detector is given to the grid and used by the touch listener in PTZ mode, so
        // scroll, fling and double-tap handling all come from MySimpleGesture.
        gestureScanner = new GestureDetector(getActivity(), new MySimpleGesture());
        mPagedDragDropGrid.setGestrureScanner(gestureScanner);
        indicator = (CircleFlowIndicator) mView.findViewById(R.id.indicator);

    }


    /**
     * Cancels pending StopRunnables for the positions on the current page and marks them not
     * running. With 4 windows on page 1 it checks positions 4 to 7. Positions of 64 or more are
     * skipped because stopRunnables has 64 slots.
     */
    private void removeCallBack(int windowNum) {
        for (int i = 0; i < windowNum; i++) {
            int index = currentPage * windowNum + i;
            if (index < 64) {
                StopRunnable stopRunnable = stopRunnables[index];
                if (stopRunnable != null && stopRunnable.isRunning) {
                    Log.d("removeCallbacks", "removeCallbacks:" + (currentPage * windowNum + i));
                    mPlayer.handler.removeCallbacks(stopRunnable);
                    stopRunnable.isRunning = false;
                }
            }
        }
    }

    /**
     * Handles a tap on a cell. It offers deletion only when the cell's player has been started and
     * is not stopped (state 4). When the selection changes, it reloads the stream mode and syncs
     * the sound, mic and record buttons from that player, with all three off for an empty or
     * stopped window.
     */
    protected void itemClick(ViewGroup parent, int page, int index, int position) {
        if (position < limited) {
            mPC = pcList.get(position);
            if (mPC == null) {
                setSpeed(0, 0);
            }
            if (mPC == null || mPC.PlayCoreGetCameraPlayerState() == 4 || TextUtils.isEmpty(mPC.DeviceNo)) {
                mPagedDragDropGrid.setIsPopDeleteView(false);
            } else mPagedDragDropGrid.setIsPopDeleteView(true);
            mCurrentPos = index;
            Device device = null;
            // Tapping the cell that is already selected leaves the buttons as they are.
            if (!Constants.selectedPos.equals(new ItemPosition(page, index, position))) {
                changeSelectedWndBGColor(position);
                firstpositionChange();
                device = mDeviceList.get(position);
                if (mPC == null || (device != null && device.isStop())) {
                    operationListener.operateSound(false);
                    operationListener.operateMic(false);
                    operationListener.operateRecord(false);
                } else {
                    if (mPC != null) {
                        if (mPC.GetIsVoicePause()) {
                            operationListener.operateSound(false);
                        } else operationListener.operateSound(true);
                        if (mPC.GetIsPPT())
                            operationListener.operateMic(true);
                        else operationListener.operateMic(false);
                        if (mPC.GetIsSnapVideo()) {
                            operationListener.operateRecord(true);
                        } else operationListener.operateRecord(false);
                    }
                }
            }
        }
    }

    /**
     * Removes one window. It cancels the snapshot task, ends local recording, marks the device
     * stopped, clears the player and redraws the cell as stopped. When no players are left, the
     * screen is allowed to sleep again.
     */
    protected void deleteWindow(int position) {
        TimerTask task = taskList.remove(position);
        if (task != null) {
            task.cancel();
        }
        PlayerCore recordePc = recorderCores.get(position);
        if (recordePc != null && recordePc.GetIsSnapVideo()) {//本地录像
            LogUtils.i("preview deletepos=" + position);
            recordePc.SetSnapVideo(false);
            removeRecordeStatusIcon(position, true);

        }
        setDeviceStop(position, true);
        mPlayer.clearAtPos(position);
        RelativeLayout rl = getPlayItemViewGroup(position);
        if (rl != null) {
            dealStop(rl, position);
            isNeedStopList.put(position, true);
            setSpeed(0, 0);
            if (mPlayer.getPlayer().size() == 0) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Moves everything tied to a position when a cell is dropped on another, so that audio,
     * recording, retry and stop state follow the video: the players, snapshot tasks, devices,
     * recorders, audio flags, stop flags, retry counts and fOrPTypeList. The selection moves to
     * the target, and every player's image view is bound again.
     */
    protected void swapWindow(int dragged, int targetGlobalPos) {
        //SwapCamera
        mPlayer.swap(dragged, targetGlobalPos);
        swapTimeList(dragged, targetGlobalPos);

        int windowNum = mPlayWindow.getWindowNum();
        LogUtils.i("dragged=" + dragged + ";target = " + targetGlobalPos + "mCurrentPos=" + mCurrentPos + "currentPage" + currentPage + "windowNum=" + windowNum);
        // Index within the page. With 4 windows, page 1 and target 6, it is 6 - 4 = 2.
        mCurrentPos = targetGlobalPos - currentPage * windowNum;
        Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, targetGlobalPos);
        //swapdata
        Device device = mDeviceList.get(dragged);
        Device targetDevice = mDeviceList.get(targetGlobalPos);
        // A missing device is removed rather than stored as null, because ConcurrentHashMap
        // rejects null values.
        if (targetDevice != null) {
            mDeviceList.put(dragged, targetDevice);
        } else {
            mDeviceList.remove(dragged);
        }
        if (device != null) {
            mDeviceList.put(targetGlobalPos, device);
        } else {
            mDeviceList.remove(targetGlobalPos);
        }
        // A recorder moves only with a recording position. When neither side records, nothing
        // changes.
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
        boolean draggedAudio = audioList.get(dragged, false);//获取对应key的值，不存在默认为false
        boolean targeAudio = audioList.get(targetGlobalPos, false);//获取对应key的值，不存在默认为false
        audioList.put(dragged, targeAudio);
        audioList.put(targetGlobalPos, draggedAudio);
        boolean draggedStop = isNeedStopList.get(dragged, false);//获取对应key的值，不存在默认为false
        boolean targeStop = isNeedStopList.get(targetGlobalPos, false);//获取对应key的值，不存在默认为false
        isNeedStopList.put(dragged, targeStop);
        isNeedStopList.put(targetGlobalPos, draggedStop);
        // -1 means no retry count. A missing count moves across as a delete, so the position it
        // lands on does not inherit a stale count.
        int draggedRetry = reTryList.get(dragged, -1);
        int targetRetry = reTryList.get(targetGlobalPos, -1);
        if (targetRetry >= 0) {
            reTryList.put(dragged, targetRetry);
        } else {
            reTryList.delete(dragged);
        }
        if (draggedRetry >= 0) {
            reTryList.put(targetGlobalPos, draggedRetry);
        } else {
            reTryList.delete(targetGlobalPos);
        }

        boolean draggedfOrP = fOrPTypeList.get(dragged, false);//获取对应key的值，不存在默认为false
        boolean targefOrP = fOrPTypeList.get(targetGlobalPos, false);//获取对应key的值，不存在默认为false
        fOrPTypeList.put(dragged, targefOrP);
        fOrPTypeList.put(targetGlobalPos, draggedfOrP);
        // The grid is redrawn first, and then each player's image view and scale are bound again
        // on the new cells.
        mPagedDragDropGrid.notifyDataSetChanged(true);
        for (Integer po : pcList.keySet()) {
            setWindowLayout(po);
        }
    }

    /**
     * Both keys are written even when a side has no task. LinkedHashMap stores the null, and
     * setChannelImage treats a null entry as no task, so it can schedule a new one.
     */
    private void swapTimeList(int dragged, int targetGlobalPos) {
        TimerTask draggedTask = taskList.get(dragged);
        TimerTask targetTask = taskList.get(targetGlobalPos);
        taskList.put(dragged, targetTask);
        taskList.put(targetGlobalPos, draggedTask);
    }

    /**
     * Switches the whole screen between full and normal layout. Full screen hides the title, side
     * panels and horizontal menu, shows the vertical menu, stretches the grid to Constants.sHeight
     * and makes the bottom bar translucent. Normal mode shows the side panels again according to
     * the BottomMenuPanel flags and restores the white bars.
     */
    public void clickFullScreenButton(boolean isFullScreen) {
        RelativeLayout rlTitle = (RelativeLayout) getActivity().findViewById(R.id.rl_title_main);
        LinearLayout llContainButtons = (LinearLayout) getActivity().findViewById(R.id.ll_btns_vertical_main);
        LinearLayout llDevList = (LinearLayout) getActivity().findViewById(R.id.rl_preview_dev);
        LinearLayout rlCloud = (LinearLayout) getActivity().findViewById(R.id.rl_cloud);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        RelativeLayout menuLayout = (RelativeLayout) bottomLayout.getChildAt(0);
        if (isFullScreen) {
            menuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
            lps.height = Constants.sHeight;
            mPagedDragDropGrid.setLayoutParams(lps);
            rlTitle.setVisibility(View.GONE);
            llContainButtons.setVisibility(View.GONE);
            llDevList.setVisibility(View.GONE);
            rlCloud.setVisibility(View.GONE);
            bottomLayout.setLayoutParams(lp);
            mVerticalMenu.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            setAlpha(bottomLayout, true, true);
            setAlpha(mIndicator, true, true);
            menuLayout.setBackgroundColor(Color.parseColor("#322D28"));
            // An alpha of 100 out of 255 leaves the video visible under the menu bar.
            menuLayout.getBackground().setAlpha(100);
            mFunctionLayout.setBackgroundColor(Color.TRANSPARENT);
            setAbove(mIndicator, false);
            ((RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFunctionLayout.setVisibility(View.GONE);
            bottomMenu.dimissPopupWindow();
        } else {
            menuLayout.setGravity(Gravity.LEFT);
            operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
            rlTitle.setVisibility(View.VISIBLE);
            llContainButtons.setVisibility(View.VISIBLE);
            if (BottomMenuPanel.isNeedShowDevList) {
                llDevList.setVisibility(View.VISIBLE);
            } else {
                llDevList.setVisibility(View.GONE);
            }
            if (BottomMenuPanel.isNeedShowCloud) {
                rlCloud.setVisibility(View.VISIBLE);
            } else {
                rlCloud.setVisibility(View.GONE);
            }
            if (BottomMenuPanel.isNeedShowCloud || BottomMenuPanel.isNeedShowDevList) {
                bottomLayout.setLayoutParams(lp);
            } else {
                bottomLayout.setLayoutParams(lp);
            }
            mVerticalMenu.setVisibility(View.GONE);
            bottomLayout.setBackgroundColor(Color.WHITE);
            mIndicator.setBackgroundColor(Color.parseColor("#CACDCF"));
            menuLayout.setBackgroundColor(Color.WHITE);
            setAbove(mIndicator, true);
        }
    }

    /**
     * Shows or hides the title and the function layout. On exit it restores the function bar
     * height from second_menu_height. Both branches then sync the window-count choice on both
     * menus, keep the current page and redraw the grid, scrollable only in the modes isOtherMode
     * accepts, before binding every player's image view again.
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        RelativeLayout childAt = (RelativeLayout) bottomLayout.getChildAt(0);
        if (isFullScreen) {
            titleLayout.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFunctionLayout.setVisibility(View.GONE);
            bottomMenu.dimissPopupWindow();
        } else {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            mFunctionLayout.setVisibility(View.VISIBLE);
            mVerticalMenu.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            setAbove(mIndicator, true);
            RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) mFunctionLayout.getLayoutParams();
            fParams.height = getResources().getDimensionPixelOffset(R.dimen.second_menu_height);
            mFunctionLayout.setLayoutParams(fParams);
            mVerticalMenu.dimissPopupWindow();
        }
        operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
        mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
        LogUtils.i("currentPage=" + currentPage);
        mPagedDragDropGrid.restoreCurrentPage(currentPage);//保持当前页
        if (isOtherMode()) {
            mPagedDragDropGrid.notifyDataSetChanged(true);
        } else {
            mPagedDragDropGrid.notifyDataSetChanged(false);
        }
        for (Integer integer : pcList.keySet()) {
            setWindowLayout(integer);
        }
    }


    /**
     * Maps a press on a lens or aperture button to a camera command and its pressed icon. A
     * release (isEnd) sends MD_STOP and restores the normal icon. Buttons without a case only send
     * MD_STOP on release.
     */
    public void excuteCommand(View view, boolean isEnd) {
        switch (view.getId()) {
            case R.id.iv_near_focus:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_pre, ACTION_FOCUSADD);
                }
                break;
            case R.id.iv_largefocallength:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_pre, ACTION_ZOOMADD);
                }
                break;
            case R.id.iv_samallaperture:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_pre, ACTION_Circle_Reduce);
                }
                break;
            case R.id.iv_farfocus:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_pre, ACTION_FOCUSReduce);
                }
                break;
            case R.id.iv_smallfocallength:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_pre, ACTION_ZOOMReduce);
                }
                break;
            case R.id.iv_largaperture:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_n, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_pre, ACTION_Circle_Add);
                }
                break;
            case R.id.add_aperture:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_pre_blue, ACTION_Circle_Add);
                }
                break;
            case R.id.reduce_aperture:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_pre_blue, ACTION_Circle_Reduce);
                }
                break;
            case R.id.add_focal_length:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_pre_blue, ACTION_ZOOMADD);
                }
                break;
            case R.id.reduce_focal_length:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_pre_blue, ACTION_ZOOMReduce);
                }
                break;
            case R.id.add_focus:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_pre_blue, ACTION_FOCUSReduce);
                }
                break;
            case R.id.reduce_focus:
                if (isEnd) {
                    ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_white, MD_STOP);
                } else {
                    ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_pre_blue, ACTION_FOCUSADD);
                }
                break;
            default:
                if (isEnd) {
                    ExcuteCloudCommand(MD_STOP);
                }
                break;
        }


    }

    /**
     * Command codes passed to SetPtz. MD_STOP ends the move started by any other code.
     */
    public final byte MD_STOP = 0;
    public final byte ACTION_ZOOMADD = 6;
    public final byte ACTION_ZOOMReduce = 5;
    public final byte ACTION_FOCUSADD = 7;
    public final byte ACTION_FOCUSReduce = 8;
    public static final byte MD_UP = 9;//上
    public static final byte MD_DOWN = 10;//下
    public static final byte MD_LEFT = 11;//左
    public static final byte MD_RIGHT = 12;//右
    public static final byte MD_LEFT_UP = 35;//左上
    public static final byte MD_RIGHT_UP = 36;//右上
    public static final byte MD_LEFT_DOWN = 37;//左下
    public static final byte MD_RIGHT_DOWN = 38;//右下
    public final byte ACTION_Circle_Add = 13;//光圈＋
    public final byte ACTION_Circle_Reduce = 14;//光圈-

    public final byte CAMERA_ALARMOUT_SET = 0x0;
    public final byte CAMERA_ALARMOUT_MANUAL = 0x1;
    public final byte CAMERA_ALARMOUT_OFF = 0x2;
    public final byte CAMERA_ALARMOUT_NUM = 0x3;

    /**
     * Sends the command only when the selected player reports GetPlayerState() == 1, using the
     * step length saved in preferences. Without a player the call does nothing.
     */
    public void ExcuteCloudCommand(byte command) {
        if (mPC != null && mPC.GetPlayerState() == 1) {
            int stepLength = SpUtil.getInstance(getActivity()).getCloudStep();
            mPC.SetPtz(command, stepLength);
            LogUtils.i("发送云台命令：" + command);
        }
    }


    /**
     * Sends a command with a preset number through SetPtzEx, under the same player-state check as
     * ExcuteCloudCommand.
     */
    public void ExcutePresetCommand(int command, int presetCode) {
        if (mPC != null && mPC.GetPlayerState() == 1) {
            mPC.SetPtzEx(command, presetCode);
        }
    }

    /**
     * The icon changes even when the player check later blocks the command.
     */
    public void ExcuteCloudCommand(View view, int resId, byte command) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(resId);
        }
        ExcuteCloudCommand(command);
    }

    /**
     * Restores the window-count choice saved before going to single view. The menus' listeners
     * then drive the change.
     */
    public void backToLastWindowState() {
        operationListener.operateWhichCheck(lastWindowNum);
        mVerticalOperationListener.operateWhichCheck(lastWindowNum);
    }

    public void attachPTZView() {
        isAttach = true;
    }

    /**
     * Clears isAttach, then removes the PTZ overlay from the selected cell if the cell exists.
     */
    public void dettachPTZView() {
        isAttach = false;
        ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(getGlobalPos(mCurrentPos, false));
        if (llGroup != null) {
            llGroup.removeView(ptzView);
        }
    }


    // 设备选择
    public void selectDevice(ChoiceMode mode) {
        // Leaves full screen first, then shows the device list and hides the cloud panel.
        // mDevClickNum picks which list fragment is loaded, in the given choice mode.
        mChoiceMode = mode;
        if (Constants.isFullScreen) {
            tvSpeed.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            operationListener.unFullScreen();
            mVerticalOperationListener.unFullScreen();
        }
        // Opening the device list turns off large-screen and cloud mode in the shared menu flags.
        BottomMenuPanel.isLargeScreen = false;
        BottomMenuPanel.isCloundMode = false;
        BottomMenuPanel.isDevListShown = true;
        // Setting the same params back requests a new layout of the grid.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
        mPagedDragDropGrid.setLayoutParams(lp);
        Constants.mDesityWidth = BottomMenuPanel.getDesityWidth(getActivity());
        mPagedDragDropGrid.invalidate();
        mLlDevList.setVisibility(View.VISIBLE);
        mLlCloud.setVisibility(View.GONE);
        BottomMenuPanel.ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
        BottomMenuPanel.ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
        // When the collection view was last in use, the chooser opens with the collected channels;
        // otherwise it opens the full device list.
        if (2 == mDevClickNum) {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
            Bundle data = new Bundle();
            data.putSerializable("choiceMode", mode);
            collectChannelListFragment.setArguments(data);
            //创建fragment的对象
            transaction.setCustomAnimations(R.anim.slide_to_left_slow, R.anim.slide_to_left_slow, R.anim.slide_from_right_slow, R.anim.slide_from_right_slow);
            transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
            //事务管理提交事务
            transaction.commit();
            mDevClickNum = 2;
        } else {
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            DeviceListFragment deviceListFragment = new DeviceListFragment();
            Bundle data = new Bundle();
            data.putSerializable("choiceMode", mode);
            deviceListFragment.setArguments(data);
            //创建fragment的对象
            transaction.setCustomAnimations(R.anim.slide_to_left_slow, R.anim.slide_to_left_slow, R.anim.slide_from_right_slow, R.anim.slide_from_right_slow);
            transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
            //事务管理提交事务
            transaction.commit();
            PreviewDevFrag.updatePicCollect();
            mDevClickNum = 1;
        }
    }

    /**
     * Opens the device chooser for one cell, but only when the cell is idle: no player, state 0
     * (ready) or state 4 (stopped). A device and player left there are cleared first. A playing
     * cell only becomes selected.
     */
    @Override
    public void selectSingleDevice(int currentPos) {
        mCurrentPos = currentPos;
        int globalPos = getGlobalPos(currentPos, false);
        changeSelectedWndBGColor(globalPos);
        positionChange();
        int state = 0;
        PlayerCore pc = pcList.get(globalPos);
        if (pc != null) {
            state = pc.PlayCoreGetCameraPlayerState();
            LogUtils.i("playstate=" + state);
        }
        if (pc == null || state == 4 || state == 0) {
            Device dev = mDeviceList.get(globalPos);
            if (dev != null) {
                mPlayer.clearPlayerAtPos(globalPos);
                mDeviceList.remove(globalPos);
            }
            selectDevice(ChoiceMode.SINGLE);
        }
    }


    /**
     * 根据返回码显示状态提示条
     *
     * @param state
     */
    public String handleAccordingState(Context con, int state, int position) {
        // Turns a player state code into status text and the matching cell overlay, then writes
        // the text through showState. A null context returns a marker string, and a position
        // without a visible cell returns null without drawing anything.
        String des;
        if (con == null) {
            des = "con==null";
            return des;
        }

        des = con.getString(R.string.connect_fail);
        RelativeLayout rl = getPlayItemViewGroup(position);
        if (rl == null) {
            return null;
        }
        switch (state) {
            case 1://连接中
                des = con.getString(R.string.connecting);
                dealConnecting(rl, position);
                // A position the user stopped shows stopping instead of connecting while the
                // player winds down.
                if (isNeedStopList.get(position, false)) {
                    des = con.getString(R.string.preview_stopping);
                }
                break;
            case 0://就绪
                des = con.getString(R.string.ready);
                dealReady(rl, position);
                break;
            case 2://播放中
                // A playing report resets the failure count, so a later failure starts the
                // reconnect schedule from 0 again.
                reTryList.delete(position);
                des = con.getString(R.string.playing);

                hiddenAddButton(rl);

                hiddenPBar(rl);
                hiddenRefreshButton(rl, position);
                break;
            case 4://停止
                des = con.getString(R.string.stop);
                dealStop(rl, position);
                break;
            case 10://缓冲中
                des = con.getString(R.string.buffering);

                showPBar(position, rl);
                hiddenAddButton(rl);
                hiddenRefreshButton(rl, position);
                break;
            case 3://播放失败
                des = con.getString(R.string.connect_fail);
                dealPlayFail(rl, position);
                break;


            // These codes show a login or access message and do not reconnect on their own; only
            // the refresh button is offered.
            case -101:
                des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                dealPlayFailWithoutReConnect(rl, position);
                break;
            case -102:
                des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                dealPlayFailWithoutReConnect(rl, position);
                break;
            case -111:
                des = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                dealPlayFailWithoutReConnect(rl, position);
                break;
            // These codes reconnect on the dealPlayFail schedule; they differ only in the message
            // shown.
            case -138:
                des = con.getString(R.string.Device_connect_limit);
                dealPlayFail(rl, position);
                break;
            case -9:
                des = con.getString(R.string.networkerro);
                dealPlayFail(rl, position);
                break;
            case -6150:
                des = con.getString(R.string.connect_fail);
                dealPlayFail(rl, position);
                break;
            case -151:
                des = con.getString(R.string.notSupportStream);
                dealPlayFail(rl, position);
                break;
            // State 7 leaves des null, so showState blanks the label.
            case 7:
                des = null;
                break;
            // Any other code counts as a failure and follows the dealPlayFail reconnect schedule.
            default:
                dealPlayFail(rl, position);
                break;
        }
        showState(position, des, rl, state);
        return des;
    }

    /**
     * Redraws a ready cell with the add button. A recording status icon is removed when
     * recorderCores holds the position.
     */
    public void dealReady(RelativeLayout rl, int position) {
        if (recorderCores.indexOfKey(getGlobalPos(position, true)) >= 0) {
            removeRecordeStatusIcon(position, true);
        }
        showAddButton(position, rl);
        hiddenPBar(rl);
        hiddenRefreshButton(rl, position);
    }

    /**
     * Blacks out the cell and clears its last frame, then shows the add button. If the cell has no
     * preview image, nothing else is changed apart from removing the recording icon.
     */
    public void dealStop(RelativeLayout rl, int position) {
        if (recorderCores.indexOfKey(getGlobalPos(position, true)) >= 0) {
            removeRecordeStatusIcon(position, true);
        }
        ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
        if (mPreViewImage != null) {
            mPreViewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mPreViewImage.setBackgroundColor(getResources().getColor(R.color.black));
            mPreViewImage.setImageBitmap(null);
            showAddButton(position, rl);
            hiddenPBar(rl);
            hiddenRefreshButton(rl, position);
        }
    }

    /**
     * Shows the refresh button and counts failures for devices that are not stopped. A reconnect
     * starts only when the count before this failure is 0, 10, 40 or 120, so failures 1, 11, 41
     * and 121 each trigger one. After that the count keeps growing and no further automatic
     * reconnect starts.
     */
    public void dealPlayFail(RelativeLayout rl, int position) {
        if (recorderCores.indexOfKey(getGlobalPos(position, true)) >= 0) {
            removeRecordeStatusIcon(position, true);
        }
        hiddenPBar(rl);
        hiddenAddButton(rl);
        showRefreshButton(rl, position, true);

        int retryCount = reTryList.get(position, 0);
        PlayerCore pc = pcList.get(position);
        LogUtils.d("position=" + position + ";retryCount=" + retryCount);
        Device device = mDeviceList.get(position);
        if (device != null && !device.isStop()) {
            //失败第0次，10次，40次，120次时进行一次重连
            if (pc != null && (retryCount == 0 || retryCount == 10 || retryCount == 40 || retryCount == 120)) {
                startReConnectThread(position, handler, pc, device);
            }
            retryCount++;
            reTryList.put(position, retryCount);
        }
    }

    /**
     * With no device, the player is only stopped on the executor. Otherwise playback restarts
     * through setPlayParams with flag true, so the saved audio flag for that window is not reset.
     */
    public void startReConnectThread(final int position, Handler handler, final PlayerCore pc, final Device device) {
        if (device == null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    pc.Stop();
                }
            });
        } else if (getActivity() != null && pc != null) {
            Log.d("setPlayParams", position + "画面重新连接");
            setPlayParams(position, pc, device, true);
        }
    }

    /**
     * Same overlay as a play failure, but without counting or reconnecting.
     */
    public void dealPlayFailWithoutReConnect(RelativeLayout rl, int position) {
        if (recorderCores.indexOfKey(getGlobalPos(position, true)) >= 0) {
            removeRecordeStatusIcon(position, true);
        }
        hiddenPBar(rl);
        hiddenAddButton(rl);
        showRefreshButton(rl, position, true);
        if (recorderCores.indexOfKey(getGlobalPos(position, true)) >= 0) {
            removeRecordeStatusIcon(position, true);
        }
    }

    public void dealConnecting(RelativeLayout rl, int position) {
        hiddenRefreshButton(rl, position);
        showPBar(position, rl);
        hiddenAddButton(rl);
    }

    /**
     * 有addBt则隐藏该按钮，并销毁
     *
     * @param rl
     * @return 有addBt这个view：true，否则false
     */
    public boolean hiddenAddButton(RelativeLayout rl) {
        // Looks the add button up by id adddeviceid and removes it from the cell, reporting
        // whether one was there.
        ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);

        if (btAdd != null) {
            btAdd.setVisibility(View.GONE);
            rl.removeView(btAdd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示添加设备按钮
     *
     * @param rl
     */
    public void showAddButton(final int position, RelativeLayout rl) {
        // Adds at most one add button per cell, found by id adddeviceid. It is a third of
        // Constants.playImageViewWidth, and half of that in single view: a width of 300 gives 100,
        // or 50.
        ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
        //如果没有btAdd,创建一个新的
        if (btAdd == null) {
            ImageView newBtAdd = new ImageView(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconMeasureLength(getActivity(), lp);

            lp.width = Constants.playImageViewWidth / 3;
            lp.height = Constants.playImageViewWidth / 3;
            if (mPlayWindow.getWindowNum() == 1) {//单画面的按钮长宽留出空白
                lp.width = lp.width / 2;
                lp.height = lp.height / 2;
            }
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            newBtAdd.setId(R.id.adddeviceid);
            newBtAdd.setImageResource(R.drawable.selector_btn_addcam2);
            newBtAdd.setLayoutParams(lp);
            newBtAdd.setTag(position);
            newBtAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // The tag holds the global position, turned back into a page index. Tag 6 on
                    // page 1 with 4 windows gives 2.
                    selectSingleDevice(position - currentPage * mPlayWindow.getWindowNum());
                }
            });
            rl.addView(newBtAdd);
        }
    }

    /**
     * 对应位置的pc是否在重连
     *
     * @param position
     * @return 重连次数在 0 ~ 120 之间则正在重连
     */
    private boolean isRetrying(int position) {
        // A count from 0 to 120 means retries are still scheduled. Missing entries read as -1 and
        // count as not retrying.
        int retryCount = reTryList.get(position, -1);
        return retryCount >= 0 && retryCount <= 120;
    }

    /**
     * 有刷新按钮则隐藏该按钮，并销毁
     *
     * @param rl
     * @return 有刷新按钮这个view：true，否则false
     */
    public boolean hiddenRefreshButton(RelativeLayout rl, int position) {
        // Looks the refresh button up by id refreshid and removes it, reporting whether one was
        // there.
        ImageView btRefersh = (ImageView) rl.findViewById(R.id.refreshid);

        if (btRefersh != null) {
            btRefersh.setVisibility(View.GONE);
            rl.removeView(btRefersh);


            return true;
        } else {
            return false;
        }
    }

    /**
     * 重放按钮监听
     *
     * @param rl
     */
    private void showRefreshButton(RelativeLayout rl, final int position, boolean flag) {
        // Adds one refresh button per cell and paints the preview black. When flag is set, a click
        // calls Play again on the player at the tagged position.
        ImageView btRefresh = (ImageView) rl.findViewById(R.id.refreshid);
        if (btRefresh == null) {
            ImageView refresh = new ImageView(getActivity());
            refresh.setId(R.id.refreshid);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconMeasureLength(getActivity(), lp);
            lp.width = Constants.playImageViewWidth / 3;
            lp.height = Constants.playImageViewWidth / 3;
            if (mPlayWindow.getWindowNum() == 1) {//单画面的按钮长宽留出空白
                lp.width = lp.width / 2;
                lp.height = lp.height / 2;
            }
            // -1 is RelativeLayout.TRUE, which centers the button in the cell.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            refresh.setLayoutParams(lp);
            refresh.setImageResource(R.drawable.live_btn_reflash);
            refresh.setTag(position);

            ImageView ivPreview = (ImageView) rl.findViewById(R.id.preview_image_id);
            if (ivPreview != null) {
                ivPreview.setImageResource(R.color.black);
            }
            if (flag) {
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        PlayerCore pc = pcList.get(pos);
                        if (pc != null) {
                            pc.Play();
                        }
                    }
                });
            }
            rl.addView(refresh);
        }

    }

    /**
     * Looks the spinner up by id progressbarid and removes it, reporting whether one was there.
     */
    public boolean hiddenPBar(RelativeLayout rl) {
        ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
        if (pBar != null) {
            pBar.setVisibility(View.GONE);
            rl.removeView(pBar);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a centered spinner unless the cell already has one, sized like the add button.
     */
    private void showPBar(int position, RelativeLayout rl) {
        if (rl != null) {//有个PBar就不addPBar了
            ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
            if (pBar == null) {
                ProgressBar newPBar = new ProgressBar(getActivity());
                newPBar.setId(R.id.progressbarid);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconMeasureLength(getActivity(), lp);
                lp.width = Constants.playImageViewWidth / 3;
                lp.height = Constants.playImageViewWidth / 3;
                if (mPlayWindow.getWindowNum() == 1) {//单画面的按钮长宽留出空白
                    lp.width = lp.width / 2;
                    lp.height = lp.height / 2;
                }
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                newPBar.setLayoutParams(lp);

                rl.addView(newPBar);
            }
        }

    }

    /**
     * 获取position对应窗口中的播放布局
     *
     * @param position
     * @return
     */
    public RelativeLayout getPlayItemViewGroup(int position) {
        // Returns the RelativeLayout with id rl inside the cell at the global position. Any
        // exception, such as a cell of another type, is logged and gives null.
        RelativeLayout rl = null;
        try {
            RelativeLayout ll = (RelativeLayout) mPagedDragDropGrid.getChildAtPos(position);
            if (ll == null) {
                rl = null;
            } else {
                rl = (RelativeLayout) ll.findViewById(R.id.rl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rl;
    }

    //显示画面上的设备名称通过设备的状态显示
    public void showState(int position, String des, RelativeLayout rl, int state) {
        // Writes device name plus status into the name label of the cell's parent. With no device
        // or no text, the label is blanked. lastDes remembers the last text so that an empty
        // update does not wipe a real status.
        TextView tvState = (TextView) ((ViewGroup) rl.getParent()).findViewById(R.id.device_name);
        Device device = mDeviceList.get(position);
        String last = lastDes.get(position);
        if (des != null && device != null) {
            // An empty status after a non-empty one is ignored, keeping the earlier label.
            if (!TextUtils.isEmpty(last) && TextUtils.isEmpty(des)) {//上次状态不为空，此次为空
                ;
            } else {
                // A ready cell shows "name  stop" when its device or the whole preview is stopped.
                // Otherwise a single space is written, and only if it is not already there.
                if (state == 0) {//就绪状态
                    if (!mAllStop) {
                        if (device.isStop()) {
                            tvState.setText(device.getDevicename() + "  " + getString(R.string.stop));
                            lastDes.put(position, getString(R.string.stop));
                        } else {
                            if (!" ".equals(last)) {
                                tvState.setText(" ");
                                lastDes.put(position, " ");
                            }
                        }
                    } else {
                        tvState.setText(device.getDevicename() + "  " + getString(R.string.stop));
                        lastDes.put(position, getString(R.string.stop));
                    }
                } else {
                    tvState.setText(device.getDevicename() + "  " + des);
                    lastDes.put(position, des);
                }
            }
        } else {
            tvState.setText(" ");
        }
    }

    /**
     * In SINGLE mode only the selected cell is started, and an empty selection just switches back
     * to MULTIPLE. Otherwise each core on the current or an earlier page is handled by its state:
     * never-started cores play, cores playing the same connection are only bound again, stopped
     * devices are queued for stopping, and earlier connections reconnect within the page range.
     * The mode always ends as MULTIPLE.
     */
    private void startPlay() {
        LogUtils.i("startPlay mChoiceMode=" + mChoiceMode);
        if (ChoiceMode.SINGLE == mChoiceMode) {
            int position = getGlobalPos(mCurrentPos, false);
            Device device = mDeviceList.get(position);
            if (device == null) {
                mChoiceMode = ChoiceMode.MULTIPLE;
                return;
            }
            PlayerCore pc = pcList.get(position);
            if (pc == null) {
                pc = new PlayerCore(getActivity());
                pcList.put(position, pc);
            }
            adjustStatusIcon(position, device);
            setPlayParams(position, pc, device, false);
            for (Integer po : pcList.keySet()) {
                setWindowLayout(po);
            }
        } else {
            for (Integer position : pcList.keySet()) {
                int windowNum = mPlayWindow.getWindowNum();
                LogUtils.i("window.getWindowNum()=" + windowNum + ";mCurrentPos=" + mCurrentPos + "lastPosition = " + lastPosition);
                Device device = mDeviceList.get(position);
                adjustStatusIcon(position, device);
                PlayerCore pc = pcList.get(position);
                LogUtils.i("play position=" + position);
                if (pc != null && position < mPlayWindow.getWindowNum() * (currentPage + 1)) {
                    // An empty DeviceNo means the core has not been started. With no device,
                    // setPlayParams does nothing.
                    if ((device == null || !device.isStop()) && TextUtils.isEmpty(pc.DeviceNo)) {
                        LogUtils.i("no play play position");
                        setPlayParams(position, pc, device, false);
                    } else {
                        LogUtils.i("playing play position");
                        // A core that is playing or buffering (2 or 10) on the same connection
                        // parameters keeps running and only has its image view bound again.
                        if (((pc.PlayCoreGetCameraPlayerState() == 2 || pc.PlayCoreGetCameraPlayerState() == 10) && device != null && device.getPlaynode().connecParams.equals(pc.DeviceNo))) {
                            LogUtils.i("playing position at" + position);
                            setWindowLayout(position);
                        } else if (device != null && device.isStop()) {
                            addNeedStopedPc(pc);
                            LogUtils.i("stop position at" + position);
                        } else if (!TextUtils.isEmpty(pc.DeviceNo)) {//之前连过的就重连一次，但是只有当前页的重连
                            int pageWindows = mPlayWindow.getWindowNum();
                            int curentNum = (currentPage + 1) * pageWindows;
                            int prevPageStart = currentPage * pageWindows;
                            int nextPageStart = (slidePageNumber + 1) * pageWindows;
                            if (currentPage < slidePageNumber) {
                                curentNum = slidePageNumber * pageWindows;
                                prevPageStart = currentPage * pageWindows;
                            } else if (currentPage == slidePageNumber) {
                            }
                            if (position >= currentPage * pageWindows && position <= curentNum) {
                                startReConnectThread(position, handler, pc, device);
                            }
                            LogUtils.i("nodevice position at" + position);
                        }
                    }
                }
            }
        }
        mChoiceMode = ChoiceMode.MULTIPLE;
    }

    /**
     * 根据当前选中窗口调整声音和暂停图标
     */
    public void adjustStatusIcon(int pos, Device device) {
        boolean isCurrentPc;
        if (mPlayWindow.getWindowNum() == 1) {
            isCurrentPc = pos == lastPosition;
        } else
            isCurrentPc = (pos == getGlobalPos(mCurrentPos, false));
        if (device == null) {
            operationListener.operatePauseOrResume(false);
            operationListener.operateSound(false);
        } else if (isCurrentPc) {
            mPC = pcList.get(pos);
            if (mPC == null || mPC.GetIsVoicePause()) {
                operationListener.operateSound(false);
            } else {
                LogUtils.e("isstop=" + device.isStop());
                if (!device.isStop())
                    ;
            }

            if (mPC != null && !mPC.IsPausing) {
                if (!device.isStop()) {
                    operationListener.operatePauseOrResume(true);
                }
            } else {
                operationListener.operatePauseOrResume(false);
            }
        }
    }

    /**
     * 设置窗口播放相关参数，
     *
     * @param pos  窗口position
     * @param pc   playerCore 对应窗口
     * @param dev  对应窗口中的device
     * @param flag 码流是否进行切换，切换码流后不能马上读取保存的声音信息--true时不读取就默认不播放声音
     */
    public void setPlayParams(int pos, PlayerCore pc, Device dev, boolean flag) {
        // Configures the player for the device, closes its audio and, unless flag is set, resets
        // the window's audio flag. An entry in mInterAudioList overrides that flag once. Playback
        // starts only when the cell's image view can be found.
        if (dev != null) {
            PlayerCore tempPc = pc;
            tempPc.SetAlbumPath(imageDir);
            tempPc.SetVideoPath(videoDir);
            tempPc.SetPlayModel(0);
            tempPc.CloseAudio();
            if (!flag)
                audioList.put(getGlobalPos(pos, true), false);
            if (mInterAudioList != null && mInterAudioList.size() != 0) {
                Set<Integer> keys = mInterAudioList.keySet();
                for (Integer po : keys) {
                    if (pos == po) {
                        // 0 was saved for a window whose sound was on.
                        if (mInterAudioList.get(po) == 0)//是开启状态的就重新开启
                        {
                            audioList.put(po, true);
                        } else audioList.put(po, false);
                    }
                }
                mInterAudioList.remove(pos);
            }
            ImageView imageView = setWindowLayout(pos);
            if (imageView != null) {
                tempPc.InitParam(dev.getPlaynode().connecParams,
                        dev.getPreviewStream(), imageView);
                play(tempPc, pos, dev);
            }
        }
    }

    /**
     * Schedules one snapshot task per position on a shared Timer, created on first use. Each run,
     * while the fragment is attached and the player is playing (state 2), empties the device's
     * .channels folder and asks the player for a new picture there.
     */
    private void setChannelImage(final PlayerCore pc, int pos, final Device dev) {
        if (taskList.get(pos) == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isAdded()) {//fragment绑定时才运行，避免fragment消亡时出现空指针
                        imageDirForChannelImg = sdCardPath + "/" + getString(R.string.app_name) + "/.channels/" + dev.getDevicename().toString() + "/";
                        FileUtils.mkdir(imageDirForChannelImg);
                        if (pc.PlayCoreGetCameraPlayerState() == 2)
                            if (FileUtils.delAllFile(imageDirForChannelImg)) {//删除之前的截图
                                pc.SetAlbumPath(imageDirForChannelImg);
                                pc.SetSnapPicture(true);
                            }
                    }
                }
            };
            if (timer == null) {
                timer = new Timer();
            }
            // The first snapshot comes after 30 * 1000 = 30000 ms, then one every 5 * 60 * 1000 =
            // 300000 ms.
            timer.scheduleAtFixedRate(task, 30 * 1000, 5 * 60 * 1000);//30秒后开始，每五分钟截取一张
            taskList.put(pos, task);
        }
    }

    /**
     * Keeps the screen on, then shows connecting and calls Play. A position with no visible cell
     * is not played and gets no snapshot task.
     */
    private void play(PlayerCore tempPc, int pos, Device dev) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUtils.i("play position=" + pos);
        RelativeLayout rl = getPlayItemViewGroup(pos);
        if (rl != null) {
            dealConnecting(rl, pos);
            showState(pos, getActivity().getString(R.string.connecting), rl, 1);
            tempPc.Play();
            setChannelImage(tempPc, pos, dev);//设置通道图片

        }
    }

    /**
     * Finds the first ImageView two levels inside the cell, applies FIT_CENTER in corridor mode 1
     * and FIT_XY otherwise, and registers the cell layout with mPlayer. Returns null when the cell
     * is missing or laid out differently.
     */
    public ImageView setWindowLayout(int pos) {
        ImageView imageView = null;
        if (mPagedDragDropGrid.getChildAtPos(pos) instanceof ViewGroup) {
            ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(pos);
            if (llGroup != null) {
                RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
                if (rlGroup != null && rlGroup.getChildAt(0) instanceof ImageView) {
                    imageView = (ImageView) rlGroup.getChildAt(0);
                    if (getCorridorMode() == 1) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    mPlayer.getRLArray().put(pos, rlGroup);
                }

            }
        }
        return imageView;

    }


    /**
     * 选择窗口模式
     *
     * @param num 窗口模式的数字
     */
    public void selectWindow(final int num) {
        if (mPlayWindow != null) {
            int oldWindowNum = mPlayWindow.getWindowNum();
            final int selectedPosition = currentPage * oldWindowNum + mCurrentPos;
            if (playMode == PlayMode.PTZ || playMode == PlayMode.DigitalZoom) {
                if (playMode == PlayMode.DigitalZoom && num != 1) {
                    setPlayMode(PlayMode.Other);
                    bottomMenu.ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
                }
                mPlayWindow.setWindowNum(num, selectedPosition, false, true, -1);
                return;
            } else {
                // Iterates over a copy of the keys because the stop tasks and preparePcList may
                // change pcList meanwhile.
                for (final Integer i : new ArrayList<Integer>(pcList.keySet())) {
                    final PlayerCore pc = pcList.get(i);
                    final int po = i;
                    if (doubleClick) {
                        if (pc != null && !pc.isStop && selectedPosition != po) {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerCore playerCore = pcList.get(po);
                                    playerCore.Stop();
                                }
                            });
                        }
                    } else {
                        if (pc != null && !pc.isStop) {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerCore playerCore = pcList.get(po);
                                    playerCore.Stop();
                                }
                            });
                        }
                    }
                }
                handler.postDelayed(new Runnable() {//延时处理
                    @Override
                    public void run() {
                        mPlayWindow.setWindowNum(num, selectedPosition, false, true, -1);
                    }
                }, 300);

            }
        }
    }

    @Override
    public void onWndNumChanged(int oldNum, int newNum, int position, boolean isForce, boolean isPlay, int pageNum) {
        if (isForce || mPlayAdapter != null && oldNum != newNum) {
            lastDes.clear();
            int largePos;
            int windows;
            // largePos ends as the highest device position plus one, the number of slots in use.
            if (newNum == 1) {
                largePos = 0;
                for (Integer pos : mDeviceList.keySet()) {
                    if (pos > largePos) {
                        largePos = pos;
                    }
                }
                largePos++;
                if (oldNum != newNum) {
                    // An old count of 0 is treated as the default 4.
                    if (oldNum == 0) {
                        oldNum = 4;
                    }
                    lastPosition = position;
                    lastWindowNum = oldNum;
                    windows = oldNum * (currentPage + 1);
                    if (pageNum < 0) {
                        // Rounds the slots in use up to whole old-layout pages. With oldNum 4 and
                        // devices up to position 9, largePos 10 gives pageNum 12, and each
                        // single-view page shows one window.
                        if (largePos > windows) {
                            if (largePos % oldNum == 0) {
                                pageNum = largePos / oldNum * oldNum;
                            } else {
                                pageNum = (largePos / oldNum + 1) * oldNum;
                            }
                        } else {
                            pageNum = windows;
                        }
                    }
                    mCurrentPos = 0;
                } else {
                    lastPosition = position;
                    if (pageNum < 0) {
                        if (largePos % lastWindowNum == 0) {
                            pageNum = largePos / lastWindowNum * lastWindowNum;
                        } else {
                            pageNum = (largePos / lastWindowNum + 1) * lastWindowNum;
                        }
                    }
                }
                // In single view the page index equals the global position shown.
                currentPage = lastPosition;
                // The page total is capped at 64, the number of stopRunnables slots.
                if (pageNum > 64) {
                    pageNum = 64;
                }
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
            }
            // Between two multi-window layouts the position keeps its place: position 10 with
            // newNum 9 becomes page 1, index 1.
            if (oldNum != 1 && newNum != 1) {
                mCurrentPos = position % newNum;
                currentPage = position / newNum;
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
                removeCallBack(newNum);
            }
            // Leaving single view reopens the page that holds the last shown window. lastPosition
            // 10 with newNum 4 gives page 2, index 2.
            if (oldNum == 1 && newNum != 1) {
                mCurrentPos = lastPosition % newNum;
                currentPage = lastPosition / newNum;
                mPagedDragDropGrid.restoreCurrentPage(currentPage);
                Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
                lastPosition = -1;
                largePos = 0;
                windows = oldNum * (currentPage + 1);
                for (Integer pos : mDeviceList.keySet()) {
                    if (pos > largePos) {
                        largePos = pos;
                    }
                }
                if (position > largePos) {
                    largePos = position;
                }
                largePos++;
                if (pageNum < 0) {
                    if (largePos > windows) {
                        pageNum = largePos;
                    } else {
                        pageNum = windows;
                    }
                }
                //换算成页数
                if (pageNum % newNum != 0) {
                    pageNum = pageNum / newNum + 1;
                } else {
                    pageNum = pageNum / newNum;
                }
                removeCallBack(newNum);
            }
            LogUtils.i("onnumChanged mCurrentPos=" + mCurrentPos + ";currentPage=" + currentPage + "position=" + position);
            mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, mDeviceList, mPlayer, this, isPlay, pageNum);
            mPagedDragDropGrid.setAdapterOnly(mPlayAdapter);
            indicator.initData(mPlayAdapter.pageCount(), mPagedDragDropGrid.getWidth());
            indicator.setCurrentPage(currentPage);
        }
        // Only PlayMode.Other lets the grid scroll. Zoom mode also attaches a PhotoViewAttacher to
        // the image at position, with the corridor mode as its second argument.
        if (mPagedDragDropGrid != null) {
            if (playMode == PlayMode.Other) {
                mPagedDragDropGrid.notifyDataSetChanged(true);
            } else if (playMode == PlayMode.PTZ) {
                mPagedDragDropGrid.notifyDataSetChanged(false);
            } else if (playMode == PlayMode.DigitalZoom) {
                mPagedDragDropGrid.notifyDataSetChanged(false);
                ViewGroup group = (ViewGroup) ((RelativeLayout) mPagedDragDropGrid.getChildAtPos(position)).getChildAt(0);
                if (corridorMode == 0) {
                    mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0), 0);
                } else {
                    mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0), 1);
                }
            }
            Log.i("--201746--", "onwn");
            for (Integer integer : pcList.keySet()) {
                setWindowLayout(integer);
            }
        }
    }

    /**
     * 播放页改变时，或者窗口数改变时，重新调整PlayerCore的数组
     *
     * @param num
     * @param isWindowChanged
     */
    private void preparePcList(int num, boolean isWindowChanged) {
        isChangeWindow = true;
        pcList = mPlayer.getPlayer();
        int pcSize = pcList.size();
        int deviceSize = mDeviceList.size();
        int windowNum = mPlayWindow.getWindowNum();
        int windows = windowNum * (currentPage + 1);
        LogUtils.i("playcore deviceSize" + deviceSize + "pcSize = " + pcSize + "currentPage=" + currentPage + ";windows=" + windows);
        if (mChoiceMode == ChoiceMode.SINGLE) {
            int position;
            if (windowNum == 1) {
                position = lastPosition;
            } else
                position = mCurrentPos + currentPage * windowNum;
            if (mDeviceList.get(position) != null && pcList.get(position) == null) {
                pcList.put(position, new PlayerCore(getActivity()));
                stopRunnables[position] = new StopRunnable(mPlayer, position, mPlayer.listener, this);

            }
        } else {
            Integer[] key = new Integer[pcList.keySet().size()];
            pcList.keySet().toArray(key);
            Arrays.sort(key);
            for (int index = 0; index < windows; index++) {
                int realIndex = -1;
                // A key that exists but holds null is filled with a new core.
                if (Utils.isContains(key, index)) {
                    realIndex = index;
                }
                LogUtils.i("key =" + realIndex + ";index=" + index);
                if (realIndex >= 0) {
                    if (pcList.get(index) == null) {
                        pcList.put(index, new PlayerCore(getActivity()));
                    }
                } else {
                    if (mDeviceList.get(index) != null && mDeviceList.get(index) instanceof Device) {//没有对应下标的看看对应device情况，非null则添加到pcList中
                        if (pcList.get(index) == null) {
                            pcList.put(index, new PlayerCore(getActivity()));
                        }
                        stopRunnables[index] = new StopRunnable(mPlayer, index, mPlayer.listener, this);
                        LogUtils.i("playcore add position=" + index);
                    }
                }
            }
            clearMore(windowNum, currentPage, slidePageNumber);          //清除页面变化导致的多余的PlayCore
        }
        LogUtils.i("playcore.size=" + pcList.size());
        isChangeWindow = false;
    }

    /**
     * 清除position不小于limit的PlayCore
     *
     * @param limit
     */
    @Override
    public void clearMore(int limit) {
        if (pcList.size() <= 64) {
            Integer[] key = new Integer[pcList.keySet().size()];
            pcList.keySet().toArray(key);
            for (int i = 0; i < key.length; i++) {
                int position = key[i];
                if (position >= limit) {
                    mPlayer.clearAtPos(position, stopRunnables[position]);
                    LogUtils.i("clear playcore at =" + position);
                }
            }
        }
    }

    /**
     * 根据position清除PlayCoreList对应pc
     *
     * @param windowNum
     * @param currentPage pcList改变可能与页面改变有关
     */
    public void clearMore(int windowNum, int currentPage, int slidePageNumber) {
        if (pcList.size() <= 64) {
            int limit = windowNum * (currentPage + 1);
            Integer[] key = new Integer[pcList.keySet().size()];
            pcList.keySet().toArray(key);
            for (int i = 0; i < key.length; i++) {
                int position = key[i];
                if (currentPage > slidePageNumber) {
                    if (position < windowNum * currentPage && position >= windowNum * slidePageNumber) {
                        mPlayer.clearAtPos(position, stopRunnables[position]);
                    }
                } else {
                    Log.i("--201732--", currentPage + "--" + slidePageNumber);
                    if (position >= limit && position < (slidePageNumber + 1) * windowNum) {
                        mPlayer.clearAtPos(position, stopRunnables[position]);
                        LogUtils.i("clear playcore at =" + position);
                    }
                }

            }
        }

    }

    /**
     * Ends every active local recording, pausing 200 ms before each stop after the first entry,
     * and removes each recording icon. It shows the video folder, turns the record button off and
     * clears recorderCores. The sleeps block the calling thread.
     */
    public void stopRecord() {
        if (recorderCores.size() > 0) {
            for (int i = 0; i < recorderCores.size(); i++) {
                int position = recorderCores.keyAt(i);
                PlayerCore recordePc = recorderCores.get(position);
                if (recordePc != null && recordePc.GetIsSnapVideo()) {
                    if (i > 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    recordePc.SetSnapVideo(false);
                    position = getGlobalPos(position, true);
                    removeRecordIcon(position);
                }
            }
            toast(format(getString(R.string.end_record), videoDir));
            operationListener.operateRecord(false);
            recorderCores.clear();
        }
    }


    @Override
    public void onCompleted(boolean isPlay) {
        LogUtils.i("test onCompleted");
        this.isPlay = isPlay;
        if (isAttach) {
            PlayCell playCell = (PlayCell) mPagedDragDropGrid.getChildAtPos(getGlobalPos(mCurrentPos, false));
            ViewGroup childGroup = (ViewGroup) playCell.getChildAt(0);
            RelativeLayout.LayoutParams childLp = (RelativeLayout.LayoutParams) childGroup.getLayoutParams();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.height = childLp.height;
            lp.width = childLp.width;
            ViewGroup parent = (ViewGroup) ptzView.getParent();
            if (parent != null)
                parent.removeView(ptzView);
            playCell.addView(ptzView, lp);
        }
        isCompleted = true;
        handler.sendEmptyMessage(0x345);//开始播放
    }

    /**
     * @param num 窗口模式数量
     */
    @Override
    public void onStarted(int num) {
        currentPage = mPagedDragDropGrid == null ? 0 : mPagedDragDropGrid.currentPage();
        LogUtils.i("onStarted currentPage=" + currentPage);
        long time1 = System.currentTimeMillis();
        preparePcList(num, true);
        LogUtils.i("test spend all=" + (System.currentTimeMillis() - time1));
    }

    /**
     * Brings the preview back. It resets the side panels when the fragment is shown, refreshes the
     * device list after the first load and may stop everything on a mobile-only network. It starts
     * a new StateThread, and when isRestart is set it places a pending device from Constants.devs
     * and rebuilds the grid.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isInPreviewCode) {
            mLlDevList.setVisibility(View.VISIBLE);
            mLlCloud.setVisibility(View.GONE);
            BottomMenuPanel.isDevListShown = true;
            BottomMenuPanel.ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
            BottomMenuPanel.isLargeScreen = false;
            BottomMenuPanel.isCloundMode = false;
            BottomMenuPanel.ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagedDragDropGrid.getLayoutParams();
            // The grid gets 35/40 of the screen height: 700 of 800 pixels.
            lp.height = Constants.sHeight * 35 / 40;
            Constants.mDesityHeight = 1.025;
            Constants.mDesityWidth = BottomMenuPanel.getDesityWidth(getActivity());
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.setLayoutParams(lp);
            mPagedDragDropGrid.notifyDataSetChanged();
        }
        if (!Constants.isFristLoadPreview) {
            updateDeviceListAndpcList();
        }
        Constants.isFristLoadPreview = false;
        firstpositionChange();

        // On mobile data without Wi-Fi, and unless the user already chose to continue, the network
        // dialog is shown and everything is stopped once.
        if (!Constants.isClickedContinue && Constants.isInPreviewOrPlaybackModule && Utils.isNetworkAvailable(getActivity()) && Utils.isMobileAvailable(getActivity()) && !Utils.isWifiAvailable(getActivity())) {
            MainActivity.showNetworkChangeDialog(getActivity());
            if (!mAllStop) {
                stopAll(true
                        , false);
                mAllStop = true;
            }
        }
        isDraggingGrid = false;
        isRun = true;
        isOne = true;
        lastPos = -1;
        setSpeed(0, 0);
        LogUtils.i("preview onResume");
        // Replacing stateThread ends any earlier poller, which exits when the field no longer
        // points to it.
        stateThread = new StateThread();
        executorService.execute(stateThread);
        pcList = mPlayer.getPlayer();
        LogUtils.i("pclist.size=" + pcList.size() + "player=" + mPlayer);
        if (!isRestart) {
            isRestart = true;
        } else {
            if (mPlayWindow != null) {
                if (!Constants.devs.isEmpty()) {
                    // After a full stop, the new device replaces all earlier windows.
                    if (mAllStop) {//全部停止后进行选择通道预览，替换第一个
                        mDeviceList.clear();
                        mPlayer.clearAll();//清除播放器
                        mAllStop = false;
                    }
                    //放到第一个空位置
                    for (int pos = 0; pos <= mDeviceList.size(); pos++) {
                        mPC = pcList.get(pos);
                        Device dev = mDeviceList.get(pos);
                        if (dev == null) {
                            mDeviceList.put(pos, Constants.devs.get(0));
                            if (mPC == null) {
                                pcList.put(pos, new PlayerCore(getActivity()));
                            }
                            break;
                        }
                    }
                    Constants.devs.clear();
                }
                mPlayWindow.setListener(this);
                mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
                operationListener.operateWhichCheck(mPlayWindow.getWindowNum());
                mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
            }
            for (Integer integer : pcList.keySet()) {
                setWindowLayout(integer);
            }
        }


    }

    /**
     * Saves the preview: the audio state per player position (0 on, 1 off), the devices, the
     * stop-all flag and the window count. The audio map is cleared only after it has been
     * serialized.
     */
    private void savePreviewMessageState() {
        mInterAudioList = new LinkedHashMap<Integer, Integer>();
        Set<Integer> keys = pcList.keySet();
        for (Integer position : keys) {
            if (audioList.get(position)) {
                mInterAudioList.put(position, 0);
            } else
                mInterAudioList.put(position, 1);
        }
        SpUtil.getInstance(getActivity()).setAudioList(SpUtil.getInstance(getActivity()).serialize(mInterAudioList));
        mInterAudioList.clear();
        SpUtil.getInstance(getActivity()).setDeviceMessage(SpUtil.getInstance(getActivity()).serialize(mDeviceList));
        SpUtil.getInstance(getActivity()).setisStopAll(mAllStop);

        //保存窗口模式
        SpUtil.getInstance(getActivity()).setCurrentWindowNum(mPlayWindow.getWindowNum());
    }


    /**
     * Reads back what savePreviewMessageState stored. A missing audio or device entry keeps the
     * value already in memory, and a window count below 1 becomes 4.
     */
    private void getPreviewMessageState() {
        mAllStop = SpUtil.getInstance(getActivity()).getisStopAll();

        mWindowNum = SpUtil.getInstance(getActivity()).getCurrentWindowNum();
        if (mWindowNum < 1) {
            mWindowNum = 4;
        }

        Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getAudioList());
        if (object != null) {
            mInterAudioList = (LinkedHashMap<Integer, Integer>) object;
        }

        Object object2 = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getDeviceMessage());
        if (object2 != null) {
            mDeviceList = (ConcurrentHashMap<Integer, Device>) object2;
        }

    }

    /**
     * Saves devices, stop flag and window count under a given name, so a layout can be stored and
     * reloaded by that name.
     */
    public void saveMessageLastLoad(String name) {
        SpUtil.getInstance(getActivity()).setDeviceMessage(SpUtil.getInstance(getActivity()).serialize(mDeviceList), name);
        SpUtil.getInstance(getActivity()).setisStopAll(mAllStop, name);
        //保存窗口模式
        SpUtil.getInstance(getActivity()).setCurrentWindowNum(mPlayWindow.getWindowNum(), name);
    }

    /**
     * Reads the stop flag and window count saved under name, with the same fallback to 4 windows.
     */
    private void getMessageLastLoad(String name) {
        mAllStop = SpUtil.getInstance(getActivity()).getisStopAll(name);

        mWindowNum = SpUtil.getInstance(getActivity()).getCurrentWindowNum(name);
        if (mWindowNum < 1) {
            mWindowNum = 4;
        }
    }

    /**
     * Replaces the device map with the one saved under name, if one exists.
     */
    private void getDeviceMessageLastLoad(String name) {
        Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getDeviceMessage(name));
        if (object != null) {
            mDeviceList = (ConcurrentHashMap<Integer, Device>) object;
        }
    }

    /**
     * 正在拖动时模拟释放手指的事件，并停止播放
     */
    @Override
    public void onPause() {
        super.onPause();
        // A drag in progress is finished as if the finger had lifted, so the grid does not stay in
        // drag state.
        if (isDraggingGrid) {
            mPagedDragDropGrid.grid.touchUp();
            isDraggingGrid = false;
        }
        // Ends the StateThread loop.
        isRun = false;
        isOne = true;
        savePreviewMessageState();
        // While the device picker is open, only recording stops. Otherwise every player is
        // stopped, but the devices are kept and not marked stopped, so onResume can start them
        // again.
        if (isSelectingDev) {
            stopRecord();
            isSelectingDev = false;
        } else {
            stopAll(true, true);
            isSelectingDev = false;
        }
        if (!mAllStop) {
            isRestart = true;
        }

        if (isZoomMode()) {
            handler.sendEmptyMessage(0x666);
        }
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * True while the fragment is visible. onResume only resets the side panels then.
     */
    private boolean isInPreviewCode = true;

    /**
     * 多Fragment切换时
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.i("-----onHiddenChanged-hidden" + hidden);
        if (hidden) {
            isInPreviewCode = false;
            onPause();
        } else {
            isInPreviewCode = true;
            onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRun = false;
        isRestart = false;
        DbService.getInstance(getActivity().getApplicationContext()).close();
        operationListener.operateCloudMode(playMode);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public int getCorridorMode() {
        return corridorMode;
    }

    /**
     * 拍照
     */
    public void capture() {
        // Takes a picture into the image folder when the selected player reports GetPlayerState()
        // == 1.
        if (mPC != null && mPC.GetPlayerState() == 1) {
            mPC.SetAlbumPath(imageDir);
            mPC.SetSnapPicture(true);
            toast(format(getString(R.string.pic_saved), imageDir));
        }
    }

    /**
     * 打开当前页所有通道
     */
    public void playAll() {
        isOne = true;
        pcList = mPlayer.getPlayer();
        if (pcList != null) {
            operationListener.operateCloseOrPlay(true);
            mVerticalOperationListener.operateCloseOrPlay(true);
            int position;
            for (Iterator<Integer> it = mDeviceList.keySet().iterator(); it
                    .hasNext(); ) {
                position = it.next();
                Device dev = mDeviceList.get(position);
                if (dev != null) {
                    dev.setStop(false);
                }
            }
            int windowNum = mPlayWindow.getWindowNum();
            int limit = windowNum * (currentPage + 1);
            int startPostion = currentPage * windowNum;
            for (Iterator<Integer> it = pcList.keySet().iterator(); it.hasNext(); ) {
                Integer key = it.next();
                if (key < limit && key >= startPostion) {
                    PlayerCore playerCore = pcList.get(key);
                    if (playerCore != null) {
                        if (playerCore.PlayCoreGetCameraPlayerState() != 2) {
                            Device device = mDeviceList.get(key);
                            if (device != null) {
                                if (!TextUtils.isEmpty(playerCore.DeviceNo)) {
                                    isNeedStopList.put(key, false);
                                    setPlayParams(key, playerCore, device, false);
                                    playerCore.CloseAudio();
                                    audioList.put(getGlobalPos(key, true), false);
                                } else {
                                    isNeedStopList.put(key, false);
                                    setPlayParams(key, playerCore, device, false);
                                }
                            } else {
                                LogUtils.e("device=null");
                            }
                            adjustStatusIcon(key, device);
                        }
                    }
                }

            }
        }
    }

    public void setIsAllStop(boolean isAllStop) {
        mAllStop = isAllStop;
    }

    /**
     * Sets the stopped flag of the device at position, if there is one.
     */
    void setDeviceStop(int position, boolean flag) {
        Device device = mDeviceList.get(position);
        if (device != null) {
            device.setStop(flag);
        }
    }

    /**
     * The snapshot timer and its tasks are dropped first. UI state is reset on the calling
     * thread, and the stops run on the pool, which then posts 0x123 with the count. When isStop is
     * false every device is marked stopped. mAllStop is read when the pool task runs.
     */
    public void stopAll(final boolean canReplay, final boolean isStop) {
        if (timer != null) {
            timer.cancel();
            timer = null;
            taskList.clear();
        }
        // Leaves PTZ or zoom mode before stopping.
        if (playMode != PlayMode.Other) {
            operationListener.operateCloudMode(playMode);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pcList = mPlayer.getPlayer();
        // Recording ends before the players are stopped.
        stopRecord();
        operationListener.operateSound(false);
        operationListener.operateMic(false);
        mVerticalOperationListener.operateCloseOrPlay(false);
        if (pcList != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    int position;
                    int count = 0;
                    // Only positions holding a device are visited; count is the number of players
                    // queued for stopping.
                    for (Iterator<Integer> it = mDeviceList.keySet().iterator(); it
                            .hasNext(); ) {
                        position = it.next();
                        if (!isStop)
                            setDeviceStop(position, true);
                        PlayerCore playerCore = pcList.get(position);
                        if (playerCore != null) {
                            count++;
                            addNeedStopedPc(playerCore);
                            if (mAllStop)
                                isNeedStopList.put(position, true);
                        }
                    }
                    //发送停止完成之后的消息
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("canReplay", canReplay);
                    bundle.putBoolean("isStop", isStop);

                    msg.arg1 = count;
                    msg.setData(bundle);
                    msg.what = 0x123;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Acts only on a playing player (state 2). Turning sound on is refused while talk is active.
     * Otherwise the talk mode flag is set, the media stream is enabled on the pool, audio opens
     * and the window's audio flag becomes true. Every other call closes sound and clears the flag.
     */
    public void OpenOrCloseSound(boolean isClose) {
        if (mPC != null && 2 == mPC
                .PlayCoreGetCameraPlayerState()) {
            if (!isClose && mPC.GetIsVoicePause()) {
                if (mPC.GetIsPPT()) {
                    toast(getString(R.string.preview_audio_stop));
                } else {
                    mPC.SetPPtMode(true);
                    ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            mPC.PlayCtrlMediaStream(1, 1);
                        }
                    });
                    mPC.OpenAudio();
                    operationListener.operateSound(true);
                    audioList.put(getGlobalPos(mCurrentPos, false), true);
                }
            } else {
                ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        mPC.PlayCtrlMediaStream(0, 1);
                    }
                });
                mPC.CloseAudio();
                operationListener.operateSound(false);
                audioList.put(getGlobalPos(mCurrentPos, false), false);
            }
        }
    }

    /**
     * Talk and listening do not run together here: starting talk first turns sound off if it was
     * on. A second call stops talk and turns the mic button off.
     */
    public void OpenOrCloseMic() {
        if (mPC != null && 2 == mPC
                .PlayCoreGetCameraPlayerState()) {
            if (!mPC.GetIsPPT()) {
                if (!mPC.GetIsVoicePause()) {
                    mPC.PlayCtrlMediaStream(0, 1);
                    mPC.CloseAudio();
                    operationListener.operateSound(false);
                    audioList.put(getGlobalPos(mCurrentPos, false), false);
                }
                mPC.SetPPtMode(true);
                mPC.StartPPTAudio();
            } else {
                mPC.StopPPTAudio();
                operationListener.operateMic(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is cached on first use.
        if (activity == null)
            activity = (MainActivity) getActivity();
        if (v == ivDevice) {
            selectDevice(ChoiceMode.MULTIPLE);
        } else if (v == ivMenu) {
            activity.toggle();
        }
    }

    /**
     * Puts the chosen devices at positions 0 onward and clears their stop flags, then rebuilds the
     * grid from position 0. An empty list changes nothing.
     */
    public void receiveDevInfo(List<Device> selectDevices) {
        if (selectDevices.size() != 0) {
            mDeviceList.clear();
            audioList.clear();
            for (int i = 0; i < selectDevices.size(); i++) {
                Device device = selectDevices.get(i);
                DeviceHelper.getInstance().getDeviceAllInfo(device);
                mDeviceList.put(i, device);
                if (isNeedStopList.get(i)) {//如果选择的设备中有新选择设备，则可以继续播放
                    isNeedStopList.put(i, false);
                }
            }
            mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
            firstpositionChange();
        }
    }
    //获取左侧设备列表的设备
    public void getDeviceListFromLeftList(List<Device> devicelist) {
        if (!isDraggingGrid) {
            audioList.clear();
            mDeviceList.clear();
            mAllStop = false;
            isNeedStopDevice = false;
            isRestart = false;
            for (int i = 0; i < devicelist.size(); i++) {
                Device device = devicelist.get(i);
                device.setStop(false);
                DeviceHelper.getInstance().getDeviceAllInfo(device);
                mDeviceList.put(i, device);
                if (isNeedStopList.get(i)) {//如果选择的设备中有新选择设备，则可以继续播放
                    isNeedStopList.put(i, false);
                }
            }
            mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
            firstpositionChange();
        }
    }

    /**
     * Restores a layout saved under name, or starts with no devices when name is empty, and
     * rebuilds the grid at mWindowNum with both menus showing that count.
     */
    public void toPreviewInChannelPic(String name) {
        if (!isDraggingGrid) {
            audioList.clear();
            mDeviceList.clear();
            mAllStop = false;
            isRestart = false;
            isNeedStopDevice = false;
            if (!"".equals(name)) {
                getDeviceMessageLastLoad(name);
                getMessageLastLoad(name);
            }
            mPlayWindow.setWindowNum(mWindowNum, 0, true, true, -1);
            operationListener.operateWhichCheck(mWindowNum);
            mVerticalOperationListener.operateWhichCheck(mWindowNum);

            firstpositionChange();
        }
    }

    /**
     * Puts one device into the selected window, or into the shown window in single view. A device
     * already shown elsewhere is swapped into place: a device at 5 chosen for window 2 swaps 5 and
     * 2. The grid is then rebuilt and the left panel reloaded.
     */
    public void getDeviceFromLeftList(List<Device> devicelist) {
        if (!isDraggingGrid) {
            audioList.clear();
            isNeedStopDevice = false;
            Device device = devicelist.get(0);
            DeviceHelper.getInstance().getDeviceAllInfo(device);
            if (mAllStop) {//全部停止后进行选择通道预览，替换第一个
                mDeviceList.clear();
                mAllStop = false;
            }
            int position;
            if (mPlayWindow.getWindowNum() == 1) {
                position = lastPosition;//1画面播放需要之前显示的画面
            } else
                position = mCurrentPos + currentPage * mPlayWindow.getWindowNum();
            if (isNeedStopList.get(position)) {//如果选择的设备中有新选择设备，则可以继续播放
                isNeedStopList.put(position, false);
            }

            // On ConcurrentHashMap, contains checks values, so this tests whether the device is
            // already in a window; the last matching key is used.
            if (mDeviceList.contains(device)) {
                int oldPosition = 0;
                for (Integer key : mDeviceList.keySet()) {
                    if (mDeviceList.get(key).equals(device))
                        oldPosition = key;
                }
                swapWindow(oldPosition, position);
            } else {
                mDeviceList.put(position, device);
            }
            LogUtils.i("device list.size = " + mDeviceList.size() + ";currentPage=" + currentPage + ";position=" + position);
            isRestart = false;
            mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(),
                    position, true, true, mPlayAdapter.pageCount());
            operationListener.operateCloseOrPlay(true);
            firstpositionChange();
            if (2 == mDevClickNum) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                //创建fragment的对象
                transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
                //事务管理提交事务
                transaction.commit();
                mDevClickNum = 2;
            } else {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                DeviceListFragment deviceListFragment = new DeviceListFragment();
                //创建fragment的对象
                transaction.replace(R.id.ll_dev_list_fragment, deviceListFragment);
                //事务管理提交事务
                transaction.commit();
            }
        }
    }

    /**
     * Handles the device picker's result. Code 200 replaces all windows with the chosen devices
     * from position 0. Code 201 puts one device into the selected window, replacing everything
     * first after a full stop. Both end by showing the play state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isSelectingDev = false;
        if (requestCode == this.requestCode) {
            audioList.clear();
            if (resultCode == 200) {// 选择多个设备
                if (data != null) {
                    mDeviceList.clear();
                    mAllStop = false;
                    List<Device> devicelist = (List<Device>) data
                            .getSerializableExtra("selectedDevices");
                    isRestart = false;
                    for (int i = 0; i < devicelist.size(); i++) {
                        Device device = devicelist.get(i);
                        DeviceHelper.getInstance().getDeviceAllInfo(device);
                        mDeviceList.put(i, device);
                        if (isNeedStopList.get(i)) {//如果选择的设备中有新选择设备，则可以继续播放
                            isNeedStopList.put(i, false);
                        }
                    }
                    mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, true, -1);
                }
            } else if (resultCode == 201) {// 选择单个设备
                List<Device> devicelist = (List<Device>) data
                        .getSerializableExtra("selectedDevices");
                Device device = devicelist.get(0);
                DeviceHelper.getInstance().getDeviceAllInfo(device);
                if (mAllStop) {//全部停止后进行选择通道预览，替换第一个
                    mDeviceList.clear();
                    mAllStop = false;
                }
                int position;
                if (mPlayWindow.getWindowNum() == 1) {
                    position = lastPosition;//1画面播放需要之前显示的画面
                } else
                    position = mCurrentPos + currentPage * mPlayWindow.getWindowNum();
                if (isNeedStopList.get(position)) {//如果选择的设备中有新选择设备，则可以继续播放
                    isNeedStopList.put(position, false);
                }
                mDeviceList.put(position, device);
                LogUtils.i("device list.size = " + mDeviceList.size() + ";currentPage=" + currentPage + ";position=" + position);
                isRestart = false;
                mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(),
                        position, true, true, mPlayAdapter.pageCount());
            }
            operationListener.operateCloseOrPlay(true);
        }
    }

    /**
     * Returns the grid to page 0.
     */
    public void restoreFirstPage() {
        currentPage = 0;
        mPagedDragDropGrid.restoreCurrentPage(currentPage);
    }

    public void setOperationListener(SimpleOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Changes the play mode and returns false when it is already the same. Any zoom attacher is
     * cleaned up, and only PlayMode.Other lets the grid scroll.
     */
    public boolean setPlayMode(PlayMode playMode) {
        boolean result = true;
        if (this.playMode != playMode) {
            if (playMode == PlayMode.PTZ || playMode != PlayMode.DigitalZoom) {
            }
            LogUtils.i("cleanup before");
            if (mAttacher != null) {
                mAttacher.cleanup();
                mAttacher = null;
            }
            LogUtils.i("cleanup after");
            this.playMode = playMode;
            boolean scrollAble = playMode == PlayMode.Other ? true : false;
            mPagedDragDropGrid.setScrollAble(scrollAble);
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Shows the alarm-output list as a bottom dialog a quarter of the screen in each direction. It
     * is shifted right by sWidth / 11 beside the device list and left beside the cloud panel: 100
     * pixels for a width of 1100. In full screen it sits higher, at sHeight / 10.
     */
    public void showDialog(List<AlarmOutInfo> alarms) {
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.alarmoutput_dialog, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_alarmoutput_dialog_title);
        tvTitle.setText(getString(R.string.alarm_output));
        ListView listview = (ListView) dialogView.findViewById(R.id.listview_alarmoutput);
        setDialogList(listview, alarms);
        alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        if (!Constants.isFullScreen) {
            if (BottomMenuPanel.isDevListShown) {
                lp.x = Constants.sWidth * 1 / 11;
                lp.y = Constants.sHeight * 1 / 20;
            } else if (BottomMenuPanel.isCloundMode) {
                lp.x = -Constants.sWidth * 1 / 11;
                lp.y = Constants.sHeight * 1 / 20;
            } else {
                lp.x = 0;
                lp.y = Constants.sHeight * 1 / 20;
            }
        } else {
            lp.x = 0;
            lp.y = Constants.sHeight * 1 / 10;
        }
        lp.width = Constants.sWidth / 4;
        lp.height = Constants.sHeight / 4;
        window.setAttributes(lp);
        alertDialog.show();
    }

    public void setDialogList(ListView listview, List<AlarmOutInfo> alarms) {
        AlarmOutputAdapter adapter = new AlarmOutputAdapter(alarms, getActivity(), operationListener);
        listview.setAdapter(adapter);
    }


    /**
     * Asks the selected player for its channel and current stream, moves to the next stream in the
     * 0, 1, 2 cycle (other values stay the same) and applies it through modifyStream.
     */
    public void queryStream() {
        int windowPosition = Constants.selectedPos.position;
        PlayerCore mPC = pcList.get(windowPosition);
        if (mPC != null) {
            TDevNodeInfor info = mPC.CameraQueryChInfo();
            if (info != null) {
                int iChNo = info.iChNo;
                int previewStream = info.streamtype;
                //按 0 -> 1 -> 2 -> 0 循环切换码流
                switch (previewStream) {
                    case 0:
                        previewStream = 1;
                        break;
                    case 1:
                        previewStream = 2;
                        break;
                    case 2:
                        previewStream = 0;
                        break;
                }
                modifyStream(mPC, iChNo, previewStream, windowPosition);
            } else {
                runOnUIToast(getString(R.string.modify_fail));
            }
        }
    }

    /**
     * Requests the stream change. For results other than 0, 19, 151 and 138, the player is stopped
     * and replayed with the new stream on the UI thread. For those four only the stored stream and
     * the menu are updated, and a result of 151 also ends an active talk session.
     */
    public void modifyStream(final PlayerCore mPC, final int channelNo, final int streamAll, final int windowPosition) {
        final Device device = mDeviceList.get(windowPosition);
        final int ret = mPC.CameraSwitchChannel(channelNo, streamAll);
        Log.i(TAG, "CameraSwitchChannel ret=" + ret);
        if (0 != ret && 19 != ret && 151 != ret && 138 != ret) {
            mPC.Stop();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    device.setPreviewStream(streamAll);
                    mDeviceList.put(windowPosition, device);
                    setPlayParams(windowPosition, mPC, device, true);
                    operationListener.operateStreamMode(streamAll);
                    if (audioList.get(windowPosition, false)) { //之前开启了声音，需要在播放后重新显示声音状态
                        streamAudioFlag = true;
                    }
                }
            });
        } else {
            if (151 == ret && mPC.GetIsPPT()) {
                mPC.StopPPTAudio();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    device.setPreviewStream(streamAll);
                    mDeviceList.put(windowPosition, device);
                    operationListener.operateStreamMode(streamAll);
                }
            });

        }

    }

    /**
     * Shows the selected window's stream on the menu, or 1 when the window has no device.
     */
    public void positionChange() {
        final int position = Constants.selectedPos.position;
        if (mDeviceList != null) {
            Device device = mDeviceList.get(position);
            if (device != null) {
                operationListener.operateStreamMode(device.previewStream);

            } else {
                operationListener.operateStreamMode(1);

            }
        }
    }

    /**
     * Shows a loading indicator, then calls custom function 1952 on the selected player. Bit 1 of
     * the first reply byte gates the alarm-output query: 0x02 gives (2 >> 1) & 1 = 1, while 0x01
     * gives 0 and closes the indicator with -1.
     */
    public void queryAbility() {
        final int position = Constants.selectedPos.position;
        Log.i("--201746--", "选择的窗口:" + position);
        final byte[] inputData = new byte[1];
        if (!mDeviceList.isEmpty() && !pcList.isEmpty()) {
            final PlayerCore playerCore = pcList.get(position);
            if (playerCore != null) {
                final Handler hand = new LoadHandler(new LoadListenerImpl(getActivity()));
                hand.sendEmptyMessage(0);
                callCustomFuncInterface(playerCore, 1952, inputData, new LoadListenerImpl() {
                    @Override
                    public void onSuccess(Object result) {
                        byte[] ret = (byte[]) result;
                        boolean ability=false;
                        if (ret != null) {
                            //第1位表示是否支持报警输出
                            if (((ret[0] >> 1) & 1) == 1) {
                                ability = true;
                            } else {
                                ability = false;
                            }
                        }
                        if (ability) {
                            queryAlarmOutputState(playerCore, inputData, hand);
                        } else {
                            HandlerUtils.sendMsg(hand, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Splits the reply into 84-byte records; leftover bytes are ignored. The mode is byte 0 and
     * the channel is little-endian in bytes 2 and 3: 0x05 and 0x01 give 261. The name runs from
     * byte 4 to the first zero within 64 bytes, and an empty name becomes the alarm-output label
     * plus its 1-based index. It then closes the indicator and shows the dialog.
     */
    public void queryAlarmOutputState(PlayerCore playerCore, byte[] inputData, final Handler handler) {
        retsList = new ArrayList<byte[]>();
        infos = new ArrayList<AlarmOutInfo>();
        callCustomFuncInterface(playerCore, 1956, inputData, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                byte[] rets = (byte[]) result;
                //每84字节一条报警输出信息
                for (int i = 0; i < rets.length / 84; i++) {
                    byte[] bytes = new byte[84];
                    System.arraycopy(rets, i * 84, bytes, 0, 84);
                    AlarmOutInfo info = new AlarmOutInfo();
                    if (bytes != null) {
                        info.mode = bytes[0];
                        info.channalNub = ((bytes[3] & 0xFF) << 8) | (bytes[2] & 0xFF);
                        String str = null;
                        int j = 0;
                        for (j = 0; j < 64; j++) {
                            if (bytes[j + 4] != 0) {
                                continue;
                            } else {
                                str = new String(bytes, 4, j);
                                if (str.isEmpty()) {
                                    str = PreviewFragment.this.getString(R.string.alarm_output) + (i + 1);
                                }
                                info.setChannalName(str);
                                break;
                            }
                        }
                        infos.add(info);
                    }
                    retsList.add(bytes);
                }
                HandlerUtils.sendMsg(handler, 1);
                PreviewFragment.this.showDialog(infos);
            }
        });
    }

    /**
     * Builds an 84-byte request with the mode and channel in the same layout the query returns and
     * zeros elsewhere. It is sent with custom function 1955 only while playing, and a null reply
     * shows the failure toast.
     */
    public void setAlarmOutput(AlarmOutInfo info) {
        int windowPosition = Constants.selectedPos.position;
        PlayerCore mPC = pcList.get(windowPosition);
        byte[] inputData = new byte[84];
        if (info != null) {
            inputData[0] = (byte) info.getMode();
            inputData[3] = (byte) ((info.getChannalNub() & 0xff00) >> 8);
            inputData[2] = (byte) (info.getChannalNub() & 0xff);
            if (isPlaying()) {
                callCustomFuncInterface(mPC, 1955, inputData, new LoadListenerImpl() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        byte[] b = (byte[]) result;
                        if (b == null) {
                            PreviewFragment.this.toast(PreviewFragment.this.getString(R.string.alarm_output_setting_fail));
                        }
                    }
                });
            } else {
                toast(getString(R.string.alarm_output_setting_fail));
            }
        }
    }

    /**
     * 根据当前选中窗口刷新码流状态
     */
    public void firstpositionChange() {
        int windowPosition = Constants.selectedPos.position;
        PlayerCore mPC = pcList.get(windowPosition);
        if (mDeviceList != null) {
            Device device = mDeviceList.get(windowPosition);
            if (device != null) {
                if (mPC != null) {
                    final TDevNodeInfor info = mPC.CameraQueryChInfo();
                    if (info != null) {
                        int iChNo = info.iChNo;
                        final int previewStream = info.streamtype;
                        device.setPreviewStream(previewStream);
                        mDeviceList.put(windowPosition, device);
                        operationListener.operateStreamMode(device.previewStream);

                    } else {
                        operationListener.operateStreamMode(device.previewStream);
                    }
                } else {
                    operationListener.operateStreamMode(1);
                }
            } else {
                operationListener.operateStreamMode(1);
            }
        }
    }

    /**
     * Stops the selected player, steps its device to the next stream in the 0, 1, 2 cycle and
     * replays it with flag true. streamAudioFlag is set when sound was on, so the sound state can
     * be shown again after playback resumes.
     */
    public void manualSwitchStream() {
        int position = Constants.selectedPos.position;
        PlayerCore playCore = pcList.get(position);
        if (playCore != null) {
            playCore.Stop();
            Device device = mDeviceList.get(position);
            int previewStream = device.getPreviewStream();
            switch (previewStream) {
                case 0:
                    previewStream = 1;
                    break;
                case 1:
                    previewStream = 2;
                    break;
                case 2:
                    previewStream = 0;
                    break;
            }
            device.setPreviewStream(previewStream);
            mDeviceList.put(position, device);
            setPlayParams(position, playCore, device, true);

            operationListener.operateStreamMode(device.previewStream);
            if (audioList.get(position, false)) { //之前开启了声音，需要在播放后重新显示声音状态
                streamAudioFlag = true;
            }
        }

    }


    /**
     * Mode 1 selects corridor mode and any other value selects 0. The choice is kept in
     * imageViewMode and applied to every player's image scale. In zoom mode the attacher is
     * rebuilt for the selected window.
     */
    public void switchImageViewMode(int mode) {
        if (mode == 1) {
            corridorMode = 1;
            operationListener.operateCorridorMode(1);
        } else {
            corridorMode = 0;
            operationListener.operateCorridorMode(0);
        }
        imageViewMode.put(0, corridorMode);
        if (playMode == PlayMode.DigitalZoom) {
            RelativeLayout ll = (RelativeLayout) mPagedDragDropGrid.getChildAtPos(Constants.selectedPos.position);
            ViewGroup group = (ViewGroup) ll.getChildAt(0);
            if (getCorridorMode() == 0) {
                mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0), 0);
            } else {
                mAttacher = new PhotoViewAttacher((MyImageView) group.getChildAt(0), 1);
            }
        }
        for (Integer position : pcList.keySet()) {
            setWindowLayout(position);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean displayBriefMemory() {
        final ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        int memoryClass = mActivityManager.getMemoryClass();
        long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;

        return (totalMemory <= memoryClass) && (info.lowMemory) && ((double) ((info.availMem >> 10) * 1000L) / info.threshold <= 0.55);
    }

    /**
     * 每500ms轮询一次播放状态
     */
    class StateThread implements Runnable {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            LinkedHashMap<Integer, PlayerCore> tempPcList = new LinkedHashMap<Integer, PlayerCore>();
            while (isRun && stateThread == this) {
                // Every pass waits first, also when there is nothing to poll yet.
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isChangeWindow) {
                    // With no players yet, the pass only waits.
                    if (pcList.size() == 0) {
                        continue;
                    }
                    if (playMode == PlayMode.PTZ || playMode == PlayMode.DigitalZoom) {
                        // A selected player that is not playing makes the menu leave PTZ or zoom
                        // mode. Its state is still reported when it exists.
                        if (mPC == null || mPC.PlayCoreGetCameraPlayerState() != 2) {
                            handler.sendEmptyMessage(0x666);
                            if (mPC == null)
                                continue;
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = mPC.PlayCoreGetCameraPlayerState();
                        msg.arg2 = currentPage * mPlayWindow.getWindowNum() + mCurrentPos;
                        bundle = new Bundle();
                        bundle.putInt("fps", mPC.GetPlayFrameRate());
                        // The bit rate divided by 8, for example 4096 to 512, is shown as kbps.
                        bundle.putInt("kbps", mPC.GetFrameBitRate() / 8);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        try {
                            // The copy lets the loop run while pcList changes. A concurrent change
                            // drops this pass and tries again on the next one.
                            tempPcList.putAll(pcList);
                        } catch (ConcurrentModificationException e) {
                            tempPcList.clear();
                            continue;
                        }
                        boolean isAllStop = true;
                        for (Integer key : tempPcList.keySet()) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            PlayerCore pc = tempPcList.get(key);
                            if (pc != null) {
                                msg.arg1 = pc.PlayCoreGetCameraPlayerState();
                                msg.arg2 = key;
                                bundle = new Bundle();
                                bundle.putInt("fps", pc.GetPlayFrameRate());
                                bundle.putInt("kbps", pc.GetFrameBitRate() / 8);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                // Any player in a state other than 0 or 4, or an empty device
                                // list, makes the pass report not all stopped.
                                if (((msg.arg1 == 4) || (msg.arg1 == 0))
                                        && !mDeviceList.isEmpty()) {
                                } else {
                                    isAllStop = false;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        handler.sendMessage(Message.obtain(handler, 1, isAllStop));
                        tempPcList.clear();
                    }
                }
            }
            LogUtils.e("stateThread stop");
        }
    }

    /**
     * Turns detector gestures into grid actions: double-tap switches to single view and back, a
     * one-finger scroll in PTZ mode moves the camera, and a fling changes page.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTap(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.i("onSingleTapConfirmed");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            LogUtils.i("distanceX=" + distanceX + ";distanceY=" + distanceY);
            // The larger axis chooses the direction. The distances are the previous position minus
            // the current one, so a negative distanceX means the finger moved right: -12 across
            // and 5 down gives MD_RIGHT.
            if (e1.getPointerCount() == 1
                    && playMode == PlayMode.PTZ) {
                if (2 == mPC.PlayCoreGetCameraPlayerState()) {
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        if (distanceX <= 0) {
                            ExcuteCloudCommand(MD_RIGHT);
                            ptzView.startAnim(PTZView.Type.Right);
                            ptzView.stopAnim(PTZView.Type.Top);
                            ptzView.stopAnim(PTZView.Type.Left);
                            ptzView.stopAnim(PTZView.Type.Bottom);
                        } else {
                            ExcuteCloudCommand(MD_LEFT);
                            ptzView.startAnim(PTZView.Type.Left);
                            ptzView.stopAnim(PTZView.Type.Top);
                            ptzView.stopAnim(PTZView.Type.Right);
                            ptzView.stopAnim(PTZView.Type.Bottom);
                        }
                    } else {
                        if (distanceY <= 0) {
                            ExcuteCloudCommand(MD_DOWN);
                            ptzView.startAnim(PTZView.Type.Bottom);
                            ptzView.stopAnim(PTZView.Type.Top);
                            ptzView.stopAnim(PTZView.Type.Left);
                            ptzView.stopAnim(PTZView.Type.Right);
                        } else {
                            ExcuteCloudCommand(MD_UP);
                            ptzView.startAnim(PTZView.Type.Top);
                            ptzView.stopAnim(PTZView.Type.Bottom);
                            ptzView.stopAnim(PTZView.Type.Left);
                            ptzView.stopAnim(PTZView.Type.Right);
                        }
                    }
                }
                // The flag is set even when the player is not playing, so the release still sends
                // MD_STOP.
                isCloudCommondExcute = true;
            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent evt1, MotionEvent evt2, float velocityX, float velocityY) {
            LogUtils.i("velocityX=" + velocityX);
            // A fling changes page in multi-window view; single view ignores it.
            if (mPlayWindow.getWindowNum() != 1)
                return mPagedDragDropGrid.ScrollRightOrLeft(velocityX);
            else {
                LogUtils.i("Gesture velocityX=" + velocityX + ";velocityY");
            }
            return true;
        }

        /**
         * 双击切换窗口
         */
        public void doubleTap(MotionEvent event) {
            LogUtils.i("onDoubleTap mCurrentPos" + mCurrentPos);
            mPC = pcList.get(getGlobalPos(mCurrentPos, false));
            if (playMode != PlayMode.PTZ) {        //云台模式不启用
                doubleClick = true;
                if (mPlayWindow.getWindowNum() != 1) {
                    operationListener.operateWhichCheck(1);
                    mVerticalOperationListener.operateWhichCheck(1);
                } else {
                    //返回到双击之前的窗口模式
                    backToLastWindowState();
                }
                doubleClick = false;
            }
        }
    }
}
