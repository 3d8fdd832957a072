/*
 * Shows the user's stored bank and wallet payout details in an editable form and sends them to the
 * server when saved. The form fields are filled from shared preferences. The save handler
 * validates the fields and writes each one back to shared preferences, and only then calls
 * Volley_Bank_Update, which builds its request from those stored values rather than from the
 * views. A status of "true" leads to Home, and a network error repeats the request.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyretra.master.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PointsBank extends MainActivity {
    boolean fingerprint=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_bank_details layout is inflated into the include_layout stub, so the views
        // looked up by id below exist only after inflate().
        viewStub =   findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_bank_details);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v->{
            dl(R.id.drawer_layout).openDrawer(Gravity.START);
        });
        setUserData(tv(R.id.uname),tv(R.id.unumber));

        tv(R.id.trouble).setText(getShared("bankdetails"));

        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);

        // The section with id upienable is made visible only when the stored flag is exactly "Y";
        // otherwise it keeps its layout visibility.
        if(getShared("enableupi").equals("Y")){
            findViewById(R.id.upienable).setVisibility(View.VISIBLE);
        }


        edt(R.id.acc_number).setText(getShared("acc_number"));
        edt(R.id.acc_holder).setText(getShared("acc_holder"));
        edt(R.id.acc_pin).setText(getShared("acc_pin"));
        edt(R.id.acc_city).setText(getShared("acc_city"));
        edt(R.id.acc_ifsc).setText(getShared("acc_ifsc"));
        // The AllCaps filter turns letters typed into the IFSC field to uppercase.
        edt(R.id.acc_ifsc).setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edt(R.id.acc_phone).setText(getShared("acc_phone"));
        edt(R.id.paytm).setText(getShared("acc_paytm"));
        edt(R.id.gpay).setText(getShared("acc_gpay"));
        edt(R.id.phonepe).setText(getShared("acc_phonepe"));
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time. The password in col1 must match the stored password exactly before any length
        // check runs. The minimum lengths are holder 5, account 10, IFSC 6, city 3, pin 6 and
        // phone 10, so a 9-digit account number fails with "Required". The wallet fields have no
        // check and may be empty.
        findViewById(R.id.save).setOnClickListener(view -> {

            if(!edt(R.id.col1).getText().toString().equals(getShared("password"))){
                sendToast("Incorrect Password");
            }
            else if(edt(R. id.acc_holder).getText().toString().length()<5){
                edt(R. id.acc_holder).setError("Required");
                edt(R. id.acc_holder).requestFocus();
            }

            else if(edt(R. id.acc_number).getText().toString().length()<10){
                edt(R. id.acc_number).setError("Required");
                edt(R. id.acc_number).requestFocus();
            }
            else if(edt(R. id.acc_ifsc).getText().toString().length()<6){
                edt(R. id.acc_ifsc).setError("Required");
                edt(R. id.acc_ifsc).requestFocus();
            }
            else if(edt(R. id.acc_city).getText().toString().length()<3){
                edt(R. id.acc_city).setError("Required");
                edt(R. id.acc_city).requestFocus();
            }
            else if(edt(R. id.acc_pin).getText().toString().length()<6){
                edt(R. id.acc_pin).setError("Required");
                edt(R. id.acc_pin).requestFocus();
            }
            else if(edt(R. id.acc_phone).getText().toString().length()<10){
                edt(R. id.acc_phone).setError("Required");
                edt(R. id.acc_phone).requestFocus();
            }
            else {
                // Values are stored before the request because Volley_Bank_Update reads every
                // parameter from shared preferences; storing them afterwards would send the
                // previous values.
                putShared("acc_number", edt(R.id.acc_number).getText().toString());
                putShared("acc_holder", edt(R.id.acc_holder).getText().toString());
                putShared("acc_city", edt(R.id.acc_city).getText().toString());
                putShared("acc_pin", edt(R.id.acc_pin).getText().toString());
                putShared("acc_ifsc", edt(R.id.acc_ifsc).getText().toString());
                putShared("acc_phone", edt(R.id.acc_phone).getText().toString());

                putShared("acc_paytm", edt(R.id.paytm).getText().toString());
                putShared("acc_gpay", edt(R.id.gpay).getText().toString());
                putShared("acc_phonepe", edt(R.id.phonepe).getText().toString());

               Volley_Bank_Update();
            }
        });
    }


    /**
     * Sends the stored details as GET query parameters a to k, each passed through Uri.encode
     * except userID. acc_bank is not edited on this screen, so it goes out as whatever is stored
     * under that key. The button reads "Saving..." until a response arrives.
     */
    void Volley_Bank_Update(){
        tv(R.id.save).setText("Saving...");
        String url=getShared("host")+"bankDetailsUpdate.php?a="+getShared("userID")+"&b="+Uri.encode(getShared("acc_number"))+"&c="+Uri.encode(getShared("acc_holder"))+"&d="+Uri.encode(getShared("acc_bank"))+"&e="+Uri.encode(getShared("acc_ifsc"))+"&f="+Uri.encode(getShared("acc_paytm"))+"&g="+Uri.encode(getShared("acc_gpay"))+"&h="+Uri.encode(getShared("acc_phonepe"))+"&i="+Uri.encode(getShared("acc_phone"))+"&j="+Uri.encode(getShared("acc_city"))+"&k="+Uri.encode(getShared("acc_pin"))+"";
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tv(R.id.save).setText("Save");
                    JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                    // Success is the string "true" in status; any other status value becomes the
                    // toast text itself, so the server's message reaches the user.
                    if (jsonObject.getString("status").equals("true")) {
                        sendToast("Updated Succesfully");
                        startActivityFade(Home.class);
                    } else {
                        sendToast(jsonObject.getString("status"));
                    }
                } catch (Throwable e) {
                    android.util.Log.e("BANK_UPDATE","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
               // On any Volley error the whole request is rebuilt through retry, reading the
               // stored values again.
               retry(() -> Volley_Bank_Update());
            }
        });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Back always opens Home rather than returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
