/*
 * Stand-in for the terminal's barcode scanner (IBarcode) of the device service: the scan head (device type 18, opened
 * and scanned with a wait) and the camera scanner (device type 24, scanned by type with a listener). A test queues
 * the codes the scanner reads (queue), or lets the camera scan's wait run out at once (expire); the camera scan takes
 * the camera and beep of its config.
 */
package com.calsadex.sdk.device.server;

import static com.calsadex.sdk.device.server.DeviceInput.FORCE_CLOSED;
import static com.calsadex.sdk.device.server.DeviceInput.NOT_OPEN;
import static com.calsadex.sdk.device.server.DeviceInput.OK;
import static com.calsadex.sdk.device.server.DeviceInput.TIMEOUT;

import android.os.Bundle;

import com.calsadex.sdk.device.aidl.IBarcode;
import com.calsadex.sdk.device.aidl.IBarcodeListener;

import java.nio.charset.StandardCharsets;

public class BarcodeStandIn extends IBarcode.Stub {
    private final DeviceInput<byte[]> codes = new DeviceInput<>();
    /** The camera of the last scan by type: 1 rear, 2 front. */
    public int camera;
    /** Beeps for codes read by a camera scan whose config asked for them. */
    public int beeps;
    private volatile boolean expired;

    /** A code held to the scanner: the next scan reads it. */
    public void queue(String code) {
        codes.give(code.getBytes(StandardCharsets.UTF_8));
    }

    /** The camera scan's wait in progress runs out now, as its timeout would: it ends with the timeout code. */
    public void expire() {
        expired = true;
        codes.cancel();
    }

    @Override
    public int barcode_open() {
        codes.open();
        return OK;
    }

    @Override
    public int barcode_close() {
        codes.close();
        return OK;
    }

    @Override
    public int barcode_get_status() {
        return codes.status();
    }

    @Override
    public int barcode_cancle() {
        codes.cancel();
        return OK;
    }

    /** Waits for a code and gives its bytes (as many as fit): their count, or the wait's error. */
    @Override
    public int barcode_scan(byte[] buffer, int timeOut) {
        int code = codes.isOpen() ? codes.await(timeOut) : NOT_OPEN;
        if (code != OK) {
            return code;
        }
        byte[] read = codes.poll();
        int n = Math.min(read.length, buffer.length);
        System.arraycopy(read, 0, buffer, 0, n);
        return n;
    }

    /** Config "type" 1 rear or 2 front camera, "beep" on a read; notifies the code's length and bytes, or the error. */
    @Override
    public void barcode_scan_by_type(Bundle config, int timeOut, IBarcodeListener listener) {
        camera = config == null ? 1 : config.getInt("type", 1);
        boolean beep = config != null && config.getBoolean("beep");
        expired = false;
        codes.listen(timeOut, code -> {
            byte[] read = code == OK ? codes.poll() : new byte[0];
            if (code == OK && beep) {
                beeps++;
            }
            listener.OnNotity(code == OK ? read.length : code == FORCE_CLOSED && expired ? TIMEOUT : code, read);
        });
    }

    @Override
    public void barcode_cancle_by_type() {
        codes.cancel();
    }
}
