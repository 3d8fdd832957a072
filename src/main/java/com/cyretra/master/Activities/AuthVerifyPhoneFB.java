/*
 * Verifies a phone number with a Firebase SMS code, then confirms it with the app's server.
 * Tapping send checks for ten digits, shows the verify panel and starts verifyPhoneNumber with a
 * +91 prefix. mCallBack keeps the verification ID, or completes on its own with the SMS code or an
 * instant credential. verifyCode signs in with the credential and, on success, stores the code
 * under "OTP" and runs verify on a new thread, which calls verifyphone.php with the number, the
 * stored username and that code. A true status saves the number and opens Splash after one second;
 * the duplicate-number status returns to the send panel.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.cyretra.master.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthVerifyPhoneFB extends MainActivity {
    /**
     * Seconds left before a resend is allowed. The ticker counts it down only while sentotp is
     * true, and the resend click acts only at exactly 0.
     */
    int timeout = 20;
    /**
     * Set to true in sendFBOTP and not cleared anywhere here, so once a code is requested the
     * countdown keeps ticking.
     */
    boolean sentotp = false;
    FirebaseAuth mAuth;
    /**
     * Filled by onCodeSent. verifyCode needs it to build a credential from a typed code.
     */
    String verificationId;
    // The credential of an instant verification, which has no SMS code
    PhoneAuthCredential instantCredential;
    /**
     * Built in onCreate and started by verifyCode after a successful sign-in. It reads the "OTP"
     * value that verifyCode has just stored.
     */
    Runnable verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White));
        mAuth = FirebaseAuth.getInstance();
        edt(R.id.number).setText(getShared("Number"));
        // The ticker reposts itself before doing its work, so it fires every second from then on.
        // Once a code is sent it shows 59, 58 … 0 on the resend view, then "Resend OTP" on every
        // later tick while timeout stays 0.
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Delayer.postDelayed(this, 1000);
                if (sentotp) {
                    if (timeout > 0) {
                        timeout--;
                        tv(R.id.resend).setText("" + timeout);
                    } else {
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                    }
                }
            }
        }, 1000);
        // Query values are joined as they are; only the username goes through Uri.encode.
        verify = () -> {
            OkHttpClient client = new OkHttpClient();
            String url = getShared("host")
                    + "verifyphone.php?"
                    + "a=" + edt(R.id.number).getText().toString()
                    + "&b=" + Uri.encode(getShared("Username"))
                    + "&c=" + getShared("OTP");
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-success HTTP status only closes the response, so the screen stays on
                    // the verify panel with no message.
                    if (response.isSuccessful()) {
                        final String resString = response.body().string();
                        // OkHttp delivers this callback off the UI thread, so parsing and view
                        // changes are posted to the UI thread.
                        AuthVerifyPhoneFB.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                    // Status is compared as exact text, so only "true" and the
                                    // duplicate-number message change anything; any other status
                                    // is ignored.
                                    if (jsonObject.get("status").toString().equals("true")) {
                                        MainActivity.putShared("Number", edt(R.id.number).getText().toString());
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivityFade(Splash.class);
                                            }
                                        }, 1000);
                                    } else if (jsonObject.get("status").toString().equals("Number exists, Please enter another number")) {
                                        // Puts the screen back into its send state so the user can
                                        // enter a different number.
                                        sendToast(jsonObject.get("status").toString());
                                        findViewById(R.id.verifypart).setVisibility(View.GONE);
                                        findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                                        tv(R.id.sendotp).setText("Send OTP");
                                        tv(R.id.verify).setText("Verify");
                                        edt(R.id.col1).setText("");
                                        findViewById(R.id.verifypart).setVisibility(View.GONE);
                                        findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                                    }
                                } catch (Throwable t) {
                                    Log.e("ERROR", t.toString());
                                }
                            }
                        });
                    } else {
                        response.close();
                    }
                }
            });
        };
        // Only a value of exactly ten characters goes on; sendFBOTP adds the +91 prefix to it.
        findViewById(R.id.sendotp).setOnClickListener(view -> {
            if (edt(R.id.number).getText().toString().length() == 10) {
                sendToast("Sending OTP...");
                findViewById(R.id.sendpart).setVisibility(View.GONE);
                findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                tv(R.id.info).setText("Enter code received on " + edt(R.id.number).getText().toString());
                sendFBOTP();
            } else {
                sendToast("Invalid Number");
            }
        });
        // Acts only once the countdown has reached 0. It replays the send button's click, and
        // sendFBOTP then sets timeout back to 60.
        tv(R.id.resend).setOnClickListener(view -> {
            if (timeout == 0) {
                timeout += 60;
                sendToast("Resending OTP...");
                findViewById(R.id.sendotp).performClick();
            }
        });
        // Only a six-character code reaches verifyCode; anything else just shows a toast.
        findViewById(R.id.verify).setOnClickListener(view -> {
            String code = edt(R.id.otp).getText().toString();
            if (code.length() == 6) {
                verifyCode(code);
            } else {
                sendToast("Enter 6 Digit Code");
            }
        });
        findViewById(R.id.contactus).setOnClickListener(view -> {
            gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=Hi, I am having trouble in resetting password.");
        });
    }

    /**
     * Starts Firebase phone verification for the number in the field, with a 60-second timeout,
     * and arms the resend countdown. Results arrive through mCallBack.
     */
    void sendFBOTP() {
        timeout = 60;
        sentotp = true;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber("+91" + edt(R.id.number).getText().toString())
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity(this)
                        .setCallbacks(mCallBack)
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // A credential that carries an SMS code is treated like a typed code: it is shown in
            // the field and then verified. A credential without a code is kept in
            // instantCredential, and verifyCode(null) selects it.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                edt(R.id.otp).setText(code);
                verifyCode(code);
            } else {
                instantCredential = phoneAuthCredential;
                verifyCode(null);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            log(e.getMessage());
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());

        }
    };

    /**
     * A null code selects instantCredential; otherwise a credential is built from verificationId
     * and the code. An exception thrown while building it or starting sign-in returns the user to
     * the send panel. A failed sign-in only shows "Invalid OTP".
     */
    private void verifyCode(String code) {
        try {
            sendToast("Verifying...");
            PhoneAuthCredential credential = code == null ? instantCredential : PhoneAuthProvider.getCredential(verificationId, code);
            mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // On the instant path, code is null and is passed on as it is, so verify sends
                    // whatever getShared then returns for "OTP".
                    putShared("OTP", code);
                    try {
                        // The request is started from a new thread; if starting the thread throws,
                        // verify runs on the current thread instead.
                        new Thread(verify).start();
                    } catch (Exception e) {
                        verify.run();
                        Log.e("ERROR", e.toString());
                    }
                } else {
                    sendToast("Invalid OTP");
                }
            });
        } catch (Exception e) {
            log(e.getMessage());
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());
        }
    }

    /**
     * Back opens AuthLogin through startActivityLeft instead of using the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivityLeft(AuthLogin.class);
    }
}
