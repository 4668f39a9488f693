package com.taltalia.eyehd.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.constants.LoginStateCode;
import com.taltalia.eyehd.entity.User;
import com.taltalia.eyehd.exception.UserException;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Cloud account operations. Replies go to the listener through a LoadHandler on the calling
 * thread: start, then success or failure with a message String.
 */
public class UserHelper {
    private static final UserHelper instance = new UserHelper();
    /** Set at login; gives showIfNotify this phone's id. */
    private static Context appContext;

    public static UserHelper getInstance() {
        return instance;
    }

    /** Logs in to the account, or to the phone's own device list when isLocalLogin. */
    public void userLogin(User user, boolean isLocalLogin, LoadListener listener, Context context)
            throws UserException {
        appContext = context.getApplicationContext();
        Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        int ret = ClientCore.OK;
        if (isLocalLogin) {
            ClientCore.getInstance().loginLocal();
        } else {
            ret = ClientCore.getInstance().login(user.getUsername(), user.getPwd());
        }
        if (ret == ClientCore.OK) {
            HandlerUtils.sendMsg(handler, 1);
        } else {
            HandlerUtils.sendMsg(handler, -1, LoginStateCode.GetDes(ret, context));
        }
    }

    /** Logs in again with the stored user, on the calling thread. */
    public boolean login(Context context) {
        SpUtil sp = SpUtil.getInstance(context);
        if (sp.isLocalLogin()) {
            ClientCore.getInstance().loginLocal();
            return true;
        }
        return ClientCore.getInstance().login(sp.getUserName(), sp.getPassword()) == ClientCore.OK;
    }

    /** Registers an account (name, password, e-mail); a taken name fails. */
    public void userRegist(User user, LoadListener listener, Context context) throws UserException {
        Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        int ret = ClientCore.getInstance().register(user.getUsername(), user.getPwd(), user.getEmail());
        if (ret == ClientCore.OK) {
            HandlerUtils.sendMsg(handler, 1);
        } else {
            HandlerUtils.sendMsg(handler, -1, LoginStateCode.GetDes(ret, context));
        }
    }

    /** Success carries the account's e-mail address, "" for an unknown name. */
    public void findPassWord(String username, LoadListener listener, Context context) {
        Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 0);
        HandlerUtils.sendMsg(handler, 1, ClientCore.getInstance().findPassword(username));
    }

    /** True when the settings push alarms to this phone. */
    public static boolean showIfNotify(TAlarmSetInfor info) {
        if (appContext == null) {
            return false;
        }
        String phone = Utils.GetIMSI(appContext);
        int[] types = {info.iNotifyType_1, info.iNotifyType_2, info.iNotifyType_3,
                info.iNotifyType_4, info.iNotifyType_5, info.iNotifyType_6};
        String[] params = {info.sNotifyParam_1, info.sNotifyParam_2, info.sNotifyParam_3,
                info.sNotifyParam_4, info.sNotifyParam_5, info.sNotifyParam_6};
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && phone.equals(params[i])) {
                return true;
            }
        }
        return false;
    }

    /** Writes text into the file, replacing it. */
    public void WriteStringToFile(String path, String text) {
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            try {
                w.write(text);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            LogUtils.e("WriteStringToFile " + path + ": " + e);
        }
    }
}
