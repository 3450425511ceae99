/*
 * Demo screen that reads one Mifare block from a contactless card and writes the results into a
 * scrolling text view. The three callbacks are created on the first resume and are always handed
 * to the reader together, so every restart reuses the same objects. A successful detection
 * verifies the chosen sector with a fixed key, reads the chosen block, then reinitialises the
 * reader two seconds later. Error codes decide whether the reader restarts, only closes, or closes
 * and reports.
 */
package com.lanmedor.sdk.hybrid.demo.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmedor.sdk.hybrid.api.DataCallback;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.lanmedor.sdk.hybrid.demo.R;
import com.lanmedor.sdk.hybrid.util.MessageManager;
import com.lanmedor.sdk.hybrid.util.StringUtility;

public class ContactlessCardTestActivity extends AppCompatActivity {
    private MessageManager messageManager;

    /**
     * These are fields so the callbacks can pass themselves back to initContactlessCardReader when
     * they restart the reader.
     */
    DataCallback openCallback;
    DataCallback successReadCallback;
    DataCallback readErrorCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacltless_card_test);
        TextView resultTextView = findViewById(R.id.mag_text);
        resultTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageManager = new MessageManager(this, resultTextView);
    }

    @Override
    protected void onResume() {
        // The null checks keep the same callback objects across pause and resume cycles.
        if (openCallback == null) {
            openCallback = data -> {
                messageManager.AppendInfoMessageInUiThread("READY TO SCAN!", Color.parseColor("#186b17"));
            };
        }
        if (successReadCallback == null) {
            successReadCallback = data -> {
                messageManager.AppendInfoMessageInUiThread("Contactless card uid:" + SDKManager.getContactlessCardUID(), Color.BLUE);
                // One 16-byte block buffer, and the count returned by readMifare is passed to the
                // formatter along with it.
                byte[] outBuf = new byte[16];
                Spinner sectorSpinner = findViewById(R.id.sp_sector_spinner);
                Spinner blockSpinner = findViewById(R.id.sp_block_spinner);

                // Spinner items must be numeric strings, since each is cast to String and parsed
                // as an int.
                int iSecIdx = Integer.parseInt((String) sectorSpinner.getSelectedItem());
                int iBlkIdx = Integer.parseInt((String) blockSpinner.getSelectedItem());

                byte[] key = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};  // default

                int iRet = SDKManager.verifyPinMifare(iSecIdx, 0x60, key);
                // If sector verification fails, nothing is shown, but the delayed reinit below
                // still runs.
                if (iRet >= 0) {

                    messageManager.AppendInfoMessageInUiThread("Sector " + iSecIdx + getString(R.string.msg_card_verify_pass_succ), Color.GREEN);

                    iRet = SDKManager.readMifare(iSecIdx, iBlkIdx, outBuf);
                    if (iRet >= 0)
                        messageManager.AppendInfoMessageInUiThread("Read [" + iSecIdx + ", " + iBlkIdx + "]:" + StringUtility.ByteArrayToString(outBuf, iRet));
                    else
                        messageManager.AppendInfoMessageInUiThread(getString(R.string.msg_card_read_op_error), Color.RED);
                }

                // After each read, the reader is reinitialised two seconds later so that the next
                // card can be detected, unless the screen was destroyed (and the reader closed)
                // meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed())
                            SDKManager.initContactlessCardReader(openCallback, successReadCallback, readErrorCallback);
                    }
                }, 2000);

            };
        }

        if (readErrorCallback == null) {
            readErrorCallback = new DataCallback() {
                @Override
                public void onDataInserted(Object... data) {
                    // The first argument must be an Integer code, or the cast throws.
                    int result = (int) data[0];
                    switch (result) {
                        // These three codes close and reopen the reader with the same callbacks,
                        // so it keeps listening.
                        case -113:
                        case -112:
                        case -106:
                            // restart the reader
                            SDKManager.closeContactlessCardReader();
                            SDKManager.initContactlessCardReader(openCallback, successReadCallback, readErrorCallback);
                            break;
                        // This code only closes the reader, so no card is detected again until the
                        // next onResume.
                        case -109:
                            SDKManager.closeContactlessCardReader();
                            break;
                        // Any other code closes the reader and appends an error line, both posted
                        // to the UI thread.
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SDKManager.closeContactlessCardReader();
                                    messageManager.AppendInfoMessageInUiThread("ContactlessCardRead ERROR");
                                }
                            });
                            break;
                    }

                }
            };
        }
        // The reader is started on each resume with the callbacks prepared above.
        SDKManager.initContactlessCardReader(openCallback, successReadCallback, readErrorCallback);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Closing here is what the delayed reinit guards against through its isDestroyed() check.
        SDKManager.closeContactlessCardReader();
        super.onDestroy();
    }

}
