/*
 * Base class for terminal peripherals that defines type codes, status codes and a name table
 * indexed by type code. Subclasses set mType and mIntegrationType and override close and
 * getStatus, whose base versions return -1.
 */
package com.calsadex.sdk.device;

public abstract class Device {
    public static final int STATUS_IDLE = 240;
    public static final int STATUS_IN_ACTION = 241;
    public static final int STATUS_CLOSED = 242;
    public static final int STATUS_UNKNOWN = -1;
    public static final int TYPE_CONTACTLESSCARDREADER = 0;
    public static final int TYPE_MAGSTRIPECARDREADER = 1;
    public static final int TYPE_PRINTER = 2;
    public static final int TYPE_SMARTCARDREADER = 3;
    public static final int TYPE_PINPAD = 5;
    public static final int TYPE_FINGERPRINT = 17;
    public static final int TYPE_IDCARDREADER = 8;
    public static final int TYPE_LED = 9;
    public static final int TYPE_SERIALPORT = 10;
    public static final int TYPE_NET = 11;
    public static final int TYPE_FILESYSTEM = 12;
    public static final int TYPE_PASSBOOKPRINTER = 13;
    public static final int TYPE_EXTERNALCARDREADER = 14;
    public static final int TYPE_CASH = 16;
    public static final int TYPE_CASH_BASE=19;
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_EXTERNALBASE = 21;
    public static final int TYPE_BEEP = 22;
    public static final int TYPE_PINPAD_PLUGGABLE = 23;
    public static final int TYPE_CAMERA_SCAN = 24;
    public static final int TYPE_DISPLAY = 20;

    /**
     * Equals the length of DEVICE_NAME, 25 entries, indexes 0 to 24.
     */
    public static final int TYPE__MAXIMUM = 25;
    public static final int TYPE_BARCODE = 18;
    /**
     * Indexed by type code; for example, TYPE_PINPAD 5 gives "PinPad" and TYPE_CAMERA_SCAN 24
     * gives "cameraScan". Indexes 4, 6, 7 and 15 have names but no TYPE_ constant.
     */
    public static final String[] DEVICE_NAME;
    /**
     * Values for mIntegrationType; 0, the default, means built-in.
     */
    public static final int DEVICE_BUILTIN = 0;
    public static final int DEVICE_PLUGGABLE = 1;

    /**
     * Starts as -1, TYPE_UNKNOWN, until a subclass sets it.
     */
    protected int mType = -1;
    protected int mIntegrationType = 0;
    protected boolean mbForceClosed = false;
    protected boolean mbForceCancle = false;
    protected int mStatus = -1;

    protected Device() {
    }

    public static String getErrorCodeInHex(int errorCode) {
        // Formats the int as lowercase hex in two's complement; for example, 255 gives "0xff" and
        // -1 gives "0xffffffff".
        return String.format("0x%x", errorCode);
    }

    public int close() {
        return -1;
    }

    public int getStatus() {
        return -1;
    }

    public int getDeviceType() {
        return this.mType;
    }

    public int getIntegrationType() {
        return this.mIntegrationType;
    }

    public String toString() {
        // DEVICE_NAME is indexed by mType, so mType must already be 0 to 24; the unset value -1
        // throws ArrayIndexOutOfBoundsException.
        return String.format("Device[%s:%d]", DEVICE_NAME[this.mType], this.mIntegrationType);
    }

    static {
        DEVICE_NAME = new String[]{"ContactlessCardReader", "MagneticStripeCardReader", "Printer", "SmartCardReader", "SerialDevice", "PinPad", "Camera", "customerdisplay", "IdCardReader", "Led", "SerialPort", "net", "FileSystem", "PassBookPrinter", "ExternalCardReader", "EPP", "CashBox", "Fingerprint", "Barcode", "CashBase", "SecondaryDisplay", "externalBase", "beep", "pinpadPluggable","cameraScan"};
    }
}
