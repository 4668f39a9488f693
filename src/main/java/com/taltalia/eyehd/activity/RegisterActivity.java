/*
 * Shows a registration form sized from the screen dimensions and registers a new account. The
 * username, password, confirm and email fields are checked in a fixed order, and the first failure
 * is shown as a toast. After a regex check of the email, a User is built and
 * ClientCoreHelper.getBestServer is asked for a server; its success callback then calls
 * UserHelper.userRegist. When registration succeeds, the credentials are saved through SpUtil and
 * passed to LoginActivity as extras, and this screen finishes. initData runs in onCreate before
 * the register button gets its listener, so the IMSI placed in the User is already set.
 */
package com.taltalia.eyehd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.taltalia.eyehd.app.AndroidApplication;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.ClientCoreHelper;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
	
	private RelativeLayout mRlContainAllRegister;
	private EditText mEtUsername,mEtPassword,mEtConfirmPass,mEtEmail;
	private RelativeLayout mRlTitleRegister;
	private LinearLayout mLlUsernameRegister,mLlPwdRegister,mLlPwdConfirmRegister,mLlEmailRegister;
	private Button mBtRegister;
	private int mScreenWidth,mScreenHeight;
    /**
     * These values are read from the inputs on each register call; mImsi and mConfigPath are
     * filled once by initData.
     */
    private String mUsername,mPassword,mConfirmPass,mEmail,mImsi,mConfigPath;
    /**
     * Shared UserHelper singleton that performs the registration request.
     */
    private UserHelper userService = UserHelper.getInstance();
    private ImageView mIvBackRegister;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		//获取屏幕的宽度和高度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	
		// These are pixel sizes of the default display, and every layout size below is a fraction
		// of them.
		mScreenWidth = wm.getDefaultDisplay().getWidth(); 
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		//获取控件
		//布局容器
		mLlUsernameRegister = (LinearLayout)findViewById(R.id.ll_username_register);
		mLlPwdRegister = (LinearLayout) findViewById(R.id.ll_password_register);
		mLlPwdConfirmRegister = (LinearLayout) findViewById(R.id.ll_password_confirm_register);
		mLlEmailRegister = (LinearLayout) findViewById(R.id.ll_email_register);
		//注册按钮
		mBtRegister = (Button) findViewById(R.id.bt_register);
		//全局布局
		mRlContainAllRegister = (RelativeLayout) findViewById(R.id.rl_contain_all_register);
		//返回图标
		mIvBackRegister = (ImageView) findViewById(R.id.iv_back_register);
		//标题
		mRlTitleRegister = (RelativeLayout) findViewById(R.id.rl_register_title);
		//输入框
		mEtUsername = (EditText) findViewById(R.id.et_username_register);
		mEtPassword = (EditText) findViewById(R.id.et_password_register);
		mEtConfirmPass = (EditText) findViewById(R.id.et_password_confirm_register);
		mEtEmail = (EditText) findViewById(R.id.et_email_register);
		
		//返回按钮点击事件
		mIvBackRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			}
		});
		
		
		//设置容器大小
		RelativeLayout.LayoutParams lpContainAll = (RelativeLayout.LayoutParams)mRlContainAllRegister.getLayoutParams();
		// Example on a 1920x1080 screen: the container is 768 wide and 1080 high, with left and
		// right margins of 384, a top margin of 216 and a bottom margin of 135.
		lpContainAll.width=mScreenWidth*2/5;
		lpContainAll.height=mScreenHeight;
		lpContainAll.setMargins(mScreenWidth/5,mScreenHeight/5,mScreenWidth/5, mScreenHeight/8);
		mRlContainAllRegister.setLayoutParams(lpContainAll);
		//设置用户名布局大小
		ViewGroup.LayoutParams lpUsername = mLlUsernameRegister.getLayoutParams();
		// Each input row and the button take 1/12 of the screen height, which is 90 px at 1080.
		lpUsername.height = mScreenHeight/12;
		mLlUsernameRegister.setLayoutParams(lpUsername);
		//设置密码布局大小
		ViewGroup.LayoutParams lpPassword = mLlPwdRegister.getLayoutParams();
		lpPassword.height = mScreenHeight/12;
		mLlPwdRegister.setLayoutParams(lpPassword);
	    //设置确认密码布局大小
		ViewGroup.LayoutParams lpConfirm = mLlPwdConfirmRegister.getLayoutParams();
		lpConfirm.height = mScreenHeight/12;
		mLlPwdConfirmRegister.setLayoutParams(lpConfirm);
		//设置邮箱布局
		ViewGroup.LayoutParams lpEmail = mLlEmailRegister.getLayoutParams();
		lpEmail.height = mScreenHeight/12;
		mLlEmailRegister.setLayoutParams(lpEmail);
		//设置button高度
		ViewGroup.LayoutParams lpButton = mBtRegister.getLayoutParams();
		lpButton.height = mScreenHeight/12;
		mBtRegister.setLayoutParams(lpButton);
		//设置返回图标位置
		RelativeLayout.LayoutParams lpBack = (RelativeLayout.LayoutParams)mIvBackRegister.getLayoutParams();
		// The back icon sits 50 px from the left, at 2/5 of the screen height (432 px at 1080).
		lpBack.setMargins(50, mScreenHeight*2/5, 0, 0);
		mIvBackRegister.setLayoutParams(lpBack);
		//设置标题高度
		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams)mRlTitleRegister.getLayoutParams();
		// The title takes 1/20 of the height, which is 54 px at 1080.
		lpTitle.height = mScreenHeight/20;
		mRlTitleRegister.setLayoutParams(lpTitle);
		// This must run before register can be triggered, because the User takes mImsi from it.
		initData();
		mBtRegister.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	protected void register() {
		mEmail =  mEtEmail.getText().toString();
		mConfirmPass=mEtConfirmPass.getText().toString();
		mUsername = mEtUsername.getText().toString();
		mPassword = mEtPassword.getText().toString();
		// Only the first failing check shows a toast. For example, "12345" passes the empty check
		// but fails the six-character minimum, so the confirm field is never reached. A mismatch
		// is reported only after all fields are non-empty.
		if (mUsername.isEmpty()){
			Toast.makeText(this, getString(R.string.input_username), Toast.LENGTH_LONG).show();
		} else if (mPassword.isEmpty()){
			Toast.makeText(this, getString(R.string.input_pwd), Toast.LENGTH_LONG).show();
		} else if (mPassword.length() < 6) {
			Toast.makeText(this, getString(R.string.pwd_length), Toast.LENGTH_LONG).show();
		} else if (mConfirmPass.isEmpty()) {
			Toast.makeText(this, getString(R.string.input_confirm_pass), Toast.LENGTH_LONG).show();
		} else if (mEmail.isEmpty()) {
			Toast.makeText(this, getString(R.string.input_email), Toast.LENGTH_LONG).show();
		} else if (!mPassword.equals(mConfirmPass)){
			Toast.makeText(this, getString(R.string.different_password), Toast.LENGTH_LONG).show();
		} else {
			Pattern pattern = Pattern
					.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
			//校验邮箱格式
			Matcher matcher = pattern.matcher(mEmail);
			boolean matches = matcher.matches();
			if(!matches){
				Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_LONG).show();
			} else {
				final User user = new User();
				user.setImsi(mImsi);
				user.setUsername(mUsername);
				user.setPwd(mPassword);
				user.setEmail(mEmail);

				LogUtils.i("注册-注册前进行clientcore对象初始化initClientCore");
				// Registration starts only inside this success callback, after a server has been
				// chosen.
				ClientCoreHelper.getBestServer(getBaseContext(), new LoadListenerImpl(getBaseContext()) {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);

						LogUtils.i("注册-userRegist");
						try {
							// On success, the username and password travel to LoginActivity as
							// extras, with isFromeRegister set to true. They are also stored
							// locally and shown in a long toast before this activity finishes.
							userService.userRegist(user,new LoadListenerImpl(RegisterActivity.this){
								@Override
								public void onSuccess(Object result) {
									super.onSuccess(result);
									Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
									intent.putExtra("username", mUsername);
									intent.putExtra("isFromeRegister", true);
									intent.putExtra("password", mPassword);
									startActivity(intent);
									SpUtil.getInstance(RegisterActivity.this).setLocalUserName(mUsername);
									SpUtil.getInstance(RegisterActivity.this).setLocalPassword(mPassword);
									Toast.makeText(RegisterActivity.this, getString(R.string.keep_your_account)+"\n"+getString(R.string.username)+mUsername+" "+ getString(R.string.pwd_register)+mPassword, Toast.LENGTH_LONG).show();
									finish();
								}
								@Override
								public void onFail(Object info) {
									super.onFail();
									// The failure info is cast to String and shown unchanged as
									// the toast text.
									String result = (String) info;
									Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();
								}
							},RegisterActivity.this);

						} catch (Exception e) {
							// An exception thrown by userRegist is only printed, and the form
							// stays open without a message.
							e.printStackTrace();
						}
					}
				});

				// This runs after getBestServer returns, and only when all checks have passed.
				AndroidApplication.getInstance().getPc().RealseClient();
			}
		}

	}
	
	private void initData(){
		// The IMSI and config path are read once per activity creation.
		mImsi = Utils.GetIMSI(this);
		mConfigPath = Utils.getConfigPath(this);
	}
	
}
