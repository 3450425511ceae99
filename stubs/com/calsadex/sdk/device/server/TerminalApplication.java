/*
 * Stand-in host wiring: the point-of-sale terminal the app runs on. Named in robolectric.properties, it extends the
 * manifest's application and, before the app's own onCreate, makes Robolectric a KS8223 terminal: it installs the
 * terminal's service packages and registers the stand-in binders that bindService hands to the SDK, and installs
 * the payment host apps.
 */
package com.calsadex.sdk.device.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.calsadex.android.application.SZZTApplication;
import com.calsadex.ops.tms.TmsManager;
import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.impl.DeviceManagerImpl;
import com.calsadex.sdk.system.SystemManager;
import com.calsadex.tms.server.gz.ChannelService;
import com.lanmedor.sdk.hybrid.api.MagneticStripeCardUtil;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.lanmedor.sdk.hybrid.util.DeviceTransManager;
import com.lanmedor.payment.host.PaymentHostApps;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class TerminalApplication extends SZZTApplication {
    public static final String SERVICE_PACKAGE = "com.calsadex.sdk.device.server";

    private static DeviceManagerService deviceService;
    private static SystemManagerService systemService;
    private static ChannelService channelService;

    public static DeviceManagerService deviceService() {
        return deviceService;
    }

    public static SystemManagerService systemService() {
        return systemService;
    }

    public static ChannelService channelService() {
        return channelService;
    }

    @Override
    public void onCreate() {
        ShadowBuild.setModel("KS8223");
        // Each test boots the terminal anew: the device manager, system manager and TMS channel an earlier
        // test's app left in the SDK's singletons are dropped.
        DeviceManager.destroy();
        SystemManager systemManager = SystemManager.getInstance(this);
        if (systemManager != null) {
            systemManager.destroy();
        }
        // DeviceManagerImpl keeps the system manager in a static field that no SDK call clears.
        ReflectionHelpers.setStaticField(DeviceManagerImpl.class, "mSystemManager", null);
        TmsManager.release();
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        deviceService = new DeviceManagerService();
        install(SERVICE_PACKAGE, "DeviceManagerService", deviceService);
        systemService = new SystemManagerService();
        install(SERVICE_PACKAGE, "SystemManagerService", systemService);
        channelService = new ChannelService();
        ComponentName channel = install(ChannelService.PACKAGE, "ChannelService", channelService);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ChannelService.ACTION).setPackage(ChannelService.PACKAGE), channel, channelService);
        // The payment host apps; startActivity fails, as on a device, for an activity no installed package has.
        PaymentHostApps.install(this);
        shadowOf(this).checkActivities(true);
        super.onCreate();
        settle();
    }

    /**
     * Readies this terminal for the hybrid SDK's init, called before it. The SDK keeps its device thread, utilities
     * and device holders in statics, which outlive an earlier test's terminal: they are cleared. And, as on a terminal
     * where the service connects some time after the app asks for it, the device manager the application bound at
     * boot is dropped, so that the SDK's own start sees the service connect.
     */
    public static void startHybridSdkAfresh() {
        for (String field : new String[]{"singleton", "printerUtil", "contactlessCardReaderUtil", "scanUtil", "channelUtil", "mDeviceTransManager"}) {
            ReflectionHelpers.setStaticField(SDKManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(DeviceTransManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MagneticStripeCardUtil.class, "singleton", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TerminalApplication.class.getClassLoader(),
                "com.lanmedor.sdk.hybrid.api.ContactlessCardReaderUtil"), "singleton", null);
        DeviceManager.destroy();
    }

    /** Installs the package (once) with the service, and makes bindService to it connect to the binder. */
    public ComponentName install(String packageName, String serviceClass, IBinder binder) {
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
        // per component: Robolectric's setComponentNameAndServiceForBindService keeps one binder for all services
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
        return service;
    }

    /** Takes a permission the manifest requests away from the app. */
    public static void revoke(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(permission)] = null;
    }

    /** Settles until done holds (for callbacks the stand-ins make from threads of their own), ten seconds at most. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            settle();
        }
    }

    /** Runs the action on a thread of its own a moment from now: input a test gives while the SDK waits for it. */
    public static void later(Runnable action) {
        new Thread(() -> {
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
                // run it now
            }
            action.run();
        }).start();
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
