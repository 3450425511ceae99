/*
 * Checks bill and payment id validation by their check digits, using ids that hit the remainder-0
 * and remainder-1 cases. Also checks the signature digest that `Tools.getSignature` gives for an
 * installed package, and that an unsigned package gives an empty string.
 */
package com.lanmedor.sdk.hybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void billIdsEndWithTheCheckDigitOfTheirOtherDigits() {
        assertTrue(Tools.checkBillID("123456789018")); // weighted sum 212, remainder 3: 11 - 3
        // Covers both remainders that give check digit 0: 200000 (remainder 1) and 880000
        // (remainder 0).
        assertTrue(Tools.checkBillID("200000")); // remainder 1: 0
        assertTrue(Tools.checkBillID("880000")); // remainder 0: 0
        assertFalse(Tools.checkBillID("123456789017"));
        assertFalse(Tools.checkBillID("880001"));
        assertFalse(Tools.checkBillID("12345678901x"));
    }

    @Test
    public void paymentIdsCarryACheckDigitOfTheirOwnAndOneWithTheBillId() {
        // 12530429: the second-to-last digit 2 checks the payment digits 125304, and the last
        // digit 9 checks the bill id and payment id together.
        assertTrue(Tools.checkPaymentID("12530429"));
        assertTrue(Tools.checkBillIDAndPaymentID("123456789018", "12530429"));
        assertTrue(Tools.checkPaymentID("4830528"));
        assertTrue(Tools.checkBillIDAndPaymentID("200000", "4830528"));
        assertFalse(Tools.checkPaymentID("12530439")); // first check digit wrong
        assertFalse(Tools.checkBillIDAndPaymentID("123456789018", "12530428")); // second check digit wrong
        // A payment id valid on its own still fails against a bill id it was not computed with.
        assertFalse(Tools.checkBillIDAndPaymentID("200000", "12530429")); // another bill's payment id
    }

    @Test
    public void aPackagesSignatureDigestIsTheSha256OfItsFirstCertificate() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo signed = new PackageInfo();
        signed.packageName = "ir.example.signed";
        // Two signatures are installed, but the expected digest depends only on the first.
        signed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3}), new Signature(new byte[]{4})};
        shadowOf(pm).installPackage(signed);
        // The expected text ends with a newline, so the digest is compared in its encoded form
        // including that line break.
        assertEquals("A5BYxvLAy0ksUzsKTRTvd8wPeKvMztUofYShogEc+4E=\n", Tools.getSignature("ir.example.signed", pm));
        assertEquals("", Tools.getSignature("com.lanmedor.payonepos", pm)); // the host app stand-in is unsigned
    }
}
