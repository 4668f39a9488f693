package com.taltalia.eyehd.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.web.websocket.ClientCore;
import com.taltalia.eyehd.handler.LoadHandler;
import com.taltalia.eyehd.listener.LoadListener;

/**
 * Sets up the cloud client. Replies go to the listener (through a LoadHandler on the calling
 * thread): success with the user-authentication server's address.
 */
public class ClientCoreHelper {
    /** True once the cloud client is set up for this process. */
    public static volatile boolean IS_INIT_CLIENTCORE;

    public static void initClientCore(Context context, LoadListener listener) {
        Handler handler = new LoadHandler(listener);
        String[] servers = ClientCore.getInstance().getCurrentServer();
        IS_INIT_CLIENTCORE = true;
        HandlerUtils.sendMsg(handler, 1, servers[1]);
    }

    /** Chooses the server for register and password recovery. */
    public static void getBestServer(Context context, LoadListener listener) {
        Handler handler = new LoadHandler(listener);
        HandlerUtils.sendMsg(handler, 1, ClientCore.getInstance().getCurrentServer()[1]);
    }
}
