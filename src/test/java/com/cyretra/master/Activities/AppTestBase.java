package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;

/** Starts the API stand-in for each test and drives screens as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.AndroidHurlStack.class)
public abstract class AppTestBase {
    /**
     * Volley's connections as on Android, whose HttpURLConnection percent-encodes a space in a URL
     * (deleteBid.php's ids "5 7", a typed name); the JDK's, used under Robolectric, sends it raw and
     * the server drops what follows.
     */
    @Implements(className = "com.android.volley.toolbox.HurlStack", isInAndroidSdk = false)
    public static class AndroidHurlStack {
        @Implementation
        protected HttpURLConnection createConnection(URL url) throws IOException {
            return (HttpURLConnection) new URL(url.toString().replace(" ", "%20")).openConnection();
        }
    }

    protected ApiServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        store = new Store();
        server = new ApiServer(store, 0);
        MainActivity.DOMAIN = server.base();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("label", 0);
    }

    /** Stores the session that a login leaves, as AuthLogin does. */
    protected Store.User signIn(String username) {
        Store.User u = store.userByName(username);
        prefs().edit().putString("host", server.base() + MainActivity.APIFOLDER).putString("domain", server.base())
                .putString("userID", "" + u.id).putString("Username", u.username).putString("password", u.password)
                .putString("Number", u.phone).putString("refcode", u.refcode).putString("ownrefcode", u.ownrefcode)
                .putString("Balance", "" + u.balance).putString("dialogopen", "true").commit();
        return u;
    }

    /** A bid of the user, made on the server as makeBid*.php makes one. */
    protected Store.Bid bid(String user, int game, String date, String type, String subtype, String number, long amount) {
        Store.Bid b = new Store.Bid();
        b.id = store.newId();
        b.userId = store.userByName(user).id;
        b.gameId = game;
        b.date = date;
        b.time = "10:15:00";
        b.type = type;
        b.subtype = subtype;
        b.number = number;
        b.amount = amount;
        store.bids.add(b);
        return b;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Waits until the given activity has started the next one, then starts that and checks its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = waitForNext(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lets the main looper run (timers and network replies) until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the looper's clock forward, e.g. past a screen's timers. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper 2.5 s on its clock, less than a retry's 3 s pause, over 1 s of real time. */
    protected static void pauseShorterThanRetry() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            idle(100);
            Thread.sleep(40);
        }
    }

    /** Waits until the activity has started another one, and takes that intent. */
    protected static Intent waitForNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    protected static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static String screenText(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
