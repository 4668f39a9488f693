package com.taltalia.eyehd.listener.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.taltalia.eyehd.listener.LoadListener;

/**
 * LoadListener with overridable empty callbacks. Built with an Activity context, it shows a
 * progress dialog from onStart until onSuccess, onFail or onLittleData; with no context or a
 * non-Activity context it shows nothing.
 */
public class LoadListenerImpl implements LoadListener {
    private Context context;
    private ProgressDialog dialog;

    public LoadListenerImpl() {
    }

    public LoadListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onStart() {
        showProgress();
    }

    @Override
    public void onSuccess(Object obj) {
        closeProgress();
    }

    @Override
    public void onFail() {
        closeProgress();
    }

    @Override
    public void onFail(Object obj) {
        closeProgress();
    }

    @Override
    public void onHalfLoad(Object result) {
    }

    @Override
    public void onLittleData(Object obj) {
        closeProgress();
    }

    private void showProgress() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void closeProgress() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
        }
        dialog = null;
    }
}
