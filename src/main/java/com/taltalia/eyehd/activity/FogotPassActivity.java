/*
 * Lets a user ask for their password to be sent to their registered email, then shows the address
 * with part of it masked. onCreate reads the screen size, initView binds the views, and initData
 * sizes them from that size, wires the back and send buttons and pre-fills the "username" intent
 * extra. Pressing send runs findPassWord. It first asks ClientCoreHelper for a server, and only in
 * that success callback asks UserHelper to send the password. The outcome is written onto the send
 * button, which is disabled and then restored three seconds later.
 */
package com.taltalia.eyehd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.ClientCoreHelper;
import com.taltalia.eyehd.utils.UserHelper;

public class FogotPassActivity extends Activity {
	private RelativeLayout mRlContainAllSendPwd;
	private RelativeLayout mRlTitleSendPwd;
	private LinearLayout mLlUsernameSendPwd;
	private Button mBtSendPwd;
	private ImageView mIvBackSendPwd;
	private EditText mEtUserFindPass;
	/**
	 * Screen size in pixels, read once in onCreate; initData derives every panel size from these,
	 * so it must run after they are set.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
    private String mUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		// initView must run before initData, which reads the layout params of the views bound
		// there.
		initView();
		initData();
	}

	/**
	 * 找回密码
	 */
	private void findPassWord(final Context context) {
        // Kept in a field so the nested callbacks can read it; an empty name stops here with a
        // toast and no network call.
        mUsername = mEtUserFindPass.getText().toString();
		if (mUsername.isEmpty()) {
			Toast.makeText(this, getString(R.string.input_username), Toast.LENGTH_LONG).show();
		} else {
			ClientCoreHelper.getBestServer(context, new LoadListenerImpl(context) {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					UserHelper.getInstance().findPassWord(mUsername, new LoadListenerImpl() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							String email = (String) result;
							// An empty string from the lookup is shown as the not-registered
							// message instead of an address.
							if(email.equals("")) {
								mBtSendPwd.setText(getString(R.string.login_username_not_registered));
							}else {
								// 模糊邮箱
								String str_temp = email.substring(0, email.indexOf('@'));
								StringBuffer sb = new StringBuffer();
								if (str_temp.length() > 3) {
									for (int i = 3; i < str_temp.length(); i++) {
										sb.append('*');
									}
									// 替换字符串
									email = email.substring(0, 3) + sb.toString() + email.substring(str_temp.length());
								} else {
									for (int i = 0; i < str_temp.length(); i++) {
										sb.append('*');
									}
									// 替换字符串
									email = sb.toString() + email.substring(str_temp.length());
								}
								mBtSendPwd.setText(getString(R.string.has_sent) + " : " + email);
							}
							// Disabled while the result text shows so it cannot be pressed again;
							// the Runnable three seconds later restores the send label and
							// re-enables it. The failure path below leaves the button untouched.
							mBtSendPwd.setClickable(false);
							Handler h = new Handler();
							h.postDelayed(new Runnable() {

								@Override
								public void run() {
									mBtSendPwd.setText(getString(R.string.send_password_to_email));
									mBtSendPwd.setClickable(true);
								}
							}, 3000);
						}

						@Override
						public void onFail(Object result) {
							super.onFail(result);
							// The failure result is cast to String and shown as it comes.
							String error = (String) result;
							Toast.makeText(FogotPassActivity.this, error, Toast.LENGTH_LONG).show();
						}
					},getBaseContext());
				}
			});

		}
	}

	private void initData() {
		//设置宽高
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mRlContainAllSendPwd.getLayoutParams();
		// The panel is two fifths of the width and a third of the height, with fifth-width side
		// margins and third-height top and bottom margins; on 1280x800 that is 512x266 with
		// margins of 256 and 266.
		layoutParams4.width = mScreenWidth * 2 / 5;
		layoutParams4.height = mScreenHeight / 3;
		layoutParams4.setMargins(mScreenWidth / 5, mScreenHeight / 3, mScreenWidth / 5, mScreenHeight / 3);
		mRlContainAllSendPwd.setLayoutParams(layoutParams4);
		ViewGroup.LayoutParams layoutParams1 = mRlTitleSendPwd.getLayoutParams();
		layoutParams1.height = mScreenHeight / 20;
		mRlTitleSendPwd.setLayoutParams(layoutParams1);
		ViewGroup.LayoutParams layoutParams2 = mLlUsernameSendPwd.getLayoutParams();
		layoutParams2.height = mScreenHeight / 12;
		mLlUsernameSendPwd.setLayoutParams(layoutParams2);
		ViewGroup.LayoutParams layoutParams3 = mBtSendPwd.getLayoutParams();
		layoutParams3.height = mScreenHeight / 15;
		mBtSendPwd.setLayoutParams(layoutParams3);
		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) mIvBackSendPwd.getLayoutParams();
		// The back arrow sits 50 px from the left and two fifths of the screen height down.
		layoutParams7.setMargins(50, mScreenHeight * 2 / 5, 0, 0);
		mIvBackSendPwd.setLayoutParams(layoutParams7);

		// 回到登录界面
		mIvBackSendPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FogotPassActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing after starting LoginActivity keeps this screen off the back stack.
				finish();
			}
		});
		// 找回密码按钮
		mBtSendPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					findPassWord(FogotPassActivity.this.getBaseContext());
			}
		});
		// 从过来的用户名
		String user = getIntent().getStringExtra("username");
		// 设置用户名
		mEtUserFindPass.setText(user);
	}

	private void initView() {
		mEtUserFindPass = (EditText) findViewById(R.id.et_username_find_pass);
		mRlTitleSendPwd = (RelativeLayout) findViewById(R.id.rl_fogot_pwd_title);
		mRlContainAllSendPwd = (RelativeLayout) findViewById(R.id.rl_contain_all_fogot_pwd);
		mLlUsernameSendPwd = (LinearLayout) findViewById(R.id.ll_username_send_pwd);
		mBtSendPwd = (Button) findViewById(R.id.bt_send_pwd);
		mIvBackSendPwd = (ImageView) findViewById(R.id.iv_back_send_pwd);
	}
}
