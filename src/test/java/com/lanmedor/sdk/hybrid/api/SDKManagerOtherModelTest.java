package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calsadex.ops.tms.TmsManager;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * SDKManager reads the terminal's model once, when its class loads: this test has a sandbox (class loader) of its own,
 * kept apart from the other tests' by instrumenting SDKManager, so that the class loads on another model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanmedor.sdk.hybrid.api.SDKManager")
public class SDKManagerOtherModelTest {

    @Test
    public void initOnAnotherModelStartsNothing() {
        // Must be set before SDKManager is first touched in this sandbox, because the class reads
        // the model when it loads.
        ShadowBuild.setModel("KS9000");
        HybridSdk sdk = new HybridSdk();
        // SDKManager.init is called directly. On this model no device thread starts for
        // HybridSdk.init to wait on.
        assertEquals(HostApp.UNKNOWN, SDKManager.init(RuntimeEnvironment.getApplication()));
        TerminalApplication.settle();
        assertFalse(TmsManager.isReady()); // not initialised

        assertEquals(SDKManager.STATUS_UNKNOWN, SDKManager.getPrinterStatus());
        SDKManager.initContactlessCardReader(sdk.data("open"), sdk.data("read"), sdk.data("error"));
        SDKManager.openBarcodeScanner(true, true, sdk.data("code"), sdk.data("scanError"));
        SDKManager.openChannel(sdk.data("initFailed"), sdk.data("notify"), sdk.data("status"));
        // The open callback is never called. Both error callbacks get -3000, and initFailed
        // carries no values.
        assertEquals(List.of(List.of("error", -3000), List.of("scanError", -3000), List.of("initFailed")), sdk.calls);
        assertEquals("", SDKManager.getContactlessCardUID());
    }
}
