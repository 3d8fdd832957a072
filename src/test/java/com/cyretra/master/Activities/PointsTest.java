/*
 * Robolectric tests of the points screens: adding points through a UPI app, through a QR page or
 * by a manual request, saving bank details, withdrawing, and the six history lists. Each test
 * seeds the shared `store` behind the test `server`, signs a user in, and usually runs Splash
 * first so the company settings are in the app's preferences before a Points screen starts. The
 * tests then drive views through the base class helpers (`type`, `click`, `idle`, `waitFor`). They
 * check toasts, field errors, the next started activity, and the resulting state in `store` and in
 * preferences. A Points screen that finishes hands off to Home, Splash or HistoryPassbook, and the
 * tests follow it with `follow` or `waitForNext`.
 */
package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyretra.master.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.Store;

/**
 * Extends AppTestBase, which provides `store`, `server`, sign-in and view helpers; each test here
 * starts from the users and settings it seeds, such as Ravi with a balance of 1000.
 */
public class PointsTest extends AppTestBase {

    /** Runs the app's start, which stores the company settings and pages for the signed-in user. */
    private void launch(String username) {
        signIn(username);
        // Tests that change `store.content` call this again, because the settings are only picked
        // up when Splash runs.
        waitForNext(start(Splash.class));
    }

    /** Plays the device: its app chooser (Robolectric has none) and a UPI app that opens upi:// links. */
    private static void installUpiApp(String pkg) {
        // Works on the package manager shadow of the Robolectric application, so registrations
        // last for the rest of the test only.
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // A chooser activity with a matching ACTION_CHOOSER filter lets the screen's chooser
        // intent resolve; without it the tests expect the "Open App Failed" toast.
        pm.addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, choose);
        ComponentName app = new ComponentName(pkg, pkg + ".PayActivity");
        pm.addActivityIfNotPresent(app);
        IntentFilter pay = new IntentFilter(Intent.ACTION_VIEW);
        pay.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the upi scheme is claimed, so the pay intent built from a upi: Uri resolves to this
        // package's PayActivity.
        pay.addDataScheme("upi");
        pm.addIntentFilterForActivity(app, pay);
    }

    /**
     * Reads a whole response body from the test server as UTF-8, so page text such as "₹500"
     * compares correctly.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String rows(Activity a) {
        // Uses screen text of the ntcontainer list, where each heading or row contributes lines
        // ending in a newline, as the expected strings below show.
        return screenText(a.findViewById(R.id.ntcontainer));
    }

    private static void waitForRows(Activity a, int children) {
        LinearLayout list = a.findViewById(R.id.ntcontainer);
        // Rows are added asynchronously after the server replies, so tests poll for the child
        // count rather than reading at once; headings count as children too.
        waitFor(() -> list.getChildCount() == children);
    }

    // A UPI payment through the user's UPI app credits the points and opens the passbook.
    @Test
    public void upiPaymentCreditsPointsAndReferrerThenOpensPassbook() {
        // Kiran starts at balance 0 and gets Ravi's own referral code, so this deposit should also
        // credit Ravi through the referral.
        Store.User kiran = store.addUser("Kiran", "9555512345", "kiran123", true, 0);
        kiran.refcode = store.userByName("Ravi").ownrefcode;
        // With company1@upi at 5000 and company2@upi at 200, the payment is expected to go to
        // company2@upi, whose sum then rises by 490 to 690.
        store.upiSums.put("company1@upi", 5000L);
        store.upiSums.put("company2@upi", 200L);
        launch("Kiran");
        PointsAdd add = start(PointsAdd.class);
        Spinner apps = add.findViewById(R.id.upiapp);
        assertEquals("Google Pay", apps.getAdapter().getItem(0));
        assertEquals("PhonePe", apps.getAdapter().getItem(1));
        apps.setSelection(1);
        type(add, R.id.amt, "500");
        assertEquals("Pay ₹500", text(add, R.id.pay));
        // 500 is under 1000, so a 2% charge applies: 500 - 10 = 490 credited.
        assertEquals("You will add ₹490.0 (2.0% Charge for <1000)", text(add, R.id.cutoff));
        installUpiApp("com.phonepe.app");
        click(add, R.id.pay);

        // The pay button starts a chooser for result with request code 0; the UPI app intent is
        // inside it as EXTRA_INTENT.
        ShadowActivity.IntentForResult sent = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(0, sent.requestCode);
        shadowOf(add).getNextStartedActivity(); // taken, so that follow() below sees the next screen
        Intent pay = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.phonepe.app", pay.getPackage());
        Uri uri = pay.getData();
        assertEquals("company2@upi", uri.getQueryParameter("pa"));
        assertEquals("500", uri.getQueryParameter("am"));
        assertEquals("Kiran", uri.getQueryParameter("tn"));
        // A reply with Status=SUCCESS makes the screen credit the points on the server and move on
        // to the passbook.
        shadowOf(add).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI77&responseCode=00&Status=SUCCESS&txnRef=R1"));
        assertEquals("Transaction Succesfull, Updating Your Balance...", toast());

        HistoryPassbook book = follow(add, HistoryPassbook.class);
        // The new balance is stored in preferences as a string, and on the server user: 0 + 490.
        assertEquals("490", prefs().getString("Balance", ""));
        assertEquals(490, kiran.balance);
        assertEquals(690L, (long) store.upiSums.get("company2@upi"));
        // Ravi started at 1000, so the referral credit here is 24, recorded with Kiran as the
        // other user.
        assertEquals(1024, store.userByName("Ravi").balance);
        assertEquals(kiran.id, store.referralCredits.get(0).otherUserId);
        // One date heading plus one passbook row gives two children.
        waitForRows(book, 2);
        assertTrue(rows(book).contains("Points added by UPI\n"));
        assertTrue(rows(book).endsWith("Balance : 490\n+490\n"));
    }

    // UPI rules: minimum, charge at 1000 and above, no UPI app, failed and cancelled replies, hours.
    @Test
    public void upiMinimumChargeMissingAppRepliesAndHours() {
        launch("Ravi");
        PointsAdd add = start(PointsAdd.class);
        type(add, R.id.amt, "50");
        click(add, R.id.pay);
        // 50 is under the UPI minimum of 100, so nothing is started.
        assertEquals("Minimum Add : 100", error(add, R.id.amt));
        assertNull(shadowOf(add).getNextStartedActivity());
        type(add, R.id.amt, "1000");
        // At exactly 1000 the charge drops to 0%, so the full 1000 is credited.
        assertEquals("You will add ₹1000.0 (0.0% Service Charge)", text(add, R.id.cutoff));
        click(add, R.id.pay);
        // No UPI app is registered yet, so the chooser cannot start and only a toast is shown.
        assertEquals("Open App Failed", toast());
        assertNull(shadowOf(add).getNextStartedActivity());

        installUpiApp("com.google.android.apps.nbu.paisa.user");
        click(add, R.id.pay);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        // Each reply path is checked in turn on the same screen: a FAILURE status, a RESULT_OK
        // with no data, and a cancel.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=9&Status=FAILURE"));
        assertEquals("Transaction Failed On Callback, Contact Admin if amount debited", toast());
        click(add, R.id.pay);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Transaction Declined By Application", toast());
        click(add, R.id.pay);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Payment Terminated", toast());
        // After the idle no follow-up screen has started and Ravi's balance is still 1000, so none
        // of the three replies credits anything.
        idle(500);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(1000, store.userByName("Ravi").balance);

        // A one-second window just before midnight makes the deposit hours closed for almost any
        // run time; both ends show as 11:59 PM.
        store.content.put("deposit_start", "23:59:58");
        store.content.put("deposit_end", "23:59:59");
        launch("Ravi");
        PointsAdd closed = start(PointsAdd.class);
        assertEquals("Deposit Time : 11:59 PM - 11:59 PM", text(closed, R.id.pay));
        // A closed window greys the pay button, and clicking it only repeats the hours as a toast.
        assertEquals(add.getColor(R.color.Gray), closed.findViewById(R.id.pay).getBackgroundTintList().getDefaultColor());
        click(closed, R.id.pay);
        assertEquals("Deposit Time : 11:59 PM - 11:59 PM", toast());
        assertNull(shadowOf(closed).getNextStartedActivity());
        type(closed, R.id.amt, "500");
        click(closed, R.id.payqr);
        // The QR path is blocked by the same hours, so no dialog opens even for a valid amount.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // QR limits, the qrpage dialog for this user and amount, its finished payment -> Splash.
    @Test
    public void qrPaymentChecksLimitsShowsPageAndRestartsSplash() throws Exception {
        Store.User ravi = store.userByName("Ravi");
        launch("Ravi");
        PointsAdd add = start(PointsAdd.class);
        type(add, R.id.amt, "60");
        click(add, R.id.payqr);
        // The QR path has the same minimum of 100 but also a maximum of 5000, so 6000 is rejected
        // too.
        assertEquals("Minimum Deposit : 100", error(add, R.id.amt));
        type(add, R.id.amt, "6000");
        click(add, R.id.payqr);
        assertEquals("Maximum QR Deposit : 5000", error(add, R.id.amt));
        assertNull(ShadowDialog.getLatestDialog());

        type(add, R.id.amt, "500");
        assertEquals("Pay ₹500 with QR", text(add, R.id.payqr));
        click(add, R.id.payqr);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Scan the code with any UPI app.", ((TextView) dialog.findViewById(R.id.cntnt)).getText().toString());
        WebView web = dialog.findViewById(R.id.qrpage);
        String page = shadowOf(web).getLastLoadedUrl();
        // The dialog's web view loads qrpage.php from the test server with the user's id, name,
        // the amount and a fourth value d.
        assertEquals(server.base() + "/API_STA/qrpage.php?a=" + ravi.id + "&b=Ravi&c=500&d=9876543210", page);
        String html = get(page);
        assertTrue(html.contains("Pay ₹500 to company1@upi"));
        Matcher done = Pattern.compile("href=\"([^\"]+)\">Payment finished").matcher(html);
        assertTrue(done.find());
        // The link is read from HTML, where & is written as &amp;, so it is unescaped before use.
        String link = done.group(1).replace("&amp;", "&");
        // c=490.0 is the net amount: 500 less the 2% charge for amounts under 1000.
        assertTrue(link.contains("/API_STA/addPoints.php?a=" + ravi.id + "&b=QR&c=490.0&"));

        // The web view follows the link: the server credits, the page finishes, the dialog closes.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Fetching the link directly is what credits the server: 1000 + 490 = 1490, and
        // company1@upi's sum becomes 490.
        assertTrue(get(link).contains("\"balance\":\"1490\""));
        // Loading the same link in the web view is what makes the app close the dialog and restart
        // Splash; the balance stays 1490, so it is credited once.
        web.loadUrl(link);
        assertEquals(Splash.class.getName(), waitForNext(add).getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertEquals(1490, ravi.balance);
        assertEquals(490L, (long) store.upiSums.get("company1@upi"));
    }

    // A manual add request, its rules, and the pending request in the passbook.
    @Test
    public void manualRequestIsCheckedAndShownPendingInPassbook() {
        launch("Ravi");
        PointsAddManual manual = start(PointsAddManual.class);
        Spinner methods = manual.findViewById(R.id.category);
        // Each manual method shows its name with the company number in brackets; selection 1 is
        // GPay.
        assertEquals("Paytm (9811112222)", methods.getAdapter().getItem(0));
        assertEquals("GPay (9811112222)", methods.getAdapter().getItem(1));
        assertEquals("PhonePe (9811112222)", methods.getAdapter().getItem(2));
        methods.setSelection(1);
        type(manual, R.id.col2, "50");
        type(manual, R.id.col3, "9876543210");
        click(manual, R.id.pay);
        assertEquals("Minimum Deposit : 100", error(manual, R.id.col2));
        type(manual, R.id.col2, "300");
        assertEquals("Request ₹300", text(manual, R.id.pay));
        // A five-digit number fails the number check, while the earlier amount failure is checked
        // first.
        type(manual, R.id.col3, "98765");
        click(manual, R.id.pay);
        assertEquals("Please Enter Valid Number", error(manual, R.id.col3));
        // Neither failed attempt sends a request to the server.
        assertTrue(store.deposits.isEmpty());

        type(manual, R.id.col3, "9876501234");
        click(manual, R.id.pay);
        HistoryPassbook book = follow(manual, HistoryPassbook.class);
        assertEquals("Your Request Taken Successfully", toast());
        assertEquals("Pending", store.deposits.get(0).status);
        // A manual request stays Pending and does not change the balance, so the passbook row
        // shows a change of 0.
        assertEquals(1000, store.userByName("Ravi").balance);
        waitForRows(book, 2);
        assertTrue(rows(book).contains("Add request of ₹300 by GPay from 9876501234 : Pending\n"));
        assertTrue(rows(book).endsWith("Balance : 1000\n0\n"));
    }

    // Password and field rules, then a valid save on the server and in preferences -> Home.
    @Test
    public void bankDetailsNeedPasswordAndValidFieldsThenSave() throws Exception {
        Store.User ravi = store.userByName("Ravi");
        launch("Ravi");
        PointsBank bank = start(PointsBank.class);
        assertEquals("Enter your account details.", text(bank, R.id.trouble));
        assertTrue(bank.findViewById(R.id.upienable).isShown());
        // A wrong password stops the save with a toast before any field is checked.
        type(bank, R.id.col1, "wrong");
        click(bank, R.id.save);
        assertEquals("Incorrect Password", toast());
        type(bank, R.id.col1, "ravi1234");
        int[][] fields = {{R.id.acc_holder, 'R'}, {R.id.acc_number, '1'}, {R.id.acc_ifsc, 's'},
                {R.id.acc_city, 'P'}, {R.id.acc_pin, '4'}, {R.id.acc_phone, '9'}};
        String[] good = {"Ravi & Sons", "123456789012", "sbin0001234", "Pune", "411001", "9876543210"};
        // For each field in order, a two-character value is rejected as "Required" before the full
        // value is typed, so every field's check is reached once.
        for (int i = 0; i < fields.length; i++) {
            type(bank, fields[i][0], good[i].substring(0, 2));
            click(bank, R.id.save);
            assertEquals("Required", error(bank, fields[i][0]));
            type(bank, fields[i][0], good[i]);
        }
        // The IFSC typed in lower case is shown and saved in upper case.
        assertEquals("SBIN0001234", text(bank, R.id.acc_ifsc));
        type(bank, R.id.paytm, "9876543210");
        assertTrue(ravi.bank.isEmpty());
        // The bank name is not typed on this screen; the saved value comes from this preference.
        prefs().edit().putString("acc_bank", "Bank of Baroda & Co").commit(); // as bankDetails.php stores it
        // While bankDetailsUpdate.php fails, the screen shows "Saving..." and retries after a
        // pause instead of at once.
        server.failing.add("bankDetailsUpdate.php");
        click(bank, R.id.save);
        assertEquals("Saving...", text(bank, R.id.save));
        pauseShorterThanRetry();
        assertTrue(server.calls("bankDetailsUpdate.php") <= 2); // sent again after a pause, not at once
        server.failing.remove("bankDetailsUpdate.php");

        // Once the failure is removed, a retry succeeds and the screen moves on to Home.
        assertEquals(Home.class.getName(), waitForNext(bank).getComponent().getClassName());
        assertEquals("Updated Succesfully", toast());
        assertEquals("Ravi & Sons", ravi.bank.get("acc_holder"));
        assertEquals("Bank of Baroda & Co", ravi.bank.get("acc_bank"));
        assertEquals("123456789012", ravi.bank.get("acc_number"));
        assertEquals("SBIN0001234", ravi.bank.get("acc_ifsc"));
        assertEquals("411001", ravi.bank.get("acc_pin"));
        assertEquals("9876543210", ravi.bank.get("paytm"));
        // GPay was never typed, so it is saved as an empty string.
        assertEquals("", ravi.bank.get("gpay"));
        assertEquals("Pune", prefs().getString("acc_city", ""));
    }

    // Without bank details the user is sent to PointsBank.
    @Test
    public void withdrawWithoutBankDetailsSendsUserToBank() {
        launch("Ravi");
        PointsWithdraw draw = start(PointsWithdraw.class);
        // PointsWithdraw checks the bank details first and redirects at once when there are none.
        assertEquals(PointsBank.class.getName(), waitForNext(draw).getComponent().getClassName());
        assertEquals("Please add bank details", toast());
    }

    /**
     * Gives Ravi full bank details with a GPay number but no Paytm or PhonePe number, then
     * launches the app as Ravi.
     */
    private Store.User raviWithBank() {
        Store.User ravi = store.userByName("Ravi");
        String[][] bank = {{"acc_number", "123456789012"}, {"acc_holder", "Ravi & Sons"}, {"acc_bank", "SBI"},
                {"acc_ifsc", "SBIN0001234"}, {"acc_city", "Pune"}, {"acc_pin", "411001"}, {"acc_phone", "9876543210"},
                {"paytm", ""}, {"gpay", "9822233344"}, {"phonepe", ""}};
        for (String[] b : bank) ravi.bank.put(b[0], b[1]);
        launch("Ravi");
        // Sets Ravi's daily withdraw count to 0 so the limit check starts from nothing.
        prefs().edit().putString("User_Withdraw_Req", "0").commit(); // as Home stores it from NewDashboard
        return ravi;
    }

    private PointsWithdraw withdrawScreen() {
        PointsWithdraw draw = start(PointsWithdraw.class);
        // The mode list is filled after a server reply, so the screen is only returned once both
        // modes (Bank and Gpay) are present.
        waitFor(() -> ((Spinner) draw.findViewById(R.id.category)).getCount() == 2);
        return draw;
    }

    // Modes and charges from the settings, the net amount, a request that debits and counts.
    @Test
    public void withdrawShowsModesAndNetAmountThenDebitsAndReturnsHome() {
        Store.User ravi = raviWithBank();
        PointsWithdraw draw = withdrawScreen();
        Spinner modes = draw.findViewById(R.id.category);
        // The bank mode uses the stored account number and a 1% charge; Gpay has 2%.
        assertEquals("Bank (123456789012) - 1% Service Charge", modes.getAdapter().getItem(0));
        assertEquals("Gpay (2% Service Charge)", modes.getAdapter().getItem(1));
        assertEquals("USED DAILY WITHDRAW REQUESTS : 0 / 2", text(draw, R.id.limit));
        type(draw, R.id.col2, "500");
        assertEquals("Withdraw ₹500", text(draw, R.id.pay));
        // Bank at 1%: 500 - 5 = 495; switching to Gpay at 2% gives 500 - 10 = 490.
        assertEquals("You will get ₹495.0 (1.0% Service Charge)", text(draw, R.id.cutoff));
        modes.setSelection(1);
        // The spinner's selection listener runs on the main looper, so the test idles before
        // reading the new net amount.
        idle(100);
        assertEquals("You will get ₹490.0 (2.0% Service Charge)", text(draw, R.id.cutoff));
        modes.setSelection(0);
        idle(100);
        click(draw, R.id.pay);

        assertEquals(Home.class.getName(), waitForNext(draw).getComponent().getClassName());
        assertEquals("Request Taken Succesfully", toast());
        // The request debits at once: 1000 - 500 = 500, and a Pending withdrawal and a -500
        // passbook change are stored.
        assertEquals(500, ravi.balance);
        Store.Entry w = store.withdrawals.get(0);
        assertEquals(500, w.amount);
        assertEquals("Pending", w.status);
        assertTrue(w.details.startsWith("Acc No : 123456789012,<br>Acc Name : Ravi & Sons,<br>IFSC Code : SBIN0001234"));
        // Details join the bank fields with ",<br>" and end with the net amount for the chosen
        // mode.
        assertTrue(w.details.endsWith("Phone : 9876543210,<br>Nett Amt : 495.0"));
        assertEquals(Store.today(), w.date);
        assertEquals(-500, store.passbook.get(0).change);

        // GPay is the second item when there is no Paytm number; its own details are sent.
        PointsWithdraw gpay = withdrawScreen();
        ((Spinner) gpay.findViewById(R.id.category)).setSelection(1);
        type(gpay, R.id.col2, "500");
        click(gpay, R.id.pay);
        waitForNext(gpay);
        assertEquals("Gpay : 9822233344,<br>Nett Amt : 490.0", store.withdrawals.get(1).details);
    }

    // Withdrawal rules: daily limit (app and server), balance, minimum stay, minimum withdrawal, hours.
    @Test
    public void withdrawEnforcesLimitsBalanceStayMinimumAndHours() {
        Store.User ravi = raviWithBank();
        PointsWithdraw draw = withdrawScreen();
        // With balance 1000: 1500 is more than available, 950 would leave 50 under the 100 that
        // must stay, and 300 is under the 500 minimum.
        String[][] cases = {{"1500", "Available : 1000"}, {"950", "You should leave 100 in wallet after withdrawal"},
                {"300", "Min. Withdraw Points : 500"}};
        for (String[] c : cases) {
            type(draw, R.id.col2, c[0]);
            click(draw, R.id.pay);
            assertEquals(c[1], error(draw, R.id.col2));
        }
        // A local count of 2 reaches the daily limit of 2, so the app refuses without calling the
        // server.
        prefs().edit().putString("User_Withdraw_Req", "2").commit();
        type(draw, R.id.col2, "500");
        click(draw, R.id.pay);
        assertEquals("Daily Request Limit Reached", error(draw, R.id.col2));
        assertTrue(store.withdrawals.isEmpty());

        // The app's count is behind; the server counts today's two requests and refuses.
        prefs().edit().putString("User_Withdraw_Req", "0").commit();
        // Two withdrawals dated today for Ravi are what the server counts against the limit.
        for (int i = 0; i < 2; i++) {
            Store.Entry e = new Store.Entry();
            e.userId = ravi.id;
            e.date = Store.today();
            store.withdrawals.add(e);
        }
        PointsWithdraw again = withdrawScreen();
        type(again, R.id.col2, "500");
        click(again, R.id.pay);
        // The server refuses, so the balance stays 1000 and no screen follows.
        waitFor(() -> "Daily Request Limit Reached".equals(toast()));
        assertEquals(1000, ravi.balance);
        assertNull(shadowOf(again).getNextStartedActivity());

        // A one-second window before midnight closes the withdraw hours, as in the deposit test.
        store.content.put("withdraw_start", "23:59:58");
        store.content.put("withdraw_end", "23:59:59");
        launch("Ravi");
        PointsWithdraw closed = withdrawScreen();
        assertEquals("Withdraw Time : 11:59 PM - 11:59 PM", text(closed, R.id.timings));
        assertEquals(closed.getColor(R.color.Gray), closed.findViewById(R.id.pay).getBackgroundTintList().getDefaultColor());
        type(closed, R.id.col2, "500");
        click(closed, R.id.pay);
        assertEquals("Withdraw Time : 11:59 PM - 11:59 PM", toast());
        idle(500);
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertEquals(1000, ravi.balance);
    }

    /**
     * D1 is the newer day, two days after D2, so lists show D1 first.
     */
    private static final String D1 = "2026-12-17", D2 = "2026-12-15";

    /**
     * Builds an entry for Ravi, adds it to the given list and returns it so callers can set more
     * fields such as otherUserId.
     */
    private Store.Entry entry(List<Store.Entry> list, String date, String time, long amount, String details, String status) {
        Store.Entry e = new Store.Entry();
        e.userId = store.userByName("Ravi").id;
        e.date = date;
        e.time = time;
        e.amount = amount;
        e.details = details;
        e.status = status;
        list.add(e);
        return e;
    }

    /**
     * Records a win for the given bid, copying its user, game, date, type and amount, at a fixed
     * time of 1:05 PM.
     */
    private void win(Store.Bid b, long amount) {
        Store.Win w = new Store.Win();
        w.userId = b.userId;
        w.gameId = b.gameId;
        w.bidId = b.id;
        w.date = b.date;
        w.time = "13:05:00";
        w.type = b.type;
        w.bidAmount = b.amount;
        w.amount = amount;
        store.wins.add(w);
    }

    /**
     * Lists the screen's two seeded days under their headings (newest first, right weekday), the
     * from/to fields filled, then searches the older day alone and sees only its row.
     */
    private void checkHistory(Class<? extends MainActivity> screen, String heading, String newer, String older) {
        // Only signs in, without Splash, since the history screens read their lists from the
        // server.
        signIn("Ravi");
        MainActivity h = start(screen);
        assertEquals(heading, text(h, R.id.heading));
        // Two date headings and two rows make four children.
        waitForRows(h, 4);
        // Headings show weekday, day, month name and year; rows use 12-hour times, such as
        // 18:45:00 as 6:45 PM.
        assertEquals("Thu, 17/Dec/2026\n" + newer + "Tue, 15/Dec/2026\n" + older, rows(h));
        // The from and to fields start at the oldest and newest dates listed, as day/month/year.
        assertEquals("15/12/2026", text(h, R.id.from));
        assertEquals("17/12/2026", text(h, R.id.to));
        // Setting both ends to 15/12/2026 limits the search to the older day, so one heading and
        // one row remain.
        type(h, R.id.to, "15/12/2026");
        click(h, R.id.search);
        waitForRows(h, 2);
        assertEquals("Tue, 15/Dec/2026\n" + older, rows(h));
        assertTrue(h.findViewById(R.id.ntcontainer).isShown());
    }

    // The passbook with the balance after each change.
    @Test
    public void passbookListsChangesWithBalanceAndSearchesARange() {
        Store.Passbook p1 = new Store.Passbook(), p2 = new Store.Passbook();
        // p1 and p2 belong to Ravi; p2 is added first but listed last, since it has the older
        // date.
        p1.userId = p2.userId = store.userByName("Ravi").id;
        p2.date = D2;
        p2.time = "09:30:00";
        p2.text = "Points added by UPI";
        p2.change = 100;
        p2.balance = 1100;
        p1.date = D1;
        p1.time = "18:45:00";
        p1.text = "Withdraw to Acc No : 123456789012,<br>Acc Name : Ravi Kumar";
        p1.change = -500;
        p1.balance = 600;
        store.passbook.add(p2);
        store.passbook.add(p1);
        // A row shows the text only up to its first ",<br>", so the account name is not shown;
        // changes carry a sign and the balance follows.
        checkHistory(HistoryPassbook.class, "All Transactions", "Withdraw to Acc No : 123456789012\n6:45 PM\nBalance : 600\n-500\n",
                "Points added by UPI\n9:30 AM\nBalance : 1100\n+100\n");
    }

    // Deposits.
    @Test
    public void depositHistoryListsDepositsAndSearchesARange() {
        entry(store.deposits, D2, "08:00:00", 300, "Add request of ₹300 by Paytm from 9876543210", "Pending");
        entry(store.deposits, D1, "11:20:00", 200, "UPI to company1@upi, Ref T9", "Success");
        // Deposit rows join the details and the status with a space, and show the amount with a
        // plus sign.
        checkHistory(HistoryAdd.class, "Deposits", "UPI to company1@upi, Ref T9 Success\n11:20 AM\n+200\n",
                "Add request of ₹300 by Paytm from 9876543210 Pending\n8:00 AM\n+300\n");
    }

    // Bids.
    @Test
    public void bidHistoryListsBidsAndSearchesARange() {
        bid("Ravi", 2, D2, "harup", "andar", "7", 20);
        bid("Ravi", 1, D1, "jodi", "cross", "45", 50);
        // Game ids 1 and 2 are expected to show as Morning Star and Night King; the bid amount
        // shows as a minus.
        checkHistory(HistoryPlay.class, "Biddings", "Bid on Morning Star, Num - 45\njodi cross, 10:15 AM\n-50\n",
                "Bid on Night King, Num - 7\nharup andar, 10:15 AM\n-20\n");
    }

    // Winnings.
    @Test
    public void winHistoryListsWinsAndSearchesARange() {
        // Each win copies its bid, so the row shows the game, number and bid amount with the won
        // amount as a plus.
        win(bid("Ravi", 2, D2, "harup", "andar", "7", 20), 180);
        win(bid("Ravi", 1, D1, "jodi", "cross", "45", 50), 4500);
        checkHistory(HistoryWin.class, "Winnings", "Morning Star, Num - 45, Bid - ₹50\n1:05 PM\n+4500\n",
                "Night King, Num - 7, Bid - ₹20\n1:05 PM\n+180\n");
    }

    // Referral credits.
    @Test
    public void referralHistoryListsCreditsAndSearchesARange() {
        // Referral rows name the user set as otherUserId, not the details text.
        entry(store.referralCredits, D2, "07:10:00", 5, "Referral bonus", "Credited").otherUserId = store.userByName("Demo").id;
        entry(store.referralCredits, D1, "20:00:00", 24, "Referral bonus", "Credited").otherUserId = store.userByName("Amit").id;
        checkHistory(HistoryReferral.class, "Referrals", "Amit Joined using your code.\n8:00 PM\n+24\n",
                "Demo Joined using your code.\n7:10 AM\n+5\n");
    }

    // Withdrawals.
    @Test
    public void withdrawalHistoryListsWithdrawalsAndSearchesARange() {
        entry(store.withdrawals, D2, "16:00:00", 700, "Paytm : 9876543210", "Paid");
        entry(store.withdrawals, D1, "12:00:00", 500, "Acc No : 123456789012", "Pending");
        // Withdrawal rows show the amount as a minus next to the details and the status.
        checkHistory(HistoryDraw.class, "Withdrawals", "Acc No : 123456789012 Pending\n12:00 PM\n-500\n",
                "Paytm : 9876543210 Paid\n4:00 PM\n-700\n");
    }

    // The filter menu opens each history screen.
    @Test
    public void filterMenuOpensEachHistoryScreen() {
        signIn("Ravi");
        HistoryPassbook book = start(HistoryPassbook.class);
        click(book, R.id.filter);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // Menu items nav_1 to nav_6 map in this order to the six history screens, the passbook
        // included.
        int[] items = {R.id.nav_1, R.id.nav_2, R.id.nav_3, R.id.nav_4, R.id.nav_5, R.id.nav_6};
        Class<?>[] screens = {HistoryPassbook.class, HistoryAdd.class, HistoryPlay.class, HistoryWin.class,
                HistoryReferral.class, HistoryDraw.class};
        for (int i = 0; i < items.length; i++) {
            // The click listener is called directly; each call starts one screen, which the next
            // assertion takes off the started-activity queue.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
