package com.calsadex.sdk.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.server.HwSecurityStandIn;
import com.calsadex.sdk.device.server.TerminalApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwSecurityManagerTest {
    private static final byte[] ROOT = ("-----BEGIN CERTIFICATE-----\n"
            + "MIIBODCB3qADAgECAgkAkEoN3WTtliYwCgYIKoZIzj0EAwIwDzENMAsGA1UEAxME\n"
            + "cm9vdDAgFw0yNjEyMTIxNzMxMDhaGA8yMTI2MTExODE3MzEwOFowDzENMAsGA1UE\n"
            + "AxMEcm9vdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABInmhesJAoYGltlJhCY4\n"
            + "YqTLJbrblxKAHD4LyIse1nEOvZl3sMNWu/rY+MqTpjhJWNhWDF8g0ayzrtwWozUs\n"
            + "cGKjITAfMB0GA1UdDgQWBBQIqisvnbSLUv4vnDvLu22zt7b45TAKBggqhkjOPQQD\n"
            + "AgNJADBGAiEA0AOVULzXNCUiCiaNmPzkMQpt27ZfrNDue4rMX0lpCpcCIQCFYbdQ\n"
            + "6dB6ajrbWvQQ7jmk8XPvT2GlQk/1A7d8FwBRMQ==\n"
            + "-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);

    private final HwSecurityManager manager = DeviceManager.getInstance().getHwSecurityManager();
    private final HwSecurityStandIn module = TerminalApplication.systemService().hwSecurity;

    @Test
    public void keyPairEncryptsDecryptsAndSignsACsr() {
        assertTrue(manager.generateKeyPair("terminal"));
        assertEquals(1, manager.queryPrivateKeyCount());
        assertEquals("terminal", new String(manager.queryPrivateKeyLabels(), StandardCharsets.US_ASCII));
        byte[] secret = "PIN key".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = manager.doRSAEncrypt("terminal", secret);
        assertEquals(256, encrypted.length);
        assertArrayEquals(secret, manager.doRSADecrypt("terminal", encrypted));
        assertNotNull(manager.generateCSR("terminal", "KS82230001"));
        assertTrue(manager.deleteKeyPair("terminal"));
        assertNull(manager.doRSAEncrypt("terminal", secret));
        assertEquals(0, manager.queryPrivateKeyCount());
    }

    @Test
    public void certificatesAreKeptByTypeAndLabel() throws Exception {
        assertTrue(manager.injectRootCertificate(HwSecurityManager.CERT_TYPE_APPROOT, ROOT, "root", HwSecurityManager.FORMAT_PEM));
        byte[] der = manager.getCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "root", HwSecurityManager.FORMAT_DER);
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        assertEquals("CN=root", certificate.getSubjectX500Principal().getName());
        assertEquals(1, manager.queryCertCount(HwSecurityManager.CERT_TYPE_APPROOT));
        assertEquals("root", new String(manager.queryCertLabels(HwSecurityManager.CERT_TYPE_APPROOT), StandardCharsets.US_ASCII));
        manager.generateKeyPair("terminal");
        assertTrue(manager.injectPublicKeyCertificate(ROOT, "device", "terminal", HwSecurityManager.FORMAT_PEM));
        assertEquals(1, manager.queryCertCount(HwSecurityManager.CERT_TYPE_PUBLICKEY));
        assertTrue(manager.deleteCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "root"));
        assertNull(manager.getCertificate(HwSecurityManager.CERT_TYPE_APPROOT, "root", HwSecurityManager.FORMAT_PEM));
    }

    @Test
    public void openTamperDefenderAndRandom() {
        assertEquals(0, manager.open());
        assertTrue(module.opened);
        assertFalse(manager.isTampered());
        module.tamper();
        assertTrue(manager.isTampered());
        assertTrue(manager.enableDefender(true));
        assertTrue(module.defender);
        assertTrue(manager.clearDefenderStatus());
        assertFalse(manager.isTampered());
        assertEquals(16, manager.getRandom(16).length);
        assertEquals(0, manager.close());
        assertFalse(module.opened);
    }

    @Test
    public void callsWithoutTheirPermissionAreRefused() {
        manager.generateKeyPair("terminal");
        module.tamper();
        TerminalApplication.revoke("android.permission.CLOUDPOS_SAFE_MODULE_READONLY");
        TerminalApplication.revoke("android.permission.CLOUDPOS_SAFE_MODULE_INJECT");
        TerminalApplication.revoke("android.permission.CLOUDPOS_SAFE_MODULE_DELETE");
        assertEquals(-1001, manager.open());
        assertEquals(-1001, manager.close());
        assertEquals(-1001, manager.queryPrivateKeyCount());
        assertEquals(-1001, manager.queryCertCount(HwSecurityManager.CERT_TYPE_APPROOT));
        assertFalse(manager.isTampered());
        assertNull(manager.getRandom(16));
        assertNull(manager.doRSAEncrypt("terminal", new byte[] {1}));
        assertNull(manager.queryPrivateKeyLabels());
        assertFalse(manager.enableDefender(true));
        assertFalse(manager.clearDefenderStatus());
        assertFalse(manager.generateKeyPair("second"));
        assertNull(manager.generateCSR("terminal", "KS82230001"));
        assertFalse(manager.injectRootCertificate(HwSecurityManager.CERT_TYPE_APPROOT, ROOT, "root", HwSecurityManager.FORMAT_PEM));
        assertFalse(manager.deleteKeyPair("terminal"));
        assertEquals(1, module.queryPrivateKeyCount());
        assertTrue(module.tampered && !module.defender);
    }
}
