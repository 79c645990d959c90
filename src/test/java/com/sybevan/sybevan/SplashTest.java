/*
 * Each test starts LogoActivity and checks where it leads by the next intent it starts. That is
 * MainActivity with the installed version name unchanged, UpdateActivity when the version name is
 * changed, ConnectTestActivity when offline, and an error toast when the server is down. The last
 * test checks UpdateActivity's version, change list and store link.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The splash screen's version check and the update screen. */
public class SplashTest extends AppTest {

    @Test
    public void theSameVersionAsTheServersOpensTheCompanyList() {
        LogoActivity logo = start(LogoActivity.class, new Intent());
        assertNotNull(((ImageView) logo.findViewById(R.id.imageViewLogo)).getDrawable());
        next(logo, MainActivity.class);
    }

    @Test
    public void anotherInstalledVersionOpensTheUpdateScreen() {
        // Editing the package info that the package manager hands out gives the app the version
        // name 0.9, which differs from the one the server reports.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        nextIntent(start(LogoActivity.class, new Intent()), UpdateActivity.class);
    }

    @Test
    public void aNetworkErrorShowsTheErrorToast() throws Exception {
        // The toast is awaited inside the step while the server is down. withServerDown restarts
        // the server even if the step fails, so later tests still have it.
        withServerDown(() -> {
            start(LogoActivity.class, new Intent());
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        // The check runs after the server is back; the toast text stays the latest one recorded.
        assertEquals("متاسفانه خطایی به وجود امده لطفا بعدا دوباره سعی کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheSplashGoesBackToTheConnectionScreen() {
        setOnline(false);
        nextIntent(start(LogoActivity.class, new Intent()), ConnectTestActivity.class);
    }

    @Test
    public void theUpdateScreenShowsTheVersionAndChangesAndOpensTheStore() {
        UpdateActivity update = start(UpdateActivity.class, new Intent());
        TextView version = update.findViewById(R.id.text_v);
        // The version is filled in from the server's response, so the test waits for it.
        waitFor(() -> version.getText().length() > 0);
        assertEquals("1.0", version.getText().toString());
        // The changes come as one text with line breaks, so the change list holds a single text
        // view.
        assertEquals("جستجوی شرکت ها با چند کلمه\n فیلتر منطقه و دسته بندی در صفحه های بعدی\n |",
                texts((LinearLayout) update.findViewById(R.id.Line_sv)));
        update.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market: URI with the app's package id.
        assertEquals("market://details?id=com.sybevan.sybevan", store.getDataString());
    }
}
