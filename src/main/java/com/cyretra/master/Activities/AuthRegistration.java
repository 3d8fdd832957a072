/*
 * Account sign-up form with five text fields and a terms checkbox. A tap on Create Account copies
 * the fields into member strings and validates them in a fixed order, stopping at the first
 * failure with an error, focus and a shake. When all checks pass and the terms box is ticked,
 * runnable t sends the encoded values to Register.php with OkHttp. A "true" status shows a
 * notification and opens the login screen. Any other result is shown on the register button.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyretra.master.R;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthRegistration extends MainActivity {
    /**
     * A snapshot of the inputs taken at each tap and read later by runnable t on another thread.
     */
    String username = "";
    String phoneNumber = "";
    String password = "";
    String confirmPassword = "";
    String referCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        EditText col1 = findViewById(R.id.col1);
        EditText col2 = findViewById(R.id.col2);
        EditText col3 = findViewById(R.id.col3);
        EditText col4 = findViewById(R.id.col4);
        EditText col5 = findViewById(R.id.col5);
        CheckBox check = findViewById(R.id.checkBox);


        // Only enqueues the request, and the result arrives in the callbacks below.
        Runnable t = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // Each value is passed through Uri.encode, so symbols in the password or name stay
                // intact in the query string.
                String url = getShared("host") + "Register.php?a=" + Uri.encode(username) + "&b=" + Uri.encode(phoneNumber) + "&c=" + Uri.encode(password) + "&d=" + Uri.encode(referCode);
                Request request = new Request.Builder().url(url).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("ERROR", e.getMessage());
                        runOnUiThread(() -> makeDelay(R.id.register, "Network Error", "CREATE ACCOUNT"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read inside the UI runnable. A read or parse exception
                            // lands in the catch and is shown as "Network Error".
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String resString = response.body().string();
                                        JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                        if (jsonObject.get("status").toString().equals("true")) {
                                            tv(R.id.register).setText("Success");
                                            // Greets the user by the name entered on the form.
                                            Notify("Hello " + username + ",", "Thanks for signing up with us.");
                                            startActivityFade(AuthLogin.class);
                                        } else {
                                            findViewById(R.id.card).startAnimation(shakeanimation);
                                            makeDelay(R.id.register, jsonObject.get("status").toString(), "CREATE ACCOUNT");
                                        }
                                    } catch (Exception e) {
                                        makeDelay(R.id.register, "Network Error", "CREATE ACCOUNT");
                                    }
                                }
                            });
                        } else {
                            response.close();
                            runOnUiThread(() -> makeDelay(R.id.register, "Network Error", "CREATE ACCOUNT"));
                        }
                    }
                });
            }
        };

        findViewById(R.id.cnt2).setOnClickListener(view -> startActivityFadeNF(Terms.class));
        findViewById(R.id.cnt4).setOnClickListener(view -> startActivityFadeNF(Privacy.class));
        findViewById(R.id.login).setOnClickListener(view -> startActivityFade(AuthLogin.class));
        findViewById(R.id.register).setOnClickListener(view -> {
            try {
                username = col1.getText().toString();
                phoneNumber = col2.getText().toString();
                password = col3.getText().toString();
                confirmPassword = col4.getText().toString();
                referCode = col5.getText().toString();
                // Checks run in this order: name, phone length, password length, a letter, a
                // digit, then confirmation. For example, "abcdefgh" passes the length and letter
                // checks but stops at the digit check, while "abc12345" passes all three.
                if (username.isEmpty()) {
                    col1.setError("Please Enter Username");
                    col1.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else if (phoneNumber.length() != 10) {
                    col2.setError("Enter Valid Number");
                    col2.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else if (password.length() < 8) {
                    col3.setError("Min Password Length : 8");
                    col3.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else if (!Pattern.compile("([a-zA-Z])").matcher(password).find()) {
                    col3.setError("Should have atleast one alphabet");
                    col3.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else if (!Pattern.compile("([0-9])").matcher(password).find()) {
                    col3.setError("Should have atleast one number");
                    col3.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else if (!confirmPassword.equals(password)) {
                    col4.setError("Passwords Do Not Match");
                    col4.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                } else {
                    // Short or missing refer codes fall back to the default code
                    if (referCode.length() < 6) referCode = "555555";
                    // The terms box is checked only after every field passes, so this message
                    // appears only once the form itself is valid.
                    if (!check.isChecked()) {
                        makeDelay(R.id.register, "Accept Terms & Conditions", "CREATE ACCOUNT");
                        findViewById(R.id.card).startAnimation(shakeanimation);
                    } else {
                        tv(R.id.register).setText("Please wait...");
                        try {
                            // Same fallback pattern as elsewhere. Running t inline still only
                            // enqueues the call.
                            new Thread(t).start();
                        } catch (Exception e) {
                            t.run();
                        }
                    }
                }
            } catch (Exception e) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the login screen instead of finishing.
        startActivityFade(AuthLogin.class);
    }
}
