/*
 * Collects a manual deposit request and sends it to the server with a Volley GET. The request
 * holds a payment app picked from a fixed three-item list, an amount and a 10-character number.
 * The pay button checks the amount against minAddAmount and the number's length, stores the values
 * in c1, c2 and c3, and only then calls Volley_AddPoints_Request, which builds the URL from those
 * fields. A "true" status opens the passbook; any other status text is shown as a toast.
 */
package com.cyretra.master.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PointsAddManual extends MainActivity {
    /**
     * Filled by the pay handler just before Volley_AddPoints_Request reads them: c1 is the app
     * label up to its first space, c2 the amount text, and c3 the number.
     */
    String c1 = "";
    String c2 = "";
    String c3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyretra.master.R.layout.activity_drawer_menu);
        viewStub = findViewById(com.cyretra.master.R.id.include_layout);
        viewStub.setLayoutResource(com.cyretra.master.R.layout.activity_add_points_manual);
        viewStub.inflate();
        findViewById(com.cyretra.master.R.id.top_ic).setOnClickListener(view -> {
            dl(com.cyretra.master.R.id.drawer_layout).openDrawer(Gravity.START);
        });
        setUserData(tv(com.cyretra.master.R.id.uname), tv(com.cyretra.master.R.id.unumber));
        imv(com.cyretra.master.R.id.nav_ic3).setColorFilter(getResources().getColor(com.cyretra.master.R.color.colorAccent));
        tv(com.cyretra.master.R.id.nav_txt3).setTextColor(getResources().getColor(com.cyretra.master.R.color.colorAccent));
        setToolbarBalance(com.cyretra.master.R.id.bal);
        NotifyUser(com.cyretra.master.R.id.bell1, com.cyretra.master.R.id.bell2);
        tv(com.cyretra.master.R.id.trouble).setText(Html.fromHtml(MainActivity.getShared("addpointoffline")));
        Spinner spinner = findViewById(com.cyretra.master.R.id.category);
        List<String> spinnerArray = new ArrayList<>();
        // Each label is the app name, a space, then the configured value in brackets. The pay
        // handler keeps only the text before the first space, so "GPay (x)" becomes "GPay".
        spinnerArray.add("Paytm (" + getShared("comp_paytm")+")");
        spinnerArray.add("GPay (" + getShared("comp_googlePe")+")");
        spinnerArray.add("PhonePe (" + getShared("comp_phonePe")+")");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, com.cyretra.master.R.layout.spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        EditText col2 = findViewById(com.cyretra.master.R.id.col2);
        EditText col3 = findViewById(com.cyretra.master.R.id.col3);
        col2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The button shows the raw text as typed, including an empty string.
                    tv(com.cyretra.master.R.id.pay).setText(Html.fromHtml("Request ₹" + editable));
                } catch (Exception e) {
                    tv(com.cyretra.master.R.id.pay).setText(Html.fromHtml("Request"));
                }
            }
        });
        findViewById(com.cyretra.master.R.id.send).setOnClickListener(view -> {
            gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=Hi");
        });
        findViewById(com.cyretra.master.R.id.pay).setOnClickListener(view -> {
            try {
                c1 = spinner.getSelectedItem().toString();
                c1 = c1.substring(0, c1.indexOf(" "));
                c2 = col2.getText().toString();
                c3 = col3.getText().toString();
                // An empty or non-numeric amount throws here, and the catch below shows the same
                // minimum-deposit error.
                if (Integer.parseInt(c2) < Integer.parseInt(getShared("minAddAmount","100"))) {
                    col2.setError("Minimum Deposit : " + getShared("minAddAmount"));
                    col2.requestFocus();
                    return;
                }
                // Only the length is checked, so any 10 characters pass.
                if (c3.length() != 10) {
                    col3.setError("Please Enter Valid Number");
                    col3.requestFocus();
                    return;
                }
                sendToast("Processing Request...");
                Volley_AddPoints_Request();
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
                col2.setError("Minimum Deposit : " + getShared("minAddAmount"));
                col2.requestFocus();
            }
        });
    }

    void Volley_AddPoints_Request() {
        // The values are placed in the query without encoding.
        String url = getShared("host")+"addPointsM.php?a=" + getShared("userID") + "&b=" + c1 + "&c=" + c2 + "&d=" + c3;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                    // status is compared as text. Any other value is shown as a toast, so the
                    // field also carries the server's message.
                    if (jsonObject.get("status").toString().equals("true")) {
                        sendToast("Your Request Taken Successfully");
                        startActivityFade(HistoryPassbook.class);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.get("status").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Logs only the top stack frame and the message of a parse or field error.
                    Log.e("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendToast("Network Error");
            }
        });
        // mRequestQueue comes from MainActivity. Volley delivers both listeners on the main
        // thread, so they can update the UI directly.
        mRequestQueue.add(mStringRequest);
    }


    @Override
    public void onBackPressed() {
        // Back returns to the online deposit screen, PointsAdd.
        startActivityFade(com.cyretra.master.Activities.PointsAdd.class);
    }
}
