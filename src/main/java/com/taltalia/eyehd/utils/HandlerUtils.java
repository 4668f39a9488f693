package com.taltalia.eyehd.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Sends LoadHandler-style messages: the payload goes into the data Bundle under "result".
 */
public class HandlerUtils {

    public static void sendMsg(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * @param result null, a Serializable (lists, Boolean, String, entities) or a Parcelable
     */
    public static void sendMsg(Handler handler, int what, Object result) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        if (result instanceof Parcelable) {
            bundle.putParcelable("result", (Parcelable) result);
        } else {
            bundle.putSerializable("result", (Serializable) result);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
