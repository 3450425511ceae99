/*
 * Screen that reads a magnetic stripe card. Callers get its Intent from getIntent, which stores
 * the success and failure callbacks in static fields. Each onResume checks the device connection
 * and starts reading through the MagneticStripeCardUtil singleton. A good read passes the masked
 * PAN and its hash to the caller, plays a sound and finishes. A failed read plays a failure sound,
 * then restarts reading, closes the reader, or offers a retry dialog, depending on the error code.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanmedor.sdk.hybrid.rahyab.R;
import com.lanmedor.sdk.hybrid.util.DeviceTransManager;
import com.lanmedor.sdk.hybrid.util.Tools;

public class MagneticCardReaderActivity extends Activity {

    /**
     * Static so the callbacks survive the Intent hop. Each getIntent call overwrites them,
     * including for an instance that is already running.
     */
    private static DataCallback onSuccessReadCallback;
    private static DataCallback onFailureCallback;
    private DataCallback magReadErrorCallback, magReadSuccessCallback;
    private AnnounceDialog magReadErrorCallbackDialog;
    private MagneticStripeCardUtil magneticStripeCardUtil;


    /**
     * The returned Intent carries no extras; the callbacks reach the activity only through the
     * static fields.
     */
    public static Intent getIntent(Context context, DataCallback onSuccessCallback, DataCallback onFailCallback) {
        onSuccessReadCallback = onSuccessCallback;
        onFailureCallback = onFailCallback;

        return new Intent(context, MagneticCardReaderActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_payment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When not connected, the failure callback gets no arguments and no reading starts.
        if (DeviceTransManager.getInstance(this).isConnect()) {
            init();
        } else {
            onFailureCallback.onDataInserted();
        }

    }

    /**
     * Runs on every resume. The callbacks and dialog are created once per instance and reused,
     * while reading is restarted each time.
     */
    private void init() {

        if (magneticStripeCardUtil == null) {
            magneticStripeCardUtil = MagneticStripeCardUtil.getInstance();
        }

        if (magReadErrorCallback == null) {
            magReadErrorCallback = new DataCallback() {
                @Override
                public void onDataInserted(Object... params) {

                    playFailureSound();

                    // The first parameter must be an Integer code, either from the reader util or
                    // -2000 from the success callback below.
                    int iEvent = (int) params[0];


                    switch (iEvent) {

                        // device used, device not open or timeout: restart reading
                        case SDKManager.DEVICE_USED:
                        // These codes close the reader and open it again with the same callbacks,
                        // so reading keeps going until a read succeeds or another code arrives.
                        case SDKManager.DEVICE_NOT_OPEN:
                        case SDKManager.TIMEOUT: {
                            magneticStripeCardUtil.closeMag();
                            magneticStripeCardUtil.initMag(magReadSuccessCallback, magReadErrorCallback);
                            break;
                        }

                        // device force closed
                        case SDKManager.DEVICE_FORCE_CLOSED: {
                            magneticStripeCardUtil.closeMag();
                            break;
                        }

                        default:

                            // The dialog is shown on the UI thread, as Android requires; the
                            // isShowing check keeps repeated errors from stacking dialogs.
                            runOnUiThread(() -> {

                                        magneticStripeCardUtil.closeMag();

                                        // The dialog field is non-null here, because init creates
                                        // it before the first initMag call that can deliver an
                                        // error.
                                        if (!magReadErrorCallbackDialog.isShowing()) {
                                            Tools.displaySafeDialog(MagneticCardReaderActivity.this, magReadErrorCallbackDialog, null);
                                        }
                                    }
                            );

                            break;
                    }
                }
            };
        }

        if (magReadSuccessCallback == null) {
            // Expects params in the order MagneticStripeCardUtil sends them: masked PAN, then
            // hash. An empty PAN or a wrong type becomes code -2000, which falls to the default
            // branch and the retry dialog.
            magReadSuccessCallback = params -> {

                try {

                    String maskedPan = (String) params[0];
                    String panHash = (String) params[1];

                    if (!TextUtils.isEmpty(maskedPan)) {

                        // The caller's callback runs before the sound and before finish.
                        onSuccessReadCallback.onDataInserted(maskedPan, panHash);


                        playSuccessSound();
                        finish();

                    } else {
                        throw new Exception("CARD READ ERROR");
                    }

                } catch (Exception e) {
                    magReadErrorCallback.onDataInserted(-2000);
                }
            };
        }

        if (magReadErrorCallbackDialog == null) {
            // Confirming restarts reading with the same callbacks. Type 0 matches none of the
            // dialog's cases, so only the layout's default views show.
            magReadErrorCallbackDialog = new AnnounceDialog(
                    MagneticCardReaderActivity.this,
                    "\u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a \u0628\u06a9\u0634\u06cc\u062f.",
                    view -> magneticStripeCardUtil.initMag(magReadSuccessCallback, magReadErrorCallback),
                    0,
                    null);
        }

        // Starts a fresh read on every init, even when the callbacks were already built.
        magneticStripeCardUtil.initMag(magReadSuccessCallback, magReadErrorCallback);
    }

    @Override
    protected void onPause() {
        // The reader is released whenever the screen leaves the foreground; onResume opens it
        // again. It is absent when the device was not connected at resume.
        if (magneticStripeCardUtil != null) {
            magneticStripeCardUtil.closeMag();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // setResult comes before super.onBackPressed, which finishes the activity and sends the
        // result.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
        finish();
    }


    /**
     * Each playback gets its own MediaPlayer, released on completion. Exceptions are caught so
     * that finish still runs after a sound error.
     */
    private void playSuccessSound() {
        try {
            //raw music file added in res
            MediaPlayer successMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_success);

            //media player volume set
            successMediaPlayer.setVolume(100, 100);
            successMediaPlayer.setOnCompletionListener(MediaPlayer::release);
            successMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors playSuccessSound with the failure clip and a player released on completion.
     */
    private void playFailureSound() {
        //raw music file added in res
        MediaPlayer failureMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sound_failure);

        //media player volume set
        failureMediaPlayer.setVolume(100, 100);
        failureMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        failureMediaPlayer.start();
    }
}
