/*
 * Starts the device manager service when the app process is created and restarts it whenever it
 * reports a disconnect. Its connect and disconnect events are relayed as local broadcasts to
 * receivers in the same app, an incompatible version is shown as a toast, and the service is
 * stopped and released on terminate.
 */
package com.calsadex.android.application;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Device;
import com.calsadex.sdk.device.DeviceManager;

public class SZZTApplication extends Application {
    /**
     * Static, so it outlives any one instance; onCreate sets it and onTerminate stops it and
     * resets it to null.
     */
    private static DeviceManager mDeviceManager;
    public static String ACTION_SERVICE_CONNECTED    = "DEVICEMANAGER_SERVICE_CONNECTED";
    public static String ACTION_SERVICE_DISCONNECTED = "DEVICEMANAGER_SERVICE_DISCONNECTED";
    LocalBroadcastManager localBroadcastManager;
    /**
     * Both intents are built once and reused for every broadcast, so receivers tell the events
     * apart only by action string.
     */
    Intent                mServiceConnectedIntent    = new Intent(ACTION_SERVICE_CONNECTED);
    Intent                mServiceDisConnectedIntent = new Intent(SZZTApplication.ACTION_SERVICE_DISCONNECTED);


    /**
     * Gets service lifecycle events; device events reach deviceEventNotify and are ignored there.
     */
    DeviceManager.DeviceManagerListener deviceManagerListener = new DeviceManager.DeviceManagerListener() {
        @Override
        public int serviceEventNotify(final int event) {
            // 0 = service connected, 2 = SDK version not compatible, 1 = service disconnected
            if (event == EVENT_SERVICE_CONNECTED) {
                SzztDebug.i("SZZTApplication", "EVENT_SERVICE_CONNECTED");
                localBroadcastManager.sendBroadcast(mServiceConnectedIntent);
            } else if (event == EVENT_SERVICE_VERSION_NOT_COMPATABLE) {
                Toast.makeText(SZZTApplication.this, "SDK Version is not compatable!!!", Toast.LENGTH_SHORT).show();

            } else if (event == EVENT_SERVICE_DISCONNECTED) {
                //service is disconnected, let's restart it
                localBroadcastManager.sendBroadcast(mServiceDisConnectedIntent);
                // The restart passes this same listener, so events after the restart keep arriving
                // here.
                mDeviceManager.start(deviceManagerListener);
            }
            return 0;
        }
        @Override
        public int deviceEventNotify(Device device, int event) {

            return 0;
        }
    };


    @Override
    public void onCreate() {

        // createInstance can return null; in that case no listener is registered and only a toast
        // reports it.
        mDeviceManager = DeviceManager.createInstance(this);
        if (mDeviceManager != null) {
            DeviceManager.getInstance().getSystemManager();
            mDeviceManager.start(deviceManagerListener);
        } else {
            Toast.makeText(this, "Service start failed!", Toast.LENGTH_SHORT).show();
        }
        if(localBroadcastManager==null){
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Stop comes before destroy, and the field is nulled so a second call does nothing.
        if (mDeviceManager != null) {
            mDeviceManager.stop();
            DeviceManager.destroy();
            mDeviceManager = null;
        }
        super.onTerminate();
    }
}
