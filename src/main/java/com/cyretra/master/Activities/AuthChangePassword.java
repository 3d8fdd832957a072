/*
 * Lets a signed-in user change their password. onCreate puts the change-password form into the
 * drawer layout and wires the toolbar. The button handler then checks the three fields in a fixed
 * order and calls Volley_ChangePassword only once every check passes. The click handler fills the
 * currentPassword, newPassword and confirmPassword fields, and the request and its response
 * callback read them afterwards. On a "true" status the new password replaces the one stored under
 * "password", and the screen moves on to Home.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.core.view.GravityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyretra.master.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthChangePassword extends MainActivity {

    /**
     * Each click of the change button overwrites these. A retry of Volley_ChangePassword reuses
     * whatever values were captured on the last valid click.
     */
    String currentPassword = "";
    String newPassword = "";
    String confirmPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        // The drawer layout holds a stub that is replaced by the change-password form.
        // setLayoutResource has to be called before inflate, or the stub inflates its own layout
        // instead.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_change_password);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1, R.id.bell2);

        EditText col1 = findViewById(R.id.col1);
        EditText col2 = findViewById(R.id.col2);
        EditText col3 = findViewById(R.id.col3);

        findViewById(R.id.changepassword).setOnClickListener(v -> {
            try {
                // The first failing check wins and the rest are skipped. For example, "abcdefgh"
                // passes the length and letter checks and then stops at "Should have atleast one
                // number".
                currentPassword = col1.getText().toString();
                newPassword = col2.getText().toString();
                confirmPassword = col3.getText().toString();
                if (currentPassword.isEmpty()) {
                    col1.setError("Enter Current Password");
                    col1.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                    return;
                } else if (!currentPassword.equals(getShared("password"))) {
                    makeDelay(R.id.changepassword, "Incorrect Current Password", "Change Password");
                    col1.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                    return;
                } else if (newPassword.length() < 8) {
                    col2.setError("Enter Strong Password");
                    col2.requestFocus();
                    findViewById(R.id.card).startAnimation(shakeanimation);
                    return;
                } else {
                    // find() succeeds on a single ASCII letter anywhere in the string. Letters
                    // outside a-z and A-Z, such as accented ones, do not satisfy this check.
                    Pattern p = Pattern.compile("([a-zA-Z])");
                    Matcher m = p.matcher(newPassword);
                    if (!m.find()) {
                        col2.setError("Should have atleast one alphabet");
                        col2.requestFocus();
                        findViewById(R.id.card).startAnimation(shakeanimation);
                        return;
                    }
                    p = Pattern.compile("([0-9])");
                    m = p.matcher(newPassword);
                    if (!m.find()) {
                        col2.setError("Should have atleast one number");
                        col2.requestFocus();
                        findViewById(R.id.card).startAnimation(shakeanimation);
                        return;
                    } else if (!confirmPassword.equals(newPassword)) {
                        col3.setError("Passwords Do Not Match");
                        col3.requestFocus();
                        findViewById(R.id.card).startAnimation(shakeanimation);
                        return;
                    } else {
                        Volley_ChangePassword();
                        return;
                    }
                }
            } catch (Exception e) {
                // Exceptions from the handler are only logged, and the user sees no message.
                Log.e("ERROR", e.toString());
            }
        });
    }

    /**
     * Shows a progress label, then sends a GET with the user id, current password and new password
     * as query parameters a, b and c, and acts on the JSON reply.
     */
    void Volley_ChangePassword() {
        tv(R.id.changepassword).setText("Updating Password...");
        // Passwords are encoded so characters like '&', '#' or '+' reach the server intact
        String url = getShared("host") + "changePassword.php?a=" + getShared("userID") + "&b=" + Uri.encode(currentPassword) + "&c=" + Uri.encode(newPassword);
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                            // The status is compared as text, so both a JSON boolean true and the
                            // string "true" count as success. Any other status value is shown as
                            // the toast text.
                            if (jsonObject.get("status").toString().equals("true")) {
                                // Storing the new password keeps the local current-password check
                                // in step with the server for the next change.
                                putShared("password", newPassword);
                                makeDelay(R.id.changepassword, "Password Updated", "Update Password");
                                // Home opens 500 ms after the success label is set.
                                Delayer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivityFade(Home.class);
                                    }
                                }, 500);
                            } else {
                                findViewById(R.id.card).startAnimation(shakeanimation);
                                sendToast(jsonObject.get("status").toString());
                            }
                        } catch (Exception e) {
                            // A parse error or a missing "status" key is only logged, and the
                            // button keeps the "Updating Password..." label.
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, retry gets a closure that sends the request again with the
                // current field values.
                retry(() -> Volley_ChangePassword());
            }
        });
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back opens Home through startActivityFade instead of using the default back behaviour.
        startActivityFade(Home.class);
    }
}
