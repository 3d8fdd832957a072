/*
 * Drives the account screens end to end against a fresh ApiServer and Store built per test by
 * AppTestBase. Each test types into fields and taps buttons. It then checks field errors, toasts,
 * button texts that flash and revert, the next activity started, and finally the Store and shared
 * preferences. Failures are injected by adding a script name to server.failing and removed before
 * the success path. Tests of signed-in screens call signIn first; the others reach AuthLogin
 * through Splash. OTP codes are read from Store.otps or from the FirebaseSMS log tag.
 */
package com.cyretra.master.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.cyretra.master.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;

import apiserver.Store;

/** Login, register, phone verification, forgot password, change password, logout. */
public class AccountTest extends AppTestBase {

    /** A new install: Splash stores the host and settings and routes to AuthLogin. */
    private AuthLogin loginScreen() {
        // follow asserts that Splash's next intent targets AuthLogin and builds that screen, so a
        // stored session would fail the test here.
        return follow(start(Splash.class), AuthLogin.class);
    }

    /**
     * INVISIBLE and GONE both count as not shown; an id missing from the layout throws
     * NullPointerException.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The code in the last SMS the Firebase stand-in sent (its log), once it has been sent. */
    private static String firebaseCode() {
        // Polls only until some FirebaseSMS entry exists, so a caller that needs a newer code must
        // clear the log first, as the Resend step does.
        waitFor(() -> !ShadowLog.getLogsForTag("FirebaseSMS").isEmpty());
        idle(100); // onCodeSent
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseSMS");
        // The code is taken as the last six characters of the newest entry, so the logged message
        // must end with it.
        String msg = sms.get(sms.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    /** A 6-digit code other than the given one. */
    private static String wrong(String code) {
        // The result always differs from the input: a real code of 000000 gives 000001, any other
        // code gives 000000.
        return code.equals("000000") ? "000001" : "000000";
    }

    /** Taps Send OTP and answers the confirm dialog of the SMS screens with "OK, Send OTP". */
    private static void sendSmsOtp(Activity a, String number) {
        // Clears earlier dialogs so getLatestDialog returns the one this click opens.
        ShadowDialog.reset();
        click(a, R.id.sendotp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation must name the typed number, for example "phone - 9811100000", before
        // the OTP request goes out.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("phone - " + number));
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** Types the texts into the form's fields col1, col2, ... and taps the button. */
    private static void submit(Activity a, int button, String... texts) {
        // At most four texts fit; a fifth would index past fields. Empty strings are typed too,
        // which clears a field.
        int[] fields = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
        for (int i = 0; i < texts.length; i++) type(a, fields[i], texts[i]);
        click(a, button);
    }

    /** Waits until the button shows the text, then checks it returns to its label. */
    private static void flashes(Activity a, int id, String text, String label) {
        // Polls until the temporary text appears, then advances the looper 1 s for the screen's
        // revert timer before checking the label is back.
        waitFor(() -> text(a, id).equals(text));
        idle(1000);
        assertEquals(label, text(a, id));
    }

    @Test
    public void login() {
        AuthLogin login = loginScreen();
        // With both fields empty, only the number error is expected, so the number is checked
        // before the password.
        click(login, R.id.login);
        assertEquals("Please Enter Number", error(login, R.id.col1));
        type(login, R.id.col1, "9811100000");
        click(login, R.id.login);
        assertEquals("Please Enter Password", error(login, R.id.col2));
        type(login, R.id.col2, "ravi1234");
        // 9811100000 has no account in the Store, so the server answers Number not registered.
        click(login, R.id.login);
        flashes(login, R.id.login, "Number not registered", "LOGIN");
        type(login, R.id.col1, "9876543210");
        type(login, R.id.col2, "wrong1234");
        click(login, R.id.login);
        flashes(login, R.id.login, "Incorrect Password", "LOGIN");
        // With Login.php failing, even the right password gets Network Error instead of a login.
        server.failing.add("Login.php");
        type(login, R.id.col2, "ravi1234");
        click(login, R.id.login);
        flashes(login, R.id.login, "Network Error", "LOGIN");
        server.failing.remove("Login.php");
        type(login, R.id.col2, "ravi1234");
        click(login, R.id.login);
        // A successful login hands over to Splash, which must route to Home once the session is
        // stored.
        Splash splash = follow(login, Splash.class);
        Store.User ravi = store.userByName("Ravi");
        // The saved keys are the ones signIn writes, with userID being the Store id as decimal
        // text.
        assertEquals("" + ravi.id, MainActivity.getShared("userID"));
        assertEquals("Ravi", MainActivity.getShared("Username"));
        assertEquals("ravi1234", MainActivity.getShared("password"));
        assertEquals("9876543210", MainActivity.getShared("Number"));
        assertEquals("555555", MainActivity.getShared("refcode"));
        // ownrefcode is compared with the Store's value rather than a literal.
        assertEquals(ravi.ownrefcode, MainActivity.getShared("ownrefcode"));
        assertEquals(Home.class.getName(), waitForNext(splash).getComponent().getClassName());
    }

    @Test
    public void register() throws Exception {
        AuthLogin login = loginScreen();
        click(login, R.id.register);
        AuthRegistration reg = follow(login, AuthRegistration.class);

        // Each link must start its own screen; screenText then reads every visible TextView of
        // that screen's window.
        click(reg, R.id.cnt2);
        assertTrue(screenText(follow(reg, Terms.class).getWindow().getDecorView()).contains("Terms: play fair"));
        click(reg, R.id.cnt4);
        assertTrue(screenText(follow(reg, Privacy.class).getWindow().getDecorView()).contains("Privacy: we keep"));

        // Each submit leaves exactly one field wrong, so the error on that field shows which rule
        // rejects it.
        submit(reg, R.id.register, "", "9811100000", "neha1234", "neha1234");
        assertEquals("Please Enter Username", error(reg, R.id.col1));
        submit(reg, R.id.register, "Neha", "98111", "neha1234", "neha1234");
        assertEquals("Enter Valid Number", error(reg, R.id.col2));
        // neha12 has 6 characters, under the minimum of 8; 12345678 has no letter; nehanehaa has
        // no digit.
        submit(reg, R.id.register, "Neha", "9811100000", "neha12", "neha12");
        assertEquals("Min Password Length : 8", error(reg, R.id.col3));
        submit(reg, R.id.register, "Neha", "9811100000", "12345678", "12345678");
        assertEquals("Should have atleast one alphabet", error(reg, R.id.col3));
        submit(reg, R.id.register, "Neha", "9811100000", "nehanehaa", "nehanehaa");
        assertEquals("Should have atleast one number", error(reg, R.id.col3));
        submit(reg, R.id.register, "Neha", "9811100000", "neha1234", "neha1235");
        assertEquals("Passwords Do Not Match", error(reg, R.id.col4));
        submit(reg, R.id.register, "Neha", "9811100000", "neha1234", "neha1234");
        // Every field is valid but the terms box is unchecked; that refusal shows on the button,
        // not on a field.
        flashes(reg, R.id.register, "Accept Terms & Conditions", "CREATE ACCOUNT");

        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        // 9876543210 is Ravi's number and Ravi is his name, so each is refused as a duplicate and
        // no Neha user is stored.
        submit(reg, R.id.register, "Neha", "9876543210", "neha1234", "neha1234");
        flashes(reg, R.id.register, "Number already registered, Please login", "CREATE ACCOUNT");
        submit(reg, R.id.register, "Ravi", "9811100000", "neha1234", "neha1234");
        flashes(reg, R.id.register, "Username already taken", "CREATE ACCOUNT");
        assertNull(store.userByName("Neha"));
        // No server to connect to: the button says so and comes back.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("host", "http://127.0.0.1:" + closed.getLocalPort() + "/API_STA/").commit();
        }
        submit(reg, R.id.register, "Neha", "9811100000", "neha1234", "neha1234");
        flashes(reg, R.id.register, "Network Error", "CREATE ACCOUNT");
        // The real host is restored before the final submit so it reaches the server.
        prefs().edit().putString("host", server.base() + MainActivity.APIFOLDER).commit();

        submit(reg, R.id.register, "Neha", "9811100000", "neha1234", "neha1234");
        // Success returns to AuthLogin. The new user is stored unverified, with the typed phone
        // and password.
        follow(reg, AuthLogin.class);
        Store.User neha = store.userByName("Neha");
        assertEquals("9811100000", neha.phone);
        assertEquals("neha1234", neha.password);
        assertFalse(neha.verified);
        assertEquals("555555", neha.refcode);
        // Only the length of the generated ownrefcode is pinned: at least six characters.
        assertTrue(neha.ownrefcode.length() >= 6);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The welcome notification is posted asynchronously, so the test polls before reading the
        // first one.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello Neha,", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void verifyPhoneFirebase() {
        signIn("Amit");
        // Amit's stored session makes Splash route to AuthVerifyPhoneFB, whose number field starts
        // out filled with his phone.
        AuthVerifyPhoneFB v = follow(start(Splash.class), AuthVerifyPhoneFB.class);
        assertEquals("9123456780", text(v, R.id.number));
        // Five digits are refused by a toast before any code is sent.
        type(v, R.id.number, "91234");
        click(v, R.id.sendotp);
        assertEquals("Invalid Number", toast());

        // A number another user holds: the code signs in, but the server refuses the number.
        type(v, R.id.number, "9876543210");
        click(v, R.id.sendotp);
        // Sending swaps the visible parts: verifypart is shown and sendpart hidden.
        assertTrue(shown(v, R.id.verifypart) && !shown(v, R.id.sendpart));
        assertEquals("Enter code received on 9876543210", text(v, R.id.info));
        String code = firebaseCode();
        type(v, R.id.otp, code);
        click(v, R.id.verify);
        // The code is correct, so the refusal comes from the server after sign-in, and the screen
        // swaps back to the send part.
        waitFor(() -> "Number exists, Please enter another number".equals(toast()));
        assertTrue(shown(v, R.id.sendpart) && !shown(v, R.id.verifypart));

        type(v, R.id.number, "9123456780");
        click(v, R.id.sendotp);
        firebaseCode();
        // Two 1 s steps check that the resend label counts down by one per second; a further 60 s
        // ends the countdown.
        idle(1000);
        int left = Integer.parseInt(text(v, R.id.resend));
        idle(1000);
        assertEquals(left - 1, Integer.parseInt(text(v, R.id.resend)));
        idle(60_000);
        assertEquals("Resend OTP", text(v, R.id.resend));
        // Clears the log so firebaseCode waits for the resent code instead of returning the
        // earlier one.
        ShadowLog.clear();
        click(v, R.id.resend);
        String code2 = firebaseCode();
        // Five digits are refused locally; a wrong six-digit code is sent for checking and refused
        // with Invalid OTP.
        type(v, R.id.otp, "12345");
        click(v, R.id.verify);
        assertEquals("Enter 6 Digit Code", toast());
        type(v, R.id.otp, wrong(code2));
        click(v, R.id.verify);
        waitFor(() -> "Invalid OTP".equals(toast()));
        type(v, R.id.otp, code2);
        click(v, R.id.verify);
        // The right code marks Amit verified, opens Splash and goes on to Home.
        Splash splash = follow(v, Splash.class);
        assertTrue(store.userByName("Amit").verified);
        assertEquals(Home.class.getName(), waitForNext(splash).getComponent().getClassName());
    }

    @Test
    public void verifyPhoneSms() {
        signIn("Amit");
        // Started by explicit intent; the window in front has the focus, as Android gives it.
        AuthVerifyPhoneSMS v = Robolectric.buildActivity(AuthVerifyPhoneSMS.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthVerifyPhoneSMS.class)).setup().windowFocusChanged(true).get();
        // Send first asks for confirmation in a dialog that shows the stored number.
        sendSmsOtp(v, "9123456780");
        waitFor(() -> shown(v, R.id.verifypart));
        assertTrue(text(v, R.id.info).startsWith("Sit back & relax we will try to auto verify your number 9123456780"));
        // The code the server generated is read from Store.otps by phone number.
        String otp = store.otps.get("9123456780");
        type(v, R.id.otp, wrong(otp));
        click(v, R.id.verify);
        flashes(v, R.id.verify, "Incorrect OTP", "Verify");

        // The SMS arrives: the SMS Retriever broadcasts it, SMS_Detector hands the code to the screen.
        v.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your OTP. ")
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)));
        // The broadcast reaches the screen through SMS_Detector. The screen fills the otp field
        // and verifies with no tap, as the next step shows.
        waitFor(() -> text(v, R.id.otp).equals(otp));
        Splash splash = follow(v, Splash.class);
        assertTrue(store.userByName("Amit").verified);
        assertEquals(Home.class.getName(), waitForNext(splash).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordFirebase() throws Exception {
        AuthLogin login = loginScreen();
        click(login, R.id.forgot);
        AuthForgotPasswordFB f = follow(login, AuthForgotPasswordFB.class);
        type(f, R.id.number, "9811100000");
        click(f, R.id.sendotp);
        // An unknown number is refused with a toast, and no code is sent.
        waitFor(() -> "Number not registered".equals(toast()));
        // The server down: the lookup is sent again after a pause, not at once.
        server.failing.add("findUser.php");
        type(f, R.id.number, "9876543210");
        click(f, R.id.sendotp);
        // After 2.5 s of looper time the script has been called exactly twice: the first call and
        // one retry.
        pauseShorterThanRetry();
        assertEquals(2, server.calls("findUser.php"));
        server.failing.remove("findUser.php");
        // With the failure removed, a later retry succeeds and the code is sent.
        waitFor(() -> shown(f, R.id.verifypart));
        type(f, R.id.otp, firebaseCode());
        click(f, R.id.verify);
        waitFor(() -> shown(f, R.id.passwordpart));
        // Verifying shows the stored password, copies it to the clipboard and toasts.
        assertEquals("ravi1234", text(f, R.id.password));
        assertEquals("ravi1234", clipboard());
        assertEquals("Password Copied Successfully", toast());
    }

    @Test
    public void forgotPasswordSms() {
        // Called only for its effect on prefs; the forgot screen is then started directly.
        loginScreen();
        AuthForgotPasswordSMS f = start(AuthForgotPasswordSMS.class);
        type(f, R.id.number, "9811100000");
        sendSmsOtp(f, "9811100000");
        // This screen's message for an unknown number differs from the one on the Firebase screen.
        waitFor(() -> "Number Doesn't Exists".equals(toast()));
        type(f, R.id.number, "9876543210");
        sendSmsOtp(f, "9876543210");
        waitFor(() -> shown(f, R.id.verifypart));
        String otp = store.otps.get("9876543210");
        type(f, R.id.otp, wrong(otp));
        click(f, R.id.verify);
        flashes(f, R.id.verify, "Incorrect OTP", "Verify");
        // The server down: the button says so and comes back, instead of staying on "Validating...".
        server.failing.add("forgot.php");
        type(f, R.id.otp, otp);
        click(f, R.id.verify);
        flashes(f, R.id.verify, "Network Error", "Verify");
        server.failing.remove("forgot.php");
        // The otp field still holds the right code, so tapping again retries with it without
        // retyping.
        click(f, R.id.verify);
        waitFor(() -> shown(f, R.id.passwordpart));
        assertEquals("ravi1234", text(f, R.id.password));
        assertEquals("ravi1234", clipboard());
    }

    @Test
    public void changePassword() throws Exception {
        signIn("Ravi");
        AuthChangePassword c = start(AuthChangePassword.class);
        // The fields are current, new and confirm; each submit breaks one rule so that field's
        // error can be checked.
        submit(c, R.id.changepassword, "", "ravi5678", "ravi5678");
        assertEquals("Enter Current Password", error(c, R.id.col1));
        submit(c, R.id.changepassword, "ravi0000", "ravi5678", "ravi5678");
        flashes(c, R.id.changepassword, "Incorrect Current Password", "Change Password");
        // A 6-character new password gets "Enter Strong Password" here, unlike the length message
        // in registration.
        submit(c, R.id.changepassword, "ravi1234", "ravi56", "ravi56");
        assertEquals("Enter Strong Password", error(c, R.id.col2));
        submit(c, R.id.changepassword, "ravi1234", "12345678", "12345678");
        assertEquals("Should have atleast one alphabet", error(c, R.id.col2));
        submit(c, R.id.changepassword, "ravi1234", "ravirenu", "ravirenu");
        assertEquals("Should have atleast one number", error(c, R.id.col2));
        submit(c, R.id.changepassword, "ravi1234", "ravi5678", "ravi5679");
        assertEquals("Passwords Do Not Match", error(c, R.id.col3));
        server.failing.add("changePassword.php");
        // The new password holds +, # and &, which must survive the request unchanged.
        submit(c, R.id.changepassword, "ravi1234", "ra+vi#5&678", "ra+vi#5&678");
        pauseShorterThanRetry();
        // Within 2.5 s only the first, failing call has happened. Once the failure is removed, the
        // next attempt succeeds and Home opens.
        assertEquals(1, server.calls("changePassword.php"));
        server.failing.remove("changePassword.php");
        assertEquals(Home.class.getName(), waitForNext(c).getComponent().getClassName());
        // Both the Store and the saved session hold the new password exactly.
        assertEquals("ra+vi#5&678", store.userByName("Ravi").password);
        assertEquals("ra+vi#5&678", MainActivity.getShared("password"));
        // The restart signs in with the new password, + # & and all.
        Splash splash = start(Splash.class);
        assertEquals(Home.class.getName(), waitForNext(splash).getComponent().getClassName());
    }

    @Test
    public void logoutAndExit() {
        // Both logout items are checked the same way, signing in again before each one.
        for (int item : new int[]{R.id.logout, R.id.log_out}) {
            signIn("Ravi");
            // The theme values are set before logout to show that they survive while userID and
            // password are blanked.
            prefs().edit().putString(MainActivity.App_Theme_1, "1").putString(MainActivity.App_Theme_2, "0").commit();
            AuthChangePassword screen = start(AuthChangePassword.class);
            click(screen, item);
            assertTrue(screen.isFinishing());
            assertEquals("", MainActivity.getShared("userID"));
            assertEquals("", MainActivity.getShared("password"));
            assertEquals("1", MainActivity.getShared(MainActivity.App_Theme_1));
            assertEquals("0", MainActivity.getShared(MainActivity.App_Theme_2));
            // With the session gone, Splash must route to AuthLogin.
            follow(follow(screen, Splash.class), AuthLogin.class);
        }
        AuthChangePassword screen = start(AuthChangePassword.class);
        // Exit finishes the screen without starting any other.
        click(screen, R.id.exit);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
