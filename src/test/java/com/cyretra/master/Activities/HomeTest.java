/*
 * Robolectric tests that sign a user in, start the app through Splash and check what Home, and
 * each screen reached from it, shows and opens. Each test first shapes the server's data through
 * the inherited store (balances, results, notices, bids, company settings), then starts activities
 * and reads their views, started intents, toasts, dialogs and preferences. Helpers wrap the
 * repeated steps: starting and waiting for a loaded Home, opening the drawer, reading chooser and
 * view intents, and tapping dialog buttons. Order matters: data must be in the store before the
 * start that fetches it, and Home reuses a dashboard reply within one clock minute.
 */
package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyretra.master.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import apiserver.Store;

/** Home, banners, notices, wins, prompts, navigation, no connection, help, refer, rates, chart. */
public class HomeTest extends AppTestBase {
    /**
     * ISO date (yyyy-MM-dd) of the day the class loads, used as the server's date parameter when
     * declaring results and placing bids.
     */
    static final String TODAY = LocalDate.now().toString();

    // ---- helpers ----

    /** Signs the user in and starts the app as a user does: Splash routes to Home, which loads. */
    private Home home(String user) {
        // Sign-in comes first so the Splash start already finds the user; follow then asserts that
        // Splash moved on to Home and returns that Home.
        signIn(user);
        return loaded(follow(start(Splash.class), Home.class));
    }

    /** Waits until Home has shown a dashboard reply (the stored one or a new one). */
    private static Home loaded(Home home) {
        // The grid only turns visible once a reply has been applied, so this wait covers both a
        // reply kept from an earlier start and a new fetch.
        waitFor(() -> home.findViewById(R.id.recycler).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Home keeps the dashboard reply for the clock minute; steps that rely on it start early in one. */
    private static void earlyInTheMinute() throws InterruptedException {
        while (LocalTime.now().getSecond() > 40) Thread.sleep(200);
    }

    /** The stand-in's admin call (not the app's): declares a game's result for a date. */
    private String declare(int game, String date, String result) throws Exception {
        // Builds the admin URL from the server base and reads the whole reply; try-with-resources
        // closes the stream even if reading fails. Declaring adds a result to store.results, which
        // the first test reads back for its time.
        try (InputStream in = new URL(server.base() + "/admin/declare?game=" + game + "&date=" + date
                + "&result=" + result).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The message is always the title plus " message", which the Notifications text check relies
     * on; date and time stay as given, e.g. "2026-12-17" and "18:30:00", and the app formats them
     * for display.
     */
    private Store.Notice notice(String title, String date, String time) {
        Store.Notice n = new Store.Notice();
        n.title = title;
        n.message = title + " message";
        n.date = date;
        n.time = time;
        store.notices.add(n);
        return n;
    }

    /** Opens the drawer with top_ic and taps the item. */
    private static void drawer(Activity a, int item) {
        click(a, R.id.top_ic);
        // Asserting the sidebar is visible before the item tap makes a drawer that did not open
        // fail here, not as a missing click later.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sidebar).getVisibility());
        click(a, item);
    }

    /** The intent inside the share/open chooser the activity started next. */
    private static Intent chosen(Activity a) {
        // getNextStartedActivity consumes the intent, so a following check only sees later starts;
        // the chooser carries the real share or open intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Returns the URL of a plain ACTION_VIEW start, such as a store or video link, and consumes
     * that intent.
     */
    private static String nextView(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    /**
     * Picks shown dialogs by a view their layout holds: R.id.content for notice popups, R.id.no
     * for the low-balance prompt. The list spans every dialog shown during the test, so counts
     * grow across Home starts and a count that stays the same proves a dialog was not shown again.
     */
    private static List<Dialog> dialogsWith(int id) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(id) != null) found.add(d);
        return found;
    }

    /**
     * One event with the same down and event time at x 100 and the given y; recycled after
     * dispatch because obtain hands out pooled events.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Index of the dot whose image was made from active_dot, or -1 when none is; the inner assert
     * fails if a second dot is also active, so each call checks exactly one highlighted dot.
     */
    private static int activeDot(Activity a) {
        ViewGroup dots = a.findViewById(R.id.bannerDotsLL);
        int active = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.active_dot) {
                assertEquals(-1, active);
                active = i;
            }
        }
        return active;
    }

    /**
     * Month is 1-based here while DatePickerDialog counts from 0, hence month - 1: pickDate(a,
     * from, 2025, 11, 28) sets 28 November 2025. The short idle lets the picker's callback fill
     * the field before the caller reads it.
     */
    private static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Taps a button of the latest alert dialog; the dialog hands the tap on through the looper. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(100);
    }

    // ---- dashboard ----

    @Test
    public void homeShowsBalanceLiveResultAndTodaysGridThenReusesTheMinutesReply() throws Exception {
        // From second 41 on, the wait alone could push the second Home start below into a new
        // minute, and that start must fall in the same minute to reuse the kept reply.
        earlyInTheMinute();
        declare(1, TODAY, "42");
        // The latest stored result's time, formatted by MainActivity.intime, is what the live
        // result panel must show.
        String declaredAt = MainActivity.intime(store.results.get(store.results.size() - 1).time);
        Home home = home("Ravi");
        assertEquals("₹ 1000", text(home, R.id.bal));
        assertEquals("Morning Star", text(home, R.id.lrname));
        assertEquals("42", text(home, R.id.lrscore));
        assertEquals(declaredAt, text(home, R.id.lrtime));
        ViewGroup grid = home.findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getChildCount());
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        assertEquals(2, row.getChildCount());
        // Each card reads name, time, today's result and yesterday's: game 1 shows the 42 just
        // declared, game 2 shows ** because nothing is declared for it today; both cards sit in
        // one row.
        assertEquals("Morning Star\n12:00 PM\nToday: \n42\n  Yesterday: \n27\n", screenText(row.getChildAt(0)));
        assertEquals("Night King\n10:00 PM\nToday: \n**\n  Yesterday: \n81\n", screenText(row.getChildAt(1)));

        // A second load in the same minute shows the stored reply, not the server's new state.
        store.userByName("Ravi").balance = 5000;
        // Server state changes after the first load (balance 5000 and a result for game 2), yet
        // the second start still shows 1000 and Morning Star, proving the minute's reply was
        // reused.
        declare(2, TODAY, "07");
        Home again = loaded(start(Home.class));
        assertEquals("₹ 1000", text(again, R.id.bal));
        assertEquals("Morning Star", text(again, R.id.lrname));

        // A downward pull restarts Home.
        View swipe = again.findViewById(R.id.swiperefresh);
        // DOWN at y 20, then MOVE and UP at 220 make a 200-pixel downward pull on the refresh
        // layout; Home answers by starting a new Home and finishing itself.
        touch(swipe, MotionEvent.ACTION_DOWN, 20);
        touch(swipe, MotionEvent.ACTION_MOVE, 220);
        touch(swipe, MotionEvent.ACTION_UP, 220);
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // After Splash (a new start) the reply is fetched again.
        Home fresh = home("Ravi");
        // Waits on the text because loaded() returns as soon as any reply is on screen; the 5000
        // can only come from a new fetch.
        waitFor(() -> text(fresh, R.id.bal).equals("₹ 5000"));
        // Night King is the live result now because game 2 was declared after game 1.
        assertEquals("Night King", text(fresh, R.id.lrname));
    }

    @Test
    public void demoAccountGetsTheRestrictedView() {
        Home home = home("Demo");
        // Every play, history, drawer, notice and top-up control is gone for the demo account;
        // bottombar2 replaces the bottom bar.
        for (int id : new int[]{R.id.sliders, R.id.play, R.id.phistory, R.id.draw, R.id.bottombar,
                R.id.notifications, R.id.top_ll3, R.id.sidebar, R.id.top_ic})
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottombar2).getVisibility());
        assertEquals("₹ 500", text(home, R.id.bal));
        // No notice popup is shown to the demo account.
        assertTrue(dialogsWith(R.id.content).isEmpty());
        // Login is the way out of the restricted view and opens AuthLogin.
        click(home, R.id.login);
        assertEquals(AuthLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- banners ----

    @Test
    public void bannersShowOnePageAndDotEachAdvanceWrapAndOpenTheirTarget() {
        Home home = home("Ravi");
        ViewPager pager = home.findViewById(R.id.bannerViewpager);
        // Two banners give two dots, and the first page starts active.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.bannerDotsLL)).getChildCount());
        assertEquals(0, activeDot(home));
        View page = pager.getChildAt(0);
        assertEquals("Welcome to the games", ((TextView) page.findViewById(R.id.slide)).getText().toString());
        ImageView img = page.findViewById(R.id.img);
        assertEquals(View.VISIBLE, img.getVisibility());
        // The image arrives asynchronously, so the width is read only once a bitmap is set.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
        assertEquals(360, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        // A banner with a link opens it through a chooser.
        page.performClick();
        assertEquals("https://example.org/offer", chosen(home).getDataString());

        // Ten seconds of looper time advance the pager one page and move the active dot with it.
        idle(10_000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activeDot(home));
        page = pager.getChildAt(0);
        assertEquals("Refer and earn", ((TextView) page.findViewById(R.id.slide)).getText().toString());
        // The second banner has no image, hides its img view, and a tap on it starts nothing.
        assertEquals(View.GONE, page.findViewById(R.id.img).getVisibility());
        page.performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Another ten seconds wrap from the last page back to the first.
        idle(10_000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, activeDot(home));
    }

    // ---- notices ----

    @Test
    public void newNoticePopsUpOnceAndNotificationsListsNewestFirstAndClearsTheBell() throws Exception {
        // Clears the seeded notices so only the three below exist.
        store.notices.clear();
        notice("Results at noon", "2026-12-17", "09:00:00");
        notice("Old news", "2025-11-29", "23:15:00");
        // Holiday at 18:30 on 17 Dec 2026 is the newest of the three, so it alone pops up; Results
        // at noon is earlier that day and Old news is from 2025.
        notice("Holiday", "2026-12-17", "18:30:00");
        Home home = home("Ravi");
        List<Dialog> popups = dialogsWith(R.id.content);
        assertEquals(1, popups.size());
        assertEquals("Holiday", ((TextView) popups.get(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bell1).getVisibility());

        // A second start with the same newest notice adds no popup (the count stays 1) and keeps
        // the bell lit because the list has not been opened yet.
        Home again = loaded(start(Home.class));
        assertEquals(1, dialogsWith(R.id.content).size());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bell1).getVisibility());

        click(again, R.id.notifications);
        Notifications list = follow(again, Notifications.class);
        // Newest first across days; each row shows title, message and a formatted stamp, e.g.
        // 2026-12-17 18:30:00 becomes Thu, 17/Dec/2026 at 6:30 PM.
        assertEquals("Holiday\nHoliday message\nThu, 17/Dec/2026 at 6:30 PM\n"
                + "Results at noon\nResults at noon message\nThu, 17/Dec/2026 at 9:00 AM\n"
                + "Old news\nOld news message\nSat, 29/Nov/2025 at 11:15 PM\n",
                screenText(list.findViewById(R.id.ntcontainer)));
        assertEquals(View.GONE, list.findViewById(R.id.cntent).getVisibility());
        list.onBackPressed();
        // Back from Notifications starts Home, and having opened the list turns the bell off.
        Home back = follow(list, Home.class);
        assertEquals(View.GONE, back.findViewById(R.id.bell1).getVisibility());

        // A newer notice pops up and lights the bell again.
        notice("Extra draw", "2026-12-18", "08:00:00");
        // Extra draw on 18 Dec is newer than Holiday, so a second popup is added (two shown in
        // total) and the bell lights again.
        Home later = home("Ravi");
        popups = dialogsWith(R.id.content);
        assertEquals(2, popups.size());
        assertEquals("Extra draw", ((TextView) popups.get(1).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, later.findViewById(R.id.bell1).getVisibility());

        // No notices: Notifications shows its empty view.
        store.notices.clear();
        Home none = home("Ravi");
        click(none, R.id.notifications);
        Notifications empty = follow(none, Notifications.class);
        // With no notices the empty view cntent shows and the scroller hides.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cntent).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.scroller).getVisibility());
    }

    // ---- own win ----

    @Test
    public void declaredWinOpensYouAreWinnerOnceAndWinnersListsTodaysWinners() throws Exception {
        // Ravi's jodi 42 for ₹10 and Amit's Bahar 2 both win once 42 is declared, as the Winners
        // list shows; the Demo bid on 24 is not among the winners.
        bid("Ravi", 1, TODAY, "jodi", "", "42", 10);
        bid("Amit", 1, TODAY, "harup", "Bahar", "2", 20);
        bid("Demo", 1, TODAY, "jodi", "", "24", 10);
        declare(1, TODAY, "42");
        // The first win record's time, formatted, is the time every Winners row shows.
        String at = MainActivity.intime(store.wins.get(0).time);
        Home home = home("Ravi");
        // 1000 plus the ₹900 won: 10 × 90, the first rate listed for Morning Star in the
        // game-rates test.
        assertEquals("₹ 1900", text(home, R.id.bal));
        // Home opens YouAreWinner by itself once the win is in the reply.
        YouAreWinner win = follow(home, YouAreWinner.class);
        assertEquals("You Won - ₹900", text(win, R.id.earned));
        assertEquals("From the game you played on Morning Star with ₹10 today.", text(win, R.id.desc));
        // Invite copies the referral code and shares a text that opens with the amount won and
        // ends with the app link.
        click(win, R.id.invite);
        assertEquals("REF100001", clipboard());
        String shared = chosen(win).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("I won ₹900 from this awesome app.") && shared.contains("REF100001"));
        assertTrue(shared.endsWith("https://example.org/app"));

        Home again = loaded(start(Home.class));
        idle(1000);
        // The idle gives a later Home time to open YouAreWinner; nothing starts, so the same win
        // is shown once.
        assertNull(shadowOf(again).peekNextStartedActivity());

        click(again, R.id.nav4);
        Winners winners = follow(again, Winners.class);
        // Winner names are masked to their first three letters in capitals plus six asterisks;
        // Ravi's row comes before Amit's.
        assertEquals("RAV******\nMorning Star\n" + at + "\nAMI******\nMorning Star\n" + at + "\n",
                screenText(winners.findViewById(R.id.ntcontainer)));
    }

    // ---- prompts ----

    @Test
    public void lowBalancePromptShowsOncePerStartAndLeadsToPointsAdd() throws Exception {
        // A balance of 150 makes Home offer adding points.
        store.userByName("Ravi").balance = 150;
        Home home = home("Ravi");
        List<Dialog> prompts = dialogsWith(R.id.no);
        assertEquals(1, prompts.size());
        // A second Home start in the same test adds no prompt, so it shows once per start through
        // Splash.
        loaded(start(Home.class));
        assertEquals(1, dialogsWith(R.id.no).size());

        // Yes closes the prompt, opens PointsAdd and finishes the Home that showed it.
        prompts.get(0).findViewById(R.id.yes).performClick();
        assertFalse(prompts.get(0).isShowing());
        assertEquals(PointsAdd.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOpensTheExitDialogWithYesRateAppAndRefresh() {
        Home home = home("Ravi");
        // Back shows an exit alert instead of finishing; each of its three buttons is tried in
        // turn.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the application ?", shadowOf(exit).getMessage().toString());
        // Neutral opens the store page for the app's package and leaves Home running.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.PLAY_LINK + "com.cyretra.master", nextView(home));

        home.onBackPressed();
        // Negative restarts through Splash and finishes Home.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Splash.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A separate Home is needed because the first is already finishing; Yes finishes it,
        // writes quit=true to preferences and starts nothing.
        Home other = start(Home.class);
        other.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
        assertEquals("true", prefs().getString("quit", ""));
        assertNull(shadowOf(other).peekNextStartedActivity());
    }

    @Test
    public void newerAppVersionSendsToTheAppUrlWhileTheStoreOffersNoUpdate() {
        Home current = home("Ravi");
        // With the stored version unchanged, Home neither finishes nor opens anything within a
        // second.
        idle(1000);
        assertFalse(current.isFinishing());
        assertNull(shadowOf(current).peekNextStartedActivity());

        // An appVersion of "2" counts as newer than the installed app: the next start through
        // Splash opens the app URL, finishes Home and toasts.
        store.company.put("appVersion", "2");
        signIn("Ravi");
        Home outdated = follow(start(Splash.class), Home.class);
        assertEquals("https://example.org/app", nextView(outdated));
        assertTrue(outdated.isFinishing());
        assertEquals("Please Update App to Latest Version.", ShadowToast.getTextOfLatestToast());
    }

    // ---- navigation ----

    @Test
    public void everyDrawerAndBottomBarItemOpensItsScreen() throws Exception {
        Home home = home("Ravi");
        // Each pair is a control id and the activity its tap must start; some screens appear twice
        // because a bottom-bar item and a drawer item lead to the same place.
        Object[][] items = {
                {R.id.nav1, Home.class}, {R.id.nav2, HistoryPassbook.class}, {R.id.nav3, PointsAdd.class},
                {R.id.nav4, Winners.class}, {R.id.notifications, Notifications.class}, {R.id.top_ll3, PointsAdd.class},
                {R.id.home, Home.class}, {R.id.passbook, HistoryPassbook.class}, {R.id.addpoints, PointsAdd.class},
                {R.id.withdrawpoints, PointsWithdraw.class}, {R.id.bidchart, HistoryPlayChart.class},
                {R.id.resultchart, Chart.class}, {R.id.winners, Winners.class}, {R.id.referearn, ReferEarn.class},
                {R.id.gamerate, GameRates.class}, {R.id.helpdesk, Instructions.class},
                {R.id.changepassword, AuthChangePassword.class}, {R.id.changebank, PointsBank.class}};
        for (Object[] item : items) {
            // Each item gets a fresh Home because every one of these taps finishes the Home that
            // handled it.
            Home screen = start(Home.class);
            View v = screen.findViewById((int) item[0]);
            // Items whose grandparent is the sidebar sit in the drawer and need it opened first;
            // the rest are tapped directly, and performClick returning true shows a listener is
            // set.
            if (v.getParent().getParent() == screen.findViewById(R.id.sidebar)) drawer(screen, v.getId());
            else assertTrue(v.performClick());
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }

        // The remaining drawer items open links or share and leave Home running, so one Home
        // serves them all.
        drawer(home, R.id.contactus);
        assertEquals("https://wa.me/919811112222?text=Hi", nextView(home));
        drawer(home, R.id.ratings);
        assertEquals(MainActivity.PLAY_LINK + "com.cyretra.master", nextView(home));
        drawer(home, R.id.rateapp);
        assertEquals(MainActivity.PLAY_LINK + "com.cyretra.master", nextView(home));
        drawer(home, R.id.share);
        // Share copies the referral code and offers a fixed message ending with the app link.
        assertEquals("REF100001", clipboard());
        assertEquals("Play with me and use my code.\n\nhttps://example.org/app", chosen(home).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(home.isFinishing());
    }

    // ---- no connection ----

    @Test
    public void losingTheConnectionOpensNoInternetUntilItIsBack() {
        signIn("Ravi");
        // Home is built with a controller so the test can move its window focus by hand.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class,
                new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup();
        Home home = controller.get();
        // Focus as on a device; with the network still up, nothing starts within a second.
        controller.windowFocusChanged(true);
        idle(1000);
        assertNull(shadowOf(home).peekNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Home starts NoInternet within 11 polls of 50 ms, 550 ms at most.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 11 && shadowOf(home).peekNextStartedActivity() == null; i++) idle(50);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NoInternet.class.getName(), next.getComponent().getClassName());
        // NoInternet covers Home, which loses the window focus: it is not opened again.
        controller.windowFocusChanged(false);
        ActivityController<NoInternet> over = Robolectric.buildActivity(NoInternet.class, next).setup();
        idle(2000);
        assertFalse(over.get().isFinishing());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // A connected Wi-Fi network lets NoInternet finish within 600 ms; Home, focused again,
        // stays open and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        idle(600);
        assertTrue(over.get().isFinishing());
        controller.windowFocusChanged(true);
        idle(1000);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // A destroyed Home no longer rereads the balance: its timers end with it.
        controller.destroy();
        // After destroy, a stored balance of "7" must not reach the bal view within two seconds.
        prefs().edit().putString("Balance", "7").commit();
        idle(2000);
        assertEquals("₹ 1000", text(home, R.id.bal));
    }

    // ---- help, terms, privacy ----

    @Test
    public void instructionsTermsAndPrivacyShowTheirStoredPages() {
        Home home = home("Ravi");
        drawer(home, R.id.helpdesk);
        Instructions help = follow(home, Instructions.class);
        // Help shows the stored instruction text and the video line, and Watch opens the video
        // link.
        assertEquals("Add points, choose a game, place bids before it closes.", text(help, R.id.cntnt));
        assertEquals("Watch our youtube video to get clarity about how game works.", text(help, R.id.ytinfo));
        click(help, R.id.watch);
        assertEquals("https://www.youtube.com/watch?v=help", nextView(help));

        // Terms and Privacy share one layout: a fixed title and the stored page text.
        Terms terms = start(Terms.class);
        assertEquals("Terms & Conditions", text(terms, R.id.title));
        assertEquals("Terms: play fair, one account per person.", text(terms, R.id.cntnt));
        Privacy privacy = start(Privacy.class);
        assertEquals("Privacy Policy", text(privacy, R.id.title));
        assertEquals("Privacy: we keep your phone number and bids only.", text(privacy, R.id.cntnt));
    }

    // ---- refer and earn ----

    @Test
    public void referEarnShowsCodePercentAndEarningsAndShares() {
        // One referral credit of 50 to Ravi from Amit, dated today, is what mywinnings shows.
        Store.Entry credit = new Store.Entry();
        credit.userId = store.userByName("Ravi").id;
        credit.otherUserId = store.userByName("Amit").id;
        credit.amount = 50;
        credit.date = TODAY;
        store.referralCredits.add(credit);
        Home home = home("Ravi");
        drawer(home, R.id.referearn);
        ReferEarn refer = follow(home, ReferEarn.class);
        assertEquals("REF100001", text(refer, R.id.mycode));
        assertEquals("Get 5% Add Points", text(refer, R.id.percent));
        assertEquals("50", text(refer, R.id.mywinnings));

        // Copy puts the code on the clipboard and confirms with a toast; share sends the same
        // message as the drawer's share.
        click(refer, R.id.copy);
        assertEquals("REF100001", clipboard());
        assertEquals("Referral Code Copied Succesfully", ShadowToast.getTextOfLatestToast());
        click(refer, R.id.share);
        assertEquals("Play with me and use my code.\n\nhttps://example.org/app", chosen(refer).getStringExtra(Intent.EXTRA_TEXT));
        // My referrals opens the referral history.
        click(refer, R.id.myreferrals);
        assertEquals(HistoryReferral.class.getName(), shadowOf(refer).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- game rates ----

    @Test
    public void gameRatesListsEachGameWithItsRates() throws Exception {
        Home home = home("Ravi");
        // While the server fails, the request is sent again after a pause, not at once.
        server.failing.add("games.php");
        drawer(home, R.id.gamerate);
        GameRates rates = follow(home, GameRates.class);
        pauseShorterThanRetry();
        assertEquals(1, server.calls("games.php"));
        server.failing.remove("games.php");
        waitFor(() -> rates.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Each game shows its name and two rates, e.g. Morning Star 90 and 9.
        assertEquals("Morning Star\n90\n9\nNight King\n95\n9\n", screenText(rates.findViewById(R.id.ntcontainer)));
    }

    // ---- chart ----

    @Test
    public void chartShowsMonthsColumnsAndWeekdaysAndSearchesARange() {
        // Past results at noon: both games on 29 Nov, only Morning Star on 30 Nov, both on 1 Dec
        // 2025.
        String[][] past = {{"2025-11-29", "1", "11"}, {"2025-11-29", "2", "12"}, {"2025-11-30", "1", "13"},
                {"2025-12-01", "1", "15"}, {"2025-12-01", "2", "16"}};
        for (String[] p : past) {
            Store.Result r = new Store.Result();
            r.date = p[0];
            r.gameId = Integer.parseInt(p[1]);
            r.time = "12:00:00";
            r.result = p[2];
            store.results.add(r);
        }
        Home home = home("Ravi");
        drawer(home, R.id.resultchart);
        Chart chart = follow(home, Chart.class);
        waitFor(() -> !text(chart, R.id.from).isEmpty());
        // The chart opens on the three days ending yesterday.
        LocalDate first = LocalDate.now().minusDays(3), last = LocalDate.now().minusDays(1);
        assertEquals(MainActivity.indate(first.toString()), text(chart, R.id.from));
        assertEquals(MainActivity.indate(last.toString()), text(chart, R.id.to));
        String shown = screenText(chart.findViewById(R.id.ntcontainer));
        assertTrue(shown, shown.contains("MORNING STAR\nNIGHT KING\n"));
        // Yesterday's row shows dd/MM, the short weekday, then one result per game column.
        assertTrue(shown, shown.contains(MainActivity.indate(last.toString()).substring(0, 5) + "\n"
                + last.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US) + "\n27\n81\n"));

        // The chosen start of 28 Nov has no results; after search the range shows 29 Nov, the
        // first date with one, while the end stays 1 Dec.
        pickDate(chart, R.id.from, 2025, 11, 28);
        pickDate(chart, R.id.to, 2025, 12, 1);
        assertEquals("28/11/2025", text(chart, R.id.from));
        click(chart, R.id.search);
        waitFor(() -> text(chart, R.id.from).equals("29/11/2025"));
        assertEquals("01/12/2025", text(chart, R.id.to));
        // Rows group by month, each with a heading, the year, a Day column and one column per
        // game; 30 Nov has no Night King result and shows **.
        assertEquals("NOVEMBER - 2025\n2025\nDay\nMORNING STAR\nNIGHT KING\n29/11\nSat\n11\n12\n30/11\nSun\n13\n**\n"
                + "DECEMBER - 2025\n2025\nDay\nMORNING STAR\nNIGHT KING\n01/12\nMon\n15\n16\n",
                screenText(chart.findViewById(R.id.ntcontainer)));

        // A range with no results leaves none of those rows.
        pickDate(chart, R.id.from, 2025, 10, 1);
        pickDate(chart, R.id.to, 2025, 10, 31);
        click(chart, R.id.search);
        waitFor(() -> text(chart, R.id.loading).equals("No Results Found"));
        assertTrue(chart.findViewById(R.id.loading).isShown());
        assertEquals("", screenText(chart.findViewById(R.id.ntcontainer)));
    }
}
