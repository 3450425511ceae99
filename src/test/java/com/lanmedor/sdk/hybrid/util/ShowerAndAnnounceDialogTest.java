/*
 * Checks that `Shower` resolves string resources through the given context. Also checks that
 * `AnnounceDialog` shows its body text and reacts to its buttons by type. Type 0 hides the ignore
 * button and ignores the back key; type 5 shows a red status icon and the ignore button. Each
 * button runs its listener, which is recorded in `clicks`, and closes the dialog.
 */
package com.lanmedor.sdk.hybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lanmedor.sdk.hybrid.rahyab.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShowerAndAnnounceDialogTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and an empty
     * `clicks` list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * The confirm and ignore listeners record which button ran, so a test can check that exactly
     * one listener fired.
     */
    private AnnounceDialog show(int type) {
        AnnounceDialog dialog = new AnnounceDialog(activity, "paper is out", v -> clicks.add("confirm"), type, v -> clicks.add("ignore"));
        dialog.show();
        // Idling the main looper runs work posted by `show()` before the views are inspected.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showerLooksUpStrings() {
        assertEquals("Hybrid SDK", new Shower(RuntimeEnvironment.getApplication()).getString(R.string.print_water_mark_en));
    }

    @Test
    public void confirmRunsTheListenerThenCloses() {
        AnnounceDialog dialog = show(0);
        assertEquals("paper is out", ((TextView) dialog.findViewById(R.id.body_txt)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_ignore_button).getVisibility());
        // Back must not dismiss this dialog; only a button closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm"), clicks);
    }

    @Test
    public void theConfirmTypeShowsARedIconAndTheIgnoreButton() {
        AnnounceDialog dialog = show(5);
        TextView icon = dialog.findViewById(R.id.status_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(Color.RED, icon.getCurrentTextColor());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.horizontal_separator).getVisibility());
        dialog.findViewById(R.id.dialog_ignore_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("ignore"), clicks);
    }
}
