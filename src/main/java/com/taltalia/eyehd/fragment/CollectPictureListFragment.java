/*
 * Lists saved picture-channel names, lets the user select one row to open in preview, and renames
 * or deletes entries from a long-press menu. initView reads the name list once from the serialized
 * value SpUtil holds. It passes that same list to CollectPicAdapter, so each edit changes data in
 * place, writes the whole list back through setChannelPic and then calls notifyDataSetChanged.
 * mClickPos and mClickName track the one selected row, and the select, rename and delete paths
 * keep them in step with data and with the adapter's highlight position.
 */
package com.taltalia.eyehd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.adapter.CollectPicAdapter;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.Device;
import com.taltalia.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CollectPictureListFragment extends BaseFrg implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Button butn_toPreview;
	private ListView lv_pic_collect;
	private CollectPicAdapter mAdapter;
	private View mView;
	/**
	 * The list instance the adapter displays; it is replaced by the deserialized list when one is
	 * stored, otherwise it stays empty.
	 */
	private ArrayList<String> data;
	private RelativeLayout rl_pic_title;
	/**
	 * Index of the selected row, or -1 when none; mClickName holds that row's text and is reset to
	 * an empty string together with it.
	 */
	private int mClickPos = -1;
	private String mClickName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_collect_pic, null);
		initView();

		return mView;
	}

	private void initView() {

		data = new ArrayList<String>();

		// The stored value comes back as Object and is cast unchecked to ArrayList<String>; when
		// nothing deserializes, the empty list created above is kept.
		Object object = SpUtil.getInstance(getActivity()).deSerialize(
				SpUtil.getInstance(getActivity()).getChannelPic());

		if (object != null) {
			data = (ArrayList<String>) object;
		}

		// The adapter is built after data is settled, because later edits reach the screen only
		// through this shared reference.
		mAdapter = new CollectPicAdapter(data, getActivity());
		butn_toPreview = (Button) mView.findViewById(R.id.butn_topreview_in_pic);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) butn_toPreview.getLayoutParams();
		// Button height is one twentieth of Constants.sHeight, for example 1080 gives 54 pixels.
		lp.height = Constants.sHeight / 20;
		butn_toPreview.setLayoutParams(lp);
		butn_toPreview.setOnClickListener(this);

		lv_pic_collect = (ListView) mView.findViewById(R.id.lv_collect_pic);
		lv_pic_collect.setAdapter(mAdapter);
		lv_pic_collect.setOnItemClickListener(this);
		lv_pic_collect.setOnItemLongClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Passes mClickName to the preview fragment's static instance in whatever state the last
		// tap, rename or delete left it.
		PreviewFragment.mPreviewFragment.toPreviewInChannelPic(mClickName);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		// Tapping a new row selects it, and tapping the selected row again clears it; for example,
		// two taps on row 2 leave mClickPos at -1.
		if (mClickPos != pos) {
			mClickPos = pos;
			mClickName = data.get(pos);
		} else {
			mClickPos = -1;
			mClickName = "";
		}
		mAdapter.setClickPos(mClickPos);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {
		showDialogOperation(pos);
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		return true;

	}

	private void showDialogOperation(final int position) {
		String[] arrays = getResources().getStringArray(
				R.array.preview_pic_channel_operation);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(
						getString(R.string.preview_pic_channel_operation_title))
				.setItems(arrays, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int pos) {
						// Item 0 of the operation array renames and item 1 deletes; any other
						// index does nothing.
						switch (pos) {
						case 0:
							modifyPicName(position, getActivity());
							break;
						case 1:
							deleteDevice(position, getActivity());
							break;
						default:
							break;
						}
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Prompts with the current name prefilled and checks the text on OK, rejecting empty text or a
	 * name already held by another row with a toast.
	 */
	protected void modifyPicName(final int pos, Context context) { // 修改

		LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input, null);
		final EditText et = (EditText) ll.getChildAt(0);
		et.setText(data.get(pos));

		// alertDialog1 is a field so the button listeners, built before create() returns, can
		// still refer to this dialog.
		alertDialog1 = new AlertDialog.Builder(context).
				setTitle(getResources().getString(R.string.preview_input_pic_name))
				.setView(ll)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String text = et.getText().toString();
						if (TextUtils.isEmpty(text)) {
							toast(getString(R.string.preview_collect_pic_name_empty));
							// noClose gets false on each rejected input and true after a save or a
							// cancel.
							BottomMenuPanel.noClose(alertDialog1, false);
						} else if (isHaveSameName(text, pos, data)) {
							toast(getString(R.string.favorite_exists));
							BottomMenuPanel.noClose(alertDialog1, false);
						} else {
							// Settings are copied to the new name before data.set overwrites the
							// old name, which is still needed as the lookup key.
							saveNewPicChanMessiage(data.get(pos),text);
							data.set(pos, text);
							// Updates mClickName when the renamed row is the selected one, so
							// preview receives the new name.
							if (pos == mClickPos) {
								mClickName = text;
							}
							SpUtil.getInstance(getActivity()).setChannelPic(
									SpUtil.getInstance(getActivity())
											.serialize(data));
							mAdapter.notifyDataSetChanged();
							BottomMenuPanel.noClose(alertDialog1, true);
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						BottomMenuPanel.noClose(alertDialog1, true);
					}
				}).create();
		alertDialog1.show();

	}

	private AlertDialog alertDialog1 = null;

	/**
	 * @Description: 保存修改防区名，设备信息也改
	 * @params lastName 原防区名称
	 * @params newName 修改后的防区名称
	 */
	private void saveNewPicChanMessiage(String lastName, String newName) {
		// Reads the device map, the stop-all flag and the window count stored under lastName and
		// writes all three under newName; an empty map is written when none is stored.
		ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();
		boolean mAllStop = SpUtil.getInstance(getActivity()).getisStopAll(lastName);
		int mWindowNum = SpUtil.getInstance(getActivity()).getCurrentWindowNum(lastName);
		// A stored window count below 1 is replaced by 4, for example 0 becomes 4.
		if (mWindowNum < 1) {
			mWindowNum = 4;
		}
		Object object = SpUtil.getInstance(getActivity()).deSerialize(
				SpUtil.getInstance(getActivity()).getDeviceMessage(lastName));
		if (object != null) {
			mDeviceList = (ConcurrentHashMap<Integer, Device>) object;
		}
		// 保存DeviceMessage信息
		SpUtil.getInstance(getActivity()).setDeviceMessage(
				SpUtil.getInstance(getActivity()).serialize(mDeviceList),
				newName);

		SpUtil.getInstance(getActivity())
				.setisStopAll(mAllStop, newName);
		SpUtil.getInstance(getActivity()).setCurrentWindowNum(mWindowNum,
				newName);
	}

	/**
	 * Index pos is skipped, so keeping a row's own name is not a clash; renaming row 1 to the text
	 * at row 3 returns true.
	 */
	private boolean isHaveSameName(String text, int pos, ArrayList<String> data) {
		for (int i = 0; i < data.size(); i++) {
			if (text.equals(data.get(i)) && i != pos) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation, then removes the row and shifts the selection so it still points at
	 * the same name.
	 */
	protected void deleteDevice(final int pos,Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.resure_delete))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						data.remove(pos);
						// Removing the selected row clears the selection, and removing an earlier
						// row moves it up one; for example, with row 3 selected, deleting row 1
						// leaves it at 2.
						if (pos == mClickPos) {
							mClickPos = -1;
							mClickName = "";
						} else if (pos < mClickPos) {
							mClickPos--;
						}
						mAdapter.setClickPos(mClickPos);
						SpUtil.getInstance(getActivity()).setChannelPic(SpUtil.getInstance(getActivity()).serialize(data));
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

}
