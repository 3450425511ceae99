package com.lanmedor.sdk.hybrid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers the host app packages share: signatures, hashes, bill id check digits and print
 * rendering.
 */
public class Tools {
    // Width in pixels of the terminal's printer line
    private static final int PRINTER_WIDTH = 384;

    /**
     * Base64 (DEFAULT, so with a trailing newline) of the SHA-256 of the package's first signing certificate;
     * "" when the package is missing or unsigned.
     */
    public static String getSignature(String packageName, PackageManager packageManager) {
        try {
            // Only the first certificate is hashed when a package has several.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return "";
            return Base64.encodeToString(sha256(signatures[0].toByteArray()), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The digits of a version string, e.g. "V1.6.4.68" gives "16468". */
    public static String convertToNumber(String version) {
        return version == null ? "" : version.replaceAll("\\D", "");
    }

    /** Hex (lower case) of the SHA-256 of a card number. */
    public static String getSHA256(String pan) {
        StringBuilder hex = new StringBuilder();
        // %02x prints a byte as unsigned, so every byte gives two characters and the result is 64
        // characters long.
        for (byte b : sha256(pan.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** A bill id's last digit is the check digit of the digits before it. */
    public static boolean checkBillID(String billId) {
        return endsWithCheckDigit(billId);
    }

    /** A payment id's last but one digit is the check digit of the digits before it. */
    public static boolean checkPaymentID(String paymentId) {
        // For "12345", the check runs on "1234", so its 4 must be the check digit of "123".
        return paymentId != null && paymentId.length() > 2 && endsWithCheckDigit(paymentId.substring(0, paymentId.length() - 1));
    }

    /** A payment id's last digit is the check digit of the bill id followed by the payment id's other digits. */
    public static boolean checkBillIDAndPaymentID(String billId, String paymentId) {
        return billId != null && paymentId != null && endsWithCheckDigit(billId + paymentId);
    }

    /** The view, measured and laid out at the printer's width, drawn on white. */
    public static Bitmap getBitmapFromView(View view) {
        // Width is fixed to the printer line; the height is left unspecified so the view takes its
        // natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(PRINTER_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero height, so an empty view still gets a one-pixel-high
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(PRINTER_WIDTH, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap is transparent; filling it with white keeps blank areas white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** A segment of a large printable data is rendered as a whole receipt is. */
    public static Bitmap getBitmapFromView2(View view) {
        return getBitmapFromView(view);
    }

    /** Shows the dialog only while the activity is alive (a dialog on a finished activity leaks its window). */
    public static void displaySafeDialog(Activity activity, Dialog dialog, DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (onDismiss != null) dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    /**
     * The check digit rule of bill and payment ids: the digits before the last, from the right, weighted 2 to 7
     * and again from 2; the sum's remainder by 11 gives 0 when it is 0 or 1, else 11 less the remainder.
     */
    private static boolean endsWithCheckDigit(String digits) {
        // Needs at least two characters, all of them digits.
        if (digits == null || digits.length() < 2 || !digits.matches("\\d+")) return false;
        int sum = 0;
        // Weights run 2, 3, 4, 5, 6, 7 and then start again at 2.
        for (int i = digits.length() - 2, weight = 2; i >= 0; i--, weight = weight == 7 ? 2 : weight + 1) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        int remainder = sum % 11;
        // For "1236": 3×2 + 2×3 + 1×4 = 16 and 16 % 11 = 5, so the last digit must be 11 − 5 = 6.
        return digits.charAt(digits.length() - 1) - '0' == (remainder < 2 ? 0 : 11 - remainder);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
