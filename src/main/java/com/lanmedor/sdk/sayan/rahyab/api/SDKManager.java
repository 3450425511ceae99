/*
 * Starts card transactions on a separate terminal app and hands the results back to the caller's
 * callbacks. Each public method stores its callback in a static field of CallbackReceiver. It then
 * launches the terminal app's payment activity with an explicit Intent whose extras describe the
 * request. The terminal app answers with broadcasts whose actions are sdkPackageName plus an event
 * suffix. onReceive reads the extras and calls the first non-null callback, checked in the order
 * payment, balance, merchant info, so a new call replaces the routing of any request still
 * pending.
 */
package com.lanmedor.sdk.sayan.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class SDKManager {

  /**
   * Values of the "txnType" extra that tell the terminal app which kind of request it is; the
   * methods here send 1, 2 and 6.
   */
  private static final int TXN_TYPE_PURCHASE = 1;
  private static final int TXN_TYPE_BALANCE = 2;
  private static final int TXN_TYPE_BILL = 3;
  private static final int TXN_TYPE_CHARGE = 4;
  private static final int TXN_TYPE_MULTIPLEXING = 5;
  private static final int TXN_TYPE_MERCHANT_INFO = 6;

  /**
   * Sent to the terminal app as "externalAppPackageName" and used as the prefix of every broadcast
   * action onReceive matches, so both uses depend on this one string.
   */
  private static final String sdkPackageName = "com.lanmedor.sdk.sayan.rahyab";

  /**
   * Asks the terminal app to charge invoiceAmount against reserveNumber; the outcome arrives later
   * through paymentCallback, or at once through onPaymentInitializationFailed if the activity
   * cannot be started.
   */
  public static void purchase(
          Context context,
          String reserveNumber,
          String invoiceAmount,
          PaymentCallback paymentCallback) {

    // Stored before the launch so it is in place when the result broadcast comes. The other
    // callbacks are left as they are, but onReceive checks this one first, so it takes precedence.
    CallbackReceiver.paymentCallback = paymentCallback;

    Intent intent = new Intent();
    String packageName = "com.rahyab.sayancard";
    String classFullName = packageName + ".activities.CardPaymentActivity";
    // An explicit component opens that activity directly, and if that app is not installed
    // startActivity throws, which the catch below reports.
    intent.setComponent(new ComponentName(packageName, classFullName));
    // The amount goes on as the caller's string, with no parsing or checks here.
    intent.putExtra("externalPurchaseAmount", invoiceAmount);
    intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
    intent.putExtra("externalAppPackageName", sdkPackageName);
    intent.putExtra("txnType", TXN_TYPE_PURCHASE);

    try {
      context.startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
      // Failure is reported synchronously on the caller's thread with code 404, a fixed message
      // and empty masked and hashed PAN.
      paymentCallback.onPaymentInitializationFailed(
              404, "دسترسی به اپ اصلی پایانه میسر نیست.", reserveNumber, "", "");
    }
  }

  public static void balanceInquiry(
          Context context,
          String reserveNumber,
          BalanceInquiryCallback balanceInquiryCallback) {

    // Clearing paymentCallback lets onReceive fall through to the balance branch, since the
    // payment callback is checked first.
    CallbackReceiver.balanceInquiryCallback = balanceInquiryCallback;
    CallbackReceiver.paymentCallback = null;

    Intent intent = new Intent();
    String packageName = "com.rahyab.sayancard";
    String classFullName = packageName + ".activities.CardPaymentActivity";
    intent.setComponent(new ComponentName(packageName, classFullName));
    // The terminal app recognizes a balance inquiry by this marker amount
    intent.putExtra("externalPurchaseAmount", "cpsdk_balance");
    intent.putExtra("externalInvoiceReserveNumber", reserveNumber);
    intent.putExtra("externalAppPackageName", sdkPackageName);
    intent.putExtra("txnType", TXN_TYPE_BALANCE);

    try {
      context.startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
      balanceInquiryCallback.onBalanceInquiryInitializationFailed(
              404, "دسترسی به اپ اصلی پایانه میسر نیست.");
    }
  }

  public static void merchantInfoInquiry(
          Context context,
          MerchantInfoInquiryCallback merchantInfoInquiryCallback) {

    // Both earlier callbacks are cleared because onReceive only reaches the merchant-info branch
    // when the payment and balance callbacks are null.
    CallbackReceiver.merchantInfoInquiryCallback = merchantInfoInquiryCallback;
    CallbackReceiver.paymentCallback = null;
    CallbackReceiver.balanceInquiryCallback = null;

    Intent intent = new Intent();
    String packageName = "com.rahyab.sayancard";
    String classFullName = packageName + ".activities.CardPaymentActivity";
    intent.setComponent(new ComponentName(packageName, classFullName));
    // A marker amount like the balance inquiry's; no reserve number is sent for this request.
    intent.putExtra("externalPurchaseAmount", "cpsdk_merchant_info");
    intent.putExtra("externalAppPackageName", sdkPackageName);
    intent.putExtra("txnType", TXN_TYPE_MERCHANT_INFO);

    try {
      context.startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
      merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(
              404, "دسترسی به اپ اصلی پایانه میسر نیست.");
    }
  }

  /**
   * Dispatches the terminal app's result broadcasts. Its static fields are shared by every
   * instance and by SDKManager, and hold the callbacks of the latest request; nothing here resets
   * them after a result is delivered.
   */
  public static class CallbackReceiver extends BroadcastReceiver {
    protected static PaymentCallback paymentCallback;
    protected static BalanceInquiryCallback balanceInquiryCallback;
    protected static MerchantInfoInquiryCallback merchantInfoInquiryCallback;

    /**
     * Reads every known extra regardless of the action, so a missing string extra stays empty and
     * a missing errorCode stays 0; the action string and the stored callbacks then choose which
     * method runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String terminalNo = "";
      String merchantId = "";
      String posSerial = "";
      String ref = "";
      String maskedPan = "";
      String hashPan = "";
      String txnDate = "";
      String txnTime = "";
      String reserveNumber = "";
      String traceNumber = "";
      String rrn = "";
      String amount = "";

      String merchantNameFa = "";
      String merchantNameEn = "";
      String connData = "";
      String authData = "";
      String telNo = "";
      String accountStatus = "";
      String paymentStatusId = "";

      int errorCode = 0;
      String errorDescription = "";
      String appVersion = "";

      if (intent.hasExtra("terminalNo")) {
        terminalNo = intent.getExtras().getString("terminalNo", "");
      }
      if (intent.hasExtra("merchantId")) {
        merchantId = intent.getExtras().getString("merchantId", "");
      }
      if (intent.hasExtra("posSerial")) {
        posSerial = intent.getExtras().getString("posSerial", "");
      }
      if (intent.hasExtra("ref")) {
        ref = intent.getExtras().getString("ref", "");
      }
      if (intent.hasExtra("maskedPan")) {
        maskedPan = intent.getExtras().getString("maskedPan", "");
      }
      // The extra key is "panHash" while the callbacks receive it as hashPan.
      if (intent.hasExtra("panHash")) {
        hashPan = intent.getExtras().getString("panHash", "");
      }
      if (intent.hasExtra("txnDate")) {
        txnDate = intent.getExtras().getString("txnDate", "");
      }
      if (intent.hasExtra("txnTime")) {
        txnTime = intent.getExtras().getString("txnTime", "");
      }
      if (intent.hasExtra("reserveNumber")) {
        reserveNumber = intent.getExtras().getString("reserveNumber", "");
      }
      if (intent.hasExtra("traceNumber")) {
        traceNumber = intent.getExtras().getString("traceNumber", "");
      }
      if (intent.hasExtra("rrn")) {
        rrn = intent.getExtras().getString("rrn", "");
      }
      if (intent.hasExtra("amount")) {
        amount = intent.getExtras().getString("amount", "");
      }
      if (intent.hasExtra("errorCode")) {
        errorCode = intent.getExtras().getInt("errorCode", 0);
      }
      if (intent.hasExtra("errorDescription")) {
        errorDescription = intent.getExtras().getString("errorDescription", "");
      }
      if (intent.hasExtra("merchantNameFa")) {
        merchantNameFa = intent.getExtras().getString("merchantNameFa", "");
      }
      if (intent.hasExtra("merchantNameEn")) {
        merchantNameEn = intent.getExtras().getString("merchantNameEn", "");
      }
      if (intent.hasExtra("connData")) {
        connData = intent.getExtras().getString("connData", "");
      }
      if (intent.hasExtra("authData")) {
        authData = intent.getExtras().getString("authData", "");
      }
      // The key sent by the terminal app is "teleNo", not "telNo".
      if (intent.hasExtra("teleNo")) {
        telNo = intent.getExtras().getString("teleNo", "");
      }
      if (intent.hasExtra("accountStatus")) {
        accountStatus = intent.getExtras().getString("accountStatus", "");
      }
      if (intent.hasExtra("paymentStatusId")) {
        paymentStatusId = intent.getExtras().getString("paymentStatusId", "");
      }
      if (intent.hasExtra("appVersion")) {
        appVersion = intent.getExtras().getString("appVersion", "");
      }

      // Only one branch runs: a non-null paymentCallback wins even if the other callbacks are also
      // set, and an action matching none of the branch's names is ignored.
      if (paymentCallback != null) {
        // Objects.equals keeps a broadcast with no action from throwing; it simply matches
        // nothing.
        if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
          paymentCallback.onPaymentSucceed(
              terminalNo,
              merchantId,
              posSerial,
              reserveNumber,
              traceNumber,
              rrn,
              ref,
              amount,
              txnDate,
              txnTime,
              maskedPan,
              hashPan);
        } else if (Objects.equals(
            intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
          paymentCallback.onPaymentInitializationFailed(
              errorCode, errorDescription, reserveNumber, maskedPan, hashPan);
        } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
          paymentCallback.onPaymentFailed(
              errorCode,
              errorDescription,
              terminalNo,
              merchantId,
              posSerial,
              reserveNumber,
              traceNumber,
              rrn,
              ref,
              amount,
              txnDate,
              txnTime,
              maskedPan,
              hashPan);
        } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
          paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, hashPan);
        }
      } else if (balanceInquiryCallback != null) {
        if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentSucceed")) {
          balanceInquiryCallback.onBalanceInquirySucceed(
              terminalNo,
              merchantId,
              posSerial,
              reserveNumber,
              traceNumber,
              rrn,
              ref,
              txnDate,
              txnTime,
              maskedPan);
        } else if (Objects.equals(
            intent.getAction(), sdkPackageName + ".onPaymentInitializationFailed")) {
          // Only the code and description are passed on; the reserve number and PAN fields read
          // above are not used here.
          balanceInquiryCallback.onBalanceInquiryInitializationFailed(errorCode, errorDescription);
        } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentFailed")) {
          balanceInquiryCallback.onBalanceInquiryFailed(
              errorCode,
              errorDescription,
              terminalNo,
              merchantId,
              posSerial,
              reserveNumber,
              traceNumber,
              rrn,
              ref,
              txnDate,
              txnTime,
              maskedPan);
        } else if (Objects.equals(intent.getAction(), sdkPackageName + ".onPaymentCancelled")) {
          balanceInquiryCallback.onBalanceInquiryCancelled(reserveNumber, maskedPan);
        }
      } else if (merchantInfoInquiryCallback != null) {
        if (Objects.equals(
            intent.getAction(), sdkPackageName + ".onMerchantInfoInquirySucceed")) {
          // For this request the amount, PAN and transaction fields read above are not used; only
          // the merchant and terminal details are forwarded.
          merchantInfoInquiryCallback.onMerchantInfoInquirySucceed(
              merchantNameFa,
              merchantNameEn,
              terminalNo,
              merchantId,
              connData,
              authData,
              posSerial,
              telNo,
              accountStatus,
              paymentStatusId,
              appVersion);
        } else if (Objects.equals(
                intent.getAction(),
                sdkPackageName + ".onMerchantInfoInquiryInitializationFailed")) {
          merchantInfoInquiryCallback.onMerchantInfoInquiryInitializationFailed(
              errorCode, errorDescription);
        } else if (Objects.equals(
            intent.getAction(), sdkPackageName + ".onMerchantInfoInquiryFailed")) {
          merchantInfoInquiryCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
        }
      }
    }
  }
}
