/*
 * Acts as one static facade for a payment terminal. init() checks the device model, starts a
 * single background instance of this Thread, and returns the first installed host app whose
 * signature matches. The thread waits for the device connection, then creates the printer,
 * contactless reader, channel and scan utilities. Most device methods read those volatile utility
 * fields and fall back to a sentinel code or a no-op while a field is still null. Payment methods
 * take the HostApp from init(), call the matching per-host SDKManager and wrap the caller's
 * callback in a forwarding adapter. A HostApp without a branch gets no call and no callback.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.lanmedor.sdk.fanava.rahyab.api.VerifyPaymentCallback;
import com.lanmedor.sdk.hybrid.util.DeviceTransManager;
import com.lanmedor.sdk.hybrid.util.Tools;
import com.lanmedor.sdk.irankish.rahyab.api.BalanceInquiryCallback;
import com.lanmedor.sdk.irankish.rahyab.api.BillCallback;
import com.lanmedor.sdk.irankish.rahyab.api.MerchantInfoInquiryCallback;
import com.lanmedor.sdk.irankish.rahyab.api.PaymentCallback;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryCallback;
import com.lanmedor.sdk.mehrana.rahyab.api.TxnInquiryType;
import com.calsadex.ops.tms.TmsManager;
import com.calsadex.sdk.device.barcode.CameraScan;
import com.calsadex.sdk.device.card.ContactlessCardReader;
import com.calsadex.sdk.device.card.MagneticStripeCardReader;
import com.calsadex.sdk.device.printer.Printer;
import com.calsadex.sdk.system.SystemManager;

/**
 * <p>
 * Entry point that detects the installed host payment app and exposes
 * device functions (printer, card readers, scanner, channel) and
 * payment functions of that host app.
 * </p>
 */
@SuppressWarnings("unused")
public class SDKManager extends Thread {
    /**
     * Returned by getPrinterStatus() while the background thread has not yet created the printer
     * utility. getContactlessCardReaderStatus() returns the same number, -1, through a literal
     * rather than this constant, so changing this value would make the two not-ready results
     * differ.
     */
    public static final int STATUS_UNKNOWN = -1;
    /**
     * These negative codes lie outside the 0 to 9 range of the printer status codes below, so a
     * negative value cannot be mistaken for a printer state.
     */
    public static final int TIMEOUT = -106;
    public static final int DEVICE_USED = -113;
    public static final int DEVICE_NOT_OPEN = -112;
    public static final int DEVICE_FORCE_CLOSED = -109;
    /**
     * Printer states start at zero, so a result of 0 means STATUS_NO_PAPER and not success; a
     * working printer is STATUS_OK, 1. A check that treats zero as success therefore misreads an
     * empty paper tray.
     */
    public static final int STATUS_NO_PAPER = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_HARDERR = 2;
    public static final int STATUS_OVERHEAT = 3;
    public static final int STATUS_LOWVOL = 4;
    public static final int STATUS_PAPERJAM = 5;
    public static final int STATUS_BUSY = 6;
    public static final int STATUS_LIFTHEAD = 7;
    public static final int STATUS_CUTPOSITIONERR = 8;
    public static final int STATUS_LOWTEMP = 9;
    /**
     * Log tag for the debug lines written by the verifyPurchase adapter.
     */
    private static final String TAG = "SDKManager";
    /**
     * init() returns HostApp.UNKNOWN at once unless deviceModelCode equals this value.
     * deviceModelCode is Math.abs(Build.MODEL.hashCode()) divided by Math.PI and truncated by the
     * int cast. For a model whose hash were 314, 314 / 3.14159 is about 99.95, which becomes 99.
     * Math.abs leaves Integer.MIN_VALUE negative, so a model hashing to that value gives a
     * negative code that can never match.
     */
    private static final int expectedDeviceModelCode = 658713910;
    /**
     * Holds the one background instance created by init(). It is volatile so the double-checked
     * locking there never hands a second caller a reference to an instance that is still being
     * built.
     */
    private static volatile SDKManager singleton = null;
    /**
     * Created by run() on the background thread after the device reports a connection, and read by
     * callers on other threads. volatile makes the assignment visible to them without locking.
     * getPrinterStatus, closePrinter, print and printBitmap each test it for null first.
     */
    private static volatile PrinterUtil printerUtil;
    /**
     * Set by run() from ContactlessCardReaderUtil.getInstance(). Until then, the Mifare, UID and
     * status methods here return -999, -1, an empty string or -3000 to the error callback, or do
     * nothing.
     */
    private static volatile ContactlessCardReaderUtil contactlessCardReaderUtil;
    /**
     * Set by run() once the connection is up; openBarcodeScanner is the only public method that
     * uses it.
     */
    private static volatile ScanUtil scanUtil;
    /**
     * Built by run() with the Context kept from the first init() call; openChannel is the only
     * public method that uses it.
     */
    private static volatile ChannelUtil channelUtil;
    /**
     * Assigned by each init() call that passes the model check, then read by the device accessors
     * and by run(). It is not volatile, but it is assigned before singleton.start(). Java orders
     * writes made before Thread.start() ahead of everything the started thread does, so run() sees
     * it. Calling an accessor before init() dereferences null.
     */
    private static DeviceTransManager mDeviceTransManager;
    /**
     * Shared between init(), which assigns it on each successful call, and getFrameWorkVersion(),
     * which fetches it lazily if it is still null. This lets the version be read without init().
     */
    public static SystemManager mSystemManager;
    // Code derived from the device model; init() only proceeds when it equals expectedDeviceModelCode.
    private static final int deviceModelCode = (int) (Math.abs(Build.MODEL.hashCode()) / Math.PI);
    /**
     * Context from the init() call that created the singleton. Later init() calls with another
     * Context do not replace it, since the constructor runs only once; run() hands it to
     * ChannelUtil.
     */
    protected Context context;

    /**
     * Private so the only instance is the one init() builds under the class lock. It stores the
     * Context and nothing else, leaving hardware setup to run().
     */
    private SDKManager(Context context) {
        this.context = context;
    }

    /**
     * Host app check used by init(): asks Tools.getSignature for the package's signature string
     * and compares it to a fixed Base64 value with exact String equality. The stored value ends in
     * a newline, so the match also depends on getSignature producing the same trailing newline; a
     * value differing only there does not match.
     */
    private static boolean hasRightSignature(String appPackageName, PackageManager packageManager) {
        String goodSignatureBase64 = "DGzFlMf0HkrELUu/+malx6oVODcl0hOEOXdxN6+FSRY=\n";
        return Tools.getSignature(appPackageName, packageManager).equals(goodSignatureBase64);
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its PackageInfo with
     * flags 0, which requests no extra detail. getPackageInfo throws NameNotFoundException for an
     * unknown package, and only that exception is turned into false.
     */
    private static boolean checkIfAppInstalled(String appPackageName, PackageManager packageManager) {
        try {
            // The returned PackageInfo is discarded; only whether the lookup throws matters.
            packageManager.getPackageInfo(appPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Reads the firmware OS version from SystemManager's device info and passes it through
     * Tools.convertToNumber. It then parses the result as a long and returns it to callers in the
     * package.
     */
    static long getFrameWorkVersion(Context context) {
        // Fetches SystemManager lazily, so the version can be read even when init() has not run or
        // stopped at the model check.
        if (mSystemManager == null) mSystemManager = SystemManager.getInstance(context);
        String firmwareVersion = mSystemManager.getDeviceInfo().getFirmware_os_version();
        firmwareVersion = Tools.convertToNumber(firmwareVersion);
        // The converted string must be a plain decimal within the long range. Otherwise
        // Long.parseLong throws NumberFormatException, which this method does not catch, so
        // callers see the exception.
        return Long.parseLong(firmwareVersion);
    }

    /**
     * Package-level accessors that hand back the device objects held by DeviceTransManager. They
     * rely on init() having assigned mDeviceTransManager, which happens only after the model check
     * passes.
     */
    static Printer getPrinter() {
        return mDeviceTransManager.getPrinter();
    }

    /**
     * Same delegation as getPrinter(), for the camera barcode scanner object.
     */
    static CameraScan getCameraScan() {
        return mDeviceTransManager.getCameraScan();
    }

    /**
     * Same delegation, for the contactless reader object the utilities work with.
     */
    static ContactlessCardReader getContactlessCardReader() {
        return mDeviceTransManager.getContactlessCardReader();
    }

    /**
     * Same delegation, for the magnetic stripe reader object.
     */
    static MagneticStripeCardReader getMagneticStripeCardReader() {
        return mDeviceTransManager.getMagneticStripeCardReader();
    }

    /**
     * Delegates to the printer utility once run() has created it. Before that, or on a device
     * where init() stopped at the model check, it returns STATUS_UNKNOWN.
     */
    public static int getPrinterStatus() {
        if (printerUtil != null) {
            return printerUtil.getPrinterStatus();
        } else {
            return STATUS_UNKNOWN;
        }
    }

    /**
     * Closes through the printer utility. While that utility is null this is a silent no-op, so
     * calling it early has no effect and reports nothing.
     */
    public static void closePrinter() {
        if (printerUtil != null) {
            printerUtil.closePrinter();
        }
    }

    /**
     * <p>
     * This function initializes the device managers, starts the background
     * thread that creates the device utilities, and detects the installed
     * host app with a valid signature.
     * </p>
     *
     * @return - the detected host app, or {@link HostApp#UNKNOWN} if none is found
     * or the device model does not match.
     * @see HostApp
     */
    public static HostApp init(Context context) {
        // Package names of the supported host apps. Their order here does not matter; the if chain
        // below decides which one wins when several are installed.
        String fanavaPackageName = "com.lanmedor.payonepos";
        String sayanPackageName = "com.rahyab.sayancard";
        String ikcPackageName = "com.lanmedor.rahpos.irankish";
        String pecPackageName = "com.lanmedor.parsian";
        String pecMehranaPackageName = "com.lanmedor.mehrana";
        String navacoPackageName = "com.lanmedor.rahpos.navaco";
        String sepPackageName = "com.lanmedor.sep";
        String sepIkccPackageName = "com.lanmedor.sepIkcc";
        String sepehrPackageName = "com.lanmedor.rahyab.sepehr";
        String airikPackageName = "com.lanmedor.airik";
        String pnaPackageName = "com.lanmedor.novinpay";
        // Model gate. On a mismatch, init() returns before any manager is fetched, the background
        // thread is started or TMS is initialised. The utility fields then stay null, and the
        // utility-backed device methods keep returning their not-ready values.
        if (deviceModelCode != expectedDeviceModelCode) {
            return HostApp.UNKNOWN;
        }

        // Refreshed on each successful call, so a later init() may swap in whatever getInstance
        // returns for the new Context. The background thread and its stored Context are kept from
        // the first call.
        mDeviceTransManager = DeviceTransManager.getInstance(context);
        // SystemManager is assigned here as well, so getFrameWorkVersion() after a successful
        // init() skips its lazy fetch.
        mSystemManager = SystemManager.getInstance(context);

        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance. Starting
        // only once matters, because Thread.start() on an already started thread throws
        // IllegalThreadStateException.
        if (singleton == null) {
            synchronized (SDKManager.class) {
                if (singleton == null) {
                    singleton = new SDKManager(context);
                    // run() begins polling the connection here, so init() returns before the
                    // utilities exist and early device calls get not-ready results.
                    singleton.start();

                }
            }
        }
        // TMS setup failures are printed and swallowed, so host detection below still runs and
        // init() still returns a HostApp.
        try {
            TmsManager.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detection order is PNA, AIRIK, FANAVA, SEP_IKCC, SEPEHR, SAYAN_CARD, PEC, IKC, NAVACO,
        // PEC_MEHRANA, then SEP; the first package both installed and correctly signed wins. With
        // IKC and SEP both installed and signed, IKC is returned. If IKC is installed but its
        // signature differs, detection moves on and SEP is returned. The && short-circuits, so
        // signatures are read only for installed packages.
        PackageManager pm = context.getPackageManager();
        if (checkIfAppInstalled(pnaPackageName, pm) && hasRightSignature(pnaPackageName, pm)) {
            return HostApp.PNA;

        } else if (checkIfAppInstalled(airikPackageName, pm) && hasRightSignature(airikPackageName, pm)) {
            return HostApp.AIRIK;

        } else if (checkIfAppInstalled(fanavaPackageName, pm) && hasRightSignature(fanavaPackageName, pm)) {
            return HostApp.FANAVA;

        } else if (checkIfAppInstalled(sepIkccPackageName, pm) && hasRightSignature(sepIkccPackageName, pm)) {
            return HostApp.SEP_IKCC;

        } else if (checkIfAppInstalled(sepehrPackageName, pm) && hasRightSignature(sepehrPackageName, pm)) {
            return HostApp.SEPEHR;

        } else if (checkIfAppInstalled(sayanPackageName, pm) && hasRightSignature(sayanPackageName, pm)) {
            return HostApp.SAYAN_CARD;

        } else if (checkIfAppInstalled(pecPackageName, pm) && hasRightSignature(pecPackageName, pm)) {
            return HostApp.PEC;

        } else if (checkIfAppInstalled(ikcPackageName, pm) && hasRightSignature(ikcPackageName, pm)) {
            return HostApp.IKC;

        } else if (checkIfAppInstalled(navacoPackageName, pm) && hasRightSignature(navacoPackageName, pm)) {
            return HostApp.NAVACO;

        } else if (checkIfAppInstalled(pecMehranaPackageName, pm) && hasRightSignature(pecMehranaPackageName, pm)) {
            return HostApp.PEC_MEHRANA;

        } else if (checkIfAppInstalled(sepPackageName, pm) && hasRightSignature(sepPackageName, pm)) {
            return HostApp.SEP;
        } else {
            // Reached when no listed package is both installed and signed. No payment method below
            // has a branch for UNKNOWN, so passing it on leads to no call and no callback.
            return HostApp.UNKNOWN;
        }
    }

    /**
     * <p>
     * This function will initialize contactless card reader. If the reader utility
     * is not ready yet, the read error callback receives -3000.
     * </p>
     *
     * @param iOpenCallBack        callBack for open status of the device
     * @param iReadSuccessCallBack callBack for the result of read
     * @param iReadErrorCallBack   callBack for the read error
     */
    public static void initContactlessCardReader(DataCallback iOpenCallBack, DataCallback iReadSuccessCallBack, DataCallback iReadErrorCallBack) {
        // Hands all three callbacks to the reader utility, which decides when each is called.
        if (contactlessCardReaderUtil != null) {
            contactlessCardReaderUtil.initContactlessCardReader(iOpenCallBack, iReadSuccessCallBack, iReadErrorCallBack);
        } else {
            // Not ready: only the read error callback is called, with -3000. The open and success
            // callbacks are not invoked on this path, and iReadErrorCallBack is dereferenced, so
            // it must not be null.
            iReadErrorCallBack.onDataInserted(-3000);
        }

    }


    /**
     * This function will write given data to contactless card.
     *
     * @param iSecIdx section index
     * @param iBlkIdx block index
     * @param inData  data to be written
     * @return status of the write, or -999 if the reader utility is not ready.
     */
    public static int writeMifare(int iSecIdx, int iBlkIdx, byte[] inData) {
        // inData and both indexes are handed to the utility as given; no length or range check
        // happens here.
        if (contactlessCardReaderUtil != null) {
            return contactlessCardReaderUtil.writeMifare(iSecIdx, iBlkIdx, inData);
        }
        // -999 is the not-ready code shared by writeMifare, readMifare and verifyPinMifare. It
        // differs from the -3000 sent to error callbacks, so a caller handling both kinds of
        // method must check for each code.
        return -999;
    }

    /**
     * <p>
     * This function will print given data. Does nothing if the printer utility is not ready.
     * </p>
     *
     * @param context           the activity context.
     * @param iPrintData        data to be printed.
     * @param printQuality      print quality.
     * @param waterMarkLanguage language of the watermark text.
     * @param hasFooter         whether the footer is printed.
     * @param printEndCallback  callback for the end of printing.
     */
    public static void print(Context context, final PrintableData iPrintData,final int printQuality,
                             final WaterMarkLanguage waterMarkLanguage,boolean hasFooter, DataCallback printEndCallback) {

        // While the printer utility is null, nothing is printed and printEndCallback is never
        // called, so a caller waiting on that callback keeps waiting.
        if (printerUtil != null) {
            // The utility takes printEndCallback third, before printQuality, unlike this method's
            // own parameter order. Reordering either signature therefore needs care.
            printerUtil.print(context, iPrintData, printEndCallback,printQuality, waterMarkLanguage,hasFooter);
        }
    }

    /**
     * <p>
     * This function will print a Bitmap image. Does nothing if the printer utility is not ready.
     * </p>
     *
     * @param context                 the activity context.
     * @param bitmap                  bitmap of the image to be printed.
     * @param increasePrinterLifespan flag passed to the printer utility.
     * @param printQuality            print quality.
     * @param waterMarkLanguage       language of the watermark text.
     * @param hasFooter               whether the footer is printed.
     * @param printEndCallback        callback for the end of printing.
     */
    public static void printBitmap(Context context, Bitmap bitmap, boolean increasePrinterLifespan, final int printQuality,
                                   final WaterMarkLanguage waterMarkLanguage,boolean hasFooter, DataCallback printEndCallback) {
        // Same not-ready rule as print(): no output and no callback. Here the callback is passed
        // last, and increasePrinterLifespan is forwarded unchanged to the utility.
        if (printerUtil != null) {
            printerUtil.printBitmap(context, bitmap, increasePrinterLifespan, printQuality , waterMarkLanguage,hasFooter, printEndCallback);
        }
    }

    /**
     * This function will read data from contactless card.
     *
     * @param iSecIdx section index
     * @param iBlkIdx block index
     * @param outBuf  buffer receiving the data read
     * @return result of the read, or -999 if the reader utility is not ready.
     */
    public static int readMifare(int iSecIdx, int iBlkIdx, byte[] outBuf) {
        // outBuf is filled by the utility. On the -999 path it is left untouched, so a caller must
        // check the return value before reading the buffer.
        if (contactlessCardReaderUtil != null) {
            return contactlessCardReaderUtil.readMifare(iSecIdx, iBlkIdx, outBuf);
        }
        return -999;
    }

    /**
     * this function will verify pin of contactless card.
     *
     * @param iSecIdx section index
     * @param pinType type of the pin
     * @param arrPin  pin of the card
     * @return status of the verification, or -999 if the reader utility is not ready.
     */
    public static int verifyPinMifare(int iSecIdx, int pinType, byte[] arrPin) {
        // arrPin and pinType are passed through unchanged for the sector given by iSecIdx; -999
        // again means the reader utility does not exist yet.
        if (contactlessCardReaderUtil != null) {
            return contactlessCardReaderUtil.verifyPinMifare(iSecIdx, pinType, arrPin);
        }
        return -999;
    }

    /**
     * <p>
     * this function will close contactless card reader unless its status is already 242.
     * </p>
     */
    public static void closeContactlessCardReader() {
        // Closes only when the utility exists and its status differs from
        // ContactlessCardReader.STATUS_CLOSED. Repeated calls after a close therefore do nothing
        // instead of closing again.
        if (contactlessCardReaderUtil != null)
            if (contactlessCardReaderUtil.getContactlessCardReaderStatus() != ContactlessCardReader.STATUS_CLOSED) {
                contactlessCardReaderUtil.closeContactlessCardReader();
            }
    }

    /**
     * this function will return the current status of the contactless card reader.
     *
     * @return integer value representing the status of contactless card reader, or -1 if not ready.
     */
    public static int getContactlessCardReaderStatus() {
        // Before run() creates the utility this returns -1, the same number as STATUS_UNKNOWN,
        // though written as a literal.
        if (contactlessCardReaderUtil != null) {
            return contactlessCardReaderUtil.getContactlessCardReaderStatus();
        }
        return -1;
    }

    /**
     * Returns an empty UID while the background thread has not yet created the reader utility.
     */
    public static String getContactlessCardUID() {
        // If the utility itself returned an empty UID, the caller would see the same empty string
        // as in the not-ready case, so an empty result alone does not separate the two.
        return contactlessCardReaderUtil != null ? contactlessCardReaderUtil.getCardUID() : "";
    }

    /**
     * <p>
     * this function will open the communication channel. If the channel utility is not ready
     * yet, the init failed callback is called.
     * </p>
     *
     * @param iInitFailedCallback callback for initialize fail.
     * @param iNotifyCallback     callback for incoming data.
     * @param iStatusCallback     callback for status of the channel.
     */
    public static void openChannel(DataCallback iInitFailedCallback, DataCallback iNotifyCallback, DataCallback iStatusCallback) {
        // The channel utility exists only once the background thread has seen the device
        // connected; until then the init failed callback is called.
        if (channelUtil != null) {
            // All three callbacks go to ChannelUtil.open; what each receives from then on is
            // decided there.
            channelUtil.open(iInitFailedCallback, iNotifyCallback, iStatusCallback);
        } else {
            // This path calls onDataInserted with no argument, unlike the scanner and contactless
            // paths that send -3000. An init failed handler must therefore accept a call without a
            // code.
            iInitFailedCallback.onDataInserted();
        }
    }

    /**
     * this function will open the magnetic card reader screen.
     *
     * @param activity           the activity that the card reader will start within that.
     * @param iSuccessCallback   callBack for success to read from magnetic card.
     * @param iErrorCallback     callBack for error to read from magnetic card.
     */
    public static void openMagneticStripeCardReader(Activity activity, DataCallback iSuccessCallback, DataCallback iErrorCallback) {
        // Needs neither init() nor the background thread. It builds the reader Intent from
        // MagneticCardReaderActivity.getIntent with both callbacks and starts it from the given
        // activity, which must not be null.
        activity.startActivity(MagneticCardReaderActivity.getIntent(activity, iSuccessCallback, iErrorCallback));
    }

    /**
     * this function will start a magnetic card swipe.
     *
     * @param iSuccessCallback callBack for success to read from magnetic card.
     * @param iErrorCallback   callBack for error to read from magnetic card.
     */
    public static void swipCard(DataCallback iSuccessCallback, DataCallback iErrorCallback) {
        // Goes straight to the MagneticStripeCardUtil singleton, so, like the magnetic reader
        // screen, it does not wait for the background thread or test any field here.
        MagneticStripeCardUtil.getInstance().swipeCard(iSuccessCallback, iErrorCallback);
    }

    /**
     * to start the barcode scanner. If the scan utility is not ready yet, the error callback
     * receives -3000.
     *
     * @param backCamera              true to use the back camera
     * @param playBeep                true to play a beep on reading data
     * @param scanSuccessCallback     callback for success read
     * @param scanErrorCallback       callback for error read
     */
    public static void openBarcodeScanner(boolean backCamera, boolean playBeep, DataCallback scanSuccessCallback, DataCallback scanErrorCallback) {
        // The scan utility is created by the background thread only after the connection is up;
        // until then -3000 goes to the error callback.
        if (scanUtil != null) {
            // Arguments pass to ScanUtil.scan in the same order they arrive.
            scanUtil.scan(backCamera, playBeep, scanSuccessCallback, scanErrorCallback);
        } else {
            scanErrorCallback.onDataInserted(-3000);
        }
    }

    /**
     * this will request a payment from the given host app.
     *
     * @param context            the activity context.
     * @param type               the host app handling the payment.
     * @param amount             the amount to be paid.
     * @param invoiceNumber      the invoice number for this payment.
     * @param paymentWay         payment way, used by the Sepehr host app.
     * @param purchaseWithVerify whether a third party verify follows, used by the Fanava, Airik and PNA host apps.
     * @param merchantIndex      merchant index, used by the IKC and SEP_IKCC host apps.
     * @param adMessage          advertisement message.
     * @param displayMessage     message to be displayed during payment.
     * @param paymentCallback    callback for payment success, failure or cancellation.
     */
    public static void purchase(Context context, HostApp type, String amount, String invoiceNumber, int paymentWay, boolean purchaseWithVerify, String merchantIndex, String adMessage, String displayMessage, final GeneralPaymentCallback paymentCallback) {

        // Each branch forwards only what its host SDK accepts. IKC and SEP_IKCC take
        // merchantIndex, adMessage and displayMessage. FANAVA, AIRIK and PNA take
        // purchaseWithVerify, and SEPEHR takes paymentWay. SAYAN_CARD, PEC, PEC_MEHRANA, NAVACO
        // and SEP take only invoiceNumber and amount. Unused arguments are ignored. Every host
        // call takes invoiceNumber before amount, the reverse of this method's order.
        if (type == HostApp.IKC) {
            // Adapter that forwards each of the four outcomes to the general callback with the
            // same arguments in the same order. paymentCallback is final so these anonymous
            // classes can capture it.
            com.lanmedor.sdk.irankish.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, merchantIndex, adMessage, displayMessage, new com.lanmedor.sdk.irankish.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.SEP_IKCC) {
            // Same shape as the IKC branch, including merchantIndex, adMessage and displayMessage,
            // but built on the SEP_IKCC SDK's own PaymentCallback type.
            com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, merchantIndex, adMessage, displayMessage, new com.lanmedor.sdk.sepIkcc.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.FANAVA) {
            // Passes purchaseWithVerify through to the FANAVA SDK; verifyPurchase() has a branch
            // only for FANAVA.
            com.lanmedor.sdk.fanava.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, purchaseWithVerify, new com.lanmedor.sdk.fanava.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.AIRIK) {
            // AIRIK takes the same four arguments as FANAVA, including purchaseWithVerify, but
            // verifyPurchase() has no AIRIK branch.
            com.lanmedor.sdk.airik.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, purchaseWithVerify, new com.lanmedor.sdk.airik.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.PNA) {
            // PNA also takes purchaseWithVerify and, like AIRIK, has no branch in
            // verifyPurchase().
            com.lanmedor.sdk.pna.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, purchaseWithVerify, new com.lanmedor.sdk.pna.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.SAYAN_CARD) {
            // SAYAN_CARD receives only invoiceNumber and amount; adMessage, displayMessage and the
            // other options are dropped.
            com.lanmedor.sdk.sayan.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, new com.lanmedor.sdk.sayan.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.SEPEHR) {

            // SEPEHR is the only branch that forwards paymentWay.
            com.lanmedor.sdk.sepehr.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, paymentWay, new com.lanmedor.sdk.sepehr.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                // The host's amount parameter is named hostAmount, so amount inside this method
                // refers to purchase()'s own argument. Renaming it back to amount would shadow the
                // outer value and change what the caller receives.
                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String hostAmount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    // reports the requested amount, not the one returned by the host app
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                // Here the parameter is named amount, so it shadows purchase()'s argument and the
                // failure callback receives the host's amount, unlike the success path above.
                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });


        } else if (type == HostApp.PEC) {

            // PEC, like NAVACO and SEP, has a branch only in purchase(). Every other operation
            // here ignores these three host apps.
            com.lanmedor.sdk.parsian.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, new com.lanmedor.sdk.parsian.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });

        } else if (type == HostApp.PEC_MEHRANA) {
            // PEC_MEHRANA uses the same two-argument purchase form. It is also the only host app
            // with a txnInquiry branch.
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, new com.lanmedor.sdk.mehrana.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.NAVACO) {
            // NAVACO forwards invoiceNumber and amount with a one-to-one adapter.
            com.lanmedor.sdk.navaco.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, new com.lanmedor.sdk.navaco.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });

        } else if (type == HostApp.SEP) {
            // SEP is last in detection order and, like NAVACO, appears only in this method.
            com.lanmedor.sdk.sep.rahyab.api.SDKManager.purchase(context, invoiceNumber, amount, new com.lanmedor.sdk.sep.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        }
    }

    /**
     * Requests a transaction inquiry from the host app. Only the PEC_MEHRANA host app is supported.
     * @param context the activity context.
     * @param type the host app handling the inquiry.
     */
    public static void txnInquiry(Context context, HostApp type, TxnInquiryType iInquiryType, String invoiceNumber, String adMessage, String displayMessage, final GeneralTxnInquiryCallback txnInquiryCallback) {
        // For any HostApp other than PEC_MEHRANA nothing is called and txnInquiryCallback never
        // fires.
        if (type == HostApp.PEC_MEHRANA) {
            // The adapter handles three outcomes: initialization failed, succeeded and failed. It
            // maps the host's onInquiry methods onto the general onTxnInquiry ones and forwards
            // all arguments in order.
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.txnInquiry(context, iInquiryType, invoiceNumber, adMessage, displayMessage, new TxnInquiryCallback() {

                @Override
                public void onInquiryInitializationFailed(int status, String statusDescription) {
                    txnInquiryCallback.onTxnInquiryInitializationFailed(status, statusDescription);
                }

                @Override
                public void onInquirySucceed(String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber, String rrn, String requestId, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
                    txnInquiryCallback.onTxnInquirySucceed(terminalNo, merchantId, merchantName, posSerial, reserveNumber, traceNumber, rrn, requestId, ref, amount, txnDate, txnTime, maskedPan, panHash);
                }

                @Override
                public void onInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String merchantName, String posSerial, String reserveNumber, String traceNumber) {
                    txnInquiryCallback.onTxnInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, merchantName, posSerial, reserveNumber, traceNumber);
                }
            });
        }
    }

    /**
     * Dispatches a balance inquiry to six host apps. IKC, SEP_IKCC and PEC_MEHRANA receive
     * invoiceNumber, adMessage and displayMessage; FANAVA, SAYAN_CARD and SEPEHR receive
     * invoiceNumber only. PNA, AIRIK, PEC, NAVACO, SEP and UNKNOWN fall through with no call and
     * no callback.
     */
    public static void balanceInquiry(Context context, HostApp type, String invoiceNumber, String adMessage, String displayMessage, final GeneralBalanceInquiryCallback balanceInquiryCallback) {
        if (type == HostApp.IKC) {
            // One-to-one adapter onto GeneralBalanceInquiryCallback. Neither the success nor the
            // failure call carries an amount field.
            com.lanmedor.sdk.irankish.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, adMessage, displayMessage, new BalanceInquiryCallback() {
                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        } else if (type == HostApp.SEP_IKCC) {
            // Same arguments as the IKC branch, with the SEP_IKCC SDK's own callback type.
            com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, adMessage, displayMessage, new com.lanmedor.sdk.sepIkcc.rahyab.api.BalanceInquiryCallback() {
                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        } else if (type == HostApp.FANAVA) {
            // FANAVA's balance inquiry takes no adMessage or displayMessage.
            com.lanmedor.sdk.fanava.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, new com.lanmedor.sdk.fanava.rahyab.api.BalanceInquiryCallback() {
                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        } else if (type == HostApp.SAYAN_CARD) {
            // SAYAN_CARD takes the same reduced argument set as FANAVA.
            com.lanmedor.sdk.sayan.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, new com.lanmedor.sdk.sayan.rahyab.api.BalanceInquiryCallback() {
                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        } else if (type == HostApp.SEPEHR) {
            // SEPEHR's callback reports more than the general one. The adapter drops
            // reserveNumber, maskedPan and panHash on initialization failure, and panHash on
            // success, failure and cancellation.
            com.lanmedor.sdk.sepehr.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, new com.lanmedor.sdk.sepehr.rahyab.api.BalanceInquiryCallback() {
                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard, String panHash) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard, String panHash) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan, String panHash) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        } else if (type == HostApp.PEC_MEHRANA) {
            // PEC_MEHRANA uses the same argument set as IKC.
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.balanceInquiry(context, invoiceNumber, adMessage, displayMessage, new com.lanmedor.sdk.mehrana.rahyab.api.BalanceInquiryCallback() {

                @Override
                public void onBalanceInquiryInitializationFailed(int errorCode, String errorDescription) {
                    balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onBalanceInquirySucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquirySucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String requestDate, String requestTime, String transactionCard) {
                    balanceInquiryCallback.onBalanceInquiryFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, requestDate, requestTime, transactionCard);
                }

                @Override
                public void onBalanceInquiryCancelled(String reserveNumber, String maskedPan) {
                    balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
                }
            });
        }


    }

    /**
     * this function will use to pay the bill using the card.
     *
     * @param context             the activity context
     * @param type                the host app handling the payment.
     * @param billId              id of the bill to be paid.
     * @param paymentId           id for the payment.
     * @param merchantIndex       merchant index.
     * @param adMessage           advertisement message.
     * @param displayMessage      message to be displayed during payment.
     * @param billPaymentCallback callback for success/failure of the bill payment.
     */

    public static void billPayment(Context context, HostApp type, String billId, String paymentId, String merchantIndex, String adMessage, String displayMessage, final GeneralBillPaymentCallback billPaymentCallback) {

        // Bill payment exists only for IKC, SEP_IKCC and PEC_MEHRANA, each called through payBill
        // with billId, paymentId, merchantIndex, adMessage and displayMessage in that order. Other
        // host apps get no call and no callback.
        if (type == HostApp.IKC) {
            // Inside the adapter, the billId and paymentId parameters shadow this method's
            // arguments. The values forwarded are therefore the ones the host reports, not the
            // ones requested.
            com.lanmedor.sdk.irankish.rahyab.api.SDKManager.payBill(context, billId, paymentId, merchantIndex, adMessage, displayMessage, new BillCallback() {
                @Override
                public void onPaymentInitializationFailed(int status, String statusDescription, String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentInitializationFailed(status, statusDescription, billId, paymentId, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentCancelled(billId, paymentId, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.SEP_IKCC) {
            // Same argument order as the IKC branch, with the SEP_IKCC SDK's BillCallback.
            com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.payBill(context, billId, paymentId, merchantIndex, adMessage, displayMessage, new com.lanmedor.sdk.sepIkcc.rahyab.api.BillCallback() {
                @Override
                public void onPaymentInitializationFailed(int status, String statusDescription, String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentInitializationFailed(status, statusDescription, billId, paymentId, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentCancelled(billId, paymentId, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.PEC_MEHRANA) {
            // PEC_MEHRANA's payBill takes the same six arguments as the other two branches.
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.payBill(context, billId, paymentId, merchantIndex, adMessage, displayMessage, new com.lanmedor.sdk.mehrana.rahyab.api.BillCallback() {
                @Override
                public void onPaymentInitializationFailed(int status, String statusDescription, String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentInitializationFailed(status, statusDescription, billId, paymentId, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String billId, String paymentId, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    billPaymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, paymentId, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String billId, String paymentId, String maskedPan, String panHash) {
                    billPaymentCallback.onPaymentCancelled(billId, paymentId, maskedPan, panHash);
                }
            });
        }

    }

    /**
     * this function will use to inquiry information about merchant account.
     *
     * @param context                     the activity context
     * @param type                        the host app handling the inquiry.
     * @param merchantInfoInquiryCallback callback to result of the request.
     */
    public static void merchantInfoInquiry(Context context, HostApp type, final GeneralMerchantInfoInquiryCallback merchantInfoInquiryCallback) {

        // Six host apps are dispatched: IKC, SEP_IKCC, PEC_MEHRANA, FANAVA, SAYAN_CARD and SEPEHR.
        // Each is given only the context, and on success the eleven merchant fields are forwarded
        // in the order received.
        if (type == HostApp.IKC) {
            // Initialization failure and failure both carry only a code and a description.
            com.lanmedor.sdk.irankish.rahyab.api.SDKManager.merchantInfoInquiry(context, new MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });
        } else if (type == HostApp.SEP_IKCC) {
            com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.merchantInfoInquiry(context, new com.lanmedor.sdk.sepIkcc.rahyab.api.MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });

        } else if (type == HostApp.PEC_MEHRANA) {
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.merchantInfoInquiry(context, new com.lanmedor.sdk.mehrana.rahyab.api.MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });

        } else if (type == HostApp.FANAVA) {

            com.lanmedor.sdk.fanava.rahyab.api.SDKManager.merchantInfoInquiry(context, new com.lanmedor.sdk.fanava.rahyab.api.MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });

        } else if (type == HostApp.SAYAN_CARD) {

            com.lanmedor.sdk.sayan.rahyab.api.SDKManager.merchantInfoInquiry(context, new com.lanmedor.sdk.sayan.rahyab.api.MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });

        } else if (type == HostApp.SEPEHR) {
            // SEPEHR's merchant callback matches the general one field for field, unlike its
            // balance callback, so nothing is dropped here.
            com.lanmedor.sdk.sepehr.rahyab.api.SDKManager.merchantInfoInquiry(context, new com.lanmedor.sdk.sepehr.rahyab.api.MerchantInfoInquiryCallback() {
                @Override
                public void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                }

                @Override
                public void onMerchantInfoInquirySucceed(String merchantNameFa, String merchantNameEn, String terminalNo, String merchantId, String terminalNo2, String merchantId2, String posSerial, String teleNo, String accountStatus, String paymentStatusId, String appVersion) {
                    merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(merchantNameFa, merchantNameEn, terminalNo, merchantId, terminalNo2, merchantId2, posSerial, teleNo, accountStatus, paymentStatusId, appVersion);
                }

                @Override
                public void onMerchantInfoInquiryFailed(int errorCode, String errorDescription) {
                    merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                }
            });

        }


    }

    /**
     * this function will request a charge purchase from the user
     *
     * @param context         the activity context
     * @param type            the host app handling the purchase.
     * @param paymentCallback callback for purchase success/failure.
     */

    public static void buyCharge(Context context, HostApp type, final PaymentCallback paymentCallback) {

        // Takes the IKC SDK's own PaymentCallback type, imported above, rather than a General
        // callback. Only IKC, SEP_IKCC and PEC_MEHRANA are dispatched, and other host apps get no
        // call and no callback. No amount is passed, only the context.
        if (type == HostApp.IKC) {

            // The IKC branch still wraps the caller's callback in a new instance of the same
            // interface, forwarding each of the four outcomes one-to-one.
            com.lanmedor.sdk.irankish.rahyab.api.SDKManager.charge(context, new PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        } else if (type == HostApp.SEP_IKCC) {

            // SEP_IKCC has its own PaymentCallback type, so this branch adapts it onto the
            // IKC-typed callback the caller gave.
            com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.charge(context, new com.lanmedor.sdk.sepIkcc.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });

        } else if (type == HostApp.PEC_MEHRANA) {

            // PEC_MEHRANA's charge callback is likewise adapted onto the IKC-typed callback.
            com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.charge(context, new com.lanmedor.sdk.mehrana.rahyab.api.PaymentCallback() {
                @Override
                public void onPaymentInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                @Override
                public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
                    paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                }
            });
        }

    }

    /**
     * Only FANAVA is dispatched. reserveNumber, traceNumber and ok go unchanged to its
     * verifyPayment, and other host apps get no call and no callback.
     */
    public static void verifyPurchase(Context context, HostApp type, String reserveNumber, String traceNumber, boolean ok, final GeneralVerifyPaymentCallback verifyPaymentCallback) {

        if (type == HostApp.FANAVA) {

            // Each adapter method writes a debug line under TAG and then forwards its arguments
            // unchanged.
            com.lanmedor.sdk.fanava.rahyab.api.SDKManager.verifyPayment(context, reserveNumber, traceNumber, ok, new VerifyPaymentCallback() {
                @Override
                public void onApproveInitializationFailed(int errorCode, String errorDescription, String reserveNumber, String maskedPan, String panHash) {
                    Log.d(TAG, "onPaymentSucceed ");
                    verifyPaymentCallback.onApproveInitializationFailed(errorCode, errorDescription, reserveNumber, maskedPan, panHash);
                }

                @Override
                public void onApproveSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String orderNumber, String refNumber, String amount, String requestDate, String requestTime, String transactionCard, String hashCardNumber) {
                    Log.d(TAG, "onPaymentSucceed ");
                    verifyPaymentCallback.onApproveSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, orderNumber, refNumber, amount, requestDate, requestTime, transactionCard, hashCardNumber);
                }

                // The approve failure outcome carries only a code, a description and three
                // reference numbers; the cancel outcome carries only reserveNumber.
                @Override
                public void onApproveFailed(int errorCode, String errorDescription, String reserveNumber, String traceNumber, String orderNumber) {
                    Log.d(TAG, "onPurchaseReverse ");
                    verifyPaymentCallback.onApproveFailed(errorCode, errorDescription, reserveNumber, traceNumber, orderNumber);

                }

                @Override
                public void onApproveCancelled(String reserveNumber) {
                    Log.d(TAG, "onPaymentCancelled ");
                    verifyPaymentCallback.onApproveCancelled(reserveNumber);

                }
            });

        }


    }


    /**
     * Body of the background thread started once by init(). It waits for the device connection,
     * then creates whichever utilities are still null, and ends.
     */
    @Override
    public void run() {
        // This class is a Thread built without a Runnable, so Thread.run() here does nothing and
        // the work below is all that runs.
        super.run();
        // Polls every 200 ms with no time limit. An interrupt only prints its stack trace and
        // polling continues, so the thread ends only after isConnect() becomes true. A connection
        // ready after one second takes about five sleeps.
        while (!mDeviceTransManager.isConnect()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Utilities appear one after another: printer, contactless reader, channel, then scanner.
        // Between these steps a caller may find printerUtil set while scanUtil is still null, so
        // each public method tests its own field.
        if (printerUtil == null) {
            printerUtil = new PrinterUtil();
        }
        if (contactlessCardReaderUtil == null) {
            // The contactless utility comes from a shared getInstance(), while the other three are
            // constructed here.
            contactlessCardReaderUtil = ContactlessCardReaderUtil.getInstance();
        }
        if (channelUtil == null) {
            // Uses the Context stored by the constructor, that is, the one passed to the first
            // init().
            channelUtil = new ChannelUtil(context);
        }
        if (scanUtil == null) {
            scanUtil = new ScanUtil();
        }
    }

}
