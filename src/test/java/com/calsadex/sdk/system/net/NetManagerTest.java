package com.calsadex.sdk.system.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.server.NetManagerStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    private final NetManager manager = DeviceManager.getInstance().getNetworkManager();
    private final NetManagerStandIn net = TerminalApplication.systemService().net;

    @Test
    public void staticEthernetSettingsAreKept() {
        assertEquals(0, manager.setEthernetEnable(true));
        assertEquals(0, manager.setConnectionType(NetManager.ETHERNET_TYPE_STATIC));
        assertEquals(0, manager.setStaticIpAddress("127.0.0.1"));
        assertEquals(0, manager.setSubNetMask("255.0.0.0"));
        assertEquals(0, manager.setGatewayAddress("127.0.0.2"));
        assertEquals(0, manager.setDNSAddress("127.0.0.3"));
        assertEquals("127.0.0.1", manager.getStaticIp());
        assertTrue(net.ethernet);
        assertEquals(NetManager.ETHERNET_TYPE_STATIC, net.connectionType);
        assertEquals("255.0.0.0", net.mask);
        assertEquals("127.0.0.2", net.gateway);
        assertEquals("127.0.0.3", net.dns);

        assertEquals(-1, manager.setConnectionType(2));
        assertEquals(NetManager.ETHERNET_TYPE_STATIC, net.connectionType);
    }

    @Test
    public void apnIsSetFromValuesOrFromTheSimOperator() {
        ContentValues values = new ContentValues();
        values.put("apn", "internet");
        assertTrue(manager.setApnConnect(values));
        assertEquals("internet", net.apn);

        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46000");
        assertTrue(manager.setDefaultApn("cmnet"));
        assertEquals("cmnet", net.apn);
        assertEquals("460", net.mcc);
        assertEquals("00", net.mnc);

        shadowOf(telephony).setSimOperator("460");
        assertFalse(manager.setDefaultApn("other"));
        assertEquals("cmnet", net.apn);
    }

    @Test
    public void dataNetworkPassageIsSet() {
        assertEquals(0, manager.setDataNetworkPassageway(1, true));
        assertEquals(1, net.passageway);
        assertTrue(net.otherCardsDown);
    }
}
