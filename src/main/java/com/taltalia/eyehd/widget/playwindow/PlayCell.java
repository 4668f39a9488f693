/*
 * A cell in the multi-window player grid. It keeps a preview image inside a play container and
 * sizes both from the screen size in Constants and the square root of the window count. When no
 * PlayerCore is set, it shows a centered add button. Call setWindow, setPosition and
 * setPlayContainer before setPlayerCore(null): the button is sized from
 * Constants.playImageViewWidth, which setPlayContainer writes, tagged with itemIndex and added to
 * mPlayContainer. setPosition also colors the background by comparing the cell's position with
 * Constants.selectedPos.
 */
package com.taltalia.eyehd.widget.playwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.ItemPosition;
import com.taltalia.eyehd.entity.PlayWindow;
import com.taltalia.eyehd.fragment.BaseWindowFragment;
import com.taltalia.eyehd.listener.onLayoutListener;
import com.taltalia.eyehd.utils.DensityUtil;
import com.taltalia.eyehd.utils.Utils;
import com.taltalia.eyehd.widget.MyImageView;

public class PlayCell extends RelativeLayout {
	
	private PlayerCore mPlayerCore;
	
	private MyImageView mPreViewImage;
	
	private RelativeLayout mPlayContainer;
	
	private onLayoutListener  mListener;
	
	private ImageView mBtAdd;
	
	private ItemPosition mPosition;
	
	private int pageIndex;
	
	private int itemIndex;
	
	private int stateBarHeight = 20;
	
	private int windowsPadding = 4;
	
	private PlayWindow window;
	
	
	public PlayCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerCore getPlayerCore() {
		return mPlayerCore;
	}

	/***
	 * 设置PlayerCore
	 * 为null时显示添加按钮
	 * @param playerCore
	 */
	public void setPlayerCore(PlayerCore playerCore) {
		mPlayerCore = playerCore;
		// Each call with null creates and adds another button. Nothing here removes an earlier
		// one.
		if(null == mPlayerCore){
			//PlayerCore为null时添加添加按钮
			attachAddButton(Constants.playImageViewWidth);
		}
	}
	
	private void attachAddButton(int imageViewwidthAndHeight){
		mBtAdd  = new ImageView(getContext());
		setAddButtonLayoutParams(mBtAdd,imageViewwidthAndHeight);
		// The tag captures itemIndex at creation, so a later setPosition does not update it.
		mBtAdd.setTag(itemIndex);
		mBtAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are forwarded only when the listener is a BaseWindowFragment, which
				// receives the item index read back from the tag.
				if(null != mListener && mListener instanceof  BaseWindowFragment){
					int position = (int)v.getTag();
					((BaseWindowFragment)mListener).selectSingleDevice(position);
				}
			}
		});
		mPlayContainer.addView(mBtAdd);
	}
	
	public void setOnLayoutListener(onLayoutListener listener){
		mListener = listener;
	}
	public ItemPosition getPosition() {
		return mPosition;
	}

	public void setPosition(ItemPosition mPosition) {
		this.mPosition = mPosition;
		// A null position throws here, before the selection check.
		pageIndex = mPosition.pageIndex;
		itemIndex = mPosition.itemIndex;
		if(Constants.selectedPos.equals(mPosition)){
			//如果当前窗口选中
			//设置窗口对应的背景颜色
			this.setBackgroundColor(getContext().getResources().getColor(R.color.window_selected));
		}else{
			//如果当前窗口未选中
			//设置窗口对应的背景颜色
			this.setBackgroundColor(getContext().getResources().getColor(R.color.window_unselected));
		}
	}




	/***
	 * 播放容器
	 * @return
	 */
	public RelativeLayout getPlayContainer() {
		return mPlayContainer;
	}


	public void setPlayContainer(RelativeLayout lastContainer, RelativeLayout PlayContainer) {
		mPlayContainer = PlayContainer;
		ImageView recordeImage = null;

		//从旧容器中取回预览图和录像图标
		if(lastContainer != null){
			// The preview and record icon are taken from the old container before removeAllViews
			// detaches them. A view that still has a parent cannot be added to another one.
			mPreViewImage = (MyImageView) lastContainer.findViewById(R.id.preview_image_id);
			recordeImage = (ImageView) lastContainer.findViewById(R.id.record_icon);
			lastContainer.removeAllViews();
		}

		// A new preview is built only when none was recovered or kept from an earlier call.
		if(mPreViewImage == null){
			mPreViewImage  =  new MyImageView(getContext());
			mPreViewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mPreViewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));
			mPreViewImage.setId(R.id.preview_image_id);
		}

		// Writes the shared static that attachAddButton reads for the button size.
		Constants.playImageViewWidth = setImageViewLayoutParams(mPlayContainer, mPreViewImage);

		mPlayContainer.addView(mPreViewImage);
		if(recordeImage != null)
			mPlayContainer.addView(recordeImage);
	}

	public void setWindow(PlayWindow window) {
		this.window = window;
	}

	/**
	 * 设置预览图和播放容器的大小
	 * @return 预览图宽高中较小的一边; the height while the width is still a negative match or
	 *         wrap value
	 */
	@SuppressLint("NewApi")
	public int setImageViewLayoutParams(RelativeLayout rl, ImageView image){

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The grid is num by num. For example, 4 windows give 2 and 9 give 3; a count below 1
		// makes num 0, and the divisions below would fail.
		int num = (int) Math.sqrt(window.getWindowNum());
		// rl must already sit inside a RelativeLayout that holds the titlebars view.
		ViewGroup vgBar = (ViewGroup) ((RelativeLayout)rl.getParent()).findViewById(R.id.titlebars);
		LayoutParams lp2 = (LayoutParams) vgBar.getLayoutParams();
		// This local shadows the field and holds the bar height converted from dp to pixels.
		int stateBarHeight = DensityUtil.dip2px(getContext(), this.stateBarHeight);
		// For example, sWidth 1080 and num 2 give 1080/2 - 4 = 536.
		lp2.width = Constants.sWidth/num - windowsPadding;
		vgBar.setLayoutParams(lp2);

		LayoutParams lp3 = (LayoutParams) rl.getLayoutParams();
		if(Utils.isPortait(getContext())){
			// Portrait keeps width MATCH_PARENT. With the example above and a 60 px bar, the
			// height is 536 - 60 = 476.
			lp.height = Constants.sWidth/num - windowsPadding - stateBarHeight;
		}else {
			if(Constants.isFullScreen){
				lp.width = Constants.sWidth/num + windowsPadding;
				lp.height = Constants.sHeight/num - stateBarHeight;
			}else{
				//横屏状态，回放模式时调整播放容器的大小
				if(Constants.mIsPlaybackMode){
					lp.width = Constants.sWidth/num - windowsPadding;
					// Playback mode uses 73% of the screen height, while the normal landscape
					// branch uses 87.5%.
					lp.height =(int) (Constants.sHeight*0.73/ num -windowsPadding - stateBarHeight);
				}else{
					lp.width = Constants.sWidth/num;
					lp.height =(int) (Constants.sHeight*0.875/ num + windowsPadding/2 - stateBarHeight);
				}


			}
		}
		// Only the height is copied to the container; its width is left as it was.
		lp3.height = lp.height;
		rl.setLayoutParams(lp3);

		// In portrait, width is the negative MATCH_PARENT constant, so the height is returned; in
		// that case 476.
		int smallSide = lp.width < 0 ? lp.height : Math.min(lp.width,lp.height);

		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setBackgroundColor(getContext().getResources().getColor(R.color.black));
		image.setId(R.id.preview_image_id);
		image.setLayoutParams(lp);
		return  smallSide;
	}
	
	public void setAddButtonLayoutParams(ImageView btAdd,int imageViewwidthAndHeight){
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The button is a third of the side: 476 gives 158. With a single window it is halved
		// again, to 79.
		lp.width = imageViewwidthAndHeight/3;
		lp.height = imageViewwidthAndHeight/3;
		if(window.getWindowNum() == 1){
			lp.width/=2;
			lp.height/=2;
		}

		lp.addRule(CENTER_IN_PARENT);

		btAdd.setImageResource(R.drawable.selector_btn_addcam2);

		btAdd.setId(R.id.adddeviceid);
		btAdd.setLayoutParams(lp);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);
	}

	public void clear() {
	}
}
