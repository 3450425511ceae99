/*
 * Stand-in for the terminal's fingerprint sensor (IFingerPrint binder of the device service, type 17). The test puts
 * a finger (some bytes) on the sensor: a capture is a 32x32 8-bit grey image tiled from those bytes, a template is
 * "FT" and the SHA-256 of a capture, so the same finger gives the same template and another finger another one.
 * Templates are stored by id (0..99); match/verify compare templates. Progress goes to the listener given to open.
 */
package com.calsadex.sdk.device.server;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IFingerPrint;
import com.calsadex.sdk.device.aidl.IFingerPrintListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class FingerPrintStandIn extends IFingerPrint.Stub {
    public static final int SENSOR_AREA = 1, CAPACITY = 100, SIDE = 32;
    public static final int STATE_PUT_FINGER = 1, STATE_CAPTURED = 2;
    public static final int ERR_NOT_OPEN = -2, ERR_TIMEOUT = -3, ERR_NO_MATCH = -4, ERR_NOT_FOUND = -5,
            ERR_TEMPLATE = -6, ERR_FULL = -7;
    private static final String[] MESSAGES = {"ok", "failed", "not open", "timeout", "not matched", "no such finger",
            "bad template", "store full"};

    private final Map<Integer, byte[]> stored = new TreeMap<>();
    private final DeviceInput<byte[]> sensor = new DeviceInput<>();
    private IFingerPrintListener listener;

    public void putFinger(byte[] finger) {
        sensor.clear();
        sensor.give(finger);
    }

    /** Waits up to timeout ms (no limit when negative) for a finger and captures it; null when closed or none came. */
    private byte[] capture(long timeout, int step, int steps) throws RemoteException {
        IFingerPrintListener listener = this.listener;
        if (!sensor.isOpen()) {
            return null;
        }
        if (listener != null) {
            listener.OnFingerPrintCallback(STATE_PUT_FINGER, 100 * step / steps, "put finger");
        }
        byte[] finger = sensor.await((int) Math.max(-1, Math.min(Integer.MAX_VALUE, timeout))) == DeviceInput.OK
                ? sensor.peek() : null;
        if (finger == null || finger.length == 0) {
            return null;
        }
        byte[] image = new byte[SIDE * SIDE];
        for (int i = 0; i < image.length; i++) {
            image[i] = finger[i % finger.length];
        }
        if (listener != null) {
            listener.OnFingerPrintCallback(STATE_CAPTURED, 100 * (step + 1) / steps, "captured");
        }
        return image;
    }

    private static byte[] template(byte[] image) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(image);
            byte[] out = Arrays.copyOf(new byte[] {'F', 'T'}, 2 + digest.length);
            System.arraycopy(digest, 0, out, 2, digest.length);
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean valid(byte[] template) {
        return template != null && template.length == 34 && template[0] == 'F' && template[1] == 'T';
    }

    private int failure() {
        return sensor.isOpen() ? ERR_TIMEOUT : ERR_NOT_OPEN;
    }

    @Override
    public int getSensorType(int[] sensorType) {
        sensorType[0] = SENSOR_AREA;
        return 0;
    }

    @Override
    public int enroll(int fpId, long reserved) throws RemoteException {
        byte[] image = capture(10000, 0, 1);
        return image == null ? failure() : storeFinger(template(image), fpId);
    }

    @Override
    public int close() {
        listener = null;
        sensor.close();
        return 0;
    }

    @Override
    public int open(int commType, String commPort, String keyCode, IFingerPrintListener l) {
        listener = l;
        sensor.open();
        return 0;
    }

    @Override
    public int getNextID() {
        for (int id = 0; id < CAPACITY; id++) {
            if (!stored.containsKey(id)) {
                return id;
            }
        }
        return ERR_FULL;
    }

    @Override
    public int deleteFinger(int fpId) {
        return stored.remove(fpId) == null ? ERR_NOT_FOUND : 0;
    }

    @Override
    public int deleteAllFinger() {
        stored.clear();
        return 0;
    }

    @Override
    public int getAllFingers() {
        return stored.size();
    }

    @Override
    public byte[] getSN() {
        return "FP8223000001".getBytes();
    }

    @Override
    public byte[] getImage(long timeOut, int option) throws RemoteException {
        return capture(timeOut, 0, 1);
    }

    @Override
    public Bitmap PTBitmapFromRaw(byte[] raw) {
        int side = (int) Math.sqrt(raw.length);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            int grey = raw[i] & 0xFF;
            pixels[i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    @Override
    public byte[] getFingerTemplate(int fpId, int count, int timeOut, int option) throws RemoteException {
        byte[] image = null;
        for (int i = 0; i < Math.max(1, count); i++) {
            image = capture(timeOut, i, Math.max(1, count));
            if (image == null) {
                return null;
            }
        }
        return template(image);
    }

    @Override
    public int storeFinger(byte[] data, int fpId) {
        if (!valid(data) || fpId < 0 || fpId >= CAPACITY) {
            return ERR_TEMPLATE;
        }
        stored.put(fpId, data.clone());
        return 0;
    }

    @Override
    public byte[] loadFinger(int fpId) {
        return stored.get(fpId);
    }

    @Override
    public int match(byte[] template1, byte[] template2) {
        if (!valid(template1) || !valid(template2)) {
            return ERR_TEMPLATE;
        }
        return Arrays.equals(template1, template2) ? 0 : ERR_NO_MATCH;
    }

    @Override
    public int verify(int fpId, int timeOut) throws RemoteException {
        byte[] template = stored.get(fpId);
        if (template == null) {
            return ERR_NOT_FOUND;
        }
        byte[] image = capture(timeOut, 0, 1);
        return image == null ? failure() : match(template, template(image));
    }

    @Override
    public int verifyAll(int timeOut) throws RemoteException {
        byte[] image = capture(timeOut, 0, 1);
        if (image == null) {
            return failure();
        }
        byte[] template = template(image);
        for (Map.Entry<Integer, byte[]> entry : stored.entrySet()) {
            if (Arrays.equals(entry.getValue(), template)) {
                return entry.getKey();
            }
        }
        return ERR_NO_MATCH;
    }

    @Override
    public byte[] getCapture(long timeOut) throws RemoteException {
        return capture(timeOut, 0, 1);
    }

    @Override
    public String getCodeMessage(int errorCode) {
        return errorCode <= 0 && -errorCode < MESSAGES.length ? MESSAGES[-errorCode] : "unknown " + errorCode;
    }
}
