/*
 * Recovers a forgotten password through an SMS one-time code and shows the recovered password. The
 * user enters a 10-digit number and confirms it in a dialog. The sendotp runnable then asks the
 * server for a code, which is stored under "OTP". The verify runnable runs once the typed code
 * matches that value, and it fetches the user name and password, stores them and copies the
 * password to the clipboard. A registered SMS_Detector can fill in and submit the code
 * automatically, and a one-second ticker counts down before a resend is allowed. The fields
 * phoneNumber, sentotp and timeout carry the state between these callbacks.
 */
package com.cyretra.master.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cyretra.master.Interfaces.SMS_Detector;
import com.cyretra.master.Interfaces.SMS_Key;
import com.cyretra.master.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthForgotPasswordSMS extends MainActivity {
    /**
     * Set only when Send OTP is tapped with a 10-character entry. The verify request and the info
     * text use it.
     */
    String phoneNumber;
    Runnable sendotp, verify;
    /**
     * Seconds left before Resend is accepted. It counts down only while sentotp is true and is
     * reset to 60 on each resend.
     */
    int timeout = 60;
    /**
     * Becomes true only after the server reports that the number exists. It gates SMS auto-fill
     * and the countdown.
     */
    boolean sentotp = false;
    SMS_Detector smsBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Prefills the stored number so a returning user can send the code straight away.
        edt(R.id.number).setText(getShared("Number"));

        // Starts the Play services SMS Retriever, which delivers a matching SMS through the
        // SMS_RETRIEVED_ACTION broadcast caught by the receiver below. A start failure is only
        // logged.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {
        });
        task.addOnFailureListener(e -> log(e.getMessage()));
        SMS_Key appSignatureHelper = new SMS_Key(this);
        smsBroadcastReceiver = new SMS_Detector();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(smsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        smsBroadcastReceiver.init(new SMS_Detector.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                // A code that arrives before the server confirmed the number is dropped, so the
                // verify section is never filled too early.
                if (sentotp) {
                    edt(R.id.otp).setText(otp);
                    // The automatic submit happens only when the window has focus, for example not
                    // while the confirm dialog is open. Otherwise the filled code waits for a
                    // manual tap.
                    if (hasWindowFocus()) findViewById(R.id.verify).performClick();
                }
            }

            @Override
            public void onOTPTimeOut() {
            }
        });
        // Counts down the resend timer once per second after an OTP was sent
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before the check, so ticking continues whether or not a code
                // has been sent. After a send, the label goes 60, 59, … down to 0 over 60 ticks
                // and then shows "Resend OTP".
                Delayer.postDelayed(this, 1000);
                if (sentotp) {
                    if (timeout > 0) {
                        timeout--;
                        tv(R.id.resend).setText(timeout + "");
                    } else {
                        // Clamps the value so the resend check (timeout <= 0) keeps passing on
                        // later ticks.
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                    }
                }
            }
        }, 1000);

        sendotp = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // Reads the number from the field at send time rather than from phoneNumber. It
                // also appends the app signature list's text unencoded as parameter b.
                String url = getShared("host") + "sendotp.php?a=" + edt(R.id.number).getText().toString() + "&b=" + appSignatureHelper.getAppSignatures().toString();
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs callbacks on a background thread, so any view change is
                        // posted back to the UI thread.
                        runOnUiThread(() -> makeDelay(R.id.sendotp, "Time Out", "Send OTP"));
                        log("ERROR", e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read here on the callback thread, because string()
                            // performs blocking I/O and can be consumed only once.
                            final String resString = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                        // A status of "true" means the request was handled, and
                                        // "exists" then says whether the number is registered. Any
                                        // other status text is shown as a toast.
                                        if (jsonObject.get("status").toString().equals("true")) {
                                            // Cleared first, so a send for an unknown number stops
                                            // the ticker and auto-fill.
                                            sentotp = false;
                                            if (jsonObject.get("exists").toString().equals("true")) {
                                                sentotp = true;
                                                tv(R.id.info).setText("Sit back & relax we will try to auto verify your number " + phoneNumber + ". if not, you can manually enter otp later.");
                                                findViewById(R.id.sendpart).setVisibility(View.GONE);
                                                findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                                                // This stored code is the value the Verify button
                                                // compares against.
                                                putShared("OTP", jsonObject.get("otp").toString());
                                            } else {
                                                sendToast("Number Doesn't Exists");
                                                findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                                                tv(R.id.sendotp).setText("Send OTP");
                                                findViewById(R.id.card).startAnimation(shakeanimation);
                                            }
                                        } else {
                                            sendToast(jsonObject.get("status").toString());
                                        }
                                    } catch (Throwable e) {
                                        log("ERROR", e.toString());
                                    }
                                }
                            });
                        } else {
                            // Only the response is closed here. The button keeps its "Sending
                            // OTP..." text.
                            response.close();
                        }
                    }
                });
            }
        };

        verify = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // Uses the number confirmed in the dialog.
                String url = getShared("host") + "forgot.php?a=" + phoneNumber;
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("ERROR", e.getMessage());
                        runOnUiThread(() -> makeDelay(R.id.verify, "Network Error", "Verify"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Read off the UI thread for the same reason as in sendotp.
                            final String resString = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                        if (jsonObject.get("status").toString().equals("true")) {
                                            // The number, user name and password are saved before
                                            // the views switch. The password display below reads
                                            // back from storage.
                                            putShared("Number", phoneNumber);
                                            putShared("User", jsonObject.get("User_Name").toString());
                                            putShared("password", jsonObject.get("Password").toString());

                                            findViewById(R.id.verifypart).setVisibility(View.GONE);
                                            findViewById(R.id.passwordpart).setVisibility(View.VISIBLE);
                                            tv(R.id.password).setText(getShared("password", "XX XX XX XX XX"));

                                            // Puts the recovered password on the system clipboard
                                            // as plain text.
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("label", getShared("password", "XX XX XX XX XX"));
                                            clipboard.setPrimaryClip(clip);

                                            sendToast("Password Copied Successfully");
                                        } else {
                                            // A status other than "true" is shown on the Verify
                                            // button.
                                            makeDelay(R.id.verify, jsonObject.get("status").toString(), "Verify");
                                        }
                                    } catch (Throwable e) {
                                        log("ERROR", e.toString());
                                    }
                                }
                            });
                        } else {
                            response.close();
                            runOnUiThread(() -> makeDelay(R.id.verify, "Network Error", "Verify"));
                        }
                    }
                });
            }
        };

        // Opens a chat URL built from the stored comp_whatsapp number, with a prefilled help
        // message.
        findViewById(R.id.contactus).setOnClickListener(view -> gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=Hi, I am having trouble in resetting password."));
        findViewById(R.id.sendotp).setOnClickListener(view -> {
            try {
                phoneNumber = edt(R.id.number).getText().toString();
                // Only the length is checked, so any 10 characters pass. A valid entry opens the
                // confirm dialog rather than sending right away.
                if (phoneNumber.length() == 10) {
                    alertconfirm();
                } else {
                    findViewById(R.id.card).startAnimation(shakeanimation);
                    edt(R.id.number).setError("Please Enter valid Number to Verify");
                }
            } catch (Exception e) {
                log("ERROR", e.toString());
            }
        });

        findViewById(R.id.resend).setOnClickListener(view -> {
            // Taps are ignored until the countdown reaches 0. Because sentotp is still true,
            // resetting timeout to 60 restarts the countdown at once.
            if (timeout <= 0) {
                tv(R.id.sendotp).setText("Sending OTP...");
                timeout = 60;
                try {
                    // The runnable only enqueues an async call, so running it inline when the
                    // thread cannot start still does not block on the network.
                    new Thread(sendotp).start();
                } catch (Exception e) {
                    sendotp.run();
                }
            }
        });

        findViewById(R.id.verify).setOnClickListener(view -> {
            try {
                String otp = edt(R.id.otp).getText().toString();
                // The typed code is compared with the one saved from the send response. A match
                // starts the verify request, and a mismatch shakes the card.
                if (otp.equals(getShared("OTP"))) {
                    tv(R.id.verify).setText("Validating...");
                    try {
                        new Thread(verify).start();
                    } catch (Exception e) {
                        verify.run();
                        log("ERROR", e.toString());
                    }
                } else {
                    findViewById(R.id.card).startAnimation(shakeanimation);
                    makeDelay(R.id.verify, "Incorrect OTP", "Verify");
                }
            } catch (Exception e) {
                log("ERROR", e.getMessage());
            }
        });
    }

    /**
     * Asks the user to confirm phoneNumber. OK starts sendotp, and EDIT returns focus to the
     * number field with an error hint.
     */
    void alertconfirm() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Confirm Phone")
                .setMessage("We will be verifying your phone - " + phoneNumber + "\n\nIs this OK, or you would like to edit your number.")
                .setCancelable(true)
                .setPositiveButton("OK, Send OTP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        tv(R.id.sendotp).setText("Sending OTP...");
                        try {
                            new Thread(sendotp).start();
                        } catch (Exception e) {
                            sendotp.run();
                            log("ERROR", e.toString());
                        }
                    }
                })
                .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        edt(R.id.number).setError("Please Enter Valid Phone To Verify");
                        edt(R.id.number).requestFocus();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(smsBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the login screen.
        startActivityFade(AuthLogin.class);
    }
}
