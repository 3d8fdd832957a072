/*
 * Recovers a forgotten password by phone number. The send button requires a 10-character number,
 * then Volley_Find asks the server whether the user exists, keeps the returned password under
 * "Tpassword" and calls sendFBOTP. sendFBOTP starts Firebase phone verification for "+91" plus
 * that number. mCallBack supplies either the verification id or an auto-completed credential, and
 * verifyCode signs in with a typed 6-digit code or with that credential. On success the number and
 * the held password are stored, and the password is shown and copied to the clipboard. A runnable
 * that runs every second counts the resend timer down while sentotp is set.
 */
package com.cyretra.master.Activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.cyretra.master.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthForgotPasswordFB extends MainActivity {

    FirebaseAuth mAuth;
    /**
     * onCodeSent sets this, and verifyCode combines it with the typed code. It stays null until
     * onCodeSent runs.
     */
    String verificationId;
    // The credential of an instant verification, which has no SMS code
    PhoneAuthCredential instantCredential;
    /**
     * Seconds left before a resend is allowed. The resend tap works only when this is 0.
     */
    int timeout = 60;
    /**
     * Gates the countdown. sendFBOTP sets it, and nothing in this class clears it.
     */
    boolean sentotp = false;

    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
            // Firebase gives a null SMS code when verification completes without an SMS. In that
            // case the credential is kept and verifyCode(null) signs in with it. Otherwise the
            // code is written into the OTP field and verified like a typed one.
            final String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                edt(R.id.otp).setText(code);
                verifyCode(code);
            } else {
                instantCredential = phoneAuthCredential;
                verifyCode(null);
            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {

            // A failed verification returns the screen to the send step so the number can be
            // entered again.
            log(e.getMessage());
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White));

        mAuth = FirebaseAuth.getInstance();
        edt(R.id.number).setText(getShared("Number"));

        // Counts down the resend timer once per second after an OTP was sent
        Delayer.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Reposting first keeps the loop ticking every second for as long as the activity
                // lives, even while sentotp is false. From 60 the label reads 59, 58 … 0, and on
                // the next tick it reads "Resend OTP".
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

        findViewById(R.id.sendotp).setOnClickListener(view -> {
            // Only the length is checked, not whether the characters are digits. The "+91" prefix
            // is added later in sendFBOTP.
            if (edt(R.id.number).getText().toString().length() == 10) {
                sendToast("Finding...");
                Volley_Find(edt(R.id.number).getText().toString());
            } else {
                sendToast("Invalid Number");
            }
        });
        tv(R.id.resend).setOnClickListener(view -> {
            // The resend tap works only after the countdown reaches 0. It then re-runs the full
            // send flow, including the server lookup. If the lookup returns a status other than
            // "true", the 60 added here keeps the countdown running anyway.
            if (timeout == 0) {
                timeout += 60;
                sendToast("Resending OTP...");
                findViewById(R.id.sendotp).performClick();
            }
        });
        findViewById(R.id.verify).setOnClickListener(view -> {
            String code = edt(R.id.otp).getText().toString();
            // Only the length of the code is checked before it is handed to Firebase.
            if (code.length() == 6) {
                verifyCode(code);
            } else {
                sendToast("Enter 6 Digit Code");
            }
        });
        findViewById(R.id.contactus).setOnClickListener(view -> gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=Hi, I am having trouble in resetting password."));
    }

    void sendFBOTP() {
        // Restarts the countdown at 60 to match the 60-second Firebase timeout. The local mAuth
        // here comes from getInstance and shadows the field.
        timeout = 60;
        sentotp = true;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth)
                .setPhoneNumber("+91" + edt(R.id.number).getText().toString())
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(mCallBack)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void verifyCode(String code) {

        try {

            sendToast("Verifying...");
            // A null code selects the instantCredential stored by onVerificationCompleted.
            // Otherwise the credential is built from verificationId and the typed code.
            PhoneAuthCredential credential = code == null ? instantCredential : PhoneAuthProvider.getCredential(verificationId, code);
            mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // "Number" pre-fills the field the next time onCreate runs. "Tpassword"
                    // becomes the stored "password" only after a successful sign-in.
                    putShared("Number", edt(R.id.number).getText().toString());
                    putShared("password", getShared("Tpassword"));
                    findViewById(R.id.verifypart).setVisibility(View.GONE);
                    findViewById(R.id.passwordpart).setVisibility(View.VISIBLE);
                    // If no password is stored, "XX XX XX XX XX" is shown and copied instead.
                    tv(R.id.password).setText(getShared("password", "XX XX XX XX XX"));
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", getShared("password", "XX XX XX XX XX"));
                    clipboard.setPrimaryClip(clip);
                    sendToast("Password Copied Successfully");
                } else {
                    sendToast("Invalid OTP");
                }
            });
        } catch (Exception e) {
            // This catches exceptions thrown while building the credential or starting sign-in. A
            // failed sign-in does not land here; it arrives in the listener as "Invalid OTP".
            log(e.getMessage());
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());
        }
    }


    /**
     * Looks the number up on the server as parameter a. A "true" status switches to the verify
     * view, keeps the returned "Password" and starts the OTP. Any other status is shown as a
     * toast.
     */
    void Volley_Find(String number) {
        String url = getShared("host") + "findUser.php?a=" + Uri.encode(number);
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                        if (jsonObject.get("status").toString().equals("true")) {
                            sendToast("Sending OTP...");
                            findViewById(R.id.sendpart).setVisibility(View.GONE);
                            findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                            tv(R.id.info).setText("Enter code received on " + edt(R.id.number).getText().toString());
                            // The password is held under "Tpassword" until the OTP is verified, so
                            // "password" changes only after a successful sign-in.
                            putShared("Tpassword", jsonObject.get("Password").toString());
                            sendFBOTP();
                        } else {
                            sendToast(jsonObject.get("status").toString());
                        }
                    } catch (Exception e) {
                        log("VOLLEY_HOME", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }
                }, error -> retry(() -> Volley_Find(number)));
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back returns to AuthLogin through startActivityLeft instead of using the default back
        // behaviour.
        startActivityLeft(AuthLogin.class);
    }
}
