/*
 * Base fragment that the app's screens extend for shared work: setting up a title bar from a
 * numeric layout type, showing toasts, reading and writing view text, swapping fragments, and
 * running the login flow. initAppTitle finds title-bar views in the layout it is passed and keeps
 * them in fields, so a later call can hide buttons that an earlier call found. login hands the
 * user to UserHelper. On success it caches credentials in SpUtil, records the user name on the SD
 * card through writeUserMess, then opens MainActivity and finishes the current activity. Many
 * helpers call getActivity() or getString(), so they need the fragment to be attached.
 */
package com.taltalia.eyehd.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.MainActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.UserException;
import com.taltalia.eyehd.fragment.ConfigFragment;
import com.taltalia.eyehd.fragment.LoginFragment;
import com.taltalia.eyehd.fragment.RegisterFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.service.LoadDeviceService;
import com.taltalia.eyehd.utils.FileUtils;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SdCard;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

public class BaseFrg extends Fragment {
	/**
	 * Holds the last toast built; toast(int) reuses it by changing its text, while toast(String)
	 * replaces it with a new one.
	 */
	private Toast toast;
	private UserHelper userService = UserHelper.getInstance();
	protected ImageView ivBack;
	protected ImageView ivSetting;
	/**
	 * Title-bar views are kept between initAppTitle calls so that a later type can hide what an
	 * earlier type showed. Each stays null until a type that looks it up has run.
	 */
	public ImageView ivFileEdit;
	public ImageView ivFileEditCancel;
	public ImageView ivRight;
	public ImageView ivDeleteAll;
	public ImageView ivDelete;
	public ImageView ivSave;
	public ImageView ivDevice;
	public ImageView ivMenu;
	public ImageView ivAddDev;
	public ImageView ivSearch;
	/**
	 * A shared instance is created when the class loads, separate from any fragment an activity
	 * shows.
	 */
	public static BaseFrg instance = new BaseFrg();
	protected TextView tvLeft, tvTitle;
	protected TextView tvRight;
	private String sdCardPath;
	/**
	 * These are static, so the paths last set by writeUserMess are shared by every instance.
	 */
	private static String loadMessDir;
	private static String userNameDir;
	private static String clientIdDir;
	private Button btRegist;

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 设置标题文字并显示
	 *
	 * @param mView
	 * @param title
	 */
	public void initAppTitle(View mView, String title) {
		// This overload only sets and shows the title; the back, menu and other buttons keep their
		// current state.
		tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
		tvTitle.requestFocus();
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头布局 (可选)
	 *
	 * @param mView
	 * @param title
	 * @param type
	 */
	public void initAppTitle(View mView, String title, int type) {
		// The type picks which title-bar views appear. For example, 5 shows the title plus the
		// menu and add-device buttons, and 13 shows a back button that pops the back stack plus a
		// right button set to the save image. A type outside 0 to 18 only finds the title and
		// requests focus. Views are looked up in mView, so the layout must contain every id the
		// chosen type uses; otherwise findViewById returns null and the call throws.
		tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
		tvTitle.requestFocus();
		switch (type) {
			// Type 0 leaves the title text untouched and only wires the back button to finish the
			// hosting activity.
			case 0:
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				break;
			case 1:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.VISIBLE);
				// This hides the cancel button only if an earlier call with type 7 or 18 found it.
				if (ivFileEditCancel != null) {
					ivFileEditCancel.setVisibility(View.GONE);
				}
				break;
			case 2:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
				ivDevice.setVisibility(View.GONE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.GONE);
				break;
			case 3:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
				ivDevice.setVisibility(View.VISIBLE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.VISIBLE);
				break;

			case 4:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.GONE);
				ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
				ivDevice.setVisibility(View.VISIBLE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.VISIBLE);
				// Type 4 hides the main title and shows the rl_center2 block instead; tvLeft is
				// fetched but left for the caller to fill.
				RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.rl_center2);
				tvLeft = (TextView) mView.findViewById(R.id.title_center_left);
				rl.setVisibility(View.VISIBLE);
				break;
			case 5:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.VISIBLE);
				ivAddDev = (ImageView) mView.findViewById(R.id.iv_add_dev);
				ivAddDev.setVisibility(View.VISIBLE);
				break;
			case 6:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivFileEdit = (ImageView) mView.findViewById(R.id.iv_file_edit);
				ivFileEdit.setVisibility(View.VISIBLE);
				ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
				ivMenu.setVisibility(View.VISIBLE);
				if (ivFileEditCancel != null) {
					ivFileEditCancel.setVisibility(View.GONE);
				}
				break;
			case 7:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				// Type 7 enters edit mode: it shows cancel and hides the edit and menu buttons
				// found by earlier calls, such as type 6.
				ivFileEditCancel = (ImageView) mView.findViewById(R.id.iv_file_eidt_cancel);
				ivFileEditCancel.setVisibility(View.VISIBLE);
				if (ivFileEdit != null) {
					ivFileEdit.setVisibility(View.GONE);
				}
				if (ivMenu != null) {
					ivMenu.setVisibility(View.GONE);
				}

				break;
			case 8:
				tvTitle.setText(title);
				// Type 8 wires the register button to swap RegisterFragment into
				// relativlayout_login through the activity's manager and then hide itself. The
				// setting icon is set INVISIBLE, so it still takes up its space.
				btRegist = (Button) mView.findViewById(R.id.bt_to_regist);
				btRegist.setVisibility(View.VISIBLE);
				btRegist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RegisterFragment fragment = new RegisterFragment();
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relativlayout_login, fragment).commit();
						btRegist.setVisibility(View.GONE);
					}
				});
				ivSetting = (ImageView) mView.findViewById(R.id.iv_setting);
				ivSetting.setVisibility(View.INVISIBLE);
				break;
			case 9:
				tvTitle.setText(title);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type 9 reverses type 8 by putting a new LoginFragment back into the same
						// container.
						LoginFragment loginFragment = new LoginFragment();
						getActivity().getSupportFragmentManager().beginTransaction().replace
								(R.id.relativlayout_login, loginFragment).commit();
						ivBack.setVisibility(View.GONE);
					}
				});
				break;

			case 10:
				tvTitle.setText(title);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike types 12, 13, 15 and 17, this back button replaces
						// config_menu_content with a new ConfigFragment rather than popping the
						// back stack.
						ConfigFragment configFragment = new ConfigFragment();
						getActivity().getSupportFragmentManager().
								beginTransaction().replace(R.id.config_menu_content, configFragment).commit();
					}
				});
				break;

			case 11:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.INVISIBLE);
				break;
			case 12:
				tvTitle.setText(title);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivSave = (ImageView) mView.findViewById(R.id.iv_save);
				ivSave.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
				break;
			case 13:
				tvTitle.setText(title);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivRight = (ImageView) mView.findViewById(R.id.iv_right);
				ivRight.setImageResource(R.drawable.selector_devadd_save);
				ivRight.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
				break;
			case 14:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				if (ivFileEditCancel != null) {
					ivFileEditCancel.setVisibility(View.GONE);
				}
				ivDeleteAll = (ImageView) mView.findViewById(R.id.iv_delete_all);
				ivDeleteAll.setVisibility(View.VISIBLE);
				break;
			case 15:
				tvTitle.setText(title);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
				break;
			case 16:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				// Type 16 hides the back button only if an earlier call looked it up.
				if (ivBack != null) {
					ivBack.setVisibility(View.GONE);
				}
				break;
			case 17:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				if (ivFileEditCancel != null) {
					ivFileEditCancel.setVisibility(View.GONE);
				}
				ivDeleteAll = (ImageView) mView.findViewById(R.id.iv_delete_all);
				ivDeleteAll.setVisibility(View.VISIBLE);
				ivBack = (ImageView) mView.findViewById(R.id.iv_back);
				ivBack.setVisibility(View.VISIBLE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
				break;
			case 18:
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				// Type 18 leaves edit mode with the cancel, edit and menu buttons all hidden.
				ivFileEditCancel = (ImageView) mView.findViewById(R.id.iv_file_eidt_cancel);
				ivFileEditCancel.setVisibility(View.GONE);
				if (ivFileEdit != null) {
					ivFileEdit.setVisibility(View.GONE);
				}
				if (ivMenu != null) {
					ivMenu.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * 显示基本提示信息
	 *
	 * @param message
	 */
	public void toast(String message) {
		// This skips null or empty text, and also skips calls made while the fragment is detached,
		// when getActivity() has no context to give.
		if (message != null && !message.equals("") && isAdded()) {
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void runOnUIToast(final String message) {
		// Posting to the UI thread lets background callers show a toast. getActivity() is read on
		// the calling thread, so the fragment must still be attached at that moment.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast(message);
			}
		});
	}

	/**
	 * 显示基本提示信息
	 *
	 * @param id
	 */
	public void toast(int id) {
		if (Integer.valueOf(id) != null) {
			// The toast is built once with the activity context, and later calls only swap its
			// text, so repeated calls reuse one Toast object.
			if (toast == null) {
				toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
			} else {
				toast.setText(id);
			}
			toast.show();
		}
	}

	/**
	 * 设置view的文本内容
	 *
	 * @param view
	 * @param text
	 */
	public void setText(Object view, String text) {
		// Null or empty text leaves the view unchanged, so this cannot clear a field. Button
		// extends TextView, so it is handled by the TextView branch.
		if (!isEmpty(text)) {
			if (view != null) {
				// 设置文本
				if (view instanceof EditText) {
					((EditText) view).setText(text);
				} else if (view instanceof TextView) {
					((TextView) view).setText(text);
				} else if (view instanceof Button) {
					((Button) view).setText(text);
				}
			}
		}
	}

	/**
	 * This fills a single string argument into the pattern; for example, format("%s dev", "3")
	 * gives "3 dev".
	 */
	public String format(String format, String args) {
		return String.format(format, args);
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * 获取view的文本内容
	 *
	 * @param view
	 * @return
	 */
	public String getText(Object view) {
		// EditText, Button and CheckBox all extend TextView, so they match the first test. Any
		// other object, including null, logs a warning and returns the empty string.
		String result = "";
		if (view instanceof TextView) {
			result = ((TextView) view).getText().toString();
		} else if (view instanceof EditText) {
			result = ((EditText) view).getText().toString();
		} else if (view instanceof Button) {
			result = ((Button) view).getText().toString();
		} else if (view instanceof CheckBox) {
			result = ((CheckBox) view).getText().toString();
		} else {
			LogUtils.w("类型转换异常");
		}
		return result;
	}

	/**
	 * 判空
	 *
	 * @param view
	 * @return
	 */
	public boolean isEmpty(Object view) {
		// Unlike getText, a null view throws here rather than reading as empty.
		if (view == null) {
			throw new NullPointerException();
		}

		return TextUtils.isEmpty(getText(view));
	}

	/**
	 * 判空
	 *
	 * @param str
	 * @return
	 */
	public boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 触摸事件监听, 始终消费事件
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void login(final User u) {
		// The login mode is read once and captured, so the success callback follows the mode that
		// was in force when login began.
		final boolean isLocalLogin = SpUtil.getInstance(getActivity()).isLocalLogin();
		// A local login goes ahead without a network; an online login needs connectivity, or the
		// net_error toast is shown.
		if (isLocalLogin || Utils.isNetworkAvailable(getActivity())) {
			try {
				userService.userLogin(u, isLocalLogin, new LoadListenerImpl(getActivity()) {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						// 提示登录成功
						toast(getString(R.string.login_succeed));
						ClientCore clientCore = ClientCore.getInstance();
						// This logs the first two entries of the server array returned by
						// ClientCore.
						String[] clientMess = clientCore.getCurrentServer();
						Log.i("WriteLogThread", "当前穿透服务器地址:" + clientMess[0]);
						Log.i("WriteLogThread", "当前用户认证服务器地址:" + clientMess[1]);
						// 密码等缓存
						SpUtil sp = SpUtil.getInstance(getActivity());
						// An online login raises the static flags, starts the device-loading and
						// alarm-push services, and caches the name and password; a local login
						// stores only the name.
						if (!isLocalLogin) {
							Constants.isPcNeedStop = true;
							Constants.GetAlarmInfo = true;
							getActivity().startService(new Intent(getActivity(), LoadDeviceService.class));
							getActivity().startService(new Intent(getActivity(), GetPushAlarmService.class));
							sp.setUserName(u.getUsername());
							sp.setPassword(u.getPwd());
							sp.setLocalUserName(u.getUsername());
						} else {
							sp.setUserName(u.getUsername());
						}
						// This marks the session as logged in and writes the name with code 1,
						// which writeUserMess routes to userNameDir.txt, before MainActivity
						// replaces this activity.
						sp.setIsLogin(true);
						writeUserMess(u.getUsername(), 1);
						// 跳到主界面
						startActivity(new Intent(getActivity(),
								MainActivity.class));
						getActivity().finish();
					}

					@Override
					public void onFail(Object result) {
						// A failure result must be a String message; any other type would throw
						// ClassCastException here.
						String str = (String) result;
						toast(str);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				}, getActivity());
			} catch (UserException e) {
				// A UserException from starting the login is only printed; no toast or callback
				// follows.
				e.printStackTrace();
			}

		} else {
			toast(getString(R.string.net_error));
		}
	}

	/**
	 * 切换不同的fragment页面 无返回
	 */
	public void switchContent(int id, Fragment fragment) {
		// This uses the manager that holds this fragment and adds no back stack entry, so Back
		// does not return to the replaced fragment.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(id, fragment);
		transaction.commit();
	}

	/**
	 * 切换不同的fragment 可返回
	 *
	 * @param id
	 * @param fragment
	 */
	public void switchContent(int id, Fragment fragment, boolean isAddToBackStack) {
		// This uses the child manager, so id must be a container inside this fragment's own view.
		// Pass true to let the child back stack restore the previous fragment.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(id, fragment);
		if (isAddToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * 将已经登录的用户名或者clientId写到sd卡当中
	 */
	public void writeUserMess(String username, int code) {
		// The folder path is rebuilt on each call as the SD card path, then the app name, then
		// loadMessDir/, and the folder is created before writing.
		sdCardPath = SdCard.getInstance().getSdCardPath();
		loadMessDir = sdCardPath + "/" + getString(R.string.app_name) + "/loadMessDir/";
		userNameDir = "userNameDir.txt";
		clientIdDir = "clientIdDir.txt";
		FileUtils.mkdir(loadMessDir);
		// Code 0 writes to clientIdDir.txt; any other code, such as the 1 passed from login,
		// writes to userNameDir.txt.
		if (code == 0) {
			UserHelper.getInstance().WriteStringToFile(loadMessDir + clientIdDir, username);
		} else {
			UserHelper.getInstance().WriteStringToFile(loadMessDir + userNameDir, username);
		}
	}

}
