/*
 * Stand-in for the terminal's PIN pad (IPinPad binder of the device service, types 5 and 23). Keys are kept in memory
 * by type and index; crypto is real javax.crypto: DES for 8-byte keys, 3DES for 16 and 24; mode 1 ECB, 2 CBC.
 * Master keys come plain (no PTK, id -1) or under a PTK, work keys under their master key; check values are the
 * first bytes of the key enciphering zeros. MAC flag 0 is ANSI X9.9, 1 ANSI X9.19. PIN entry takes the keys the
 * test presses (digits, ENTER, CANCEL, CLEAR) and answers the ISO 9564 format-0 block under the PIN key
 * (offline: the plain format-2 block).
 */
package com.calsadex.sdk.device.server;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IOnPinpadKeyListener;
import com.calsadex.sdk.device.aidl.IOnPinpadResultListener;
import com.calsadex.sdk.device.aidl.IPinPad;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinPadStandIn extends IPinPad.Stub {
    public static final int KEY_MASTER = 0, KEY_PIN = 1, KEY_MAC = 2, KEY_DATA = 3, KEY_PTK = 4;
    public static final char ENTER = '\r', CANCEL = 27, CLEAR = 8;
    public static final int ERR_NO_KEY = -2, ERR_CHECK = -3, ERR_ARGUMENT = -4, ERR_CANCELLED = -5,
            ERR_PIN_LENGTH = -6, ERR_NO_INPUT = -7;

    private final Map<String, byte[]> keys = new HashMap<>();
    private byte[] limits = {4, 5, 6, 7, 8, 9, 10, 11, 12};
    private IOnPinpadKeyListener keyListener;
    private IOnPinpadResultListener input;
    private byte[] pinKey, pan;
    private int pinMode;
    private final StringBuilder pin = new StringBuilder();
    /** Set when the service's process has died: PIN entry then fails as a call to a dead binder does. */
    public boolean died;

    /** Keys pressed on the pad: digits, ENTER, CANCEL, CLEAR. */
    public void press(String pressed) throws RemoteException {
        for (char key : pressed.toCharArray()) {
            if (keyListener != null) {
                keyListener.onSendKey(Character.isDigit(key) ? '*' : key);
            }
            if (key == ENTER) {
                pinpadConfirmInput();
            } else if (key == CANCEL) {
                pinpadCancleInput();
            } else if (key == CLEAR) {
                pin.setLength(0);
            } else if (Character.isDigit(key) && pin.length() < limits[limits.length - 1]) {
                pin.append(key);
            }
        }
    }

    private static byte[] cipher(byte[] key, boolean decrypt, int mode, byte[] iv, byte[] data)
            throws GeneralSecurityException {
        if (mode != 1 && mode != 2 || data.length % 8 != 0 || key.length % 8 != 0 || key.length > 24) {
            throw new GeneralSecurityException("mode, key or data length");
        }
        boolean des = key.length == 8;
        byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16) {
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher c = Cipher.getInstance((des ? "DES" : "DESede") + (mode == 1 ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        int op = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
        SecretKeySpec spec = new SecretKeySpec(k, des ? "DES" : "DESede");
        if (mode == 1) {
            c.init(op, spec);
        } else {
            c.init(op, spec, new IvParameterSpec(iv == null ? new byte[8] : iv));
        }
        return c.doFinal(data);
    }

    private static byte[] kcv(byte[] key) throws GeneralSecurityException {
        return cipher(key, false, 1, null, new byte[8]);
    }

    /** Deciphers the key under the protecting key (if any), checks it against the check value and keeps it. */
    private int store(int type, int id, byte[] key, byte[] protect, byte[] checkValue, int mode) {
        try {
            byte[] plain = protect == null ? key : cipher(protect, true, mode, null, key);
            if (plain.length != 8 && plain.length != 16 && plain.length != 24) {
                return ERR_ARGUMENT;
            }
            if (checkValue != null && checkValue.length > 0
                    && !Arrays.equals(checkValue, Arrays.copyOf(kcv(plain), Math.min(8, checkValue.length)))) {
                return ERR_CHECK;
            }
            keys.put(type + ":" + id, plain);
            return 0;
        } catch (GeneralSecurityException e) {
            return ERR_ARGUMENT;
        }
    }

    @Override
    public int pinpadGetSerialNo(byte[] serialNo) {
        byte[] sn = "PP8223000001".getBytes();
        System.arraycopy(sn, 0, serialNo, 0, sn.length);
        return sn.length;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int close() {
        keyListener = null;
        return 0;
    }

    @Override
    public int pinpadOpen(IOnPinpadKeyListener listener) {
        keyListener = listener;
        return 0;
    }

    @Override
    public int pinpadDownloadWKey(int keyType, int masterIndex, int workIndex, byte[] key, byte[] checkValue, int mode) {
        byte[] master = keys.get(KEY_MASTER + ":" + masterIndex);
        if (master == null) {
            return ERR_NO_KEY;
        }
        return keyType == KEY_PIN || keyType == KEY_MAC || keyType == KEY_DATA
                ? store(keyType, workIndex, key, master, checkValue, mode) : ERR_ARGUMENT;
    }

    @Override
    public int pinpadDownloadMKey(int ptkId, int masterIndex, byte[] key, byte[] checkValue, int mode) {
        byte[] ptk = ptkId == -1 ? null : keys.get(KEY_PTK + ":" + ptkId);
        if (ptkId != -1 && ptk == null) {
            return ERR_NO_KEY;
        }
        return store(KEY_MASTER, masterIndex, key, ptk, checkValue, mode);
    }

    @Override
    public int pinpadDownloadPTK(int keyId, byte[] key, byte[] checkValue, int mode) {
        return store(KEY_PTK, keyId, key, null, checkValue, mode);
    }

    @Override
    public int pinpadEncryptOrDecrypt(int workId, int decrypt, int mode, byte[] iv, byte[] src, byte[] dst) {
        byte[] key = keys.get(KEY_DATA + ":" + workId);
        if (key == null) {
            return ERR_NO_KEY;
        }
        try {
            byte[] out = cipher(key, decrypt == 1, mode, iv, src);
            if (dst.length < out.length) {
                return ERR_ARGUMENT;
            }
            System.arraycopy(out, 0, dst, 0, out.length);
            return out.length;
        } catch (GeneralSecurityException e) {
            return ERR_ARGUMENT;
        }
    }

    @Override
    public int pinpadMacCalculate(int workId, byte[] iv, byte[] src, int macFlag, byte[] mac, int mode) {
        byte[] key = keys.get(KEY_MAC + ":" + workId);
        if (key == null) {
            return ERR_NO_KEY;
        }
        if (macFlag != 0 && macFlag != 1 || mac.length < 8) {
            return ERR_ARGUMENT;
        }
        try {
            byte[] data = Arrays.copyOf(src, (src.length + 7) / 8 * 8);
            byte[] first = macFlag == 0 ? key : Arrays.copyOf(key, 8);
            byte[] chain = cipher(first, false, 2, iv, data);
            byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
            if (macFlag == 1 && key.length > 8) {
                last = cipher(first, false, 1, null, cipher(Arrays.copyOfRange(key, 8, 16), true, 1, null, last));
            }
            System.arraycopy(last, 0, mac, 0, 8);
            return 8;
        } catch (GeneralSecurityException e) {
            return ERR_ARGUMENT;
        }
    }

    @Override
    public int pinpadShowText(int line, byte[] text, int voice) {
        return 0;
    }

    @Override
    public void pinpadGetPin(int workId, byte[] pan, int timeOutMs, int sound, int pinAlgMode, int mode,
            IOnPinpadResultListener listener) throws RemoteException {
        if (died) {
            throw new DeadObjectException();
        }
        byte[] key = keys.get(KEY_PIN + ":" + workId);
        if (key == null || pan == null) {
            listener.onInputResult(key == null ? ERR_NO_KEY : ERR_ARGUMENT, null);
            return;
        }
        begin(listener, key, pan, mode);
    }

    private void begin(IOnPinpadResultListener listener, byte[] key, byte[] pan, int mode) {
        input = listener;
        pinKey = key;
        this.pan = pan;
        pinMode = mode;
        pin.setLength(0);
    }

    /** ISO 9564 PIN field: format digit, length, PIN, F padding. */
    private byte[] pinField(int format) {
        String field = format + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF";
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
        }
        return block;
    }

    @Override
    public int pinpadConfirmInput() throws RemoteException {
        if (input == null) {
            return ERR_NO_INPUT;
        }
        boolean allowed = false;
        for (byte length : limits) {
            allowed |= length == pin.length();
        }
        if (!allowed) {
            return ERR_PIN_LENGTH;
        }
        byte[] block = pinField(pinKey == null ? 2 : 0);
        int ret = 0;
        if (pinKey != null) {
            String digits = new String(pan).replaceAll("\\D", "");
            digits = "000000000000" + digits.substring(0, Math.max(0, digits.length() - 1));
            digits = digits.substring(digits.length() - 12);
            for (int i = 0; i < 6; i++) {
                block[2 + i] ^= (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
            }
            try {
                block = cipher(pinKey, false, pinMode, null, block);
            } catch (GeneralSecurityException e) {
                block = null;
                ret = ERR_ARGUMENT;
            }
        }
        IOnPinpadResultListener listener = input;
        input = null;
        pin.setLength(0);
        listener.onInputResult(ret, block);
        return 0;
    }

    @Override
    public int pinpadGetOfflinePin(int keyId, int timeOut, int voice, IOnPinpadResultListener listener) {
        begin(listener, null, null, 1);
        return 0;
    }

    @Override
    public int isKeyExistBymode(int keyType, int keyId, int mode) {
        return keys.containsKey(keyType + ":" + keyId) ? 1 : 0;
    }

    @Override
    public int setPinLimit(byte[] limits) {
        if (limits == null || limits.length == 0) {
            return ERR_ARGUMENT;
        }
        this.limits = limits.clone();
        Arrays.sort(this.limits);
        return 0;
    }

    @Override
    public int pinpadCancleInput() throws RemoteException {
        IOnPinpadResultListener listener = input;
        if (listener == null) {
            return ERR_NO_INPUT;
        }
        input = null;
        pin.setLength(0);
        listener.onInputResult(ERR_CANCELLED, null);
        return 0;
    }

    @Override
    public int pinpadGetKCV(int keyType, int keyId, byte[] kcv, int mode) {
        byte[] key = keys.get(keyType + ":" + keyId);
        if (key == null) {
            return ERR_NO_KEY;
        }
        try {
            System.arraycopy(kcv(key), 0, kcv, 0, 4);
            return 4;
        } catch (GeneralSecurityException e) {
            return ERR_ARGUMENT;
        }
    }

    @Override
    public int pinpadSetPinStyle(Bundle style) {
        return 0;
    }
}
