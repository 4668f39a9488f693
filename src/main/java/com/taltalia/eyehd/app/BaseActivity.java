/*
 * Base activity with helpers shared by screens: a title bar set up by a numeric type, hiding the
 * soft keyboard when a touch starts, reading and writing view text, toasts, and logging out
 * through SdkApi. logout and exit(LoadListener) both call SdkApi.logoutServer and translate its
 * reply before passing it to a LoadHandler: 6 becomes 1 and anything else becomes -1. onCreate
 * first runs the parent's registration and screen measurement, then hands this activity and
 * StartActivity to LanguageUtil.isLanguageChanged.
 */
package com.taltalia.eyehd.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.activity.StartActivity;
import com.taltalia.eyehd.entity.LanguageUtil;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;
import com.taltalia.eyehd.utils.LogUtils;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.Utils;

public class BaseActivity extends AndroidBaseActivity_SFA{
    public Button btRegist;

    /**
     * Assigned by logout(); exit(LoadListener) fetches ClientCore.getInstance() itself and does
     * not store it here.
     */
    public ClientCore clientCore;

	    Button btLogin, btLossPass;
	    EditText etConfirmPwd, etEmail;
	     CheckBox cbAutoLog;
	     CheckBox cbRemenberPass;
	    LinearLayout cbLinearLayout;
	    FrameLayout userFrameLayout;
	    FrameLayout passFrameLayout;
	    ImageView iv;
	    public ImageView ivBack;
	    public ImageView ivRight;
	    public ImageView ivDevice;
	    public ImageView ivMenu;
	    public ImageView ivSave;
	    /**
	     * Static, so one SpUtil is shared by every BaseActivity; nothing in this class assigns it.
	     */
	    public static SpUtil sp;
	private TextView tvTitle;
	/**
	 * Separate from the parent's private toast, so toast() here and toastL() in the parent use
	 * different Toast objects.
	 */
	private Toast toast;

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        LanguageUtil.isLanguageChanged(BaseActivity.this,
					StartActivity.class);
	    }

		@Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // Only ACTION_DOWN is checked, so the check runs once per gesture; Utils.isHideInput
	        // decides whether to hide the keyboard for the focused view.
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	            View v = getCurrentFocus();
	            if (Utils.isHideInput(v, ev)) {
	                HideSoftInput(v.getWindowToken());
	            }
	        }
	        // 必不可少，否则所有的组件都不会有TouchEvent了
	        return super.dispatchTouchEvent(ev);
	    }
	
	/**
	 * Needs a content view containing tv_app_title_text set beforehand, or findViewById returns
	 * null and setText throws.
	 */
	public void initAppTitle(String title){
	     tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
	     tvTitle.setText(title);
	     tvTitle.setVisibility(View.VISIBLE);
}
	
	public void initAppTitle(String title,int type){
		
		tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
			
		// Types pick the title-bar icons: 1 back; 2 device; 3 device and menu; 4 back and right; 5
		// back with right hidden; 6 back and right with the add-playback image; 7 back and right
		// with the save image; 8 back and save. Types 1, 4, 5 and 6 wire back to finish(); in 7
		// and 8 the caller must attach a click listener. Any other value sets no text.
		switch (type) {
			case 1:
			tvTitle.setText(title);
			 ivBack = (ImageView)findViewById(R.id.iv_back);
			 ivBack.setVisibility(View.VISIBLE);
			 ivBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			break;
	
			case 2:
				tvTitle.setText(title);
				 ivDevice = (ImageView)findViewById(R.id.iv_device);
				 ivDevice.setVisibility(View.VISIBLE);
			break;
	
			case 3:
				tvTitle.setText(title);
				 ivDevice = (ImageView)findViewById(R.id.iv_device);
				 ivDevice.setVisibility(View.VISIBLE);
				 ivMenu   = (ImageView)findViewById(R.id.iv_menu);
				 ivMenu.setVisibility(View.VISIBLE);
				
			break;
		
		case 4:
			tvTitle.setText(title);
			 ivBack = (ImageView)findViewById(R.id.iv_back);
			 ivBack.setVisibility(View.VISIBLE);
			 ivBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			 ivRight = (ImageView)findViewById(R.id.iv_right);
			 ivRight.setVisibility(View.VISIBLE);
			
			break;	
			
		case 5:
			tvTitle.setText(title);
			ivBack = (ImageView)findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			 ivRight = (ImageView)findViewById(R.id.iv_right);
			 ivRight.setVisibility(View.GONE);
		    
		 break;	
		
		case 6:
			tvTitle.setText(title);
			ivBack = (ImageView)findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			 ivBack.setOnClickListener(new View.OnClickListener() {
								
					@Override
					public void onClick(View v) {
							finish();
							}
						});
			 ivRight = (ImageView)findViewById(R.id.iv_right);
			 ivRight.setImageResource(R.drawable.selector_add_playback);
			 ivRight.setVisibility(View.VISIBLE);
		break;
		
		case 7:
			tvTitle.setText(title);
			ivBack = (ImageView)findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivRight = (ImageView)findViewById(R.id.iv_right);
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			ivRight.setVisibility(View.VISIBLE);
			
			break;	
		case 8:
			tvTitle.setText(title);
			ivSave = (ImageView)findViewById(R.id.iv_save);
			ivBack = (ImageView)findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivSave.setVisibility(View.VISIBLE);
			break;
		
		}
	}
		  /**
		   * A null token means there is no focused window, so nothing is hidden; HIDE_NOT_ALWAYS
		   * does not close a keyboard that was forced open.
		   */
		  private void HideSoftInput(IBinder token) {
			        if (token != null) {
			            InputMethodManager manager = (InputMethodManager) this
			                    .getSystemService(Context.INPUT_METHOD_SERVICE);
			            manager.hideSoftInputFromWindow(token,
			                    InputMethodManager.HIDE_NOT_ALWAYS);
			        }
		}
		    
		    /**
		     * Uses the default locale; for example format("%d/%d", 3, 8) returns "3/8".
		     */
		    public String format(String format,Object... args) {
		       return String.format(format,args);
		    }
		    
			/**
			 * Replaces the parent's toast(String) and uses this class's own toast field.
			 */
			public void toast(String msg) {
				if(msg != null) {
					if (toast == null) {
						toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
					} else {
						toast.setText(msg);
					}
					toast.show();
				}
			}
		    
			/**
			 * Shares the toast field with toast(String); the first call builds it with the
			 * application context, and later calls only swap the text.
			 */
			public void toast(int id) {
			    if(toast == null){
			    	toast = Toast.makeText(BaseActivity.this.getApplicationContext(), id, Toast.LENGTH_SHORT);
			    }else{
			    	toast.setText(id);
			    }
			    toast.show();
			}
		    
			public void setText(Object view,String text) {
				// Null or empty text returns early, so this method can't clear a view.
				if(isEmpty(text) || view == null){
					return;
				}
				
				if(view instanceof EditText){
					((EditText) view).setText(text);
				}else if(view instanceof TextView){
					((TextView) view).setText(text);
				}else if(view instanceof Button){
					((Button) view).setText(text);
				}
			}
			
			public String getText(Object view) {
				String text = "";
				if(view instanceof TextView){
					text = ((TextView) view).getText().toString();
				}else if(view instanceof EditText){
					text = ((EditText) view).getText().toString();
				}else if(view instanceof Button){
					text = ((Button) view).getText().toString();
				}else if(view instanceof CheckBox){
					text = ((CheckBox) view).getText().toString();
				}else{
					// Objects that are none of the listed view types log a warning and return "".
					LogUtils.w("类型转换异常");
				}
				return text;
			}
			
			public boolean isEmpty(Object view) {
				// A null view throws instead of counting as empty; an object getText can't read
				// counts as empty because it yields "".
				if(view == null){
					throw new NullPointerException();
				}
				return TextUtils.isEmpty(getText(view));
			}
			
			public boolean isEmpty(String text) {
				return TextUtils.isEmpty(text);
			}
			
			public void logout(final LoadListener listener) {
				// The listener receives 1 when logout succeeds and -1 for any other result.
				final LoadHandler handler = new LoadHandler(listener);
				clientCore = ClientCore.getInstance();
				try{
					// The Handler is created on the calling thread, so that thread needs a Looper;
					// reply 6 maps to 1, while -6 and every other code map to -1.
					SdkApi.logoutServer(BaseActivity.this,
							clientCore, 1, new Handler() {
							public void handleMessage(Message msg) {
								switch(msg.what) {
								case 6:
									handler.sendEmptyMessage(1);
									break;
								case -6:
									handler.sendEmptyMessage(-1);
									break;
								default:
									handler.sendEmptyMessage(-1);
									break;
								}
							}
						});
				}catch(Exception e){
					// An exception thrown while starting the logout is only printed, and the
					// listener is never called.
					e.printStackTrace();
				}
			}

			/**
			 * Asks for confirmation first: only the OK button logs out, using the same reply
			 * mapping as logout, and cancel just closes the dialog.
			 */
			public void exit(final LoadListener listener) {
				final LoadHandler handler = new LoadHandler(listener);
				AlertDialog mAlertDialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.isExit))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
																		
										SdkApi.logoutServer(BaseActivity.this,
												ClientCore.getInstance(), 1,
												new Handler() {
													public void handleMessage(Message msg) {
														switch(msg.what) {
														case 6:
															handler.sendEmptyMessage(1);
															break;
														case -6:
															handler.sendEmptyMessage(-1);
															break;
														default:
															handler.sendEmptyMessage(-1);
															break;
														}
													}
										});
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				mAlertDialog.show();

			}
	/**
	 * Looks up the system LayoutInflater through this activity's context on every call.
	 */
	public LayoutInflater getInflater() {
         return (LayoutInflater) this
         		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
