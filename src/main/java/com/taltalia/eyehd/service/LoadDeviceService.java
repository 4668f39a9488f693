/*
 * Loads the device list in the background through DeviceHelper and publishes progress in the
 * static status field. On success it sets status, sends a Constants.Device_Load_ACTION broadcast
 * and stops itself. On a no-argument failure it only marks status as failed and keeps running.
 */
package com.taltalia.eyehd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltalia.eyehd.constants.Constants;
import com.taltalia.eyehd.listener.impl.LoadListenerImpl;
import com.taltalia.eyehd.utils.DeviceHelper;
import com.taltalia.eyehd.utils.LogUtils;

public class LoadDeviceService extends Service {
    /**
     * Static so other components can read progress without binding; it starts as init, is never
     * set back to init, and keeps the last outcome across service runs.
     */
    public static LoadStatus status = LoadStatus.init;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.i("onStartCommand");
        // Every start command issues a new request. Only the no-argument onFail is overridden, so
        // a failure reported through onFail(Object) leaves status unchanged here.
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl() {
            @Override
            public void onFail() {
                super.onFail();
                status = LoadStatus.failed;
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // Status is set before the broadcast, so receivers of Device_Load_ACTION already
                // see success.
                status = LoadStatus.success;
                LogUtils.i("onStartCommand,sucess sendBroadcast");
                sendBroadcast(new Intent(Constants.Device_Load_ACTION));
                // Only success stops the service; after a failure it stays started until it is
                // stopped some other way.
                stopSelf();
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtils.i("onStartCommand,onStart");
                status = LoadStatus.Loading;
            }
        }, getApplicationContext(), false);

        return super.onStartCommand(intent, flags, startId);
    }

    public enum LoadStatus {
        init, Loading, success, failed
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("service onDestroy");
    }
}
