/*
 * Installs a process-wide uncaught-exception handler that logs each crash and then passes it to
 * whatever handler was the default before init. It is created lazily as a single shared instance.
 */
package com.taltalia.eyehd.exception;

import android.content.Context;
import android.util.Log;

/**
 * 自定义异常捕获
 */
public class ApplicationException implements Thread.UncaughtExceptionHandler {
	
	private Context mContext;
	private static ApplicationException customException;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	
	private ApplicationException(){}
	
	/**
	 * Lazy creation without synchronization. Callers are expected to reach it from one thread,
	 * typically during app start-up.
	 */
	public static ApplicationException getInstance(){
		if(null == customException) 
			customException = new ApplicationException();
		return customException;
	}
	
	/**
	 * 处理自定义异常
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// If no default handler existed when init ran, the exception is neither logged nor passed
		// on.
		if (null != defaultExceptionHandler) {
			ex.printStackTrace();
			Log.e("tag", "exception >>>>>>>" + ex.getLocalizedMessage());
			//处理异常
			defaultExceptionHandler.uncaughtException(thread, ex);
		}
		
	}
	
	public void init(Context context){
		mContext = context;
		// The previous default must be captured before this instance replaces it; otherwise
		// delegation would call this handler again.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
}
