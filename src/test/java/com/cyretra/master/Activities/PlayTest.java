/*
 * Robolectric tests of choosing a game, placing bids, listing and deleting them, and the bid
 * chart. Before each test the store holds two games timed from the current clock, Ravi is signed
 * in, and Splash has run so the company settings are in preferences. Screens are reached through
 * the app's own flow — game list, PLAY GAME, a choice button, a bid screen — and each outcome is
 * checked on both sides: bids and balance in the store, and the balance the app keeps in
 * preferences. Network failures come from changing the stored host or marking a server endpoint as
 * failing.
 */
package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import apiserver.Store;

import com.cyretra.master.R;

public class PlayTest extends AppTestBase {
    /**
     * The store's own user object, so tests read and change the server balance on it directly.
     */
    private Store.User ravi;
    /**
     * Game 1's window as HH:mm:ss strings, which the list and preferences must echo.
     */
    private String openStart, openEnd;

    /** Game 1 opened an hour ago and closes in 90 minutes; game 2 opens in two hours. */
    @Before
    public void gamesAndUser() {
        LocalTime now = LocalTime.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm:ss");
        openStart = now.minusHours(1).format(f);
        openEnd = now.plusMinutes(90).format(f);
        store.games.clear();
        store.games.add(new Store.Game(1, "Morning Star", openStart, openEnd, "12:00:00", 90, 9));
        // Game 2's window lies ahead, so the list marks it TIME OUT and refuses to open it.
        store.games.add(new Store.Game(2, "Night King", now.plusHours(2).format(f), now.plusHours(3).format(f), "22:00:00", 95, 9));
        ravi = signIn("Ravi");
        // The app's start stores the company's settings (minBidAmount, haruplimit) before any play.
        waitForNext(start(Splash.class));
    }

    /** Starts the next activity as the front screen, which has window focus as on a device. */
    private static <T extends Activity> T front(Activity from, Class<T> cls) {
        // Builds the screen from the started intent so its extras carry over, then gives it window
        // focus.
        Intent next = waitForNext(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
    }

    private PlayGame gameList() {
        PlayGame list = Robolectric.buildActivity(PlayGame.class).setup().windowFocusChanged(true).get();
        // Both game rows present means the list reply has been applied.
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.ntcontainer)).getChildCount() == 2);
        return list;
    }

    private static View row(Activity a, int container, int i) {
        return ((ViewGroup) a.findViewById(container)).getChildAt(i);
    }

    /** The game list, PLAY GAME on game 1, then the given button of PlayChoice. */
    private <T extends Activity> T play(int button, Class<T> cls) {
        PlayGame list = gameList();
        assertTrue(row(list, R.id.ntcontainer, 0).findViewById(R.id.play).performClick());
        PlayChoice choice = front(list, PlayChoice.class);
        click(choice, button);
        return front(choice, cls);
    }

    /** Checks that the screen shows the text, e.g. in a snackbar. */
    private static void shows(Activity a, String text) {
        // android.R.id.content is the root of the activity's own views, so a snackbar placed there
        // is included in the text.
        String screen = screenText(a.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains(text));
    }

    private static String balance() {
        // The balance string the app last stored, e.g. "950", or "" when none is stored.
        return prefs().getString("Balance", "");
    }

    /**
     * Server-side bids of one type and subtype as "number=amount" in store order, e.g. "05=20";
     * plain jodi bids have an empty subtype.
     */
    private List<String> bids(String type, String subtype) {
        return store.bids.stream().filter(b -> b.type.equals(type) && b.subtype.equals(subtype))
                .map(b -> b.number + "=" + b.amount).collect(Collectors.toList());
    }

    private static String lastNotificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Title of the most recently posted notification, or "" when none has been posted.
        return all.isEmpty() ? "" : "" + all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    private static AlertDialog dialog(String title) {
        // The latest alert must be showing and carry the given title; it is returned so the caller
        // can tap a button.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, "" + shadowOf(d).getTitle());
        return d;
    }

    /** The texts of a bid list's rows: "time-or-type|number|amount". */
    private static List<String> listed(Activity a) {
        // Rows read cnt1, cnt2 and cnt3: placing time or "type (subtype)", number and amount.
        List<String> rows = new ArrayList<>();
        ViewGroup c = a.findViewById(R.id.ntcontainer);
        for (int i = 0; i < c.getChildCount(); i++)
            rows.add(((TextView) c.getChildAt(i).findViewById(R.id.cnt1)).getText() + "|"
                    + ((TextView) c.getChildAt(i).findViewById(R.id.cnt2)).getText() + "|"
                    + ((TextView) c.getChildAt(i).findViewById(R.id.cnt3)).getText());
        return rows;
    }

    /** A new screen of the class, destroyed: its one-second timer no longer shows the balance. */
    private static void timerEndsAtDestroy(Class<? extends Activity> cls) {
        // Built, shown and destroyed at once; two seconds after the stored balance becomes "7",
        // bal must still not read "₹ 7".
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup().destroy();
        prefs().edit().putString("Balance", "7").commit();
        idle(2000);
        assertNotEquals("₹ 7", text(c.get(), R.id.bal));
    }

    /** Places bids with the server out of reach: the play button comes back with a word. */
    private void unreachable(Activity a, int play) {
        String host = prefs().getString("host", "");
        // Points the stored host at an address the app cannot reach; the wait needs both the
        // button back and a "Network Error" toast, then the saved host is put back so the caller's
        // next tap reaches the server.
        prefs().edit().putString("host", "http://127.0.0.1:1/API_STA/").commit();
        click(a, play);
        waitFor(() -> a.findViewById(play).getVisibility() == View.VISIBLE && "Network Error".equals(toast()));
        prefs().edit().putString("host", host).commit();
    }

    /** Ticks the first bid, then selects and unselects all: no bid stays selected for deletion. */
    private static void tickOneThenAllThenNone(Activity a) {
        // Row 0's box, then the header box twice, selecting all and clearing all; delete_all
        // hidden after that shows no selection was left behind.
        assertTrue(row(a, R.id.ntcontainer, 0).findViewById(R.id.chk).performClick());
        assertTrue(a.findViewById(R.id.chk).performClick());
        assertTrue(a.findViewById(R.id.chk).performClick());
        idle(1000);
        assertEquals(View.GONE, a.findViewById(R.id.delete_all).getVisibility());
    }

    @Test
    public void gameListOpensAnOpenGameAndToastsAClosedOnesOpeningTime() {
        PlayGame list = gameList();
        String closedStart = store.games.get(1).start;
        // Each row: name, opening and closing times in 12-hour form, then PLAY GAME for the open
        // game or TIME OUT for the one not yet open.
        assertEquals("Morning Star\nOpens at " + MainActivity.intime(openStart) + "\nCloses at " + MainActivity.intime(openEnd)
                        + "\nPLAY GAME\nNight King\nOpens at " + MainActivity.intime(closedStart) + "\nCloses at "
                        + MainActivity.intime(store.games.get(1).end) + "\nTIME OUT\n",
                screenText(list.findViewById(R.id.ntcontainer)));
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());

        // Tapping a closed game toasts its opening time and starts nothing.
        assertTrue(row(list, R.id.ntcontainer, 1).findViewById(R.id.play).performClick());
        assertEquals("Please come back at " + MainActivity.intime(closedStart), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        assertTrue(row(list, R.id.ntcontainer, 0).findViewById(R.id.play).performClick());
        front(list, PlayChoice.class);
        // Opening game 1 stores its id, name and window in preferences, which the bid screens and
        // the countdown read later.
        assertEquals("1", prefs().getString("gameid", ""));
        assertEquals("Morning Star", prefs().getString("gamename", ""));
        assertEquals(openStart, prefs().getString("PlayStartTime", ""));
        assertEquals(openEnd, prefs().getString("PlayEndTime", ""));
    }

    @Test
    public void gameListSaysHolidayWithoutGames() {
        store.games.clear();
        // With no games the loading text says holiday and no rows are made.
        PlayGame list = Robolectric.buildActivity(PlayGame.class).setup().get();
        waitFor(() -> text(list, R.id.loading).equals("Today Is Holiday"));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.ntcontainer)).getChildCount());
    }

    @Test
    public void playChoiceCountsDownOpensEachPlayAndEndsWithTheWindow() {
        PlayGame list = gameList();
        assertTrue(row(list, R.id.ntcontainer, 0).findViewById(R.id.play).performClick());
        PlayChoice choice = front(list, PlayChoice.class);
        idle(1000);
        // After a second the countdown reads about 01h:29m:59s; the pattern also allows
        // 01h:30m:00s when the clock has not yet passed the setup second.
        assertTrue(text(choice, R.id.time) + " " + openEnd, text(choice, R.id.time).matches("Ends in : 01h:(2\\dm:\\d\\d|30m:00)s"));
        assertEquals("₹ 1000", text(choice, R.id.bal));

        int[] buttons = {R.id.play, R.id.play2, R.id.play3};
        String[] choices = {"Jodi", "Cross", "NtoN"};
        Class<?>[] screens = {PlayJodi.class, PlayOther.class, PlayNtoN.class};
        for (int i = 0; i < 3; i++) {
            // Each button is tried on a fresh PlayChoice, which stores the choice name, starts its
            // screen and finishes.
            PlayChoice c = Robolectric.buildActivity(PlayChoice.class).setup().get();
            click(c, buttons[i]);
            assertEquals(choices[i], prefs().getString("playchoice", ""));
            assertEquals(screens[i].getName(), waitForNext(c).getComponent().getClassName());
            assertTrue(c.isFinishing());
        }

        // The window ended (it closed at midnight today): the choice returns to the game list.
        prefs().edit().putString("PlayStartTime", "00:00:00").putString("PlayEndTime", "00:00:00").commit();
        // Both window times at 00:00:00 put the end behind any time of day, so PlayChoice reports
        // the end, finishes and returns to PlayGame.
        PlayChoice ended = Robolectric.buildActivity(PlayChoice.class).setup().windowFocusChanged(true).get();
        waitFor(ended::isFinishing);
        assertTrue(text(ended, R.id.time).endsWith("ended"));
        assertEquals(PlayGame.class.getName(), waitForNext(ended).getComponent().getClassName());
    }

    @Test
    public void jodiBidsArePlacedNotifiedAndListedOnReopening() {
        PlayJodi jodi = play(R.id.play, PlayJodi.class);
        assertEquals("Morning Star - JODI", text(jodi, R.id.gamename));
        waitFor(() -> text(jodi, R.id.loading).equals("No Bids Placed"));
        // editTexts is indexed by number: box 5 is 05 and box 37 is 37, giving bids 05=20 and
        // 37=30 and a total of 50.
        jodi.editTexts[5].setText("20");
        jodi.editTexts[37].setText("30");
        idle(1000);
        assertEquals("50", text(jodi, R.id.total));
        // The first try fails on the network and must give the button back; the second tap hides
        // it while the request is out.
        unreachable(jodi, R.id.play);
        click(jodi, R.id.play);
        assertEquals(View.GONE, jodi.findViewById(R.id.play).getVisibility());
        PlayChoice choice = front(jodi, PlayChoice.class);
        // 1000 − 50 = 950, both in preferences and on the server.
        assertEquals("950", balance());
        assertEquals(950, ravi.balance);
        assertEquals(List.of("05=20", "37=30"), bids("jodi", ""));
        waitFor(() -> lastNotificationTitle().equals("Bids Placed Succesfully"));
        assertEquals("Bid Placed Succesfully", ShadowToast.getTextOfLatestToast());

        click(choice, R.id.play);
        // On reopening, both bids are listed with their placing time and the loading text is
        // hidden.
        PlayJodi again = front(choice, PlayJodi.class);
        waitFor(() -> ((ViewGroup) again.findViewById(R.id.ntcontainer)).getChildCount() == 2);
        String time = MainActivity.intime(store.bids.get(0).time);
        assertEquals(List.of(time + "|05|20", time + "|37|30"), listed(again));
        assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());
        assertEquals("₹ 950", text(again, R.id.bal));
        timerEndsAtDestroy(PlayJodi.class);
    }

    @Test
    public void jodiRefusesEmptyLowAndUnaffordableSetsAndShowsTheServersRefusal() {
        PlayJodi jodi = play(R.id.play, PlayJodi.class);
        // Checks come in order: no numbers, then a box below the minimum of 10 from the stored
        // settings, named by its number 07, then a sum above the balance, which offers PointsAdd.
        click(jodi, R.id.play);
        shows(jodi, "No Numbers are Selected");
        jodi.editTexts[3].setText("50");
        jodi.editTexts[7].setText("5");
        click(jodi, R.id.play);
        shows(jodi, "Minimum Bid Amount Should be 10 at 07");
        jodi.editTexts[7].setText("2000");
        click(jodi, R.id.play);
        dialog("Insufficient Points").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PointsAdd.class.getName(), waitForNext(jodi).getComponent().getClassName());

        // The stored balance is stale: the server has less and refuses; the button comes back.
        ravi.balance = 40;
        // The new screen still holds the stored 1000 while the server has 40, so the 50 bid passes
        // the app's checks and the server refuses it.
        PlayJodi stale = Robolectric.buildActivity(PlayJodi.class).setup().get();
        stale.editTexts[3].setText("50");
        click(stale, R.id.play);
        waitFor(() -> stale.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        // A game that closed while its screen was open refuses bids too.
        ravi.balance = 1000;
        // end = start leaves game 1 no open window, so the server refuses with bidding closed; no
        // bid is stored and the balance is untouched.
        store.games.get(0).end = store.games.get(0).start;
        click(stale, R.id.play);
        waitFor(() -> "Bidding is closed for this game".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.bids.isEmpty());
        assertEquals(1000, ravi.balance);
        assertNull(shadowOf(stale).peekNextStartedActivity());
    }

    @Test
    public void crossCrossesDigitsDropsDoublesAndPlacesCrossBids() {
        PlayOther other = play(R.id.play2, PlayOther.class);
        // radia_id2 swaps the harup boxes for the cross panel.
        other.findViewById(R.id.radia_id2).performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.cross).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.harup).getVisibility());
        // "121" gives digits 1 and 2, the repeat dropped, and "34" gives 3 and 4: four pairs 13,
        // 14, 23, 24 at 10 each make 40.
        type(other, R.id.bx1, "121");
        type(other, R.id.bx2, "34");
        type(other, R.id.bx33, "10");
        idle(1000);
        assertEnds(screenText(other.findViewById(R.id.cross)), "Crossing : 12 x 34\n13\n14\n23\n24\n");
        assertEquals("40", text(other, R.id.total));

        // With the second box empty the first digits cross with themselves: 11, 12, 21, 22.
        type(other, R.id.bx2, "");
        idle(1000);
        assertEnds(screenText(other.findViewById(R.id.cross)), "Crossing : 12 x 12\n11\n12\n21\n22\n");
        // The checkbox drops doubles, leaving 12 and 21 for 20; placing them brings the balance to
        // 980.
        other.findViewById(R.id.checkBox).performClick();
        idle(1000);
        assertEnds(screenText(other.findViewById(R.id.cross)), "Crossing : 12 x 12\n12\n21\n");
        assertEquals("20", text(other, R.id.total));

        unreachable(other, R.id.play1);
        click(other, R.id.play1);
        front(other, PlayChoice.class);
        // Cross bids are stored as jodi with subtype cross.
        assertEquals(List.of("12=10", "21=10"), bids("jodi", "cross"));
        assertEquals("980", balance());
        timerEndsAtDestroy(PlayOther.class);
    }

    @Test
    public void crossNeedsAnAmountOfAtLeastTheMinimumAndSomeDigits() {
        PlayOther other = play(R.id.play2, PlayOther.class);
        other.findViewById(R.id.radia_id2).performClick();
        type(other, R.id.bx1, "12");
        // Missing amount is reported before a low one, and missing digits only once the amount is
        // valid; none of these reaches the server.
        click(other, R.id.play1);
        shows(other, "Amount is not entered");
        type(other, R.id.bx33, "5");
        click(other, R.id.play1);
        shows(other, "Minimum Bid Amount : 10");
        type(other, R.id.bx1, "");
        type(other, R.id.bx33, "10");
        click(other, R.id.play1);
        shows(other, "No numbere are selected");
        assertEquals(View.VISIBLE, other.findViewById(R.id.play1).getVisibility());
        idle(500);
        assertTrue(store.bids.isEmpty());
    }

    @Test
    public void harupPlacesOneBidPerDigitBoxAndTheBalanceDropsByTheSum() {
        PlayOther other = play(R.id.play2, PlayOther.class);
        // Harup is the panel shown on opening.
        assertEquals(View.VISIBLE, other.findViewById(R.id.harup).getVisibility());
        // ha boxes are Andar digits and hb Bahar: ha3 and hb7 become 3=20 Andar and 7=30 Bahar,
        // total 50.
        type(other, R.id.ha3, "20");
        type(other, R.id.hb7, "30");
        idle(1000);
        assertEquals("50", text(other, R.id.total));
        click(other, R.id.play2);
        // The screen moves on to PlayChoice while the request may still be out, so balance and
        // bids are waited for.
        assertEquals(PlayChoice.class.getName(), waitForNext(other).getComponent().getClassName());
        waitFor(() -> balance().equals("950") && store.bids.size() == 2);
        assertEquals(List.of("3=20"), bids("harup", "Andar"));
        assertEquals(List.of("7=30"), bids("harup", "Bahar"));
        assertEquals(950, ravi.balance);
        waitFor(() -> lastNotificationTitle().equals("Bids Placed Succesfully"));
        // Out of reach: the screen still returns to the choice, and says so.
        PlayOther again = Robolectric.buildActivity(PlayOther.class).setup().get();
        type(again, R.id.ha1, "10");
        // The host changes after the screen is built and the tap still ends in a "Network Error"
        // toast.
        prefs().edit().putString("host", "http://127.0.0.1:1/API_STA/").commit();
        click(again, R.id.play2);
        waitFor(() -> "Network Error".equals(toast()));
    }

    @Test
    public void harupNamesTheBoxBelowTheLimitAndNeedsSomeValue() {
        PlayOther other = play(R.id.play2, PlayOther.class);
        // Empty boxes are skipped and a low one is named by side and digit, "B 2" for hb2 and "A
        // 4" for ha4.
        click(other, R.id.play2);
        shows(other, "Please Enter Values");
        type(other, R.id.ha3, "20");
        type(other, R.id.hb2, "5");
        click(other, R.id.play2);
        shows(other, "Minimum Bid Amount Should be 10 at B 2");
        type(other, R.id.hb2, "");
        type(other, R.id.ha4, "9");
        click(other, R.id.play2);
        shows(other, "Minimum Bid Amount Should be 10 at A 4");
        assertNull(shadowOf(other).peekNextStartedActivity());
        assertTrue(store.bids.isEmpty());
    }

    @Test
    public void nToNAddsARangeRemovesOneRowAndPlacesTheRest() {
        PlayNtoN nton = play(R.id.play3, PlayNtoN.class);
        // 10 to 14 at 10 each adds five rows totalling 50.
        type(nton, R.id.frm, "10");
        type(nton, R.id.to, "14");
        type(nton, R.id.amt, "10");
        click(nton, R.id.add);
        ViewGroup recycler = nton.findViewById(R.id.recycler);
        assertEquals("10\n10\n11\n10\n12\n10\n13\n10\n14\n10\n", screenText(recycler));
        assertEquals("50", text(nton, R.id.total));
        // The tap on row 2 removes 12 and the rows shift, so the tap on row 3 removes 14, leaving
        // 10, 11, 13 and a total of 30.
        assertTrue(recycler.getChildAt(2).findViewById(R.id.l3).performClick());
        assertTrue(recycler.getChildAt(3).findViewById(R.id.l3).performClick());
        idle(1000);
        assertEquals("10\n10\n11\n10\n13\n10\n", screenText(recycler));
        assertEquals("30", text(nton, R.id.total));

        unreachable(nton, R.id.play);
        click(nton, R.id.play);
        front(nton, PlayChoice.class);
        assertEquals(List.of("10=10", "11=10", "13=10"), bids("jodi", "nton"));
        // 1000 − 30 = 970.
        assertEquals("970", balance());
        timerEndsAtDestroy(PlayNtoN.class);
    }

    @Test
    public void nToNChecksFirstLastAndAmount() {
        PlayNtoN nton = play(R.id.play3, PlayNtoN.class);
        click(nton, R.id.play);
        // Bidding needs rows first; adding then checks first number, last number, amount, minimum
        // 10, and that first is below last, so 20 to 20 is refused.
        shows(nton, "Add some numbers before bidding");
        click(nton, R.id.add);
        shows(nton, "Please enter first number");
        type(nton, R.id.frm, "20");
        click(nton, R.id.add);
        shows(nton, "Please enter last number");
        type(nton, R.id.to, "20");
        click(nton, R.id.add);
        shows(nton, "Please enter amount");
        type(nton, R.id.amt, "9");
        click(nton, R.id.add);
        shows(nton, "Min amount 10");
        type(nton, R.id.amt, "10");
        click(nton, R.id.add);
        shows(nton, "First number should be lesser than last number");
        assertEquals(0, ((ViewGroup) nton.findViewById(R.id.recycler)).getChildCount());
        // loading2 stays visible as the marker of an empty list.
        assertEquals(View.VISIBLE, nton.findViewById(R.id.loading2).getVisibility());
    }

    @Test
    public void bidsAreDeletedOneOrSelectedOnEachBidScreenAndRefunded() {
        // The seven bids total 350, matching the balance of 650 set on both sides.
        String today = LocalDate.now().toString();
        bid("Ravi", 1, today, "jodi", "", "05", 20);
        Store.Bid kept = bid("Ravi", 1, today, "jodi", "", "37", 30);
        bid("Ravi", 1, today, "harup", "Andar", "3", 40);
        bid("Ravi", 1, today, "jodi", "cross", "12", 50);
        bid("Ravi", 1, today, "jodi", "cross", "21", 60);
        bid("Ravi", 1, today, "jodi", "nton", "10", 70);
        bid("Ravi", 1, today, "jodi", "nton", "11", 80);
        ravi.balance = 650;
        prefs().edit().putString("Balance", "650").commit();

        PlayJodi jodi = play(R.id.play, PlayJodi.class);
        waitFor(() -> listed(jodi).size() == 2);
        // Deleting 05=20 refunds 20 (670) and leaves 37=30.
        assertTrue(row(jodi, R.id.ntcontainer, 0).findViewById(R.id.l3).performClick());
        dialog("Delete Bid").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayChoice choice = front(jodi, PlayChoice.class);
        assertEquals("670", balance());
        assertEquals(List.of("37=30"), bids("jodi", ""));

        click(choice, R.id.play2);
        PlayOther other = front(choice, PlayOther.class);
        waitFor(() -> listed(other).size() == 3);
        // Cross and harup bids share this list, labelled by type and subtype.
        assertEquals(List.of("harup (Andar)|3|40", "jodi (cross)|12|50", "jodi (cross)|21|60"), listed(other));
        tickOneThenAllThenNone(other);
        // Rows 0 and 2 are Andar 3=40 and cross 21=60: a refund of 100 brings 770 and leaves
        // 12=50.
        assertTrue(row(other, R.id.ntcontainer, 0).findViewById(R.id.chk).performClick());
        assertTrue(row(other, R.id.ntcontainer, 2).findViewById(R.id.chk).performClick());
        idle(1000);
        assertEquals(View.VISIBLE, other.findViewById(R.id.delete_all).getVisibility());
        click(other, R.id.delete_all);
        dialog("Delete Selected Bids").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        choice = front(other, PlayChoice.class);
        assertEquals("770", balance());
        assertEquals(List.of("12=50"), bids("jodi", "cross"));
        assertTrue(bids("harup", "Andar").isEmpty());

        click(choice, R.id.play3);
        PlayNtoN nton = front(choice, PlayNtoN.class);
        waitFor(() -> listed(nton).size() == 2);
        tickOneThenAllThenNone(nton);
        // The header box selects every row, as row 1's tick shows; deleting both N-to-N bids
        // refunds 70 + 80 = 150, giving 920.
        assertTrue(nton.findViewById(R.id.chk).performClick());
        assertTrue(((CheckBox) row(nton, R.id.ntcontainer, 1).findViewById(R.id.chk)).isChecked());
        idle(1000);
        click(nton, R.id.delete_all);
        dialog("Delete Selected Bids").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        front(nton, PlayChoice.class);
        assertEquals("920", balance());
        assertEquals(920, ravi.balance);
        assertTrue(bids("jodi", "nton").isEmpty());
        // The jodi bid 37=30 survives every delete made on the other screens.
        assertTrue(store.bids.contains(kept));
    }

    @Test
    public void aBidOfAGameThatHasClosedIsNotDeleted() {
        bid("Ravi", 1, LocalDate.now().toString(), "jodi", "", "05", 20);
        PlayJodi jodi = play(R.id.play, PlayJodi.class);
        waitFor(() -> listed(jodi).size() == 1);
        // The game closes after the list has loaded, and the stored balance is made stale at 980.
        store.games.get(0).end = store.games.get(0).start;
        prefs().edit().putString("Balance", "980").commit();
        assertTrue(row(jodi, R.id.ntcontainer, 0).findViewById(R.id.l3).performClick());
        dialog("Delete Bid").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused delete still refreshes the stored balance to the server's 1000; the screen
        // stays, the bid remains and no passbook entry is made.
        waitFor(() -> balance().equals("1000"));
        idle(1000);
        assertNull(shadowOf(jodi).peekNextStartedActivity());
        assertEquals(1, store.bids.size());
        assertTrue(store.passbook.isEmpty());
    }

    @Test
    public void bidChartSumsTheChosenGamesBidsAndReloadsForAnotherDate() throws InterruptedException {
        String today = LocalDate.now().toString();
        // Game 1 today: jodi 37=30, cross 31=20, N-to-N 05=10, Andar 3=40 and Bahar 7 twice (15 +
        // 5); game 2 has 99=70; yesterday game 1 has 42=11.
        bid("Ravi", 1, today, "jodi", "", "37", 30);
        bid("Ravi", 1, today, "jodi", "cross", "31", 20);
        bid("Ravi", 1, today, "jodi", "nton", "05", 10);
        bid("Ravi", 1, today, "harup", "Andar", "3", 40);
        bid("Ravi", 1, today, "harup", "Bahar", "7", 15);
        bid("Ravi", 1, today, "harup", "Bahar", "7", 5);
        bid("Ravi", 2, today, "jodi", "", "99", 70);
        bid("Ravi", 1, LocalDate.now().minusDays(1).toString(), "jodi", "", "42", 11);

        // The server is down for a while: the chart asks again after a pause, not at once, and loads once it is back.
        server.failing.add("NewPlayChart.php");
        HistoryPlayChart chart = Robolectric.buildActivity(HistoryPlayChart.class).setup().get();
        pauseShorterThanRetry();
        // At most two calls during the pause shows the chart waits before asking again.
        assertTrue(server.calls("NewPlayChart.php") <= 2);
        server.failing.remove("NewPlayChart.php");
        // Total 30 + 20 + 10 + 40 + 15 + 5 = 120, split into jodi kinds 60 and harup 60.
        waitFor(() -> text(chart, R.id.tp).equals("120"));
        assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now()), text(chart, R.id.from));
        assertEquals("60", text(chart, R.id.tj));
        assertEquals("60", text(chart, R.id.th));
        // Cells sit at row tens digit and column c plus units digit: 37 in row 3 c7 = 30, 31 in
        // row 3 c1 = 20, 05 in row 0 c5 = 10; l2 sums a row, 50 for row 3 and 10 for row 0.
        assertEquals("30", cell(chart, 3, R.id.c7));
        assertEquals("20", cell(chart, 3, R.id.c1));
        assertEquals("10", cell(chart, 0, R.id.c5));
        assertEquals("0", cell(chart, 9, R.id.c9));
        assertEquals("50", cell(chart, 3, R.id.l2));
        assertEquals("10", cell(chart, 0, R.id.l2));
        // a3 is Andar 3 = 40 and b7 is Bahar 7 = 20; a10 and b10 match the side totals here.
        assertEquals("40", text(chart, R.id.a3));
        assertEquals("40", text(chart, R.id.a10));
        assertEquals("20", text(chart, R.id.b7));
        assertEquals("20", text(chart, R.id.b10));

        Spinner games = chart.findViewById(R.id.placename);
        assertEquals(2, games.getCount());
        // Spinner index 1 is game 2, whose only bid is 99=70, so the game 1 cells drop to 0.
        games.setSelection(1);
        waitFor(() -> text(chart, R.id.tp).equals("70"));
        assertEquals("70", cell(chart, 9, R.id.c9));
        assertEquals("0", cell(chart, 3, R.id.c7));
        assertEquals("0", text(chart, R.id.a3));
        assertEquals("0", text(chart, R.id.th));

        // Typing a date into from starts a new chart for that day: yesterday's 42=11 sits in row 4
        // column 2.
        type(chart, R.id.from, DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now().minusDays(1)));
        HistoryPlayChart yesterday = front(chart, HistoryPlayChart.class);
        waitFor(() -> text(yesterday, R.id.tp).equals("11"));
        assertEquals("11", cell(yesterday, 4, R.id.c2));
        assertEquals("0", cell(yesterday, 3, R.id.c7));
    }

    private static void assertEnds(String all, String end) {
        // The whole text is the failure message, so a mismatch shows what was on screen.
        assertTrue(all, all.endsWith(end));
    }

    private static String cell(Activity a, int row, int id) {
        // Reads one view of a jodiinflator row as text.
        return "" + ((TextView) row(a, R.id.jodiinflator, row).findViewById(id)).getText();
    }
}
