/*
 * Turns integer message codes into LoadListener callbacks: -1 is fail, 0 start, 1 success, 2 half
 * load and 3 little data. The payload, if any, is read from the message's data bundle under the
 * key "result". Messages with other codes, or arriving when no listener was given, are dropped.
 */
package com.taltalia.eyehd.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltalia.eyehd.listener.LoadListener;

public class LoadHandler extends Handler {
    private LoadListener listener;

    /**
     * Constructors without a Looper attach to the calling thread's looper, and those without a
     * listener make every message a no-op.
     */
    public LoadHandler(Looper looper){
        super(looper);
    }

    public LoadHandler(LoadListener listener){
        this.listener = listener;
    }

    public LoadHandler(){}

    public LoadHandler(Looper looper, LoadListener listener){
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle b = msg.getData();
        Object result;
        switch (msg.what) {
            case -1:
                if (listener != null) {
                    result = null;
                    if (b != null)
                        result = b.get("result");
                    // Failure calls both onFail overloads, the no-argument one first, so a
                    // listener can override either.
                    listener.onFail();
                    listener.onFail(result);
                }
                break;
            case 0:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case 1:
                if (listener != null) {
                    result = null;
                    if (b != null)
                        result = b.get("result");
                    listener.onSuccess(result);
                }
                break;
            case 2:
                if (listener != null) {
                    result = null;
                    if (b != null)
                        result = b.get("result");
                    listener.onHalfLoad(result);
                }
                break;
            case 3:
                if (listener != null) {
                    result = null;
                    if (b != null)
                        result = b.get("result");
                    listener.onLittleData(result);
                }
                break;
            default:
                break;
        }
    }
}
