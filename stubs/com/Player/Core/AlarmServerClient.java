// Stand-in for the camera maker's alarm push client: while started for an account, it hands each
// new alarm that the simulated cloud records for that account (ClientCore.recordAlarm) to the
// Handler given with setHandler, as message what 0 with a MessageInfo obj. No network is used.
package com.Player.Core;

import android.os.Handler;
import android.os.Message;

import com.taltalia.eyehd.entity.MessageInfo;

/** The alarm push client. */
public class AlarmServerClient {
    private static final AlarmServerClient instance = new AlarmServerClient();

    private volatile Handler handler;
    private volatile String account;
    private volatile boolean running;

    public static AlarmServerClient getInstanse() {
        return instance;
    }

    /** The Handler that gets each alarm: what 0, obj a MessageInfo. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts receiving the alarms of the account userName. The server, phone and language
     * arguments only identify the client to the real server.
     *
     * @return 1
     */
    public int startAlarmServer(String host, int port, String userName, int clientType, String phoneId,
                                String appName, String language, String serverKey) {
        account = userName;
        running = true;
        return 1;
    }

    /**
     * Asks the server whether the client is still connected; the answer takes a round trip of
     * 100 ms.
     *
     * @return 1 connected, 0 stopped
     */
    public int queryAlarmServerState() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return running ? 1 : 0;
    }

    public void stopAlarmServer() {
        running = false;
    }

    /** Called by the cloud for each new alarm of an account. */
    public void onAlarm(String accountName, MessageInfo info) {
        Handler h = handler;
        if (running && h != null && accountName.equals(account)) {
            h.sendMessage(Message.obtain(h, 0, info));
        }
    }
}
