/*
 * Drives the device printer through the SDK Printer by rendering receipt content into bitmaps,
 * queuing them with addImg and starting a job whose asynchronous result is moved onto the main
 * thread. On that thread a result either fires a completion callback or turns the printer status
 * into a user-facing message passed to the error callback. print renders one PrintableData with
 * watermark and footer, while printBitmap prints a supplied bitmap, possibly cut into 500-pixel
 * parts that printLarge sends one after another. Each entry point replaces the shared
 * printErrorCallback before printing, and the other split-and-print helpers coordinate through the
 * shared fields index, printLiveState, printStartTime and criticalPointPeriod.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmedor.sdk.hybrid.util.Tools;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Package-private wrapper holding one Printer, taken from SDKManager at construction; every print
 * path on an instance shares the fields below, so one instance should drive one job at a time.
 */
class PrinterUtil {
    /**
     * Status last read inside a listener callback; it is what the error switch selects its message
     * from.
     */
    private int printerStatus;
    private static final String TAG = "PrinterUtil";
    private final Printer mPrint;
    /**
     * Bound to the main looper so listener results, which arrive through an AIDL stub, are handled
     * on the main thread where dialogs and callbacks can touch the UI.
     */
    private final Handler printerHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when startPrint or printBitmapOld starts a job; the listener subtracts it from the
     * current time to get the elapsed print time.
     */
    private long printStartTime = 0;
    /**
     * Elapsed-time limit in milliseconds, set by print from its optional argument; -1 or any value
     * not above zero disables the time-based success rule and the fallback timers.
     */
    private long criticalPointPeriod = -1;
    private int printLiveState = 0;  // 0: before print, 1: printing, 2: printed (startPrint counts printed parts)
    /**
     * Counts parts handed to startPrint; printBitmap2 raises it to 1 before the first part, and
     * the end branch of startPrint resets it to 0.
     */
    private int index = 0;
    /**
     * Replaced by each print or printBitmap call with a lambda that shows a retry dialog, so only
     * the most recent job's retry action is kept.
     */
    private DataCallback printErrorCallback;

    PrinterUtil() {
        mPrint = SDKManager.getPrinter();
    }

    /**
     * Closes only when a printer exists and it is not already in the closed state, so calling this
     * twice is harmless.
     */
    void closePrinter() {
        if (mPrint != null && mPrint.getStatus() != Printer.STATUS_CLOSED) {
            mPrint.close();
        }
    }

    /**
     * Normalizes the bitmap to 384 pixels wide (height unchanged, no filtering), chooses whether
     * to keep it whole or cut it into parts, wraps the parts in a ReportsPrint with watermark and
     * footer, and prints its segments in order through printLarge.
     */
    void printBitmap(Context context, Bitmap bitmap, boolean increasePrinterLifespan, int printQuality, WaterMarkLanguage waterMarkLanguage, boolean hasFooter, DataCallback printEndCallback) {
        //if bitmap width less/more than 384pixel resize it to 384pixel (fast & low quality)
        if (bitmap.getWidth() > 0 && bitmap.getWidth() != 384)
            bitmap = Bitmap.createScaledBitmap(bitmap, 384, bitmap.getHeight(), false);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Log.e("os_version: ", SDKManager.getFrameWorkVersion(context) + "");
        // The two clauses reduce to: framework version at least 0x4054 and increasePrinterLifespan
        // false, which keeps the bitmap whole; any other case, including older frameworks, cuts it
        // with makeBitmapNew.
        if (SDKManager.getFrameWorkVersion(context) >= 0x4054 &&
                ((SDKManager.getFrameWorkVersion(context) < 0x4054) || !increasePrinterLifespan)) {
            bitmaps.add(bitmap);
        } else {
            bitmaps = makeBitmapNew(bitmap);
        }
        // Declared final so both the retry lambda and the first printLarge call use the same
        // segment source.
        final ReportsPrint reportsPrint = new ReportsPrint(context, waterMarkLanguage, hasFooter, bitmaps);
        // A retry restarts printLarge at segment 0, so every segment is printed again, not just
        // the one that failed; without an Activity context the error is dropped.
        printErrorCallback = data -> {
            if (context instanceof Activity)
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, (String) data[0], view -> printLarge(context, reportsPrint, 0, printQuality, printEndCallback), 0, null), null);
        };
        printLarge(context, reportsPrint, 0, printQuality, printEndCallback);
    }

    /**
     * Walks the segments by recursion through callbacks: segment index is printed, and its end
     * callback calls this method with index + 1, until getPrintableData returns null and
     * printEndCallback fires once. The index parameter is separate from the field of the same
     * name.
     */
    private void printLarge(Context context, LargePrintableData pData, int index, int printQuality, DataCallback printEndCallback) {
        PrintableData printableData = pData.getPrintableData(context, index);
        if (printableData != null) {
            // Built per segment so the next step runs only after the printer reports success; an
            // error stops the chain and leaves progress to the retry dialog.
            DataCallback segmentPrintEndCallback = data -> printLarge(context, pData, index + 1, printQuality, printEndCallback);
            printInternalBitmap(context, printableData, printQuality, segmentPrintEndCallback);
        } else if (printEndCallback != null) {
            printEndCallback.onDataInserted();
        }
    }

    /**
     * Prints one PrintableData as a single rendered bitmap; the optional trailing argument sets
     * criticalPointPeriod, and with none given it is reset to -1 so a value from an earlier call
     * does not linger.
     */
    void print(Context context, PrintableData pData, DataCallback printEndCallback, int printQuality, WaterMarkLanguage waterMarkLanguage, boolean hasFooter, long... criticalPointsPeriod) {
        if (criticalPointsPeriod.length > 0) {
            criticalPointPeriod = criticalPointsPeriod[0];
        } else {
            criticalPointPeriod = -1;
        }
        // On retry, the dialog reruns printInternal with the same arguments, so the whole receipt
        // is printed again from the start. Nothing resumes at the failed point. The dialog only
        // appears when the context is an Activity; otherwise the error is neither shown nor logged.
        printErrorCallback = data -> {
            String errorMessage = (String) data[0];
            Log.d(TAG, "displaySafeDialog");
            if (context instanceof Activity)
                Tools.displaySafeDialog((Activity) context, new AnnounceDialog(context, errorMessage, view -> printInternal(context, pData, printQuality, waterMarkLanguage, hasFooter, printEndCallback), 0, null), null);
        };
        printInternal(context, pData, printQuality, waterMarkLanguage, hasFooter, printEndCallback);
    }

    /**
     * Opens the printer, wraps the content view in a ContainerPrintableData that adds the
     * watermark and optional footer, renders that container to a bitmap and hands it to
     * printBitmap with the current error callback.
     */
    private void printInternal(Context context, PrintableData pData, int printQuality, WaterMarkLanguage waterMarkLanguage, boolean hasFooter, DataCallback printEndCallback) {

        // Opened again on every attempt, so each retry from the dialog begins with an open
        // printer; the return value is not checked here.
        mPrint.open();
        ContainerPrintableData containerPrintableData = new ContainerPrintableData(waterMarkLanguage, hasFooter, pData.toView(context));
        printBitmap(Tools.getBitmapFromView(containerPrintableData.toView(context)), printErrorCallback, printQuality, printEndCallback);
    }


    /**
     * Segment variant used by printLarge: it renders the segment view with getBitmapFromView2 and
     * adds no container, since ReportsPrint was already given the watermark and footer settings.
     */
    private void printInternalBitmap(Context context, PrintableData pData, int printQuality, DataCallback printEndCallback) {
        mPrint.open();
        printBitmap(Tools.getBitmapFromView2(pData.toView(context)), printErrorCallback, printQuality, printEndCallback);
    }

    // Splits the bitmap into 500 pixel high parts; the last part holds the remainder
    private ArrayList<Bitmap> makeBitmapNew(Bitmap bitmap) {
        // Example: height 1200 gives count 3 and last part 200, so the parts cover rows 0-500,
        // 500-1000 and 1000-1200; height 1000 gives two full parts; height 0 gives count 0 and an
        // empty list.
        Bitmap bmp;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int lastPartHeight = bitmap.getHeight() % 500;
        int count = 0;
        int startHeight = 0;
        // An exact multiple would otherwise give a last part of 0 rows, so the last part is made a
        // full 500 instead.
        if (bitmap.getHeight() % 500 == 0) {
            count = bitmap.getHeight() / 500;
            lastPartHeight = 500;
        } else {
            count = bitmap.getHeight() / 500 + 1;
            lastPartHeight = bitmap.getHeight() % 500;
        }
        for (int i = 0; i < count; i++) {
            // The first part starts at row 0; each later part starts 500 rows below the previous
            // one, since only the last part may be shorter.
            if (i != 0) {
                startHeight = startHeight + 500;
            }
            if (count != i + 1) {
                bmp = Bitmap.createBitmap(bitmap, 0, startHeight, bitmap.getWidth(), 500);
            } else {
                bmp = Bitmap.createBitmap(bitmap, 0, startHeight, bitmap.getWidth(), lastPartHeight);
            }
            if (bmp != null)
                bitmaps.add(bmp);
        }
        return bitmaps;
    }


    /**
     * Queues one image, applies the density from printQuality and starts the job; the listener
     * then either schedules printEndCallback or reports an error message, so a job produces at
     * most one of the two.
     */
    private void printBitmap(Bitmap bitmap, DataCallback printErrorCallback, int printQuality, DataCallback printEndCallback) {
        mPrint.addImg(bitmap);
        Bundle bundle = new Bundle();
        bundle.putInt("density", printQuality);
        mPrint.setConfig(bundle);
        mPrint.start(new IPrinterListener.Stub() {
            @Override
            public void PrinterNotify(int retCode) {
                // The listener runs off the main thread; the status read and all callbacks are
                // posted to the main looper.
                printerHandler.post(() -> {
                    printerStatus = mPrint.getStatus();
                    Log.d(TAG, "Printer Status: " + printerStatus);
                    Log.d(TAG, "Printer Notify retCode: " + retCode);

                    // retCode 0 counts as success only if the status is also STATUS_OK; if the
                    // status differs, neither the end callback nor the error callback is called.
                    if (retCode == 0) {
                        Log.d(TAG, "Printer Notified. Successful End");
                        if (printEndCallback != null && printerStatus == SDKManager.STATUS_OK) {
                            // The delay grows with density: quality 30 waits 300 ms, quality 60
                            // waits 600 ms, and any quality of 10 or less waits 500 ms.
                            new Handler().postDelayed(printEndCallback::onDataInserted, printQuality > 10 ? printQuality * 10 : 500);
                            Log.d(TAG, "Print End Callback");
                        }
                    } else {
                        Log.d(TAG, "Printer Notified. ERROR");
                        // The message is picked from the printer status, not retCode; unknown
                        // statuses fall to the default, whose message embeds both numbers.
                        switch (printerStatus) {
                            case SDKManager.STATUS_NO_PAPER:
                                printErrorCallback.onDataInserted("کاغذ پرینتر تمام شده است. لطفا رول جدید قرار داده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_OVERHEAT:
                                printErrorCallback.onDataInserted("بخاطر حرارت بالای ایجاد شده امکان ادامه پرینت وجود ندارد\n لطفا کمی تامل نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWVOL:
                                printErrorCallback.onDataInserted("ولتاژ مورد نیاز برای ادامه پرینت تامین نمی\u200cگردد.\n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_PAPERJAM:
                                printErrorCallback.onDataInserted("کاغذ پرینتر مچاله شده است.\n لطفا رول کاغذ و درب پرینتر را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_BUSY:
                                printErrorCallback.onDataInserted("امکان پرینت همزمان دو رسید وجود ندارد.\n لطفا تا اتمام پرینت رسید قبلی تامل نمایید سپس جهت پرینت رسید جدید دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LIFTHEAD:
                                printErrorCallback.onDataInserted("بخاطر ولتاژ پایین پرینتر امکان لیفت هد ندارد. \n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWTEMP:
                                printErrorCallback.onDataInserted("دمای پرینتر پایین تر از حد مجاز آمده است. \n لطفا دستگاه را به محیط گرم تری منتقل نموده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            default:
                                printErrorCallback.onDataInserted(String.format(Locale.ENGLISH, "خطا در هنگام پرینت (خطا %d، %d) \nلطفا جهت پرینت مجدد دکمه تایید را لمس نمایید.", printerStatus, retCode));
                        }
                    }
                });

            }
        });
    }

    /**
     * Prints one part of a multi-part job and chains the next from its listener: each success
     * bumps printLiveState and, while index is below the part count, starts bitmaps.get(index -
     * 1). With printLiveState starting at 1 and three parts, it goes 1→2 (part 1), 2→3 (part 2),
     * and the next success ends the chain.
     */
    private void startPrint(final ArrayList<Bitmap> bitmaps, Bitmap bitmap, DataCallback printErrorCallback, DataCallback printEndCallback) {
        mPrint.addImg(bitmap);
        // A zero feed after every part; the larger feed below is added only after the final part.
        mPrint.addFeedPaper(0, 0);
        printStartTime = new Date().getTime();
        // For one part the final feed always applies; otherwise only when index has reached the
        // part count, which is when the last part is queued.
        if (bitmaps.size() == 1)
            mPrint.addFeedPaper(3, 0);
        else {
            if (bitmaps.size() == index) {
                mPrint.addFeedPaper(3, 0);
            }
        }
        mPrint.start(new IPrinterListener.Stub() {
            @Override
            public void PrinterNotify(int retCode) {
                printerHandler.post(() -> {
                    printerStatus = mPrint.getStatus();
                    final long printTime = new Date().getTime() - printStartTime;
                    Log.d(TAG, "PRINTING TIME:" + printTime);
                    Log.d(TAG, "Printer Status: " + printerStatus);
                    Log.d(TAG, "Printer Notify retCode: " + retCode);
                    // A part counts as finished if retCode is not negative, or if
                    // criticalPointPeriod is positive and the elapsed time has reached it, so a
                    // slow job is treated as done after that limit.
                    if ((printLiveState != bitmaps.size()) && (retCode >= 0 || ((criticalPointPeriod > 0) && printTime >= criticalPointPeriod))) {
                        printLiveState++;
                        if (index < bitmaps.size()) {
                            index++;
                            startPrint(bitmaps, bitmaps.get(index - 1), printErrorCallback, printEndCallback);
                        }
                    } else if (printLiveState != bitmaps.size()) {
                        printLiveState++;
                        switch (printerStatus) {
                            case SDKManager.STATUS_NO_PAPER:
                                printErrorCallback.onDataInserted("کاغذ پرینتر تمام شده است. لطفا رول جدید قرار داده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_OVERHEAT:
                                printErrorCallback.onDataInserted("بخاطر حرارت بالای ایجاد شده امکان ادامه پرینت وجود ندارد\n لطفا کمی تامل نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWVOL:
                                printErrorCallback.onDataInserted("ولتاژ مورد نیاز برای ادامه پرینت تامین نمی\u200cگردد.\n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_PAPERJAM:
                                printErrorCallback.onDataInserted("کاغذ پرینتر مچاله شده است.\n لطفا رول کاغذ و درب پرینتر را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_BUSY:
                                printErrorCallback.onDataInserted("امکان پرینت همزمان دو رسید وجود ندارد.\n لطفا تا اتمام پرینت رسید اول تامل نمایید سپس جهت پرینت رسید دوم دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LIFTHEAD:
                                printErrorCallback.onDataInserted("بخاطر ولتاژ پایین پرینتر امکان لیفت هد ندارد. \n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWTEMP:
                                printErrorCallback.onDataInserted("دمای پرینتر پایین تر از حد مجاز آمده است. \n لطفا دستگاه را به محیط گرم تری منتقل نموده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            default:
                                printErrorCallback.onDataInserted(String.format(Locale.ENGLISH, "خطا در هنگام پرینت (خطا %d، %d) \nلطفا جهت پرینت مجدد دکمه تایید را لمس نمایید.", printerStatus, retCode));
                        }
                    } else {
                        // Reached once printLiveState equals the part count; index is reset to 0
                        // either way, and the end callback fires only if every part was started.
                        if (printEndCallback != null && index == bitmaps.size()) {
                            index = 0;
                            printEndCallback.onDataInserted();
                        } else index = 0;
                    }
                });

            }
        });
    }

    /**
     * Opens the printer to query it, so the call has a side effect; a missing printer or a
     * negative open result yields STATUS_UNKNOWN.
     */
    int getPrinterStatus() {
        if (mPrint == null || mPrint.open() < 0) {
            return SDKManager.STATUS_UNKNOWN;
        }
        return mPrint.getStatus();
    }

    /**
     * Example: height 1200 gives count 2 and parts of 600 rows; height 1250 gives count 2 and
     * parts of 625 rows; any height up to 500 stays one part.
     */
    private ArrayList<Bitmap> makeBitmapOld(Bitmap bitmap) {
        Bitmap bmp;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int count = 1;
        if (bitmap.getHeight() > 500) {
            count = bitmap.getHeight() / 500;
        }
        int boxHeight = (bitmap.getHeight()) / count;
        int startHeight = 0;
        for (int i = 0; i < count; i++) {

            if (i != 0) {
                startHeight = startHeight + boxHeight;
            }
            bmp = Bitmap.createBitmap(bitmap, 0, startHeight, bitmap.getWidth(), boxHeight);
            bitmaps.add(bmp);

        }
        return bitmaps;
    }
    /**
     * Prints one bitmap with a tail feed and reports completion exactly once: printLiveState moves
     * from 1 to 2 on the first of listener success, listener failure or the fallback timer, and
     * later arrivals see 2 and do nothing.
     */
    private void printBitmapOld(Bitmap bitmap, DataCallback printErrorCallback, DataCallback printEndCallback) {
        printLiveState = 1;
        mPrint.addImg(bitmap);
        mPrint.addFeedPaper(3, 0);
        printStartTime = new Date().getTime();
        mPrint.start(new IPrinterListener.Stub() {
            @Override
            public void PrinterNotify(int retCode) {
                printerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        printerStatus = mPrint.getStatus();
                        final long printTime = new Date().getTime() - printStartTime;
                        Log.d(TAG, "PRINTING TIME:" + printTime);
                        Log.d(TAG, "Printer Status: " + printerStatus);
                        Log.d(TAG, "Printer Notify retCode: " + retCode);

                        // Same success rule as startPrint: a non-negative retCode, or the time
                        // limit reached when one is set.
                        if ((printLiveState != 2) && (retCode >= 0 || ((criticalPointPeriod > 0) && printTime >= criticalPointPeriod))) {
                            printLiveState = 2;
                            if (printEndCallback != null) {
                                printEndCallback.onDataInserted();
                            }
                        } else if (printLiveState != 2) {
                            printLiveState = 2;
                            switch (printerStatus) {
                                case SDKManager.STATUS_NO_PAPER:
                                    printErrorCallback.onDataInserted("کاغذ پرینتر تمام شده است. لطفا رول جدید قرار داده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_OVERHEAT:
                                    printErrorCallback.onDataInserted("بخاطر حرارت بالای ایجاد شده امکان ادامه پرینت وجود ندارد\n لطفا کمی تامل نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_LOWVOL:
                                    printErrorCallback.onDataInserted("ولتاژ مورد نیاز برای ادامه پرینت تامین نمی\u200cگردد.\n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_PAPERJAM:
                                    printErrorCallback.onDataInserted("کاغذ پرینتر مچاله شده است.\n لطفا رول کاغذ و درب پرینتر را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_BUSY:
                                    printErrorCallback.onDataInserted("امکان پرینت همزمان دو رسید وجود ندارد.\n لطفا تا اتمام پرینت رسید اول تامل نمایید سپس جهت پرینت رسید دوم دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_LIFTHEAD:
                                    printErrorCallback.onDataInserted("بخاطر ولتاژ پایین پرینتر امکان لیفت هد ندارد. \n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                case SDKManager.STATUS_LOWTEMP:
                                    printErrorCallback.onDataInserted("دمای پرینتر پایین تر از حد مجاز آمده است. \n لطفا دستگاه را به محیط گرم تری منتقل نموده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                    break;
                                default:
                                    printErrorCallback.onDataInserted(String.format(Locale.ENGLISH, "خطا در هنگام پرینت (خطا %d، %d) \nلطفا جهت پرینت مجدد دکمه تایید را لمس نمایید.", printerStatus, retCode));
                            }
                        }
                    }
                });

            }
        });
        // If the printer never reports within criticalPointPeriod, this timer declares the job
        // done and fires the end callback instead of waiting.
        if (criticalPointPeriod > 0) {
            new Handler().postDelayed(() -> {
                if (printLiveState != 2) {
                    printLiveState = 2;
                    if (printEndCallback != null) {
                        printEndCallback.onDataInserted();
                    }
                }
            }, criticalPointPeriod);
        }
    }

    // Splits the bitmap into roughly equal parts and prints them one after another
    private void printBitmap2(Bitmap bitmap, DataCallback printErrorCallback, int printQuality, DataCallback printEndCallback) {
        // Density is set only for printQuality above 20; otherwise an empty Bundle is passed and
        // the printer keeps its current density.
        printLiveState = 1;
        Bundle bundle = new Bundle();
        if (printQuality > 20) {
            bundle.putInt("density", printQuality);
        }
        mPrint.setConfig(bundle);
        // Cut into roughly equal parts by makeBitmapOld, then handed to startPrint starting with
        // part 0.
        final ArrayList<Bitmap> bitmaps = makeBitmapOld(bitmap);
        // Raised before the first part so that index runs one ahead of the part being printed,
        // matching the bitmaps.get(index - 1) lookup in startPrint.
        index++;
        startPrint(bitmaps, bitmaps.get(0), printErrorCallback, printEndCallback);
        // Fallback timer: once criticalPointPeriod passes and printLiveState is not 2, it sets it
        // to 2 and fires the end callback.
        if (criticalPointPeriod > 0) {
            new Handler().postDelayed(() -> {
                if (printLiveState != 2) {
                    printLiveState = 2;
                    if (printEndCallback != null) {
                        printEndCallback.onDataInserted();
                    }
                }
            }, criticalPointPeriod);
        }
    }

    // Prints a single bitmap without splitting it
    private void printBitmapForList(Bitmap bitmap, DataCallback printErrorCallback, DataCallback printEndCallback) {
        // Unlike printBitmap, no density is set here, success needs only retCode 0 without
        // checking the status, and the end callback always waits a fixed 500 ms.
        mPrint.addImg(bitmap);
        mPrint.start(new IPrinterListener.Stub() {
            @Override
            public void PrinterNotify(int retCode) {
                printerHandler.post(() -> {
                    printerStatus = mPrint.getStatus();
                    Log.d(TAG, "Printer Status: " + printerStatus);
                    Log.d(TAG, "Printer Notify retCode: " + retCode);
                    if (retCode == 0) {
                        Log.d(TAG, "Printer Notified. Successful End");
                        if (printEndCallback != null) {
                            new Handler().postDelayed(printEndCallback::onDataInserted, 500);
                            Log.d(TAG, "Print End Callback");
                        }
                    } else {
                        Log.d(TAG, "Printer Notified. ERROR");
                        switch (printerStatus) {
                            case SDKManager.STATUS_NO_PAPER:
                                printErrorCallback.onDataInserted("کاغذ پرینتر تمام شده است. لطفا رول جدید قرار داده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_OVERHEAT:
                                printErrorCallback.onDataInserted("بخاطر حرارت بالای ایجاد شده امکان ادامه پرینت وجود ندارد\n لطفا کمی تامل نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWVOL:
                                printErrorCallback.onDataInserted("ولتاژ مورد نیاز برای ادامه پرینت تامین نمی\u200cگردد.\n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_PAPERJAM:
                                printErrorCallback.onDataInserted("کاغذ پرینتر مچاله شده است.\n لطفا رول کاغذ و درب پرینتر را چک نمایید و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_BUSY:
                                printErrorCallback.onDataInserted("امکان پرینت همزمان دو رسید وجود ندارد.\n لطفا تا اتمام پرینت رسید قبلی تامل نمایید سپس جهت پرینت رسید جدید دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LIFTHEAD:
                                printErrorCallback.onDataInserted("بخاطر ولتاژ پایین پرینتر امکان لیفت هد ندارد. \n لطفا دستگاه را به شارژ اتصال و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            case SDKManager.STATUS_LOWTEMP:
                                printErrorCallback.onDataInserted("دمای پرینتر پایین تر از حد مجاز آمده است. \n لطفا دستگاه را به محیط گرم تری منتقل نموده و جهت پرینت مجدد دکمه تایید را لمس نمایید.");
                                break;
                            default:
                                printErrorCallback.onDataInserted(String.format(Locale.ENGLISH, "خطا در هنگام پرینت (خطا %d، %d) \nلطفا جهت پرینت مجدد دکمه تایید را لمس نمایید.", printerStatus, retCode));
                        }
                    }
                });

            }
        });
    }
}
