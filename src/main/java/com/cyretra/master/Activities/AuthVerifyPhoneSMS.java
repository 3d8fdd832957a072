/*
 * Verifies a phone number with a code that the app's own server generates and sends, reading it
 * from the SMS automatically when possible. onCreate starts the SMS Retriever and registers
 * SMS_Detector, whose OTP callback fills the code field and presses verify. Sending first goes
 * through a confirm dialog; then sendotp calls sendotp.php with the number and the app signatures.
 * A true status stores the returned otp under "OTP", sets sentotp and shows the verify panel. The
 * verify button compares the typed code with that stored value on the device and only then runs
 * verify, which calls verifyphone.php and, on a true status, saves the number and opens Splash.
 */
package com.cyretra.master.Activities;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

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

public class AuthVerifyPhoneSMS extends MainActivity {
    /**
     * Seconds before a resend is allowed. The ticker counts it down only once sentotp is true, and
     * the resend click needs it at 0 or below.
     */
    int timeout = 20;
    /**
     * Set only when the server reports the code as sent. Until then, codes read from SMS are
     * ignored and the countdown does not run.
     */
    boolean sentotp = false;
    /**
     * The number captured when send is tapped. The info text and verify use it, while the success
     * path saves the field's text as it is at that moment.
     */
    String phone;
    Runnable sendotp, verify;
    SMS_Detector sms_detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        edt(R.id.number).setText(getShared("Number"));
        // Starts listening for a matching SMS. Both listeners are empty, so a failed start shows
        // nothing to the user.
        final SmsRetrieverClient client = SmsRetriever.getClient(AuthVerifyPhoneSMS.this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {
        });
        task.addOnFailureListener(e -> {
        });
        // Its getAppSignatures() result is sent as the b parameter in sendotp.
        SMS_Key appSignatureHelper = new SMS_Key(this);
        sms_detector = new SMS_Detector();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(sms_detector, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        sms_detector.init(new SMS_Detector.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                // Codes that arrive before a send has succeeded are dropped. The verify button is
                // pressed only while this window has focus; otherwise the code is just filled in
                // for the user to submit.
                if (sentotp) {
                    edt(R.id.otp).setText(otp);
                    if (AuthVerifyPhoneSMS.this.hasWindowFocus()) {
                        findViewById(R.id.verify).performClick();
                    }
                }
            }

            @Override
            public void onOTPTimeOut() {
            }
        });
        // Reposts itself each second. After a send succeeds it shows 59, 58 … 0, then "Resend OTP"
        // on every later tick while timeout stays 0.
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
        sendotp = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // The number is read from the field when this runs, not from phone, and the
                // signatures value goes in through toString() without encoding.
                String url = getShared("host")
                        + "sendotp.php?"
                        + "a=" + edt(R.id.number).getText()
                        + "&b=" + appSignatureHelper.getAppSignatures().toString();
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure, "Time Out" and the "Send OTP" label are passed to
                        // makeDelay on the UI thread, and the error is logged.
                        runOnUiThread(() -> makeDelay(R.id.sendotp, "Time Out", "Send OTP"));
                        MainActivity.log("ERROR", e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String resString = response.body().string();
                            // OkHttp calls back off the UI thread, so parsing and view updates are
                            // posted to it.
                            AuthVerifyPhoneSMS.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                        // The server-issued code is stored under "OTP" for the
                                        // verify button to compare against, so each successful
                                        // resend replaces it.
                                        if (jsonObject.get("status").toString().equals("true")) {
                                            sentotp = true;
                                            tv(R.id.info).setText("Sit back & relax we will try to auto verify your number " + phone
                                                    + ". if not, you can manually enter otp later.");
                                            findViewById(R.id.sendpart).setVisibility(View.GONE);
                                            findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                                            MainActivity.putShared("OTP", jsonObject.get("otp").toString());
                                        } else {
                                            // Any other status is shown as a toast with a shake of
                                            // the card, and the send panel stays in place.
                                            findViewById(R.id.card).startAnimation(shakeanimation);
                                            sendToast(jsonObject.get("status").toString());
                                        }
                                    } catch (Throwable t) {
                                        MainActivity.log("ERROR", t.toString());
                                    }
                                }
                            });
                        } else {
                            // A non-success HTTP status only closes the response; the send button
                            // keeps its "Sending OTP..." label.
                            response.close();
                        }
                    }
                });
            }
        };
        // Sends phone, the encoded username and the stored OTP to verifyphone.php; only the
        // username is URL-encoded.
        verify = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String url = getShared("host")
                        + "verifyphone.php?"
                        + "a=" + phone
                        + "&b=" + Uri.encode(getShared("Username"))
                        + "&c=" + getShared("OTP");
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ERROR", e.getMessage());
                        runOnUiThread(() -> makeDelay(R.id.verify, "Network Error", "Verify"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String resString = response.body().string();
                            AuthVerifyPhoneSMS.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                        // Status is matched as exact text. A status other than
                                        // these two leaves the verify button showing
                                        // "Validating...".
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
                                            // For a duplicate number, the labels are reset and the
                                            // user returns to the send panel to enter another
                                            // number.
                                            findViewById(R.id.card).startAnimation(shakeanimation);
                                            sendToast(jsonObject.get("status").toString());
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
                            // Here a non-success status also hands the verify button to makeDelay,
                            // unlike in sendotp.
                            response.close();
                            runOnUiThread(() -> makeDelay(R.id.verify, "Network Error", "Verify"));
                        }
                    }
                });
            }
        };
        findViewById(R.id.contactus).setOnClickListener(view -> {
            gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=Hi, I am having trouble in resetting password.");
        });
        // Captures the number and asks for confirmation; nothing is sent until the dialog's
        // positive button is pressed.
        findViewById(R.id.sendotp).setOnClickListener(view -> {
            try {
                phone = edt(R.id.number).getText().toString();
                alertconfirm();
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        });
        // Acts once the countdown is 0 or below. timeout is set to 60 before the request starts,
        // and because sentotp is already true the ticker begins counting down again at once.
        findViewById(R.id.resend).setOnClickListener(view -> {
            if (timeout <= 0) {
                tv(R.id.sendotp).setText("Sending OTP...");
                timeout = 60;
                try {
                    new Thread(sendotp).start();
                } catch (Exception e) {
                    sendotp.run();
                }
            }
        });
        // The typed code must equal the server-issued value stored under "OTP". A mismatch never
        // contacts the server and goes to makeDelay with "Incorrect OTP".
        findViewById(R.id.verify).setOnClickListener(view -> {
            try {
                EditText otpField = findViewById(R.id.otp);
                String otp = otpField.getText().toString();
                if (otp.equals(getShared("OTP"))) {
                    tv(R.id.verify).setText("Validating...");
                    // The request is started from a new thread; if starting the thread throws,
                    // verify runs on the current thread instead.
                    try {
                        new Thread(verify).start();
                    } catch (Exception e) {
                        verify.run();
                        Log.e("ERROR", e.toString());
                    }
                } else {
                    makeDelay(R.id.verify, "Incorrect OTP", "Verify");
                }
            } catch (Exception t) {
                Log.e("ERROR", t.toString());
            }
        });
    }

    /**
     * The positive button starts sendotp on a new thread. EDIT only marks the number field with an
     * error and focuses it, and cancelling the dialog sends nothing.
     */
    void alertconfirm() {
        new MaterialAlertDialogBuilder(AuthVerifyPhoneSMS.this, R.style.CurvedAlertDialog)
                .setTitle("Confirm Phone")
                .setMessage("We will be verifying your phone - " + phone + "\n\nIs this OK, or you would like to edit your number.")
                .setCancelable(true)
                .setPositiveButton("OK, Send OTP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        tv(R.id.sendotp).setText("Sending OTP...");
                        try {
                            new Thread(sendotp).start();
                        } catch (Exception e) {
                            sendotp.run();
                            Log.e("ERROR", e.toString());
                        }
                    }
                })
                .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        edt(R.id.number).setError("Please Enter Valid Phone To Verify");
                        edt(R.id.number).requestFocus();
                    }
                })
                .show();
    }

    /**
     * Unregisters the receiver that onCreate registered, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(sms_detector);
        super.onDestroy();
    }

    /**
     * Back opens AuthLogin through startActivityFade instead of using the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(AuthLogin.class);
    }
}
