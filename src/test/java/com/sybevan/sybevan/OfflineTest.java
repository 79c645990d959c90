/*
 * Starts SecondActivity while the connectivity shadow reports no active network, then finds the
 * dialog it shows as Robolectric's latest dialog. The retry button keeps the dialog open while
 * offline and dismisses it once setOnline(true) reports a connected Wi-Fi network.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.sybevan.stubs.api.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The no-network dialog that a screen shows when it resumes offline. */
public class OfflineTest extends AppTest {

    @Test
    public void offlineAScreenShowsTheDialogWhoseRetryClosesItOnceOnline() {
        setOnline(false);
        start(SecondActivity.class, new Intent().putExtra("image", ApiServer.SERVER + "/uploads/cert.png").putExtra("alt", "x"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgNotNet)).getDrawable());
        dialog.findViewById(R.id.buttonTry).performClick();
        // Still offline, so the retry must leave the dialog showing.
        assertTrue(dialog.isShowing());
        setOnline(true);
        dialog.findViewById(R.id.buttonTry).performClick();
        assertFalse(dialog.isShowing());
    }
}
