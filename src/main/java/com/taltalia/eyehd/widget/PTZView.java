/*
 * Overlay of eight direction indicators around the edge of a RelativeLayout. init builds one
 * ImageView per Type value, each a square a tenth of Constants.sHeight on a side, pinned to an
 * edge or corner and hidden. startAnim shows the view for a Type and starts the AnimationDrawable
 * that getAnimDrawable takes from its background; stopAnim stops that animation and hides the
 * view, and gone applies stopAnim to all eight. Constants.sHeight has to be set before
 * construction, because every size is read from it then.
 */
package com.taltalia.eyehd.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;

/**
 * 本控件中包含有八个方向的ImageView 和对应的Animation资源
 * startAnim()方法显示对应方向的图片并播放相应的AnimationDrawable
 * stopAnim()方法停止对应方向的动画并隐藏图片
 */
public class PTZView extends RelativeLayout {

    /**
     * Each value maps to one ImageView in the switches of startAnim, stopAnim and getAnimDrawable.
     * A new value needs a case in all three; otherwise it falls to default there, and
     * getAnimDrawable returns null for it.
     */
    public enum Type {
        Left, Top, Right, Bottom, LeftUp, RightUp, LeftDown, RightDown
    }

    private ImageView ivLeft, ivTop, ivRight, ivBottom, ivLeftUp, ivLeftDown, ivRightUp, ivRightDown;

    /**
     * Screen size snapshot copied from Constants in init; the layout params below read
     * Constants.sHeight directly.
     */
    private int mHeight, mWidth;

    public PTZView(Context context) {
        super(context);
        init();
    }

    public PTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.mHeight = Constants.sHeight;
        this.mWidth = Constants.sWidth;

        this.ivLeft = new ImageView(getContext());
        this.ivTop = new ImageView(getContext());
        this.ivRight = new ImageView(getContext());
        this.ivBottom = new ImageView(getContext());
        this.ivLeftUp = new ImageView(getContext());
        this.ivLeftDown = new ImageView(getContext());
        this.ivRightUp = new ImageView(getContext());
        this.ivRightDown = new ImageView(getContext());

        // getAnimDrawable casts each background to AnimationDrawable, so each of these resources
        // has to inflate to one.
        ivLeft.setBackgroundResource(R.drawable.ptz_left);
        ivTop.setBackgroundResource(R.drawable.ptz_up);
        ivRight.setBackgroundResource(R.drawable.ptz_right);
        ivBottom.setBackgroundResource(R.drawable.ptz_down);
        ivLeftUp.setBackgroundResource(R.drawable.ptz_left_up);
        ivLeftDown.setBackgroundResource(R.drawable.ptz_left_down);
        ivRightUp.setBackgroundResource(R.drawable.ptz_right_up);
        ivRightDown.setBackgroundResource(R.drawable.ptz_rightdown);
        // Each indicator is sHeight/10 square; sHeight 1080 gives 108 px. Edge views are centred
        // along their side, and corner views are pinned by two parent rules.
        LayoutParams lpLeft = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpLeft.addRule(ALIGN_PARENT_LEFT);
        // -1 is RelativeLayout's TRUE, so addRule(verb, -1) matches the one-argument form used for
        // lpRight's CENTER_VERTICAL.
        lpLeft.addRule(CENTER_VERTICAL, -1);
        LayoutParams lpTop = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpTop.addRule(ALIGN_PARENT_TOP);
        lpTop.addRule(CENTER_HORIZONTAL, -1);
        LayoutParams lpRight = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);
        LayoutParams lpBottom = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpBottom.addRule(ALIGN_PARENT_BOTTOM);
        lpBottom.addRule(CENTER_HORIZONTAL, -1);
        LayoutParams lpLeftUp = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpLeftUp.addRule(ALIGN_PARENT_TOP);
        lpLeftUp.addRule(ALIGN_PARENT_LEFT, -1);
        LayoutParams lpRightUp = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpRightUp.addRule(ALIGN_PARENT_TOP);
        lpRightUp.addRule(ALIGN_PARENT_RIGHT, -1);
        LayoutParams lpLeftDown = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpLeftDown.addRule(ALIGN_PARENT_BOTTOM);
        lpLeftDown.addRule(ALIGN_PARENT_LEFT, -1);
        LayoutParams lpRightDown = new LayoutParams(Constants.sHeight / 10, Constants.sHeight / 10);
        lpRightDown.addRule(ALIGN_PARENT_BOTTOM);
        lpRightDown.addRule(ALIGN_PARENT_RIGHT, -1);
        // All eight start hidden, so nothing shows until startAnim is called for a direction.
        ivLeft.setVisibility(GONE);
        ivTop.setVisibility(GONE);
        ivRight.setVisibility(GONE);
        ivBottom.setVisibility(GONE);
        ivLeftUp.setVisibility(GONE);
        ivLeftDown.setVisibility(GONE);
        ivRightUp.setVisibility(GONE);
        ivRightDown.setVisibility(GONE);
        addView(ivLeft, lpLeft);
        addView(ivTop, lpTop);
        addView(ivRight, lpRight);
        addView(ivBottom, lpBottom);
        addView(ivLeftUp, lpLeftUp);
        addView(ivRightUp, lpRightUp);
        addView(ivLeftDown, lpLeftDown);
        addView(ivRightDown, lpRightDown);
    }

    /**
     * Hides every indicator and stops its animation; this also works when none are running,
     * because stopAnim checks isRunning first.
     */
    public void gone() {
        stopAnim(Type.Left);
        stopAnim(Type.Top);
        stopAnim(Type.Right);
        stopAnim(Type.Bottom);
        stopAnim(Type.LeftUp);
        stopAnim(Type.RightUp);
        stopAnim(Type.LeftDown);
        stopAnim(Type.RightDown);
    }

    public void startAnim(Type type) {
        AnimationDrawable anim = getAnimDrawable(type);
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
        // Showing and starting apply only to the given Type; other directions are left as they
        // are, so several indicators can be visible at once.
        switch (type) {
            case Left:
                ivLeft.setVisibility(VISIBLE);
                break;
            case Top:
                ivTop.setVisibility(VISIBLE);
                break;
            case Right:
                ivRight.setVisibility(VISIBLE);
                break;
            case Bottom:
                ivBottom.setVisibility(VISIBLE);
                break;
            case LeftUp:
                ivLeftUp.setVisibility(VISIBLE);
                break;
            case LeftDown:
                ivLeftDown.setVisibility(VISIBLE);
                break;
            case RightUp:
                ivRightUp.setVisibility(VISIBLE);
                break;
            case RightDown:
                ivRightDown.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void stopAnim(Type type) {
        AnimationDrawable anim = getAnimDrawable(type);
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
        // The view is hidden whether or not its animation was running, so stopAnim also clears a
        // direction whose animation never started.
        switch (type) {
            case Left:
                ivLeft.setVisibility(GONE);
                break;
            case Top:
                ivTop.setVisibility(GONE);
                break;
            case Right:
                ivRight.setVisibility(GONE);
                break;
            case Bottom:
                ivBottom.setVisibility(GONE);
                break;
            case LeftUp:
                ivLeftUp.setVisibility(GONE);
                break;
            case LeftDown:
                ivLeftDown.setVisibility(GONE);
                break;
            case RightUp:
                ivRightUp.setVisibility(GONE);
                break;
            case RightDown:
                ivRightDown.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the background of the Type's view cast to AnimationDrawable. It is null when the
     * Type has no case or the view has no background, which is why startAnim and stopAnim check
     * for null.
     */
    public AnimationDrawable getAnimDrawable(Type type) {
        AnimationDrawable anim = null;
        switch (type) {
            case Left:
                anim = (AnimationDrawable) ivLeft.getBackground();
                break;
            case Top:
                anim = (AnimationDrawable) ivTop.getBackground();
                break;
            case Right:
                anim = (AnimationDrawable) ivRight.getBackground();
                break;
            case Bottom:
                anim = (AnimationDrawable) ivBottom.getBackground();
                break;
            case LeftUp:
                anim = (AnimationDrawable) ivLeftUp.getBackground();
                break;
            case LeftDown:
                anim = (AnimationDrawable) ivLeftDown.getBackground();
                break;
            case RightUp:
                anim = (AnimationDrawable) ivRightUp.getBackground();
                break;
            case RightDown:
                anim = (AnimationDrawable) ivRightDown.getBackground();
                break;
            default:
                break;
        }
        return anim;
    }
}
