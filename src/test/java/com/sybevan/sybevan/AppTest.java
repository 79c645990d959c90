package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.sybevan.stubs.api.ApiServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;

/** Runs the app under Robolectric against the stand-in API server of stubs/api-server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            // server is static per class loader, and each Robolectric sandbox loads its own copy,
            // so null here can still mean the port is taken.
            if (server == null) {
                server = ApiServer.start(ApiServer.DEFAULT_DATA);
            }
        } catch (BindException alreadyRunning) {
            // started in another Robolectric sandbox of this JVM
        }
    }

    /** Runs the step with the API server down, as when the network fails. */
    static void withServerDown(Runnable step) throws Exception {
        // stop(0) closes at once without waiting for open exchanges; the finally restarts on the
        // same port even when step throws, so later tests find the server up.
        server.stop(0);
        try {
            step.run();
        } finally {
            server = ApiServer.start(ApiServer.DEFAULT_DATA);
        }
    }

    @Before
    public void forgetPicasso() throws Exception {
        // Picasso keeps one instance in this static field; clearing it gives each test a fresh
        // instance with an empty memory cache, so images load through the server again.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /** Runs the main looper, and so the responses of Volley and Picasso, until done holds. */
    static void waitFor(BooleanSupplier done) {
        // Twenty seconds, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the activity that from starts, checks its class and starts it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the started activity is not of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass changes the given intent and returns it.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    /** The views of the given type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order: root comes before its children, each subtree in child order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the text views under root, joined with "|". */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            // Every text is followed by '|', the last one too; with no text views the result is
            // "".
            all.append(view.getText()).append('|');
        }
        return all.toString();
    }
}
