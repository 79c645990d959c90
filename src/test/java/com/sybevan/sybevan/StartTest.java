/*
 * launch finds the launcher as the system would: it asks the package manager for the app's launch
 * intent, loads the class that intent names and builds it with Robolectric. Online, the launcher
 * starts LogoActivity, which starts MainActivity, whose three first cards load with a logo.
 * Offline, the launcher shows its no-connection image and retry button, and the retry starts
 * nothing until the network is back.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starting the app, as the README's start command does: the launcher that the manifest names, found through the package manager. */
public class StartTest extends AppTest {

    static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity, so a wrong
        // launcher fails here.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void onlineTheLauncherGoesThroughTheLogoToTheCompanyCards() throws Exception {
        Activity launcher = launch();
        assertTrue(launcher instanceof ConnectTestActivity);
        LogoActivity logo = next(launcher, LogoActivity.class);
        MainActivity main = next(logo, MainActivity.class);
        LinearLayout list = main.findViewById(R.id.LLSV);
        // Waits for the first logo as well as the three cards, so image loading is covered too.
        waitFor(() -> list.getChildCount() == 3 && find(list, ImageView.class).get(0).getDrawable() != null);
        assertTrue(texts(list).contains("نرم افزار نوین|تهران، تهران|"));
    }

    @Test
    public void offlineTheLauncherShowsTheNoWifiImageAndRetriesOnceOnline() throws Exception {
        setOnline(false);
        Activity launcher = launch();
        assertNotNull(((ImageView) launcher.findViewById(R.id.imgNotConnect)).getDrawable());
        Button retry = launcher.findViewById(R.id.btn_trying_to_connect);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // A null next intent means the offline retry started no activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        setOnline(true);
        retry.performClick();
        next(launcher, LogoActivity.class);
    }
}
