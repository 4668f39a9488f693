// Stand-in for the push service (Getui) of the phone: a plain Service that does nothing; alarms
// reach the app through com.Player.Core.AlarmServerClient instead.
package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service; it does nothing. */
public class DemoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
