/*
 * Stand-in host wiring: the point-of-sale terminal the app runs on. Named in robolectric.properties, it extends the
 * manifest's application and, before the app's own onCreate, makes Robolectric a KS8223 terminal: it installs the
 * terminal's service packages and registers the stand-in binders that bindService hands to the SDK, and installs
 * the payment host apps.
 */
package com.calsadex.sdk.device.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.calsadex.android.application.SZZTApplication;
import com.calsadex.sdk.device.DeviceManager;
import com.lanmedor.payment.host.PaymentHostApps;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

public class TerminalApplication extends SZZTApplication {
    public static final String SERVICE_PACKAGE = "com.calsadex.sdk.device.server";

    private static DeviceManagerService deviceService;

    public static DeviceManagerService deviceService() {
        return deviceService;
    }

    @Override
    public void onCreate() {
        ShadowBuild.setModel("KS8223");
        // Each test boots the terminal anew: the device manager left by an earlier test's app is dropped.
        DeviceManager.destroy();
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        deviceService = new DeviceManagerService();
        install(SERVICE_PACKAGE, "DeviceManagerService", deviceService);
        // The payment host apps; startActivity fails, as on a device, for an activity no installed package has.
        PaymentHostApps.install(this);
        shadowOf(this).checkActivities(true);
        super.onCreate();
        settle();
    }

    /** Installs the package (once) with the service, and makes bindService to it connect to the binder. */
    public void install(String packageName, String serviceClass, IBinder binder) {
        ComponentName service = new ComponentName(packageName, packageName + "." + serviceClass);
        try {
            getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(getPackageManager()).installPackage(info);
        }
        shadowOf(getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(this).setComponentNameAndServiceForBindService(service, binder);
    }

    /** Runs what the main looper and the SDK's handler threads have queued, until all are idle. */
    public static void settle() {
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}
