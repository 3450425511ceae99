/*
 * Checks three utilities. Network availability follows the connectivity shadow's active network,
 * not the per-type entries. Stream reading normalizes line ends and surfaces a mid-stream I/O
 * failure as an unchecked exception. Email validation accepts a dotted address and rejects one
 * with a space.
 */
package com.lanmedor.sdk.hybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndLocalUtilsTest {

    @Test
    public void networkIsAvailableOnlyWhileANetworkIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are marked disconnected and the active network is cleared, so no
        // path reports a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkManager.isNetworkAvailable(context));

        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Only the active network is set to connected; that alone must make the network count as
        // available.
        shadowOf(cm).setActiveNetworkInfo(up);
        assertTrue(NetworkManager.isNetworkAvailable(context));
    }

    @Test
    public void streamIsReadLineByLineAndAStreamThatFailsPartwayIsNotTakenAsWhole() {
        // "\r\n" must come out as "\n", and the last line "b" gains a trailing "\n", giving
        // "a\nb\n".
        String text = NetworkManager.convertStreamToString(
                new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8)));
        assertEquals("a\nb\n", text);

        // The first stream gives one full line, then the second throws on its first read. The
        // failure therefore comes after "a" was read, and must not yield the partial "a\n".
        InputStream dropped = new SequenceInputStream(new ByteArrayInputStream("a\n".getBytes(StandardCharsets.UTF_8)),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        assertThrows(UncheckedIOException.class, () -> NetworkManager.convertStreamToString(dropped));
    }

    @Test
    public void emailAddressesAreChecked() {
        assertTrue(LocalUtils.isEmailValid("pay.desk@shop.example.ir"));
        assertFalse(LocalUtils.isEmailValid("pay desk@shop"));
    }
}
