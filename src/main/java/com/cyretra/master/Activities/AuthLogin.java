/*
 * Login screen that signs in with a phone number and password. It prefills both from storage and
 * checks that neither field is empty. It then sends a Volley GET to Login.php. A "true" status
 * stores the returned profile fields and the Logged flag and moves to Splash. Any other status,
 * parse problem or network error is shown on the login button.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyretra.master.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthLogin extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Prefills from the values saved by earlier logins or password recovery.
        edt(R.id.col1).setText(getShared("Number"));
        edt(R.id.col2).setText(getShared("password"));

        findViewById(R.id.forgot).setOnClickListener(view -> startActivityFade(AuthForgotPasswordFB.class));
        findViewById(R.id.register).setOnClickListener(view -> startActivityFade(AuthRegistration.class));
        findViewById(R.id.login).setOnClickListener(view -> {
            // The number is checked first, so an empty number is reported even when the password
            // is also empty.
            if (edt(R.id.col1).getText().toString().isEmpty()) {
                edt(R.id.col1).setError("Please Enter Number");
                edt(R.id.col1).requestFocus();
                findViewById(R.id.card).startAnimation(shakeanimation);
            } else if (edt(R.id.col2).getText().toString().isEmpty()) {
                edt(R.id.col2).setError("Please Enter Password");
                edt(R.id.col2).requestFocus();
                findViewById(R.id.card).startAnimation(shakeanimation);
            } else {
                tv(R.id.login).setText("Validating...");
                Volley_Login();
            }
        });
    }

    /**
     * Uri.encode escapes both inputs, so characters such as & or spaces in a password do not break
     * the query. Volley delivers its listeners on the main thread, so views are updated directly.
     */
    void Volley_Login() {
        String url = getShared("host") + "Login.php?a=" + Uri.encode(edt(R.id.col1).getText().toString()) + "&b=" + Uri.encode(edt(R.id.col2).getText().toString());
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                    // Every profile field is stored before Logged is set to "true" and Splash is
                    // started.
                    if (jsonObject.get("status").toString().equals("true")) {
                        putShared("userID", jsonObject.get("userid").toString());
                        putShared("Username", jsonObject.get("username").toString());
                        putShared("password", jsonObject.get("password").toString());
                        putShared("Number", jsonObject.get("phone").toString());
                        putShared("refcode", jsonObject.get("refcode").toString());
                        putShared("ownrefcode", jsonObject.get("ownrefcode").toString());
                        sendToast("Welcome Back " + jsonObject.get("username").toString());
                        tv(R.id.login).setText("Login Success");
                        putShared("Logged", "true");
                        startActivityFade(Splash.class);
                    } else {
                        findViewById(R.id.card).startAnimation(shakeanimation);
                        makeDelay(R.id.login, jsonObject.get("status").toString(), "LOGIN");
                    }
                } catch (Exception e) {
                    // A missing key or invalid JSON also ends up here and is shown as "Network
                    // Error".
                    makeDelay(R.id.login, "Network Error", "LOGIN");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                makeDelay(R.id.login, "Network Error", "LOGIN");
            }
        });
        // The request is queued on the shared mRequestQueue and runs asynchronously.
        mRequestQueue.add(mStringRequest);
    }
}
