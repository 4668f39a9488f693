/*
 * Runs the login screen: it prefills the username and password from SpUtil, then logs in by hand,
 * by "free login" or automatically at startup. Every path first initialises ClientCore through
 * ClientCoreHelper and then calls UserHelper.userLogin. On success it writes login state back to
 * SpUtil, starts the device and alarm services (except on the local branch of the manual flow),
 * opens MainActivity and finishes. The local-login flag in SpUtil chooses between the remote and
 * local branches. The back key asks for confirmation, then stops the alarm service and clears the
 * login flags.
 */
package com.taltalia.eyehd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.UserException;
import com.taltalia.eyehd.fragment.RegisterFragment;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.service.GetPushAlarmService;
import com.taltalia.eyehd.service.LoadDeviceService;
import com.taltalia.eyehd.utils.ClientCoreHelper;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.UserHelper;
import com.taltalia.eyehd.utils.Utils;

public class LoginActivity extends BaseActivity {
	public static final String WebSdkApi_Error = "WebSdkApi_Error";
	/**
	 * Shared singleton used by userLogin; autoLogin calls UserHelper.getInstance() directly
	 * instead.
	 */
	private UserHelper userService = UserHelper.getInstance();
	private EditText mEtUsername, mEtPassword;// 账号、密码
	private CheckBox mCbSavePassword, mCbAutoLogin;// 记住密码、自动登录
	private String mUsername, mPassword;// 账号、密码字符串
	private Button mBtLogin;// 登录按钮
	private String mImsi, mConfigPath;// 唯一识别、文件路径
	private TextView mTvFindPassword, mTvRegister,mTvFogotPwd;
	private LinearLayout mLlUsername,mLlPassword,mLlContainCheckBox,mLlContainTextview;
	private RelativeLayout mRlContanAll,mRlTitleLogin;
	private TextView mTvFreeLogin;
	private int mScreenWidth,mScreenHeight;
	private LinearLayout linearLayout;
	public boolean layoutFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		// Defaults to false when the launching intent carries no "layout" extra.
		layoutFlag = getIntent().getBooleanExtra("layout", false);
		// Order matters: initView must find the views before measureNewConfig, the listeners and
		// the prefill use them. initData sets mImsi and mConfigPath before any click can build a
		// User.
		initView();
		initData();
		setListener();
		String uname =SpUtil.getInstance(this).getUserName(); 
		String lastname=SpUtil.getInstance(this).getLastUserName();
		String localUname=SpUtil.getInstance(this).getLocalUserName();
		// When the static RegisterFragment flag is set, both fields come from the locally stored
		// account. Otherwise the username comes from the last remote login.
		if(!RegisterFragment.isFromLogintoRegister){
			if (uname.equals("nologinuser")) {
				
			} 
			mEtUsername.setText(lastname);
		
		}else{
			
			mEtUsername.setText(localUname);
		}
		
		
		// Listeners are already attached, so any setChecked call here that changes a box's state
		// fires its listener. That writes back to SpUtil and can toggle the other box.
		if (SpUtil.getInstance(this).getRemenberPass()) {
			String upwd =SpUtil.getInstance(this).getPassword(); 
			mCbSavePassword.setChecked(true);
			if(!RegisterFragment.isFromLogintoRegister){
				mEtPassword.setText(upwd);
			}else{
				mEtPassword.setText(SpUtil.getInstance(this).getLocalPassword());
			}
			
			mCbAutoLogin.setChecked(SpUtil.getInstance(this).getAutoLogin());
		} else {
			mCbSavePassword.setChecked(false);
			mCbAutoLogin.setChecked(SpUtil.getInstance(this).getAutoLogin());
		}
		// Auto-login runs only if the stored flag is on and the user has not cancelled. It forces
		// the local flag off so the attempt goes to the server.
		if (SpUtil.getInstance(this).getAutoLogin()&&!SpUtil.getInstance(this).getIsClickedCancel()) {
			if (Utils.isNetworkAvailable(this)) {
				SpUtil.getInstance(this).setLocalLogin(false);
				// autoLogin checks the fields just prefilled above, so an empty password field
				// (remember-password off) stops it with a toast.
				autoLogin(this);
			}else{
				toast(R.string.networkerro);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// getIntent here returns the newest intent because onNewIntent replaces it. This lets a
		// relaunch from registration fill in the new credentials.
		boolean isFromeRegister  = intent.getBooleanExtra("isFromeRegister", false);
		if(isFromeRegister){
			mEtUsername.setText(intent.getStringExtra("username"));
			mEtPassword.setText(intent.getStringExtra("password"));
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first created the
		// activity, and onResume would miss the registration extras.
		setIntent(intent);
	}
	private void initData() {
		mImsi = Utils.GetIMSI(this);// 唯一识别
		mConfigPath = Utils.getConfigPath(this);
	}

	private void setListener() {
		// 找回密码设置监听
		mTvFogotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this, FogotPassActivity.class);
				String name=mEtUsername.getText().toString();
				intent.putExtra("username", name);
				startActivity(intent);
				}
		});
		// 注册设置监听
		mTvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this, RegisterActivity.class );
				startActivity(intent);
			}
		});

		// 记住密码设置监听
		mCbSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking remember-password also unchecks auto-login, whose listener stores
				// false. Checking auto-login checks remember-password. Together these keep
				// auto-login from being on while the password is not remembered.
				if(isChecked) {
					SpUtil.getInstance(LoginActivity.this).setRemenberPass(true);
				}else{
					SpUtil.getInstance(LoginActivity.this).setRemenberPass( false);
					mCbAutoLogin.setChecked(false);
				}
			}
		});

		// 自动登录设置监听
		mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					SpUtil.getInstance(LoginActivity.this).setAutoLogin(true);
					mCbSavePassword.setChecked(true);
				}else{
					SpUtil.getInstance(LoginActivity.this).setAutoLogin(false);
				}
			}
		});

		//免登陆
		mTvFreeLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeLog();
			}
		});
		// 登录设置监听
		mBtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual login is always remote, so login() will demand a network connection.
				SpUtil.getInstance(LoginActivity.this).setLocalLogin(false);
				mUsername = mEtUsername.getText().toString();
				mPassword = mEtPassword.getText().toString();
				// The username is validated first, so with both fields empty only the username
				// prompt appears.
				if (isEmpty(mUsername)) {
					toast(getString(R.string.input_username));
				} else if (isEmpty(mPassword)) {
					toast(getString(R.string.input_pwd));
				}  else{
					User u = new User();
					u.setUsername(mUsername);
					u.setPwd(mPassword);
					u.setImsi(mImsi);
					u.setConfigPath(mConfigPath);
					login(u);
				}
			}
		});
	}

	private void initView() {
		mLlUsername=(LinearLayout)findViewById(R.id.ll_username);
		mLlPassword=(LinearLayout)findViewById(R.id.ll_password);
		mRlContanAll=(RelativeLayout)findViewById(R.id.rl_contain_all);
		mRlTitleLogin=(RelativeLayout)findViewById(R.id.rl_login_title);
		mTvRegister=(TextView) findViewById(R.id.tv_register);
		mTvFogotPwd=(TextView) findViewById(R.id.tv_loss_password);
		mEtUsername = (EditText) findViewById(R.id.et_username_login);
		mEtPassword = (EditText) findViewById(R.id.et_password_login);
		mCbSavePassword = (CheckBox) findViewById(R.id.cb_remember_pass);
		mCbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		mTvFreeLogin = (TextView) findViewById(R.id.tv_free_log);
		mTvFindPassword = (TextView) findViewById(R.id.tv_loss_password);
		mLlContainCheckBox=(LinearLayout)findViewById(R.id.ll_contain_checkbox);
		mLlContainTextview=(LinearLayout)findViewById(R.id.ll_contain_textview);
		mBtLogin = (Button) findViewById(R.id.bt_login_new);
		
		// Sizes are computed from the screen only after every view used by measureNewConfig has
		// been found.
		measureNewConfig();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through the dialog's
		// OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.isExit))
			.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// OK stops the alarm polling service and clears the login, local-login and
					// cancel flags before finishing.
					Intent i = new Intent(LoginActivity.this,
							com.taltalia.eyehd.service.GetPushAlarmService.class);
					stopService(i);
					
					// 此处为退出后的必须执行代码
					sp = SpUtil.getInstance(getApplicationContext());
					sp.setIsLogin(false);
					sp.setLocalLogin(false);
					sp.setIsClickedCancel(false);
					LoginActivity.this.finish();
				}
			})
			.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 此处不用写什么代码，只是为这个控件添加事件函数
				}

			}).create();
		alertDialog.show();
		return true;
		} else {
		return super.onKeyDown(keyCode, event);
		}
	}
	// 跳转到登陆 相关界面
	private void showLoginFrag() {
		boolean pwdprotect = SpUtil.getInstance(this).getPasswordProtect();
		if(pwdprotect){
			
		}
		
		setContentView(R.layout.activity_login_new);
	}

	/**
	 * 
	 * @param u
	 *            用户对象
	 */
	public void login(final User u) {
		// The condition reduces to: local login, or a network is available. Free login can
		// therefore start offline.
		final boolean isLocalLogin = SpUtil.getInstance(this).isLocalLogin();
		if (isLocalLogin || (!isLocalLogin && Utils.isNetworkAvailable(this))) {
			// Bound to this activity and started before the asynchronous init. userLogin ends it
			// by calling onSuccess(null) on every outcome.
			final LoadListenerImpl listenerImpl = new LoadListenerImpl(this);
			listenerImpl.onStart();
			ClientCoreHelper.initClientCore(getBaseContext(),
					new LoadListenerImpl() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							userLogin(u, isLocalLogin, listenerImpl);
						}

						@Override
						public void onFail(Object result) {
							super.onFail(result);
							// If ClientCore init fails, a remote login stops here, but a local
							// login continues to userLogin anyway.
							if (!isLocalLogin) {
								toast(getString(R.string.loginfail));
								listenerImpl.onFail(result);
							} else {
								userLogin(u, isLocalLogin, listenerImpl);
							}
						}
					});
		} else {
			toast(getString(R.string.net_error));
		}
	}

	private void userLogin(final User u, final boolean isLocalLogin,
			final LoadListenerImpl listenerImpl) {
		try {
			// UserHelper reports through this listener. A UserException thrown synchronously is
			// handled in the catch below.
			userService.userLogin(u, isLocalLogin, new LoadListenerImpl() {
				@Override
				public void onSuccess(Object data) {
					super.onSuccess(data);
					toast(getString(R.string.login_succeed));
					ClientCore clientCore = ClientCore.getInstance();

					// Logs the first two entries of the current server array; the array must hold
					// at least two elements.
					String server[] = clientCore.getCurrentServer();
					Log.i("WriteLogThread", "当前穿透服务器地址:" + server[0]);
					Log.i("WriteLogThread", "当前用户认证服务器地址:" + server[1]);
					SpUtil sp = SpUtil.getInstance(LoginActivity.this);
					// The remote branch raises the Constants flags, starts both services and saves
					// username, password and last username. The local branch saves only the
					// username, so the stored password and last username still belong to the last
					// remote login.
					if (!isLocalLogin) {
						Constants.isPcNeedStop = true;
						Constants.GetAlarmInfo = true;
						startService(new Intent(LoginActivity.this,
								LoadDeviceService.class));
						startService(new Intent(LoginActivity.this, GetPushAlarmService.class));
						sp.setUserName(u.getUsername());
						sp.setPassword(u.getPwd());
						sp.setLastUserName(u.getUsername());
					} else {
						sp.setUserName(u.getUsername());//保存本地登录账号
					}
					sp.setIsLogin(true);
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class));
					finish();
					// onSuccess(null) acts as the completion signal for listenerImpl and is called
					// after finish.
					listenerImpl.onSuccess(null);
				}

				@Override
				public void onFail(Object result) {
					// A failed login also closes listenerImpl with onSuccess(null). The result is
					// cast to String, so UserHelper must pass a message here.
					listenerImpl.onSuccess(null);
					String msg = (String) result;
					toast(msg);
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			}, LoginActivity.this);
		} catch (UserException e) {
			e.printStackTrace();
			// Same completion call as the failure path, so listenerImpl is closed whichever way
			// the login ends.
			listenerImpl.onSuccess(null);
			toast(getString(R.string.loginfail));
		}
	}

	// 免登录
	private void freeLog() {
		// Free login marks the session as local and uses the fixed "nologinuser" credentials, the
		// same value onCreate compares the stored username against.
		SpUtil.getInstance(LoginActivity.this).setLocalLogin(true);
		User u = new User();
		mUsername = "nologinuser";
		mPassword = "nologinuser";
		u.setUsername(mUsername);
		u.setPwd(mPassword);
		u.setImsi(mImsi);
		u.setConfigPath(mConfigPath);
		login(u);
	}

	/**
	 * 自动登录
	 *
	 */
	private void autoLogin(final Context context) {
		// Only checks that the fields are non-empty. The User itself is built from the SpUtil last
		// username and stored password, not from the field text.
		mUsername = mEtUsername.getText().toString();
		mPassword = mEtPassword.getText().toString();
		if (isEmpty(mUsername)) {
			toast(getString(R.string.input_username));
		} else if (isEmpty(mPassword)) {
			toast(getString(R.string.input_pwd));
		} else {
			final User u = new User();
			u.setUsername(SpUtil.getInstance(LoginActivity.this).getLastUserName());
			u.setPwd(SpUtil.getInstance(LoginActivity.this).getPassword());
			u.setImsi(Utils.GetIMSI(getApplicationContext()));
			u.setConfigPath(Utils.getConfigPath(getApplicationContext()));
			// Called only from onCreate, which clears the local-login flag just before, so this is
			// false there.
			final boolean isLocalLogin = SpUtil.getInstance(getApplicationContext()).isLocalLogin();
			if (!isLocalLogin) {
				Constants.GetAlarmInfo = true;
			}
			// Unlike login(), there is no onFail override here, so a ClientCore init failure gets
			// only the LoadListenerImpl default handling.
			ClientCoreHelper.initClientCore(context,
					new LoadListenerImpl(context) {
						@Override
						public void onSuccess(Object result) {
							try {
								UserHelper.getInstance().userLogin(u, isLocalLogin,
										new LoadListenerImpl(context) {
											@Override
											public void onSuccess(Object data) {
												super.onSuccess(data);
												toast(getString(R.string.login_succeed));
												SpUtil.getInstance(LoginActivity.this).setIsLogin(true);
												// 获取穿透地址
												ClientCore clientCore = ClientCore.getInstance();
												String server[] = clientCore.getCurrentServer();
												Log.i("WriteLogThread",
														"当前穿透服务器地址:"
																+ server[0]);
												Log.i("WriteLogThread",
														"当前用户认证服务器地址:"
																+ server[1]);
												// 获取设备列表
												startService(new Intent(
														getApplicationContext(),
														LoadDeviceService.class));
												// 获取报警列表
	
												Intent startGetPushAlarmInfoService = new Intent(
														LoginActivity.this,
														GetPushAlarmService.class);//启动service
												startService(startGetPushAlarmInfoService);
												
												// 自动登陆用
												sp = SpUtil
														.getInstance(LoginActivity.this);
												sp.setIsLogin(true);
												sp.setUserName(u.getUsername());
												sp.setPassword(u.getPwd());
												Intent result_int=new Intent();
												result_int.putExtra("islogin", true);
												// Result code 100 with "islogin" true reaches any
												// caller that started this screen for a result,
												// delivered once finish runs.
												setResult(100, result_int);
	
												startActivity(new Intent(
														LoginActivity.this,
														MainActivity.class));
												finish();
											}
	
											@Override
											public void onFail(Object result) {
												super.onFail(result);
												String msg = (String) result;
												toast(msg);
											}
	
											@Override
											public void onStart() {
												super.onStart();
											}
										}, LoginActivity.this);
							} catch (UserException e) {
								e.printStackTrace();
								toast(getString(R.string.loginfail));
							}
						}
					});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the screen dimensions, so every size is recomputed from the new width
		// and height.
		measureNewConfig();
	}
	/**
	 * 测量新的控件尺寸
	 */
	private void  measureNewConfig(){
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// Both values are in pixels, and all sizes below are integer fractions of them.
		mScreenWidth= wm.getDefaultDisplay().getWidth();
		mScreenHeight= wm.getDefaultDisplay().getHeight();
		//最外层框框
		RelativeLayout.LayoutParams lp;
		lp=(RelativeLayout.LayoutParams) mRlContanAll.getLayoutParams();
		// Example on 1920x1080: the box is 864x540 with margins left 384, top 135, right 384,
		// bottom 270.
		lp.width=mScreenWidth*9/20;
		lp.height=mScreenHeight/2;
		lp.setMargins(mScreenWidth/5, mScreenHeight/8, mScreenWidth/5, mScreenHeight/4);
		mRlContanAll.setLayoutParams(lp);
		//登录标题
		RelativeLayout.LayoutParams lp2;
		lp2=(RelativeLayout.LayoutParams) mRlTitleLogin.getLayoutParams();
		// On 1080 pixels of height the title bar is 54 pixels. The rows below use height/12, which
		// gives 90 pixels.
		lp2.height=mScreenHeight/20;
		mRlTitleLogin.setLayoutParams(lp2);
		//用户框
		ViewGroup.LayoutParams lp3 =mLlUsername.getLayoutParams();
		lp3.height=mScreenHeight/12;
		mLlUsername.setLayoutParams(lp3);
		//密码
		ViewGroup.LayoutParams lp4 =mLlPassword.getLayoutParams();
		lp4.height=mScreenHeight/12;
		mLlPassword.setLayoutParams(lp4);
		//记住密码和自动登录
		ViewGroup.LayoutParams lp5 =mLlContainCheckBox.getLayoutParams();
		lp5.height=mScreenHeight/12;
		mLlContainCheckBox.setLayoutParams(lp5);
		//登录按钮
		ViewGroup.LayoutParams lp6 =mBtLogin.getLayoutParams();
		lp6.height=mScreenHeight/12;
		mBtLogin.setLayoutParams(lp6);
		//注册
		RelativeLayout.LayoutParams lp7 =(RelativeLayout.LayoutParams)mTvRegister.getLayoutParams();
		// On 1920x1080 this gives margins 1536, 135, 184 and 945. The right margin width/5-200
		// turns negative below 1000 pixels of width; at 800 it is -40.
		lp7.setMargins(mScreenWidth*4/5, mScreenHeight/8, mScreenWidth/5-200, mScreenHeight*7/8);
	}
}
