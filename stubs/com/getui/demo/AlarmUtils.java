// Stand-in for the push service (Getui) glue: opening push starts DemoPushService and counts the
// client as online.
package com.getui.demo;

import android.content.Context;
import android.content.Intent;

/** Push client state. */
public class AlarmUtils {
    /** True once push is open. */
    public static volatile boolean isOnline;

    public static void openPush(Context context) {
        context.startService(new Intent(context, DemoPushService.class));
        isOnline = true;
    }
}
