/*
 * Drives the bottom menu bar of the live-preview screen for its parent PreviewFragment. The bar
 * holds window-count buttons, capture, record, sound, talk, stream, alarm output, corridor mode,
 * PTZ, digital zoom, device list, full screen and the favorites dialogs. onCreateView first finds
 * the parent, then the views, then the listeners, and hands the parent a SimpleOperationListener
 * through which the parent reports its state changes back as icon updates. Layout state is shared
 * with other code through public static flags here and through Constants. Most toggles resize the
 * PagedDragDropGrid by recomputing Constants.mDesityWidth with getDesityWidth and re-applying its
 * layout params. Favorites go to DbService folders, and picture names go to a list serialized in
 * SpUtil.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.entity.DeviceFolder;
import com.taltalia.eyehd.fragment.BaseWindowFragment.PlayMode;
import com.taltalia.eyehd.listener.OnMenuScrollListener;
import com.taltalia.eyehd.listener.impl.SimpleOperationListener;
import com.taltalia.eyehd.sqlite.DbService;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.AlarmOutInfo;
import com.taltalia.eyehd.utils.ClickFilter;
import com.taltalia.eyehd.utils.DensityUtil;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.MenuScrollPanel;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 底部菜单
 */
public class BottomMenuPanel extends BaseFrg implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener,
        View.OnTouchListener, OnMenuScrollListener {

    /**
     * Width of the scroll panel's first child, read once in onGlobalLayout while still 0. onScroll
     * compares scroll positions against contentWidth minus hsWidth, the farthest the panel can
     * scroll.
     */
    private int contentWidth;//hsView子view总长度
    private int hsWidth;// 底部菜单长度

    /**
     * Scroll thresholds in pixels, both 10 dp converted in onCreateView. Within leftTemp of the
     * start the left arrow stays hidden, and within rightTemp of the end the right arrow hides.
     */
    private int leftTemp;
    private int rightTemp;

    /**
     * Written only by initCurrentPageWidth in this class. It is static so other classes can read
     * the grid page width without holding this fragment.
     */
    public static int currentPageWidth;//当前网格宽度
    /**
     * Tracks whether the side PTZ panel rlCloud is shown in the windowed layout. It is separate
     * from PlayMode.PTZ, which isCloudMode reads from the parent, and the two can differ when the
     * panel is toggled while no window is playing.
     */
    public static boolean isCloundMode = false;//是否当前云台模式
    /**
     * When true and not in playback mode, getDesityWidth drops the 0.2 side share, so the grid
     * grows into the space of a hidden device list or PTZ panel.
     */
    public static boolean isLargeScreen = false;//是否云台变成全屏
    public static boolean isDevListShown = true;//设备列表是否显示
    /**
     * Remembers whether the device list was visible before the PTZ panel or full screen hid it, so
     * leaving those states can decide whether to bring the list back.
     */
    public static boolean isNeedShowDevList = false;//在全屏页面显示设备列表
    /**
     * Set by fullScreenDisplay when the PTZ panel was open; unFullScreenDisplay reads it to
     * restore isCloundMode and the PTZ icon.
     */
    public static boolean isNeedShowCloud = false;//在全屏页面显示云台
    /**
     * Holds the display width (see onCreateView). It is static because the static getDesityWidth
     * reads it, so it keeps the value from the latest onCreateView.
     */
    private static int mScreenHeight;//高
    /**
     * Static so other code can reach these menu buttons; they point at the views of the most
     * recently inflated menu.
     */
    public static ImageView ivShowDevList, ivCloud;
    public static ImageView ivFullScreen;//全屏
    public static ImageView ivAddToCollect;
    private ImageView ivAdd, ivReduce;
    private FrameLayout fmContent;
    public static ImageView ivCapture;//截图
    /**
     * alertDialog is the small collect dialog opened by the add-to-collect button, and
     * alertDialog3 is the folder picker. The picker, folder-name and picture-name dialogs also
     * dismiss alertDialog, so it has to be built before them.
     */
    private Dialog alertDialog, alertDialog3;
    private View mView;
    private LinearLayout rlDevlist, rlCloud;
    private MenuScrollPanel hsView;// 底部菜单栏
    private LinearLayout llImageView;// icon
    private int mScreenWidth;
    View popView;
    private ImageView leftPull, rightPull, tvAllPlay, tvAllStop;
    private ImageView rbOne, rbFour, rbNine, rbSixteen;//窗口切换
    private CheckBox ivFocalLength, ivNearfocus, ivAperture;//变焦，聚焦，光圈
    private ViewTreeObserver vto;
    /**
     * Icons of these buttons are swapped by operationListener in reaction to parent state, and by
     * the full-screen switches, which pick the full or windowed drawable variant.
     */
    public ImageView ivRecord, ivSound, ivMic, ivZoom, ivStream, ivAlarmOutput, ivCorridor;//录像, 声音,对讲,数字变倍,多码流,报警输出,collapse mode
    /**
     * At most one lens popup at a time; initPopupWindow dismisses and replaces it on every
     * showPopupWindow call.
     */
    private PopupWindow mPopWindow;
    private PagedDragDropGrid mPagedDragDropGrid;
    private RelativeLayout mIndicator;
    private LinearLayout windowGroup;
    private RelativeLayout functionLayout;
    private PreviewFragment parent;
    LinearLayout rgCloud;// 云台菜单
    RadioGroup rgWindow;
    /**
     * Keeps the three lens buttons mutually exclusive: checking one opens its popup and unchecks
     * the other two. Each uncheck re-enters this listener with the button unchecked, where every
     * branch does nothing, so those calls open no popup.
     */
    public CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView == ivFocalLength) {
                if (ivFocalLength.isChecked()) {
                    showPopupWindow(R.layout.pop_focus_length);
                    ivNearfocus.setChecked(false);
                    ivAperture.setChecked(false);
                }
            } else if (buttonView == ivNearfocus) {
                if (ivNearfocus.isChecked()) {
                    showPopupWindow(R.layout.pop_nearfocus);
                    ivFocalLength.setChecked(false);
                    ivAperture.setChecked(false);
                }
            } else if (buttonView == ivAperture) {
                if (ivAperture.isChecked()) {
                    showPopupWindow(R.layout.pop_aperture);
                    ivFocalLength.setChecked(false);
                    ivNearfocus.setChecked(false);
                }
            }
        }
    };
    private ImageView mIvRightUp;
    private ImageView mIvRight;
    private ImageView mIvRightDown;
    private ImageView mIvDown;
    private ImageView mIvLeftDown;
    private ImageView mIvLeft;
    private ImageView mIvCloudLeftUp;
    private ImageView mIvCloudUp;
    private ImageView mIvCloudCenter;
    private ImageView mIvFarFocus;
    private ImageView mIvNearFocus;
    private ImageView mIvSmallFocalLength;
    private ImageView mIvLargeFocalLength;
    private ImageView mIvCollectDevice;
    private ImageView mIvCollectPicture;

    private TextView mTvPreset;
    private ImageView mIvSmallAperture;
    private ImageView mIvLargAperture;
    /**
     * Refilled from DbService each time showCollectDialog runs.
     */
    private List<DeviceFolder> folderList;
    /**
     * Set by collectDevice. The folder list's click handler adds this instance to the chosen
     * folder, so it has to be set before the picker opens.
     */
    private Device device;
    private AlertDialog alertDialog4;
    private AlertDialog alertDialog1;
    private TextView mTvPtz;
    /**
     * Reused list; it is cleared before each add, so batchAddDevice receives exactly one device.
     */
    private List<Device> selectDevices = new ArrayList<Device>();
    private Handler mHandler = new Handler();
    /**
     * Set true by an accepted play-all click and false by an accepted stop-all click.
     */
    private boolean isAllPlay = false;
    private SimpleOperationListener operationListener;
    /**
     * Last type passed to operateStreamMode, starting at 1. Both full-screen switches replay it so
     * the stream icon is redrawn in the variant that matches the new layout.
     */
    private int currentStream = 1;
    private View secondMenu;


    /**
     * Builds the menu and wires it to the parent PreviewFragment. The parent has to be read before
     * initview, which hands layouts to it. hsView has to exist before the layout listener is
     * registered on its ViewTreeObserver.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 得到当前界面的装饰视图
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE); //得到屏幕的宽和高
        // mScreenWidth takes the display height and mScreenHeight takes the width. Later code uses
        // mScreenWidth for bottom bar heights (a tenth or a twentieth) and mScreenHeight for the
        // side panel and grid width shares. Example: a 1920 by 1080 display gives mScreenWidth
        // 1080 and mScreenHeight 1920.
        mScreenWidth = wm.getDefaultDisplay().getHeight();//宽是窗口的长
        mScreenHeight = wm.getDefaultDisplay().getWidth();//高是窗口的宽

        // Inflating with the container but without attaching gives the root layout params
        // generated by that container, which are then forced to match the parent in both
        // directions.
        mView = inflater.inflate(R.layout.bottom_menu, container, false);
        android.view.ViewGroup.LayoutParams lp = mView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(lp);
        // The cast requires this fragment to be a child of PreviewFragment.
        parent = (PreviewFragment) getParentFragment();

        // These views come from the activity and the parent's view, not from this menu's layout,
        // so the parent's view must already be built.
        rlCloud = (LinearLayout) parent.getActivity().findViewById(R.id.rl_cloud);// 获取云台布局
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) rlCloud.getLayoutParams();//获取ll_cloud 并将设置其尺寸属性
        // The side PTZ panel gets a fifth of mScreenHeight, which matches the 0.2 share
        // getDesityWidth subtracts. With mScreenHeight 1920 that is 384 px.
        lp3.width = mScreenHeight / 5;
        rlCloud.setLayoutParams(lp3);
        rlDevlist = (LinearLayout) parent.getActivity().findViewById(R.id.rl_preview_dev);//获取设备列表布局
        fmContent = (FrameLayout) parent.getActivity().findViewById(R.id.content_frame);//获取列表布局fragment容器
        mPagedDragDropGrid = (PagedDragDropGrid) parent.getView().findViewById(R.id.gv_windows);
        mIndicator = (RelativeLayout) parent.getActivity().findViewById(R.id.rel_indicator);

        parent.setBottomLayout((RelativeLayout) mView);
        // Both thresholds are 10 dp; DensityUtil converts them to pixels for this device.
        leftTemp = dip2px(getActivity(), 10);
        rightTemp = dip2px(getActivity(), 10);

        // initview has to run first, because addListener attaches handlers to the views it finds.
        initview();
        addListener();
        // 添加底部菜单栏navigationbar监听
        vto = hsView.getViewTreeObserver();
        // onGlobalLayout fires on every layout pass of the tree; onDestroyView removes it again.
        vto.addOnGlobalLayoutListener(this);
        /**
         * 底部菜单事件接口实现
         */
        operationListener = new SimpleOperationListener() {
            //录像
            @Override
            public void operateRecord(boolean recording) {
                // The active icon is the same in both layouts; only the idle icon has a separate
                // full-screen variant.
                if (recording) {
                    if (Constants.isFullScreen) {
                        ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
                    } else {
                        ivRecord.setImageResource(R.drawable.btn_live_view_record_pre);
                    }
                } else {
                    if (Constants.isFullScreen) {
                        ivRecord.setImageResource(R.drawable.btn_live_view_record_full);
                    } else {
                        ivRecord.setImageResource(R.drawable.btn_live_view_record);
                    }
                }
            }

            //声音
            @Override
            public void operateSound(boolean hasSound) {
                // Same pattern as recording: one active icon for both layouts, separate idle
                // icons.
                if (hasSound) {
                    if (Constants.isFullScreen) {
                        ivSound.setImageResource(R.drawable.btn_live_view_listen_pre);
                    } else {
                        ivSound.setImageResource(R.drawable.btn_live_view_listen_pre);
                    }
                } else {
                    if (Constants.isFullScreen) {
                        ivSound.setImageResource(R.drawable.btn_live_view_listen_full);
                    } else {
                        ivSound.setImageResource(R.drawable.btn_live_view_listen);
                    }
                }
            }

            //对讲
            @Override
            public void operateMic(boolean hasMic) {
                // When talk is off, the selector drawables are restored, picked by the current
                // full-screen flag.
                if (hasMic) {
                    if (Constants.isFullScreen) {
                        ivMic.setImageResource(R.drawable.btn_live_view_talk_pre);
                    } else {
                        ivMic.setImageResource(R.drawable.btn_live_view_talk_pre);
                    }
                } else {
                    if (Constants.isFullScreen) {
                        ivMic.setImageResource(R.drawable.selector_playback_btn_talk_full);
                    } else {
                        ivMic.setImageResource(R.drawable.selector_playback_btn_talk);
                    }
                }
            }

            //一键停视
            @Override
            public void operateCloseOrPlay(boolean closeOrPlay) {
                // In full screen both buttons keep the hidden state fullScreenDisplay gave them,
                // so only the windowed layout swaps them. True shows the stop button and false
                // shows the play button.
                if (closeOrPlay) {
                    if (!Constants.isFullScreen) {
                        tvAllStop.setVisibility(View.VISIBLE);
                        tvAllPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (!Constants.isFullScreen) {
                        tvAllPlay.setVisibility(View.VISIBLE);
                        tvAllStop.setVisibility(View.GONE);
                    }
                }
            }

            //切换窗口模式
            @Override
            public void operateWhichCheck(int whichCheck) {
                // Only 1, 4, 9 and 16 are handled; any other value changes neither the grid nor
                // the icons. Each case asks the parent to regroup the windows, then highlights the
                // matching button and clears the other three.
                switch (whichCheck) {
                    case 1:
                        parent.selectWindow(whichCheck);
                        rbOne.setImageResource(R.drawable.btn_live_view_1_pre);
                        rbFour.setImageResource(R.drawable.btn_live_view_4);
                        rbNine.setImageResource(R.drawable.btn_live_view_9);
                        rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                        break;
                    case 4:
                        parent.selectWindow(whichCheck);
                        rbOne.setImageResource(R.drawable.btn_live_view_1);
                        rbFour.setImageResource(R.drawable.btn_live_view_4_pre);
                        rbNine.setImageResource(R.drawable.btn_live_view_9);
                        rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                        break;
                    case 9:
                        parent.selectWindow(whichCheck);
                        rbOne.setImageResource(R.drawable.btn_live_view_1);
                        rbFour.setImageResource(R.drawable.btn_live_view_4);
                        rbNine.setImageResource(R.drawable.btn_live_view_9_pre);
                        rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                        break;
                    case 16:
                        parent.selectWindow(whichCheck);
                        rbOne.setImageResource(R.drawable.btn_live_view_1);
                        rbFour.setImageResource(R.drawable.btn_live_view_4);
                        rbNine.setImageResource(R.drawable.btn_live_view_9);
                        rbSixteen.setImageResource(R.drawable.btn_live_view_16_pre);
                        break;
                }
            }

            // The parent reports that PTZ or zoom has to end; lastMode selects which icon
            // exitCloudMode resets.
            @Override
            public void operateCloudMode(PlayMode lastMode) {
                exitCloudMode(lastMode);
            }

            @Override
            public void unFullScreen() {
                unFullScreenDisplay();
            }

            @Override
            public void operateStreamMode(int type) {
                // Types 0, 1 and 2 pick the main, sub and third stream icons. currentStream is
                // stored for any value, including ones with no icon.
                switch (type) {
                    case 0:
                        if (Constants.isFullScreen) {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_stream_full);
                        } else {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_stream);
                        }
                        break;
                    case 1:
                        if (Constants.isFullScreen) {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_sub_stream_full);
                        } else {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_sub_stream);
                        }
                        break;
                    case 2:
                        if (Constants.isFullScreen) {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_third_stream_full);
                        } else {
                            ivStream.setImageResource(R.drawable.selector_playback_btn_third_stream);
                        }
                        break;
                }
                currentStream = type;
            }

            @Override
            public void operateSetAlarmOutMode(AlarmOutInfo alarmOutInfo) {
                parent.setAlarmOutput(alarmOutInfo);
            }

            @Override
            public void operateCorridorMode(int type) {
                // Type 0 shows the tile icon and type 1 the corridor icon, each in the variant for
                // the current layout.
                switch (type) {
                    case 0:
                        if (!Constants.isFullScreen)
                            ivCorridor.setImageResource(R.drawable.selector_bottom_tilemode);
                        else
                            ivCorridor.setImageResource(R.drawable.selector_bottom_tilemode_full);
                        break;
                    case 1:
                        if (!Constants.isFullScreen)
                            ivCorridor.setImageResource(R.drawable.selector_bottom_corridormode);
                        else
                            ivCorridor.setImageResource(R.drawable.selector_bottom_corridormode_full);
                        break;
                }
            }
        };
        // addListener has already called setOperationListener, before this field was assigned;
        // this call hands the parent the finished object. The window-count buttons read the field
        // when clicked, so they use it as well.
        parent.setOperationListener(operationListener);
        // The menu starts with the window-count group shown and the PTZ direction group hidden.
        initMenu();

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in onCreateView, so layout passes no longer call
        // onGlobalLayout once the view is gone.
        hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDestroyView();
    }

    /**
     * Sizes the strip's first child to six equal slots of perWidth, and gives every child that
     * width whatever the child count is. The integer math multiplies first. With Constants.sWidth
     * 1360, perWidth is 1360*19/340 = 76 in large-screen mode or 1360*3/68 = 60 otherwise, so the
     * container is 456 or 360 px wide.
     */
    private void measureChild() {
        int extra_count = 6;
        int sWidth = Constants.sWidth;
        int perWidth;
        if (isLargeScreen)
            perWidth = sWidth * 19 / 340;
        else
            perWidth = sWidth * 3 / 68;

        int totalWidth = perWidth * extra_count;

        ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
        ViewGroup.LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
        //将容器宽度设置为所有部分宽度之和
        vgLayoutParams.width = totalWidth;
        viewGroup.setLayoutParams(vgLayoutParams);

        int childCount = viewGroup.getChildCount();

        //将每个部分的宽度设置为屏幕宽度的相应比例
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            viewLayoutParams.width = perWidth;
            view.setLayoutParams(viewLayoutParams);
        }

    }

    private void initMenu() {
        showWindowMenu();
    }

    /**
     * popWindow声明
     */
    private void initPopupWindow(int popId) {
        // Inflates the popup for one lens function and binds its plus and minus buttons to
        // onTouch, which sends press-and-hold commands to the parent. For an id outside the three
        // cases, ivAdd and ivReduce keep the views from the previous call.
        popView = LayoutInflater.from(getActivity()).inflate(popId, null);
        switch (popId) {
            case R.layout.pop_focus_length:// 变焦
                ivAdd = (ImageView) popView.findViewById(R.id.add_focal_length);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:// 聚焦
                ivAdd = (ImageView) popView.findViewById(R.id.add_focus);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_focus);
                break;
            case R.layout.pop_aperture:// 光圈
                ivAdd = (ImageView) popView.findViewById(R.id.add_aperture);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_aperture);

                break;
        }

        ivAdd.setOnTouchListener(this);
        ivReduce.setOnTouchListener(this);

        // Any earlier popup is dismissed before the field is replaced, so no popup is left showing
        // without a reference to it.
        if (mPopWindow != null)
            mPopWindow.dismiss();
        // The popup is five eighths of Constants.sWidth wide, 850 px for 1360, and wraps its
        // content in height.
        int popWidth = (int) (Constants.sWidth * 5 / 8f);
        mPopWindow = new PopupWindow(popView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutSideDimiss();
        // On every dismissal, including outside touches and onStop, all three lens buttons are
        // unchecked, so checking any of them again reopens a popup.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivNearfocus.setChecked(false);
                ivAperture.setChecked(false);
                ivFocalLength.setChecked(false);
            }
        });
    }

    /**
     * Lets a touch outside the popup close it. On older platform versions PopupWindow needs a
     * background drawable before outside touches dismiss it.
     */
    public void setOutSideDimiss() {
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Returns false when no popup has been built yet.
     */
    private boolean isShowPopWindow() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 监听
     */
    private void addListener() {
        // rbFour starts highlighted, so the menu shows the four-window layout as selected until
        // operateWhichCheck reports another count.
        rbOne = (ImageView) mView.findViewById(R.id.bt_one_main);
        rbOne.setImageResource(R.drawable.btn_live_view_1);
        rbFour = (ImageView) mView.findViewById(R.id.bt_four_main);
        rbFour.setImageResource(R.drawable.btn_live_view_4_pre);
        rbNine = (ImageView) mView.findViewById(R.id.bt_nine_main);
        rbNine.setImageResource(R.drawable.btn_live_view_9);
        rbSixteen = (ImageView) mView.findViewById(R.id.bt_sixteen_main);
        rbSixteen.setImageResource(R.drawable.btn_live_view_16);
        rgWindow = (RadioGroup) mView.findViewById(R.id.window_group);
        rbOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Window-count clicks are ignored while a grid cell is being dragged; onClick
                // applies the same guard to the other buttons.
                if (PreviewFragment.isDraggingGrid) {
                    return;
                }
                operationListener.operateWhichCheck(1);
            }
        });
        rbFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreviewFragment.isDraggingGrid) {
                    return;
                }
                operationListener.operateWhichCheck(4);
            }
        });
        rbNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreviewFragment.isDraggingGrid) {
                    return;
                }
                operationListener.operateWhichCheck(9);
            }
        });
        rbSixteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreviewFragment.isDraggingGrid) {
                    return;
                }
                operationListener.operateWhichCheck(16);
            }
        });
        // Every other menu button routes to onClick, which switches on the view id.
        tvAllPlay.setOnClickListener(this);
        tvAllStop.setOnClickListener(this);
        hsView.setScrollListener(this);// 滚动条监听
        ivCapture.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivMic.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        ivCloud.setOnClickListener(this);
        ivZoom.setOnClickListener(this);
        ivShowDevList.setOnClickListener(this);// 最左侧显示设备列表
        ivAddToCollect.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);

        ivStream.setOnClickListener(this);
        ivAlarmOutput.setOnClickListener(this);

        ivCorridor.setOnClickListener(this);
        // The parent is fetched again if the field is still null.
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        parent.setOperationListener(operationListener);
    }

    /*
     * 初始化view
     */
    private void initview() {
        // Finds the menu views and passes the window, direction, function and bottom layouts to
        // the parent, which therefore has to be set beforehand.
        llImageView = (LinearLayout) mView.findViewById(R.id.ll_imageview);
        hsView = (MenuScrollPanel) mView.findViewById(R.id.hscroll_layout);
        leftPull = (ImageView) mView.findViewById(R.id.leftpull);
        rightPull = (ImageView) mView.findViewById(R.id.rightpull);
        ivCapture = (ImageView) mView.findViewById(R.id.menu_capture);
        ivShowDevList = (ImageView) mView.findViewById(R.id.menu_show_dev_list);
        ivFullScreen = (ImageView) mView.findViewById(R.id.menu_full_screen);
        ivAddToCollect = (ImageView) mView.findViewById(R.id.menu_add_to_collect);
        ivRecord = (ImageView) mView.findViewById(R.id.menu_record);
        ivSound = (ImageView) mView.findViewById(R.id.menu_sound);
        ivMic = (ImageView) mView.findViewById(R.id.menu_mic);
        ivCloud = (ImageView) mView.findViewById(R.id.menu_cloud);
        ivZoom = (ImageView) mView.findViewById(R.id.menu_digitalZoom);
        ivStream = (ImageView) mView.findViewById(R.id.menu_stream);
        ivAlarmOutput = (ImageView) mView.findViewById(R.id.menu_alarmOutput);
        ivCorridor = (ImageView) mView.findViewById(R.id.menu_corridorMode);

        windowGroup = (LinearLayout) mView.findViewById(R.id.menu_second_home);
        ivFocalLength = (CheckBox) mView.findViewById(R.id.bt_focal_length);
        // All three lens checkboxes share changeListener, which keeps them exclusive.
        ivFocalLength.setOnCheckedChangeListener(changeListener);
        ivNearfocus = (CheckBox) mView.findViewById(R.id.bt_nearfocus);
        ivNearfocus.setOnCheckedChangeListener(changeListener);
        ivAperture = (CheckBox) mView.findViewById(R.id.bt_large_aperture);
        ivAperture.setOnCheckedChangeListener(changeListener);


        rgCloud = (LinearLayout) mView.findViewById(R.id.menu_second_direction);// 云台菜单
        // Only the stop-all button starts visible; play-all stays hidden until
        // operateCloseOrPlay(false) swaps them.
        tvAllPlay = (ImageView) mView.findViewById(R.id.bt_all_play_main);
        tvAllPlay.setVisibility(View.GONE);
        tvAllStop = (ImageView) mView.findViewById(R.id.bt_all_close_main);
        functionLayout = (RelativeLayout) mView.findViewById(R.id.parent_fuction_layout);
        parent.setWindowLayout(windowGroup);
        parent.setDirectionLayout(rgCloud);
        parent.setBottomLayout((RelativeLayout) mView);
        parent.setFunctionLayout(functionLayout);

    }

    /**
     * Last navigation bar height seen in onGlobalLayout. A different height means the bar was
     * shown or hidden, and the grid has to be resized.
     */
    private int NavigationbarHeight = 0;

    /**
     * Measures the strip once, then watches for navigation bar changes on each layout pass.
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // 回调时获取hsView宽度
        if (contentWidth == 0) {
            contentWidth = hsView.getChildAt(0).getWidth();
            hsWidth = hsView.getWidth();
            NavigationbarHeight = MainActivity.getBottomStatusHeight(getActivity());
        }
        //android 平板带底部menu
        if (NavigationbarHeight != MainActivity.getBottomStatusHeight(getActivity())
                && !Constants.mIsPlaybackMode && Constants.isInPreviewOrPlaybackModule) {
            initCurrentPageWidth();
            NavigationbarHeight = MainActivity.getBottomStatusHeight(getActivity());
            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
            mPagedDragDropGrid.setLayoutParams(lp);
            Constants.mDesityWidth = getDesityWidth(getActivity());
            mPagedDragDropGrid.invalidate();
        }

    }

    /**
     * 获取当前分页网格宽度
     */
    private void initCurrentPageWidth() {
        // Also raises Constants.isShowOrHiddenNavigationbar, which nothing in this class clears.
        Constants.isShowOrHiddenNavigationbar = true;
        int contentHeight = MainActivity.getScreenHeight(getActivity());
        double devOrCloudSize = 0.2;
        // In playback mode the share stays at 0.2 whatever isLargeScreen says.
        if (!Constants.mIsPlaybackMode) {
            if (isLargeScreen)
                devOrCloudSize = 0;
            else
                devOrCloudSize = 0.2;
        }
        // Computes ceil(contentHeight - mScreenHeight * (0.05 + share)). Example: contentHeight
        // 1920, mScreenHeight 1920 and share 0.2 give 1920 - 480 = 1440; in large-screen mode the
        // share is 0, giving 1920 - 96 = 1824. Full screen replaces the result with the whole
        // contentHeight.
        currentPageWidth = (int) Math.ceil((contentHeight - mScreenHeight * (0.05 + devOrCloudSize)));
        if (Constants.isFullScreen) {
            currentPageWidth = contentHeight;
        }
    }

    /**
     * 获取canvas的当前规则
     *
     * @param context
     * @return
     */
    public static double getDesityWidth(Context context) {
        int contentHeight = MainActivity.getScreenHeight(context);
        double devOrCloudSize = 0.2;
        if (!Constants.mIsPlaybackMode) {
            if (isLargeScreen)
                devOrCloudSize = 0;
            else
                devOrCloudSize = 0.2;//1/5
        }
        // Before any onCreateView has set mScreenHeight, it is 0 and the fraction comes out as 1.
        double mDesityWidth = (contentHeight - mScreenHeight * (0.05 + devOrCloudSize)) / contentHeight;
        if (Constants.isFullScreen) {
            mDesityWidth = 1;
        }
        return mDesityWidth;
    }

    public int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * 获取playmode
     *
     * @return
     */
    public PlayMode getPlayMode() {
        // Reads the parent's mode on every call; nothing is cached here.
        return parent.getPlayMode();
    }

    /**
     * 是否是云台模式
     *
     * @return
     */
    public boolean isCloudMode() {
        // Reads PlayMode from the parent, unlike the static isCloundMode flag, which only tracks
        // the side panel.
        return getPlayMode() == PlayMode.PTZ;
    }

    /**
     * 判断是否处于数字变倍模式
     *
     * @return
     */
    public boolean isZoomMode() {
        return getPlayMode() == PlayMode.DigitalZoom;
    }

    /**
     * Shared handler for the menu buttons and the collect-dialog buttons. ClickFilter drops rapid
     * repeats, the parent is fetched lazily, and clicks during a grid drag are ignored before the
     * id switch.
     */
    @Override
    public void onClick(View v) {
        if (ClickFilter.filter()) {
            return;
        }
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        if (PreviewFragment.isDraggingGrid) {
            return;
        }
        switch (v.getId()) {
            case R.id.menu_capture:
                parent.capture();
                break;
            // In the windowed layout this toggles the side PTZ panel, then switches PlayMode. In
            // full screen there is no panel, and the parent's vertical menu shows the PTZ controls
            // instead.
            case R.id.menu_cloud://云台
                ViewGroup.LayoutParams lp2;
                if(!Constants.isFullScreen){
                    // Closing the panel. If the device list was open before the panel, it comes
                    // back and the grid keeps its 0.2 share; otherwise isLargeScreen widens the
                    // grid into the freed space. Re-setting the same layout params requests a new
                    // layout using the updated Constants.mDesityWidth.
                    if (isCloundMode) {
                        if (isNeedShowDevList) {
                            isLargeScreen = false;
                            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
                            mPagedDragDropGrid.setLayoutParams(lp);
                            Constants.mDesityWidth = getDesityWidth(getActivity());
                            mPagedDragDropGrid.invalidate();
                            lp2 = mIndicator.getLayoutParams();
                            mIndicator.setLayoutParams(lp2);
                            rlDevlist.setVisibility(View.VISIBLE);
                            isDevListShown = true;
                            ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
                        } else {
                            isLargeScreen = true;
                            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
                            mPagedDragDropGrid.setLayoutParams(lp);
                            mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                            Constants.mDesityWidth = getDesityWidth(getActivity());
                            lp = mView.getLayoutParams();
                            mView.setLayoutParams(lp);
                            mPagedDragDropGrid.invalidate();
                            lp2 = mIndicator.getLayoutParams();
                            mIndicator.setLayoutParams(lp2);
                            isDevListShown = false;
                            ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
                        }
                        rlCloud.setVisibility(View.GONE);
                        isCloundMode = false;
                        ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
                    } else {
                        // Opening the panel. The device list is hidden and its earlier visibility
                        // is saved in isNeedShowDevList, so closing the panel can restore it. The
                        // panel takes the 0.2 share, so isLargeScreen is false.
                        if (!isDevListShown) {
                            isNeedShowDevList = false;
                        } else {
                            rlDevlist.setVisibility(View.GONE);
                            isNeedShowDevList = true;
                        }
                        isLargeScreen = false;
                        isDevListShown = false;
                        mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                        ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
                        rlCloud.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp3 = mPagedDragDropGrid.getLayoutParams();
                        mPagedDragDropGrid.setLayoutParams(lp3);
                        Constants.mDesityWidth = getDesityWidth(getActivity());
                        mPagedDragDropGrid.invalidate();
                        lp2 = mIndicator.getLayoutParams();
                        mIndicator.setLayoutParams(lp2);
                        isCloundMode = true;
                        ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
                    }

                    // 是否是云台模式 ---> 是: 退出云台模式
                    // 否: 进入云台模式
                    if (!isCloudMode()) {
                        // PlayMode switches to PTZ only when the panel has just opened and the
                        // current window is playing; otherwise the panel shows without PTZ
                        // control. lastWindowNum is set to 1 only when one window is already
                        // shown, and entering PTZ then forces the single-window layout.
                        if(isCloundMode){
                            if(parent.mPlayWindow.getWindowNum() == 1){
                                parent.lastWindowNum = 1;
                            }
                            // 处于播放界面
                            if (parent.isPlaying()) {

                                mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                                // Coming from digital zoom, only the zoom icon is reset. Otherwise
                                // the window-count buttons are redrawn by hand with one
                                // highlighted, because selectWindow(1) is called directly rather
                                // than through operateWhichCheck.
                                if (isZoomMode()) {
                                    ivZoom.setImageResource(R.drawable.btn_live_view_e);
                                    parent.setPlayMode(PlayMode.PTZ);
                                    parent.selectWindow(1);
                                } else {
                                    parent.setPlayMode(PlayMode.PTZ);
                                    rbOne.setImageResource(R.drawable.btn_live_view_1_pre);
                                    rbFour.setImageResource(R.drawable.btn_live_view_4);
                                    rbNine.setImageResource(R.drawable.btn_live_view_9);
                                    rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                                    parent.selectWindow(1);
                                }
                                parent.attachPTZView();
                                showDirectionMenu();
                                ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
                            }
                        }
                    } else {
                        // Already in PTZ mode, leaving goes through exitCloudMode, which also
                        // restores the window-count menu.
                        exitCloudMode(parent.getPlayMode());
                    }
                }else{
                    // isCloundModeInFullScreen holds the PTZ toggle state in full screen. Turning
                    // it off hides the vertical menu's PTZ controls and exits the mode; turning it
                    // on enters PTZ with one window, if a window is playing.
                    if(isCloundModeInFullScreen){
                        isCloundModeInFullScreen = false;
                        ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x_full);
                        parent.mVerticalMenu.showCloudMode(false);
                        exitCloudMode(parent.getPlayMode());
                    }else{
                        parent.mVerticalMenu.showCloudMode(true);
                        ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
                        isCloundModeInFullScreen = true;
                        if(parent.mPlayWindow.getWindowNum() == 1){
                            parent.lastWindowNum = 1;
                        }
                        if (parent.isPlaying()) {

                            if (isZoomMode()) {
                                ivZoom.setImageResource(R.drawable.btn_live_view_e_full);
                                parent.setPlayMode(PlayMode.PTZ);
                                parent.selectWindow(1);
                            } else {
                                parent.setPlayMode(PlayMode.PTZ);
                                rbOne.setImageResource(R.drawable.btn_live_view_1_pre);
                                rbFour.setImageResource(R.drawable.btn_live_view_4);
                                rbNine.setImageResource(R.drawable.btn_live_view_9);
                                rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                                parent.selectWindow(1);
                            }
                            parent.attachPTZView();
                            showDirectionMenu();
                            ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
                        }

                    }
                }
                break;
            case R.id.menu_mic:
                parent.OpenOrCloseMic();
                break;
            case R.id.menu_record:
                parent.record();
                break;
            case R.id.menu_sound:
                parent.OpenOrCloseSound(false);
                break;
            case R.id.menu_full_screen:
                ViewGroup.LayoutParams lp;
                // isFullScreen records the last direction taken: 1 for entering full screen, 2 for
                // leaving.
                if (!Constants.isFullScreen) {
                    fullScreenDisplay();
                    isFullScreen = 1;
                } else {
                    unFullScreenDisplay();
                    isFullScreen = 2;
                }
                break;
            case R.id.menu_stream:
                // A stream query needs a playing window or one of the parent's two other
                // capability states, and is skipped in digital zoom or PTZ. queryStream runs on
                // the ThreadPool executor, off the UI thread.
                if (parent.isPlaying() || parent.notSupportmobieStreamPlaying() || parent.achieveConnectAbility()) {
                    if (isZoomMode() || isCloudMode()) {

                    } else {
                        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                parent.queryStream();
                            }
                        });
                    }
                }
                break;
            case R.id.menu_show_dev_list:// 显示设备列表
                // PTZ or zoom is left first, because the device list and the PTZ panel share the
                // same side area.
                exitCloudMode(parent.getPlayMode());
                // Showing the list gives the grid its 0.2 share back and moves the indicator with
                // it.
                if (!isDevListShown) {// 显示
                    lp = mPagedDragDropGrid.getLayoutParams();
                    mPagedDragDropGrid.setLayoutParams(lp);
                    isLargeScreen = false;
                    Constants.mDesityWidth = getDesityWidth(getActivity());

                    mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                    mPagedDragDropGrid.setScrollAble(false);
                    mPagedDragDropGrid.invalidate();
                    lp2 = mIndicator.getLayoutParams();
                    mIndicator.setLayoutParams(lp2);
                    rlDevlist.setVisibility(View.VISIBLE);
                    isDevListShown = true;
                    ivShowDevList.setImageResource(R.drawable.btn_live_view_device_pre);
                } else { // 隐藏
                    // Hiding the list lets the grid grow into large-screen width and notifies the
                    // grid that its data changed.
                    isLargeScreen = true;
                    lp2 = mPagedDragDropGrid.getLayoutParams();
                    mPagedDragDropGrid.setLayoutParams(lp2);
                    mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                    mPagedDragDropGrid.notifyDataSetChanged();
                    lp = mView.getLayoutParams();
                    mView.setLayoutParams(lp);
                    Constants.mDesityWidth = getDesityWidth(getActivity());
                    mPagedDragDropGrid.invalidate();
                    lp2 = mIndicator.getLayoutParams();
                    mIndicator.setLayoutParams(lp2);
                    rlDevlist.setVisibility(View.GONE);
                    isDevListShown = false;
                    ivShowDevList.setImageResource(R.drawable.selector_show_device_list);

                }
                // Scrolling is re-enabled whichever branch ran, and the PTZ panel closes. Every
                // window in parent.pcList is then laid out again for the new grid width.
                mPagedDragDropGrid.setScrollAble(true);
                isCloundMode = false;
                ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
                rlCloud.setVisibility(View.GONE);
                hsView.invalidate();
                Iterator<Integer> it = parent.pcList.keySet().iterator();
                while (it.hasNext()) {
                    Integer position = it.next();
                    parent.setWindowLayout(position);
                }
                break;
            case R.id.menu_corridorMode:
                // Toggles between corridor mode 1 and tile mode 0; any other value from the parent
                // is left unchanged.
                switch (parent.getCorridorMode()) {
                    case 0:
                        parent.switchImageViewMode(1);
                        break;
                    case 1:
                        parent.switchImageViewMode(0);
                        break;
                }
                break;
            case R.id.menu_alarmOutput:
                // The alarm-output query starts only while a window is playing.
                if (parent.isPlaying()) {
                    parent.queryAbility();
                }
                break;
            case R.id.menu_digitalZoom:
                // Entering digital zoom needs a playing window. Leaving, when zoom is already on,
                // goes through exitCloudMode like PTZ does.
                if (!isZoomMode()) {
                    if(parent.mPlayWindow.getWindowNum() == 1){
                        parent.lastWindowNum = 1;
                    }
                    if (parent.isPlaying()) {
                        // 当前是云台模式, 进入数字变倍
                        if (isCloudMode()) {
                            // From PTZ in full screen, the full-screen PTZ state and the vertical
                            // menu's PTZ controls are cleared. In the windowed layout the side
                            // panel closes, and isLargeScreen widens the grid into its space.
                            if(Constants.isFullScreen){
                                ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x_full);
                                isCloundModeInFullScreen = false;
                                parent.mVerticalMenu.showCloudMode(false);

                                isCloundMode = false;
                            }else{
                                ivCloud.setImageResource(R.drawable.btn_live_view_ptz_2x);
                            }
                            parent.setPlayMode(PlayMode.DigitalZoom);
                            parent.selectWindow(1);
                            if(!Constants.isFullScreen){
                                isLargeScreen = true;
                                ViewGroup.LayoutParams lp3 = mPagedDragDropGrid.getLayoutParams();
                                mPagedDragDropGrid.setLayoutParams(lp3);
                                mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
                                Constants.mDesityWidth = getDesityWidth(getActivity());
                                ViewGroup.LayoutParams lp1 = mView.getLayoutParams();
                                mView.setLayoutParams(lp1);
                                mPagedDragDropGrid.invalidate();
                                isDevListShown = false;
                                ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
                                rlCloud.setVisibility(View.GONE);
                                isCloundMode = false;
                                ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
                            }
                        } else {
                            parent.setPlayMode(PlayMode.DigitalZoom);
                            rbOne.setImageResource(R.drawable.btn_live_view_1_pre);
                            rbFour.setImageResource(R.drawable.btn_live_view_4);
                            rbNine.setImageResource(R.drawable.btn_live_view_9);
                            rbSixteen.setImageResource(R.drawable.btn_live_view_16);
                            parent.selectWindow(1);
                        }
                        // Both the PTZ group and the window-count group are hidden while zooming.
                        ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
                        // 隐藏功能菜单
                        hiddenFunctionMenu();
                    }
                } else {
                    // 当前处于数字变倍, 退出数字变倍
                    exitCloudMode(parent.getPlayMode());
                }
                break;
            case R.id.menu_add_to_collect:
                // Opens only when the device list is not empty. The small dialog offers collecting
                // the current channel or a picture, and both of its buttons return to onClick.
                if (PreviewFragment.mDeviceList.size() != 0) {

                    LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.collect_device_dialog, null);
                    mIvCollectDevice = (ImageView) dialogView.findViewById(R.id.iv_collect_channel);
                    mIvCollectPicture = (ImageView) dialogView.findViewById(R.id.iv_collect_picture);
                    //添加通道按钮
                    mIvCollectDevice.setOnClickListener(this);
                    //截屏按钮
                    mIvCollectPicture.setOnClickListener(this);
                    alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    alertDialog.setContentView(dialogView);
                    Window window = alertDialog.getWindow();
                    WindowManager windowManager = getActivity().getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    display.getWidth();
                    display.getHeight();
                    WindowManager.LayoutParams lp1 = window.getAttributes();
                    // x and y are offsets from the dialog window's gravity position. Example with
                    // sWidth 1320 and sHeight 800: x is 120 with the device list shown, -120 with
                    // the PTZ panel and 0 otherwise, and y is 320. Full screen uses x = 146 and y
                    // = 280.
                    if (!Constants.isFullScreen) {
                        if (isDevListShown) {
                            // 默认显示
                            lp1.x = Constants.sWidth * 1 / 11;
                            lp1.y = Constants.sHeight * 2 / 5;
                        } else if (isCloundMode) {
                            // 云台显示
                            lp1.x = -Constants.sWidth * 1 / 11;
                            lp1.y = Constants.sHeight * 2 / 5;
                        } else {
                            // others
                            lp1.x = 0;
                            lp1.y = Constants.sHeight * 2 / 5;
                        }
                    } else {
                        // 若是全屏幕显示
                        lp1.x = Constants.sWidth * 1 / 9;
                        lp1.y = Constants.sHeight * 7 / 20;
                    }

                    // The dialog is one eleventh of sWidth wide and one fifteenth of sHeight tall,
                    // 120 by 53 with the numbers above.
                    lp1.width = Constants.sWidth / 11;
                    lp1.height = Constants.sHeight / 15;
                    window.setAttributes(lp1);
                    alertDialog.show();
                }
                break;
            // Stop-all and play-all share stopAllTime, so either button is ignored until more than
            // tempTime (800 ms) has passed since the last accepted click of either. Example: a
            // stop accepted at 1000 ms, then a play at 1500 ms is dropped (500 is not over 800),
            // and a play at 1900 ms is accepted. The first click always passes because stopAllTime
            // starts at 0.
            case R.id.bt_all_close_main:
                if (stopAllTime == 0) {
                    parent.setIsAllStop(true);
                    parent.stopAll(true, false);
                    isAllPlay = false;
                    stopAllTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - stopAllTime > tempTime) {
                    parent.setIsAllStop(true);
                    parent.stopAll(true, false);
                    isAllPlay = false;
                    stopAllTime = System.currentTimeMillis();
                }
                break;
            case R.id.bt_all_play_main:

                if (stopAllTime == 0) {
                    parent.setIsAllStop(false);
                    parent.playAll();
                    isAllPlay = true;
                    stopAllTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - stopAllTime > tempTime) {
                    parent.setIsAllStop(false);
                    parent.playAll();
                    isAllPlay = true;
                    stopAllTime = System.currentTimeMillis();
                }
                break;
            case R.id.iv_collect_channel:
                collectDevice();
                break;
            case R.id.iv_collect_picture:
                showAddPicDialog();
                break;
        }
    }

    /**
     * Minimum gap in milliseconds between accepted stop-all or play-all clicks.
     */
    int tempTime = 800;
    /**
     * Time of the last accepted stop-all or play-all click; 0 means none has been accepted yet.
     */
    long stopAllTime = 0;
    long startAllTime = 0;

    /**
     * Called by the collect-channel button of the small collect dialog. The picker it opens adds
     * the selected device to a folder.
     */
    public void collectDevice() {
        // The selected window's global position keys PreviewFragment.mDeviceList. A null entry
        // opens no dialog.
        device = PreviewFragment.mDeviceList.get(parent.getGlobalPos(parent.mCurrentPos, false));
        if (device != null) {
            showCollectDialog();
        }

    }

    /*
     *
     * 新建收藏夹输入dialog
     */
    private void showInputDialog() {
        // Asks for a new folder name. An empty name keeps the dialog open through noClose and
        // shows a toast.
        LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
        final EditText et = (EditText) ll.getChildAt(0);
        alertDialog4 = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.preview_input_pic_name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();

                        if (TextUtils.isEmpty(text)) {
                            noClose(alertDialog4, false);
                            toast(getString(R.string.favorite_empty));
                        } else {
                            int i = DbService.getInstance(getActivity()).addFolder(text);
                            // addFolder returning 0 means the name already exists, and the input
                            // stays open. On 1 the input closes too, also after an earlier empty
                            // or taken name; both collect dialogs close and the folder list is
                            // rebuilt so the new folder appears.
                            if (i == 0) {
                                Toast.makeText(getActivity(), getString(R.string.favorite_exists), Toast.LENGTH_LONG).show();
                                noClose(alertDialog4, false);
                            } else if (i == 1) {
                                noClose(alertDialog4, true);
                                alertDialog3.dismiss();
                                alertDialog.dismiss();
                                showCollectDialog();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the flag so the dialog closes even after an earlier empty or
                        // taken name kept it open.
                        noClose(alertDialog4, true);
                    }
                })
                .setView(ll).create();
        alertDialog4.getWindow().setGravity(Gravity.CENTER);
        alertDialog4.show();
    }

    /*
     *
     * 设置收藏夹列表
     */
    public void setFolderList(ListView lv, final String[] strings) {
        // Shows one row per name. Each row is a map whose "name" key the SimpleAdapter binds to
        // the item's text view, so row positions match the indices of strings.
        List<Map<String, String>> contents = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", strings[i]);
            contents.add(map);
        }
        final List<Map<String, String>> finalContents = contents;
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), contents, R.layout.collect_folder_item, new String[]{"name"}, new int[]{R.id.tv_floder_name});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds the device chosen in collectDevice to the clicked folder. When
                // PreviewFragment.mDevClickNum is 2, a new CollectChannelListFragment replaces the
                // one in ll_dev_list_fragment. Both collect dialogs then close.
                DbService dbService = DbService.getInstance(getActivity());
                selectDevices.clear();
                selectDevices.add(device);
                dbService.batchAddDevice(selectDevices, strings[position]);
                if (PreviewFragment.mDevClickNum == 2) {
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    CollectChannelListFragment collectChannelListFragment = new CollectChannelListFragment();
                    transaction.replace(R.id.ll_dev_list_fragment, collectChannelListFragment);
                    transaction.commit();
                }
                alertDialog3.dismiss();
                alertDialog.dismiss();
                toast(R.string.operation_success);
            }

        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // A long press asks to delete that folder. Returning true consumes the long click,
                // so the item click handler does not run as well.
                String folderName = finalContents.get(position).get("name");
                deleteFolder(folderName, getActivity());
                return true;
            }
        });
    }
    /**
     * 删除收藏夹
     *
     * @param context
     */
    protected void deleteFolder(final String folderName, final Context context) {
        // Asks for confirmation, then deletes the folder by name for the user name stored in
        // SpUtil. It closes the picker and builds it again from the database, so the deleted
        // folder disappears. Cancel only closes the confirmation.
        AlertDialog deleteDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String username = SpUtil.getInstance(context).getUserName();
                        DbService.getInstance(getActivity()).deleteFolder(folderName, username);
                        alertDialog3.dismiss();
                        showCollectDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        deleteDialog.show();
    }


    /*
     *
     * 选择收藏表dialog
     */
    private void showCollectDialog() {
        // Builds the folder picker from DbService each time it opens, so added or deleted folders
        // show up. alertDialog3 is reassigned on every call, and the input, delete and item
        // handlers dismiss the one built last. No folders gives an empty list.
        folderList = DbService.getInstance(getActivity()).getFolders();

        String[] strings = new String[folderList.size()];
        for (int i = 0; i < folderList.size(); i++) {
            strings[i] = folderList.get(i).getName();
        }
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.collect_dialog, null);
        ImageView ivAddFolder = (ImageView) dialogView.findViewById(R.id.iv_collect_title_addfolder);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel_collect);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the picker and the small collect dialog together.
                alertDialog3.dismiss();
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
        alertDialog3 = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alertDialog3.setContentView(dialogView);
        Window window = alertDialog3.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog3.show();
    }

    /**
     * 显示图片对话框
     */
    private void showAddPicDialog() {
        // Prefills a picture name from the saved list: one more than the highest number among
        // names of the form "My View <n>", or 0 when none match or nothing is saved. Example:
        // saved names "My View 0", "My View 3" and "Garden" give max 3 and a default of "My View
        // 4".
        LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
        final EditText et = (EditText) ll.getChildAt(0);
        final String inputName = "My View ";
        ArrayList<String> mPicName = new ArrayList<>();
        Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
        if (object != null) {
            mPicName = (ArrayList<String>) object;
            int max = -1;
            // matches() needs the whole name to be "My View ", then optional spaces, digits, and
            // optional spaces.
            String regEx = "My View \\s*\\d+\\s*";
            for (int i = 0; i < mPicName.size(); i++) {
                String ss = mPicName.get(i);
                if (ss.matches(regEx)) {
                    // "My View" is 7 characters, so substring(7) starts at the space and trim()
                    // leaves the digits. A digit run beyond int range makes parseInt throw
                    // NumberFormatException, and that name is skipped.
                    String numS = ss.substring(7).trim();
                    int numI;
                    try {
                        numI = Integer.parseInt(numS);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (max <= numI) {
                        max = numI;
                    }
                }
            }
            if (-1 != max) {
                et.setText(inputName + (max + 1));
            } else {
                et.setText(inputName + "0");
            }
        } else {
            et.setText(inputName + "0");
        }
        alertDialog1 = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.preview_input_pic_name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            noClose(alertDialog1, false);
                            toast(getString(R.string.preview_collect_pic_name_empty));
                        } else {
                            // The list is read again when the name is confirmed, rather than
                            // reusing the copy used for the default name, so names saved in the
                            // meantime count in the duplicate check.
                            ArrayList<String> mPicName = new ArrayList<>();
                            Object object = SpUtil.getInstance(getActivity()).deSerialize(SpUtil.getInstance(getActivity()).getChannelPic());
                            if (object != null) {
                                mPicName = (ArrayList<String>) object;
                            }
                            boolean isHaveSameName = isHaveSameName(text, mPicName);
                            if (!isHaveSameName) {
                                //添加图片List
                                mPicName.add(text);
                                // The new name is appended and the whole list is serialized back
                                // through SpUtil before the parent stores the picture under that
                                // name.
                                SpUtil.getInstance(getActivity()).setChannelPic(SpUtil.getInstance(getActivity()).serialize(mPicName));
                                //将图片保存到本地
                                parent.saveMessageLastLoad(text);
                                // When PreviewFragment.mDevClickNum is 3, a new
                                // CollectPictureListFragment replaces the one in
                                // ll_dev_list_fragment.
                                if (PreviewFragment.mDevClickNum == 3) {
                                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                    CollectPictureListFragment collectPictureListFragment = new CollectPictureListFragment();
                                    transaction.replace(R.id.ll_dev_list_fragment, collectPictureListFragment);
                                    transaction.commit();
                                }
                                noClose(alertDialog1, true);
                                alertDialog.dismiss();
                                toast(R.string.operation_success);
                            } else {
                                // An exact duplicate keeps the dialog open so the name can be
                                // edited.
                                noClose(alertDialog1, false);
                                toast(getString(R.string.favorite_exists));
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel resets the flag, then closes both the name dialog and the
                                // small collect dialog.
                                noClose(alertDialog1, true);
                                alertDialog.dismiss();
                            }
                        }).setView(ll).create();
        alertDialog1.getWindow().setGravity(Gravity.CENTER);
        alertDialog1.show();
    }

    /**
     * Sets, through reflection, the private mShowing flag declared by the dialog's superclass.
     * Dialog's dismissal returns early when that flag is false, so passing false after a button
     * click keeps an AlertDialog on screen, and true lets it close as usual. For a plain Dialog
     * the superclass has no such field, and the NoSuchFieldException is only printed.
     */
    public static void noClose(Dialog alertDialog, boolean b) {
        try {
            Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(alertDialog, b);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较名字是否重复
     *
     * @param text
     * @return
     */
    private boolean isHaveSameName(String text, ArrayList<String> data) {
        // Compares exactly and case-sensitively against each saved name, stopping at the first
        // match; an empty list gives false.
        boolean isHaveSameName = false;
        for (int i = 0; i < data.size(); i++) {
            if (text.equals(data.get(i))) {
                isHaveSameName = true;
                break;
            }
        }
        return isHaveSameName;
    }

    /**
     * 退出云台/数字变倍模式
     */
    public void exitCloudMode(PlayMode lastMode) {
        // Leaves PTZ or digital zoom. The PTZ view is detached and the window menu shown in every
        // case, but icons reset and the window count is restored only if the parent accepts
        // PlayMode.Other. Any lastMode other than PTZ resets the zoom icon.
        parent.dettachPTZView();// 退出云台模式
        showWindowMenu();
        if (parent.setPlayMode(PlayMode.Other)) {
            // 退出云台模式
            if (lastMode == PlayMode.PTZ) {
                if(Constants.isFullScreen){
                    ivCloud.setImageResource(R.drawable.selector_bottom_cloud_full);
                }else{
                    ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
                }

            } else {
                if(Constants.isFullScreen){
                    ivZoom.setImageResource(R.drawable.selector_bottom_dzoom_full);
                }else{
                    ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);

                }
            }
            // 改成1视窗
            if(parent.mPlayWindow.getWindowNum() == 1){
                // With one window shown, the parent returns to its earlier window layout.
                parent.backToLastWindowState();
            }
        }

    }

    /*
     * 显示popwindow
     */
    public void showPopupWindow(int popId) {
        initPopupWindow(popId);
        if (isShowPopWindow()) {
            mPopWindow.dismiss();
        }
        // The popup background is drawn at alpha 100 out of 255. The popup sits at the top of the
        // decor view, pushed down to 80 dp above Constants.gridBottomPos. Example: gridBottomPos
        // 900 px at 2 px per dp gives y = 740.
        popView.getBackground().setAlpha(100);
        mPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, Constants.gridBottomPos - DensityUtil.dip2px(getActivity(), 80));
    }

    /**
     * 隐藏popWindow
     */
    public void dimissPopupWindow() {
        if (isShowPopWindow()) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the popup so it does not stay on the window after the fragment stops; its dismiss
        // listener also unchecks the lens buttons.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    /**
     * Receives touches on the plus and minus buttons of a lens popup and passes the pressed view
     * to parent.excuteCommand. The second argument is true only on release or cancel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN and MOVE keep the command running and UP or CANCEL ends it, giving
                // press-and-hold control. Returning true is needed to receive the rest of the
                // gesture after ACTION_DOWN.
                parent.excuteCommand(view, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                parent.excuteCommand(view, true);
                break;
            case MotionEvent.ACTION_MOVE:
                parent.excuteCommand(view, false);
                break;
        }
        return true;
    }

    /**
     * 显示云台操作菜单
     */
    public void showDirectionMenu() {
        // The PTZ group and the window-count group take the same place; each of these three
        // methods sets both visibilities.
        windowGroup.setVisibility(View.GONE);
        rgCloud.setVisibility(View.VISIBLE);
    }

    /**
     * 显示窗口菜单
     */
    public void showWindowMenu() {
        rgCloud.setVisibility(View.GONE);
        windowGroup.setVisibility(View.VISIBLE);
    }

    /*
     * 隐藏功能菜单
     */
    public void hiddenFunctionMenu() {
        rgCloud.setVisibility(View.GONE);
        windowGroup.setVisibility(View.GONE);
    }

    /**
     * 全屏显示
     */
    private void fullScreenDisplay() {
        // Centers the strip, then re-adds ivCloud and ivFullScreen at the end of llImageView in
        // that order, so the full-screen button comes last.
        RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) hsView.getLayoutParams();
        layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        hsView.setLayoutParams(layoutparam);
        llImageView.removeView(ivFullScreen);
        llImageView.removeView(ivCloud);
        llImageView.addView(ivCloud);
        llImageView.addView(ivFullScreen);
        // Side-area visibility is saved in isNeedShowDevList and isNeedShowCloud before anything
        // is hidden; unFullScreenDisplay restores from these flags.
        if (isDevListShown) {
            ivShowDevList.setVisibility(View.GONE);
            isNeedShowDevList = true;
        } else {
            isNeedShowDevList = false;
        }
        if (isCloundMode) {
            rlCloud.setVisibility(View.GONE);
            isNeedShowCloud = true;
        } else {
            isNeedShowCloud = false;
        }
        if(isCloudMode()){
            parent.mVerticalMenu.showCloudMode(true);
        }else {
            parent.mVerticalMenu.showCloudMode(false);
        }
        parent.clickFullScreenButton(true);
        // The window-count, play, stop and device-list buttons are hidden, and every remaining
        // button switches to its full-screen drawable.
        rbOne.setVisibility(View.GONE);
        rbFour.setVisibility(View.GONE);
        rbNine.setVisibility(View.GONE);
        rbSixteen.setVisibility(View.GONE);
        tvAllPlay.setVisibility(View.GONE);
        tvAllStop.setVisibility(View.GONE);
        ivShowDevList.setVisibility(View.GONE);
        ivAlarmOutput.setImageResource(R.drawable.selector_bottom_alarmoutput_full);
        ivCapture.setImageResource(R.drawable.selector_bottom_capture_full);
        ivRecord.setImageResource(R.drawable.selector_playback_btn_record_full);
        ivMic.setImageResource(R.drawable.selector_playback_btn_talk_full);
        ivSound.setImageResource(R.drawable.selector_bottom_sound_full);
        ivZoom.setImageResource(R.drawable.selector_bottom_dzoom_full);
        tvAllPlay.setImageResource(R.drawable.selector_bottom_window_all_play_full);
        tvAllStop.setImageResource(R.drawable.selector_bottom_window_all_close_full);
        ivCloud.setImageResource(R.drawable.selector_bottom_cloud_full);
        ivFullScreen.setImageResource(R.drawable.selector_full_screen_fulll);
        ivAddToCollect.setImageResource(R.drawable.selector_add_to_collect_full);
        if (parent.getCorridorMode() == 0) {
            ivCorridor.setImageResource(R.drawable.selector_bottom_tilemode_full);
        } else {
            ivCorridor.setImageResource(R.drawable.selector_bottom_corridormode_full);
        }

        // Constants.isFullScreen has to be set before getDesityWidth, which then returns 1, and
        // before operateStreamMode below, which picks the full-screen stream icon from it.
        Constants.isFullScreen = true;
        Constants.mDesityWidth = getDesityWidth(getActivity());
        Constants.mDesityHeight = 0.9;

        final ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
        mPagedDragDropGrid.setLayoutParams(lp);
        mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
        mPagedDragDropGrid.notifyDataSetChanged(true);
        // Page scrolling is turned off while PTZ or digital zoom is active.
        if(isCloudMode()||isZoomMode()){
            mPagedDragDropGrid.setScrollAble(false);
        }

        ViewGroup.LayoutParams lp3 = parent.bottomMenuLayout.getLayoutParams();
        // The bottom bar and this menu shrink to a tenth of mScreenWidth, 108 px for 1080.
        lp3.height = mScreenWidth / 10;//全屏时的底边高度，是不显示的底边所以高度小点好
        parent.bottomMenuLayout.setLayoutParams(lp3);//全屏时侧拉的边也要变成黑色
        ViewGroup.LayoutParams lp2 = mView.getLayoutParams();
        lp2.height = mScreenWidth / 10;
        mView.setLayoutParams(lp2);
        mPagedDragDropGrid.invalidate();
        final ViewGroup.LayoutParams lp1 = mIndicator.getLayoutParams();
        mIndicator.setLayoutParams(lp1);
        // The active PTZ or zoom icon is restored after the full-screen drawables above overwrote
        // it.
        if (isCloudMode()) {
            ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
            isCloundModeInFullScreen = true;
        }else if (isZoomMode()) {
            ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
        }

        operationListener.operateStreamMode(currentStream);
        // Every window in parent.pcList is laid out again for the full-screen grid.
        Iterator<Integer> it = parent.pcList.keySet().iterator();
        while (it.hasNext()) {
            Integer position = it.next();
            parent.setWindowLayout(position);
        }
    }

    /**
     * 退出全屏按钮屏操作
     */
    private void unFullScreenDisplay() {
        // Reverses fullScreenDisplay. ivFullScreen and then ivCloud are re-added, so the PTZ
        // button is last again, and the hidden buttons return. tvAllPlay is not made visible here,
        // so the stop-all button is the one shown after leaving full screen.
        RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) hsView.getLayoutParams();
        // A subject of 0 removes the CENTER_IN_PARENT rule that full screen added.
        layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        hsView.setLayoutParams(layoutparam);
        llImageView.removeView(ivFullScreen);
        llImageView.removeView(ivCloud);
        llImageView.addView(ivFullScreen);
        llImageView.addView(ivCloud);
        parent.clickFullScreenButton(false);
        rbOne.setVisibility(View.VISIBLE);
        rbFour.setVisibility(View.VISIBLE);
        rbNine.setVisibility(View.VISIBLE);
        rbSixteen.setVisibility(View.VISIBLE);

        ivShowDevList.setVisibility(View.VISIBLE);
        tvAllStop.setVisibility(View.VISIBLE);
        ivAlarmOutput.setImageResource(R.drawable.selector_bottom_alarmoutput);
        ivFullScreen.setImageResource(R.drawable.selector_bottom_full_screen);
        ivCapture.setImageResource(R.drawable.selector_bottom_capture);
        ivRecord.setImageResource(R.drawable.selector_playback_btn_record);
        ivMic.setImageResource(R.drawable.selector_playback_btn_talk);
        ivSound.setImageResource(R.drawable.selector_bottom_sound);
        ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
        tvAllPlay.setImageResource(R.drawable.selector_bottom_window_all_play);
        tvAllStop.setImageResource(R.drawable.selector_bottom_window_all_close);
        ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
        ivAddToCollect.setImageResource(R.drawable.selector_add_to_collect);
        if (parent.getCorridorMode() == 0) {
            ivCorridor.setImageResource(R.drawable.selector_bottom_tilemode);
        } else {
            ivCorridor.setImageResource(R.drawable.selector_bottom_corridormode);
        }

        mPagedDragDropGrid.restoreCurrentPage(mPagedDragDropGrid.currentPage());
        if (isNeedShowDevList && !isZoomMode()) {
        } else {
            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            mPagedDragDropGrid.setLayoutParams(lp);
            final ViewGroup.LayoutParams lp1 = mIndicator.getLayoutParams();
            mIndicator.setLayoutParams(lp1);
        }

        // When the device list or the PTZ panel was open before full screen, the grid and
        // indicator are laid out again, and a saved PTZ panel also restores isCloundMode. Both
        // branches clear Constants.isFullScreen before getDesityWidth and set mDesityHeight to
        // 1.025.
        if (isNeedShowCloud || isNeedShowDevList) {
            Constants.isFullScreen = false;
            Constants.mDesityWidth = getDesityWidth(getActivity());
            Constants.mDesityHeight = 1.025;
            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            mPagedDragDropGrid.setLayoutParams(lp);
            final ViewGroup.LayoutParams lp1 = mIndicator.getLayoutParams();
            mIndicator.setLayoutParams(lp1);
            ViewGroup.LayoutParams lp2 = mView.getLayoutParams();
            lp2.height = mScreenWidth / 20;//退出全屏时的底边高度
            mView.setLayoutParams(lp2);
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.notifyDataSetChanged(true);
            if (isNeedShowCloud) {
                ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
                isCloundMode = true;
            } else if (isNeedShowDevList) {

            }
        } else {
            Constants.isFullScreen = false;
            Constants.mDesityWidth = getDesityWidth(getActivity());
            Constants.mDesityHeight = 1.025;
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.notifyDataSetChanged(true);
        }
        // The bottom bar and this menu return to a twentieth of mScreenWidth, 54 px for 1080.
        ViewGroup.LayoutParams lp3 = parent.bottomMenuLayout.getLayoutParams();
        lp3.height = mScreenWidth / 20;
        parent.bottomMenuLayout.setLayoutParams(lp3);
        ViewGroup.LayoutParams lp1 = mView.getLayoutParams();
        lp1.height = mScreenWidth / 20;
        mView.setLayoutParams(lp1);

        // Still in PTZ mode, the side panel returns in place of the device list, and
        // isNeedShowDevList is set so closing the panel later brings the list back. The
        // full-screen PTZ flag is cleared, and page scrolling stays off in PTZ and in zoom.
        if (isCloudMode()) {
            isLargeScreen = false;
            Constants.mDesityWidth = getDesityWidth(getActivity());
            Constants.mDesityHeight = 1.025;
            ViewGroup.LayoutParams lp = mPagedDragDropGrid.getLayoutParams();
            mPagedDragDropGrid.setLayoutParams(lp);
            mPagedDragDropGrid.invalidate();
            mPagedDragDropGrid.notifyDataSetChanged(true);
            final ViewGroup.LayoutParams lp2 = mIndicator.getLayoutParams();
            mIndicator.setLayoutParams(lp2);
            ivCloud.setImageResource(R.drawable.btn_live_view_ptz_pre);
            rlCloud.setVisibility(View.VISIBLE);
            rlDevlist.setVisibility(View.GONE);
            isNeedShowDevList = true;
            isDevListShown = false;
            ivShowDevList.setImageResource(R.drawable.selector_show_device_list);
            isCloundMode = true;
            isCloundModeInFullScreen = false;
            mPagedDragDropGrid.setScrollAble(false);
        }else if(isZoomMode()) {
            ivZoom.setImageResource(R.drawable.btn_live_view_e_pre);
            mPagedDragDropGrid.setScrollAble(false);
        }
        // Constants.isFullScreen is already false here, so the stream icon is redrawn in its
        // windowed variant.
        operationListener.operateStreamMode(currentStream);
        Iterator<Integer> it = parent.pcList.keySet().iterator();
        while (it.hasNext()) {
            Integer position = it.next();
            parent.setWindowLayout(position);
        }
    }

    /**
     * PTZ toggle state in full screen, where the side panel flag isCloundMode does not apply. It
     * is set when full screen is entered in PTZ, and cleared when full screen is left or zoom
     * replaces PTZ.
     */
    private boolean isCloundModeInFullScreen = false;
    private int isFullScreen = 0;//全屏到非全屏转化时的判断条件

    /**
     * 平拉底部栏
     *
     * @param scrollX
     */
    @Override
    public void onScroll(int scrollX) {
        // Every scroll event re-sizes the strip's children through measureChild before the arrows
        // are updated.
        measureChild();

        // In landscape both arrows stay hidden.
        if (!Utils.isPortait(getActivity())) {
            leftPull.setVisibility(View.GONE);
            rightPull.setVisibility(View.GONE);
        } else {
            // Arrows show only in portrait. Taking contentWidth = 1000, hsWidth = 600 and 10 dp =
            // 20 px: the left arrow appears once scrollX >= 20 and the right one hides once
            // scrollX > 380.
            if (scrollX == 0) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX < leftTemp) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX >= leftTemp && scrollX <= contentWidth - hsWidth - rightTemp) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX > contentWidth - hsWidth - rightTemp) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollCompeleted() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes in preview with the global full-screen flag still set, the
        // full-screen layout is applied again so this menu matches it.
        if (Constants.mIsPlaybackMode == false
                && Constants.isFullScreen) {
            fullScreenDisplay();
            LogUtils.i("fullScreen");
        }

    }
}
