/*
 * Drives a pan-tilt control panel inside a PreviewFragment. One tab holds eight direction buttons,
 * a center button and six lens buttons, and the other lists preset numbers 1 to 255. Touches on
 * the direction and lens buttons go to the parent's excuteCommand, with false while pressed and
 * true on release. Direction presses also send a direction code and animate the parent's ptzView,
 * which is hidden a second later. Tapping a preset row expands its menu, and the adapter's
 * callback sends go-to, set or delete with the 1-based preset number. onCreateView must run first,
 * since it fills every field the handlers use.
 */
package com.taltalia.eyehd.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.CloudPresetAdapter;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.widget.PTZView;
import com.taltalia.eyehd.widget.playwindow.PagedDragDropGrid;

import java.util.ArrayList;

/**
 * Implements four listener roles at once, and the same instance is registered on every button, the
 * list and the adapter. onClick, changeBackGround, clickCloudOrientation and click each branch on
 * the view id to tell the sources apart.
 */
public class CloudPtzFrg extends Fragment implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, CloudPresetAdapter.Callback {

    private TextView mTvCloudPtz, mTvCloudPreset;
    private View mView;
    /**
     * Host fragment that receives every command. It is set in onCreateView and re-read in onTouch
     * if still null, always through a cast to PreviewFragment, so placing this fragment under any
     * other parent fails with a ClassCastException.
     */
    private PreviewFragment parent;
    private RelativeLayout mRlCloudSeekBar, mRlCloud, mRlCloudPreset;
    private ImageView mIvNearFocus, mIvFarFocus, mIvLargeFocalLength, mIvSmallFocalLength, mIvLargAperture,
            mIvSmallAperture, mIvCloudUp, mIvCloudLeftUp, mIvCloudLeft, mIvCloudLeftDown, mIvCloudDown,
            mIvCloudRightDown,
            mIvCloudRight, mIvCloudRightUp, mIvCloudCenter;
    private LinearLayout mLlColudButton;
    /**
     * Grid taken from the parent's layout, kept only so showPtzTab can re-apply its current page
     * after a tab switch.
     */
    private PagedDragDropGrid mPagedDragDropGrid;
    /**
     * Holds the list of preset numbers and which row's menu is expanded, and calls back into click
     * with the row position.
     */
    private CloudPresetAdapter adapter;

    /**
     * Direction codes, one per direction button, that clickCloudOrientation passes to
     * parent.ExcuteCloudCommand.
     */
    public static final byte MD_UP = 0x09;
    public static final byte MD_DOWN = 0x0a;
    public static final byte MD_LEFT = 0x0b;
    public static final byte MD_RIGHT = 0x0c;
    public static final byte MD_LEFT_UP = 0x23;
    public static final byte MD_RIGHT_UP = 0x24;
    public static final byte MD_LEFT_DOWN = 0x25;
    public static final byte MD_RIGHT_DOWN = 0x26;
    /**
     * Preset operation codes passed to parent.ExcutePresetCommand. MD_DELATE_PRESET has the same
     * value as MD_UP, so the two are told apart only by which parent method receives them.
     */
    private static final int MD_SET_PRESET = 0x08;
    private static final int MD_DELATE_PRESET = 0x09;
    private static final int MD_GOTO_PRESET = 0x27;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this fragment; the delayed ptzView hides posted by clickCloudOrientation run there.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before initView, which looks up the grid through parent.getView(); with no parent
        // fragment, that call fails with a NullPointerException.
        parent = (PreviewFragment) getParentFragment();
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself; attaching here as well would add it twice.
        mView = inflater.inflate(R.layout.cloud_ptz, container, false);
        initView();
        return mView;
    }

    private void initView() {
        // Builds the preset numbers. The loop starts at 1 and stops before 256, so data holds 255
        // entries, 1 through 255, and row position p holds p + 1, which matches the pos + 1 sent
        // in click.
        ArrayList<Integer> data = new ArrayList<Integer>();
        for (int i = 1; i != 256; i++) {
            data.add(i);
        }
        adapter = new CloudPresetAdapter(getActivity(), data, this);
        ListView list = ((ListView) mView.findViewById(R.id.listview_in_cloud));
        list.setAdapter(adapter);
        // Item clicks only expand a row's menu; the go-to, set and delete buttons inside a row
        // reach this fragment through the adapter's Callback instead.
        list.setOnItemClickListener(this);

        // The page grid belongs to the parent's layout, not to this fragment's view, so it is
        // looked up through the parent's view.
        mPagedDragDropGrid = (PagedDragDropGrid) (parent.getView().findViewById(R.id.gv_windows));

        mRlCloudPreset = (RelativeLayout) mView.findViewById(R.id.rl_cloud_preset);
        mRlCloudSeekBar = (RelativeLayout) mView.findViewById(R.id.rl_cloud_seekbar);
        mLlColudButton = (LinearLayout) mView.findViewById(R.id.ll_cloud_button);
        mRlCloud = (RelativeLayout) mView.findViewById(R.id.rl_cloud_circle);
        // The circle's height comes from integer division: with Constants.sWidth of 1080 it
        // becomes 1080 / 7 = 154, with the fraction dropped. The cast assumes the circle sits in a
        // LinearLayout.
        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) mRlCloud.getLayoutParams();
        param1.height = Constants.sWidth / 7;
        mRlCloud.setLayoutParams(param1);
        mTvCloudPtz = (TextView) mView.findViewById(R.id.tv_cloud_ptz);
        mTvCloudPreset = (TextView) mView.findViewById(R.id.tv_cloud_preset);
        // Both tab labels use the click listener so onClick can switch panes. The direction and
        // lens buttons below use the touch listener instead, so press and release can be told
        // apart.
        mTvCloudPtz.setOnClickListener(this);
        mTvCloudPreset.setOnClickListener(this);

        // The six lens buttons go only through onTouch's press, move and release calls to
        // excuteCommand, since neither changeBackGround nor clickCloudOrientation has a case for
        // their ids.
        mIvNearFocus = (ImageView) (mView.findViewById(R.id.iv_near_focus));
        mIvNearFocus.setOnTouchListener(this);
        mIvFarFocus = (ImageView) (mView.findViewById(R.id.iv_farfocus));
        mIvFarFocus.setOnTouchListener(this);
        mIvLargeFocalLength = (ImageView) (mView.findViewById(R.id.iv_largefocallength));
        mIvLargeFocalLength.setOnTouchListener(this);
        mIvSmallFocalLength = (ImageView) (mView.findViewById(R.id.iv_smallfocallength));
        mIvSmallFocalLength.setOnTouchListener(this);
        mIvLargAperture = (ImageView) (mView.findViewById(R.id.iv_largaperture));
        mIvLargAperture.setOnTouchListener(this);
        mIvSmallAperture = (ImageView) (mView.findViewById(R.id.iv_samallaperture));
        mIvSmallAperture.setOnTouchListener(this);

        // The eight direction buttons use onTouch, which sends a direction code, the pressed image
        // and an animation on press, and the release flag on lift.
        mIvCloudUp = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_up));
        mIvCloudUp.setOnTouchListener(this);
        mIvCloudLeftUp = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_left_up));
        mIvCloudLeftUp.setOnTouchListener(this);
        mIvCloudLeft = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_left));
        mIvCloudLeft.setOnTouchListener(this);
        mIvCloudLeftDown = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_left_down));
        mIvCloudLeftDown.setOnTouchListener(this);
        mIvCloudDown = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_down));
        mIvCloudDown.setOnTouchListener(this);
        mIvCloudRightDown = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_right_down));
        mIvCloudRightDown.setOnTouchListener(this);
        mIvCloudRight = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_right));
        mIvCloudRight.setOnTouchListener(this);
        mIvCloudRightUp = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_right_up));
        mIvCloudRightUp.setOnTouchListener(this);
        mIvCloudCenter = (ImageView) (mView.findViewById(R.id.iv_cloud_circle_center));
        mIvCloudCenter.setOnClickListener(this);

        // Each direction button is made a square of side Constants.sWidth / 30, for example 1080 /
        // 30 = 36. These casts assume the buttons sit in a RelativeLayout, while the lens buttons
        // below must sit in a LinearLayout.
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) mIvCloudUp.getLayoutParams();
        rllp.width = Constants.sWidth / 30;
        rllp.height = Constants.sWidth / 30;
        mIvCloudUp.setLayoutParams(rllp);

        RelativeLayout.LayoutParams rllp2 = (RelativeLayout.LayoutParams) mIvCloudLeftUp.getLayoutParams();
        rllp2.width = Constants.sWidth / 30;
        rllp2.height = Constants.sWidth / 30;
        mIvCloudLeftUp.setLayoutParams(rllp2);

        RelativeLayout.LayoutParams rllp3 = (RelativeLayout.LayoutParams) mIvCloudLeft.getLayoutParams();
        rllp3.width = Constants.sWidth / 30;
        rllp3.height = Constants.sWidth / 30;
        mIvCloudLeft.setLayoutParams(rllp3);

        RelativeLayout.LayoutParams rllp4 = (RelativeLayout.LayoutParams) mIvCloudLeftDown.getLayoutParams();
        rllp4.width = Constants.sWidth / 30;
        rllp4.height = Constants.sWidth / 30;
        mIvCloudLeftDown.setLayoutParams(rllp4);

        RelativeLayout.LayoutParams rllp5 = (RelativeLayout.LayoutParams) mIvCloudDown.getLayoutParams();
        rllp5.width = Constants.sWidth / 30;
        rllp5.height = Constants.sWidth / 30;
        mIvCloudDown.setLayoutParams(rllp5);

        RelativeLayout.LayoutParams rllp6 = (RelativeLayout.LayoutParams) mIvCloudRightDown.getLayoutParams();
        rllp6.width = Constants.sWidth / 30;
        rllp6.height = Constants.sWidth / 30;
        mIvCloudRightDown.setLayoutParams(rllp6);

        RelativeLayout.LayoutParams rllp9 = (RelativeLayout.LayoutParams) mIvCloudRight.getLayoutParams();
        rllp9.width = Constants.sWidth / 30;
        rllp9.height = Constants.sWidth / 30;
        mIvCloudRight.setLayoutParams(rllp9);

        RelativeLayout.LayoutParams rllp10 = (RelativeLayout.LayoutParams) mIvCloudRightUp.getLayoutParams();
        rllp10.width = Constants.sWidth / 30;
        rllp10.height = Constants.sWidth / 30;
        mIvCloudRightUp.setLayoutParams(rllp10);

        // The center button gets a larger square than the arrows: with 1080 it is 1080 / 20 = 54,
        // against 36.
        RelativeLayout.LayoutParams rllp11 = (RelativeLayout.LayoutParams) mIvCloudCenter.getLayoutParams();
        rllp11.width = Constants.sWidth / 20;
        rllp11.height = Constants.sWidth / 20;
        mIvCloudCenter.setLayoutParams(rllp11);


        // The six lens buttons get the same square size as the arrows, Constants.sWidth / 30.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mIvNearFocus.getLayoutParams();
        lllp.width = Constants.sWidth / 30;
        lllp.height = Constants.sWidth / 30;
        mIvNearFocus.setLayoutParams(lllp);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) mIvFarFocus.getLayoutParams();
        lllp2.width = Constants.sWidth / 30;
        lllp2.height = Constants.sWidth / 30;
        mIvFarFocus.setLayoutParams(lllp2);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) mIvLargeFocalLength.getLayoutParams();
        lllp3.width = Constants.sWidth / 30;
        lllp3.height = Constants.sWidth / 30;
        mIvLargeFocalLength.setLayoutParams(lllp3);
        LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) mIvSmallFocalLength.getLayoutParams();
        lllp4.width = Constants.sWidth / 30;
        lllp4.height = Constants.sWidth / 30;
        mIvSmallFocalLength.setLayoutParams(lllp4);
        LinearLayout.LayoutParams lllp5 = (LinearLayout.LayoutParams) mIvLargAperture.getLayoutParams();
        lllp5.width = Constants.sWidth / 30;
        lllp5.height = Constants.sWidth / 30;
        mIvLargAperture.setLayoutParams(lllp5);
        LinearLayout.LayoutParams lllp6 = (LinearLayout.LayoutParams) mIvSmallAperture.getLayoutParams();
        lllp6.width = Constants.sWidth / 30;
        lllp6.height = Constants.sWidth / 30;
        mIvSmallAperture.setLayoutParams(lllp6);
    }

    /**
     * The selected label gets the highlight text color and white background, and the other gets
     * black text and a gray background. The PTZ tab shows the seekbar, circle and button row and
     * hides the preset list; the preset tab does the reverse. GONE is used rather than INVISIBLE,
     * so the hidden parts take no space.
     */
    private void showPtzTab(boolean isPtz) {
        if (isPtz) {
            mTvCloudPtz.setTextColor(Color.parseColor("#E73E04"));
            mTvCloudPreset.setTextColor(Color.BLACK);
            mTvCloudPtz.setBackgroundResource(R.drawable.device_white_backgroud);
            mTvCloudPreset.setBackgroundResource(R.drawable.device_gray_backgroud);
            mRlCloudPreset.setVisibility(View.GONE);
            mRlCloudSeekBar.setVisibility(View.VISIBLE);
            mRlCloud.setVisibility(View.VISIBLE);
            mLlColudButton.setVisibility(View.VISIBLE);
        } else {
            mTvCloudPtz.setTextColor(Color.BLACK);
            mTvCloudPreset.setTextColor(Color.parseColor("#E73E04"));
            mTvCloudPtz.setBackgroundResource(R.drawable.device_gray_backgroud);
            mTvCloudPreset.setBackgroundResource(R.drawable.device_white_backgroud);
            mRlCloudPreset.setVisibility(View.VISIBLE);
            mRlCloudSeekBar.setVisibility(View.GONE);
            mRlCloud.setVisibility(View.GONE);
            mLlColudButton.setVisibility(View.GONE);
        }
        // Reads the grid's current page and passes it straight back, so after this panel's layout
        // changes the grid is set again to the page it was showing.
        int page = mPagedDragDropGrid.currentPage();
        mPagedDragDropGrid.restoreCurrentPage(page);
    }

    @Override
    public void onClick(View v) {

        // Only the two tab labels change anything; clicks from any other registered view fall to
        // default and are ignored.
        switch (v.getId()) {
            case R.id.tv_cloud_ptz:
                showPtzTab(true);
                break;
            case R.id.tv_cloud_preset:
                showPtzTab(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Re-reads the host if onTouch runs while parent is still null; the same PreviewFragment
        // cast as in onCreateView applies.
        if (parent == null)
            parent = (PreviewFragment) getParentFragment();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the direction code and animation go first, then the pressed image, and
                // then the fall-through sends the start of the command. getAction is compared
                // unmasked, so a second finger's pointer actions match no case.
                clickCloudOrientation(v, event);
                changeBackGround(v, event);
                // falls through: a press also starts the command
            case MotionEvent.ACTION_MOVE:
                // Sent on every move event as well as on press, so holding and sliding a finger
                // repeats the start call with false.
                parent.excuteCommand(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, true ends the command and the button image is restored.
                // Actions other than down, move, up and cancel are not handled.
                parent.excuteCommand(v, true);
                // Runs after the release call, so an arrow's normal image comes back on both up
                // and cancel.
                changeBackGround(v, event);
                break;
        }
        // Returning true for every action consumes the gesture, which keeps the move, up and
        // cancel events coming to this listener after the press.
        return true;
    }

    /**
     * Swaps an arrow's image: the _pre drawable on ACTION_DOWN, the normal one on any other
     * action. The cast to ImageView holds because only ImageViews are registered for touch. Lens
     * button ids reach default and keep their image.
     */
    @SuppressLint("NewApi")
    private void changeBackGround(View v, MotionEvent event) {
        ImageView iv = (ImageView) v;
        switch (v.getId()) {
            case R.id.iv_cloud_circle_up:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_ptz_up_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_ptz_up);
                }
                break;
            case R.id.iv_cloud_circle_left:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_ptz_left_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_ptz_left);
                }
                break;
            case R.id.iv_cloud_circle_right:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_ptz_right_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_ptz_right);
                }
                break;
            case R.id.iv_cloud_circle_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_ptz_down_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_ptz_down);
                }
                break;
            case R.id.iv_cloud_circle_left_up:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_left_up_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_left_up);
                }
                break;
            case R.id.iv_cloud_circle_right_up:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_right_up_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_right_up);
                }
                break;
            case R.id.iv_cloud_circle_left_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_left_down_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_left_down);
                }
                break;
            case R.id.iv_cloud_circle_right_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setImageResource(R.drawable.btn_right_down_pre);
                } else {
                    iv.setImageResource(R.drawable.btn_right_down);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called only on ACTION_DOWN. Each case sends its direction code, starts the matching ptzView
     * animation and stops the other seven, so only the pressed direction is left animating. It
     * then posts a hide of ptzView 1000 ms later. Posted runnables are never removed, so each
     * press schedules its own hide one second after that press.
     */
    private void clickCloudOrientation(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.iv_cloud_circle_up:
                parent.ExcuteCloudCommand(MD_UP);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.startAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                // The runnable reads the parent field when it runs, one second later, not when it
                // is posted.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            // Same steps as the up case, with MD_LEFT and only the Left animation started.
            case R.id.iv_cloud_circle_left:
                parent.ExcuteCloudCommand(MD_LEFT);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.startAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            case R.id.iv_cloud_circle_right:
                parent.ExcuteCloudCommand(MD_RIGHT);
                parent.ptzView.startAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            case R.id.iv_cloud_circle_down:
                parent.ExcuteCloudCommand(MD_DOWN);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.startAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            // The four diagonal cases follow the same pattern with their own diagonal code and
            // matching diagonal animation.
            case R.id.iv_cloud_circle_left_up:
                parent.ExcuteCloudCommand(MD_LEFT_UP);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.startAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            case R.id.iv_cloud_circle_right_up:
                parent.ExcuteCloudCommand(MD_RIGHT_UP);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.startAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            case R.id.iv_cloud_circle_left_down:
                parent.ExcuteCloudCommand(MD_LEFT_DOWN);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.startAnim(PTZView.Type.LeftDown);
                parent.ptzView.stopAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            case R.id.iv_cloud_circle_right_down:
                parent.ExcuteCloudCommand(MD_RIGHT_DOWN);
                parent.ptzView.stopAnim(PTZView.Type.Right);
                parent.ptzView.stopAnim(PTZView.Type.Top);
                parent.ptzView.stopAnim(PTZView.Type.Left);
                parent.ptzView.stopAnim(PTZView.Type.Bottom);
                parent.ptzView.stopAnim(PTZView.Type.LeftUp);
                parent.ptzView.stopAnim(PTZView.Type.RightUp);
                parent.ptzView.stopAnim(PTZView.Type.LeftDown);
                parent.ptzView.startAnim(PTZView.Type.RightDown);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.ptzView.gone();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the row position straight on; the row id is not used.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        clickCloudPresetListItem(position);
    }

    /**
     * Marks pos as the row whose menu is expanded, and notifyDataSetChanged makes the list redraw
     * its rows so the adapter can show that menu.
     */
    private void clickCloudPresetListItem(int pos) {
        adapter.setExpandedMenuPos(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter when a button inside a row is tapped. pos + 1 turns the 0-based row
     * into the value data holds for it: row 0 gives preset 1, row 254 gives preset 255. Any other
     * view id is ignored.
     */
    @Override
    public void click(View v, int pos) {
        switch (v.getId()) {
            case R.id.iv_preset_left:// 进入
                parent.ExcutePresetCommand(MD_GOTO_PRESET, pos + 1);
                break;
            case R.id.iv_preset_center:// 开启设置
                parent.ExcutePresetCommand(MD_SET_PRESET, pos + 1);
                break;
            case R.id.iv_preset_right:// 删除
                parent.ExcutePresetCommand(MD_DELATE_PRESET, pos + 1);
                break;
            default:
                break;
        }
    }
}
