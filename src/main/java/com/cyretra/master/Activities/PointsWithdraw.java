/*
 * Lets the user request a withdrawal of points to a stored bank account or one of three wallet
 * handles, showing the net amount after a percentage service charge. onCreate fills the header
 * from shared preferences and builds the payout spinner. It also prepares a Runnable t that sends
 * the request with OkHttp, and the pay button starts t on a new thread once its checks pass.
 * Volley_Bank refreshes the payout details from the server and rebuilds the spinner, or sends the
 * user to PointsBank when no pin code is stored. amount and cutoff carry the entered and net
 * values from the click and the text watcher into t.
 */
package com.cyretra.master.Activities;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.android.volley.toolbox.StringRequest;
import com.cyretra.master.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PointsWithdraw extends MainActivity {
    /**
     * Spinner labels; payment_charges holds the charge percentage for the item at the same
     * position.
     */
    List<String> payment_modes = new ArrayList<>();
    List<Double> payment_charges = new ArrayList<>();
    List<Integer> payment_indexes = new ArrayList<>(); // index in payment_types of each spinner item
    /**
     * The entered amount as raw text, set on each pay click and read when t runs.
     */
    String amount;
    /**
     * The net amount after the service charge, recomputed by calculateServiceCharge and sent
     * inside the c parameter.
     */
    double cutoff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub =   findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_withdrawpoints);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v->{
            dl(R.id.drawer_layout).openDrawer(Gravity.START);
        });
        setUserData(tv(R.id.uname),tv(R.id.unumber));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);
        tv(R.id.timings).setText(("Withdraw Time : "+intime(getShared("withdraw_start"))+" - "+intime(getShared("withdraw_end"))));
        tv(R.id.limit).setText(Html.fromHtml("USED DAILY WITHDRAW REQUESTS : "+getShared("User_Withdraw_Req")+" / "+getShared("withdraw_limit")));
        tv(R.id.trouble).setText(Html.fromHtml(getShared("withdrawpoint")));
        tv(R.id.send).setText(Html.fromHtml(("Any issues ? <font color=Red>Contact Us")));

        setupSpinner();


        EditText col2 = findViewById(R.id.col2);
        // Every edit recomputes the net amount, so the cutoff line follows the text as it is
        // typed.
        col2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                calculateServiceCharge();
            }
        });

        // t is built once, but its body runs only when the pay click starts it, so payment_types,
        // amount, cutoff and the spinner selection are read at that moment. payment_types holds
        // four HTML-formatted payout descriptions, the bank account first and then the three
        // wallets, matching values 0 to 3 in payment_indexes.
        Thread t=new Thread(()->{
            String payment_types[] ={"Acc No : "+getShared("acc_number")+",<br>Acc Name : "+getShared("acc_holder")+",<br>IFSC Code : "+getShared("acc_ifsc")+",<br>City : "+getShared("acc_city")+",<br>Pin Code : "+getShared("acc_pin")+",<br>Phone : "+getShared("acc_phone"),"Paytm : "+getShared("acc_paytm"),"Gpay : "+getShared("acc_gpay"),"Phonepe : "+getShared("acc_phonepe")};
            OkHttpClient client = new OkHttpClient();

            // The spinner position is mapped through payment_indexes to pick the description. For
            // example, with only the first and third wallets filled, positions 0, 1 and 2 map to
            // 0, 1 and 3. The chosen text and the net amount are encoded into c, while amount goes
            // into b unencoded.
            String url=getShared("host")+"withdrawPoints.php?a="+getShared("userID")+"&b="+ amount+"&c="+Uri.encode(payment_types[payment_indexes.get(sp(R.id.category).getSelectedItemPosition())]+",<br>Nett Amt : "+cutoff);
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // enqueue runs the call on OkHttp's own threads, so the callbacks switch to the UI
            // thread with runOnUiThread before touching views.
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    android.util.Log.e("ERROR",e.getMessage());
                    // Re-enabling pay undoes the disable set before the request started, so the
                    // user can try again.
                    runOnUiThread(()->findViewById(R.id.pay).setEnabled(true));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (response.isSuccessful())
                    {
                        runOnUiThread(()->{
                            try{
                                final String resString = response.body().string();
                                JSONObject jsonObject = new JSONObject(new JSONTokener(resString));

                                // As on the bank screen, "true" means the request was accepted and
                                // any other status text is shown as the toast.
                                if(jsonObject.get("status").toString().equals("true")) {
                                    sendToast("Request Taken Succesfully");
                                    // Success texts are stored under success_head and
                                    // success_subhead. An empty value is also written under a key
                                    // made of the current minute in yyyyMMddHHmm form followed by
                                    // "_Dashboard", before moving to Home.
                                    MainActivity.putShared( "success_head", "Withdraw Request Taken !");
                                    MainActivity.putShared( "success_subhead", "It may take upto 24 hours to reflect in your bank account." );
                                    MainActivity.putShared(genDate("yyyyMMddHHmm")+"_Dashboard","");
                                    startActivityFade(Home.class);

                                }
                                else{
                                    sendToast(jsonObject.get("status").toString());
                                    findViewById(R.id.pay).setEnabled(true);
                                }
                            }
                            catch (Throwable e){
                                android.util.Log.e("ERROR",e.toString());
                            }
                        });

                    }
                    else{
                        // A non-successful response is closed without reading its body, and the
                        // button is re-enabled.
                        response.close();
                        runOnUiThread(()->findViewById(R.id.pay).setEnabled(true));
                    }
                }
            });

        });


        findViewById(R.id.send).setOnClickListener(v->{
            gotoUrl("https://wa.me/91"+getShared("comp_whatsapp")+"?text=Hi");
        });

        // Checks run in order: the daily request count against withdraw_limit, the amount against
        // Balance, the remaining balance against minstay, then the amount against the minimum
        // withdrawl. With Balance 500, minstay 100 and amount 450, the second check passes, but
        // 500 - 450 = 50 is below 100, so the third one fails. An empty or non-numeric amount
        // makes parseInt throw, and the catch only logs it.
        findViewById(R.id.pay).setOnClickListener(view -> {
            try {

                amount =  col2.getText().toString();

                if(getSharedInt("User_Withdraw_Req")>=getSharedInt("withdraw_limit")){
                    col2.setError("Daily Request Limit Reached");
                    col2.requestFocus();
                    findViewById(R.id.card1).startAnimation(shakeanimation);
                }

                else if(Integer.parseInt(amount)>getSharedInt("Balance")){
                    col2.setError("Available : "+getShared("Balance"));
                    col2.requestFocus();
                    findViewById(R.id.card1).startAnimation(shakeanimation);
                }
                else if((getSharedInt("Balance")-Integer.parseInt(amount))<getSharedInt("minstay")){
                    col2.setError("You should leave "+getShared("minstay")+" in wallet after withdrawal");
                    col2.requestFocus();
                    findViewById(R.id.card1).startAnimation(shakeanimation);
                }

                else if(Integer.parseInt(amount)<getSharedInt("withdrawl")){
                    col2.setError("Min. Withdraw Points : "+getShared("withdrawl"));
                    col2.requestFocus();
                    findViewById(R.id.card1).startAnimation(shakeanimation);
                }
                else {
                    // Disabling pay before starting t stops a second request while one is in
                    // flight; each failure path re-enables it.
                    findViewById(R.id.pay).setEnabled(false);//button disable
                    sendToast("Processing Request...");
                    // t is a Thread object used here as a Runnable, so the new Thread executes t's
                    // run() body.
                    new Thread(t).start();

                }


            }
            catch (Exception e){
                android.util.Log.e("ERROR",e.getMessage());
            }


        });
        // Payout details are reloaded from the server each time the screen is created, and the
        // response may rebuild the spinner.
        Volley_Bank();

        // Outside the window from withdraw_start to withdraw_end, compared against the current
        // HH:mm:ss time, the pay button is greyed and relabelled with the window. Its click
        // listener is also replaced so it only shows a toast, and the withdrawal checks above
        // never run.
        if(!inbetween_time(getShared("withdraw_start"),getShared("withdraw_end"),genDate("HH:mm:ss"))){
            findViewById(R.id.pay).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));

            tv(R.id.pay).setText(("Withdraw Time : "+intime(getShared("withdraw_start"))+" - "+intime(getShared("withdraw_end"))));

            findViewById(R.id.pay).setOnClickListener(v->{
                sendToast(("Withdraw Time : "+intime(getShared("withdraw_start"))+" - "+intime(getShared("withdraw_end"))));
            });

        }


    }

    /**
     * Computes the net amount as amt - amt*charge/100, so 1000 at 2.5% gives 1000 - 25 = 975.0.
     * The charge is taken from payment_charges at the spinner's current position. Empty or
     * non-integer text makes parseInt throw, and the catch resets the pay label to "Withdraw" and
     * clears the cutoff line.
     */
    void calculateServiceCharge(){
        try{
            int amt = Integer.parseInt(edt(R.id.col2).getText().toString());
            double service_charge = payment_charges.get(sp(R.id.category).getSelectedItemPosition());
            cutoff = amt - amt*service_charge/100;
            tv(R.id.pay).setText(Html.fromHtml("Withdraw &#8377;"+amt));
            tv(R.id.cutoff).setText(Html.fromHtml("You will get &#8377;"+cutoff+" ("+service_charge+"% Service Charge"+")"));
        }catch (Exception e){
            tv(R.id.pay).setText("Withdraw");
            tv(R.id.cutoff).setText("");
        }
    }

    /**
     * Rebuilds all three lists from scratch, so their positions stay aligned when Volley_Bank
     * calls this again. The bank entry is always first with index 0. Each wallet is added only
     * when enableupi is "Y" and its stored handle is non-empty, and each keeps its fixed index 1,
     * 2 or 3.
     */
    void setupSpinner(){
        payment_modes = new ArrayList<>();
        payment_charges = new ArrayList<>();
        payment_indexes = new ArrayList<>();
        payment_modes.add("Bank ("+getShared("acc_number")+") - "+getShared("bank_service")+"% Service Charge");
        payment_charges.add(getSharedDouble("bank_service"));
        payment_indexes.add(0);
        if(getShared("enableupi").equals("Y")){
           if(!getShared("acc_paytm").equals("")){
               payment_modes.add("Paytm Wallet ("+getShared("paytm_service")+"% Service Charge)");
               payment_charges.add(getSharedDouble("paytm_service"));
               payment_indexes.add(1);
           }
            if(!getShared("acc_gpay").equals("")){
                payment_modes.add("Gpay ("+getShared("googlepe_service")+"% Service Charge)");
                payment_charges.add(getSharedDouble("googlepe_service"));
                payment_indexes.add(2);
            }
            if(!getShared("acc_phonepe").equals("")){
                payment_modes.add("PhonePe ("+getShared("phonepe_service")+"% Service Charge)");
                payment_charges.add(getSharedDouble("phonepe_service"));
                payment_indexes.add(3);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, payment_modes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp(R.id.category).setAdapter(adapter);
        // Changing the payout mode changes the charge, so the net amount is recomputed.
        sp(R.id.category).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                calculateServiceCharge();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Fetches the payout details for userID and stores each field separately. Every put has its
     * own try, so a key missing from the JSON leaves its old stored value while the others still
     * update. The server keys paytm, gpay and phonepe are stored as acc_paytm, acc_gpay and
     * acc_phonepe.
     */
    void Volley_Bank(){
        String url=getShared("host")+"bankDetails.php?a="+getShared("userID");
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                try{putShared("acc_number", jsonObject.getString("acc_number"));}catch (Exception ignored){}
                try{putShared("acc_holder",jsonObject.getString("acc_holder"));}catch (Exception ignored){}
                try{putShared("acc_bank", jsonObject.getString("acc_bank"));}catch (Exception ignored){}
                try{putShared("acc_ifsc", jsonObject.getString("acc_ifsc"));}catch (Exception ignored){}
                try{putShared("acc_city", jsonObject.getString("acc_city"));}catch (Exception ignored){}
                try{putShared("acc_pin", jsonObject.getString("acc_pin"));}catch (Exception ignored){}

                try{putShared("acc_paytm", jsonObject.getString("paytm"));}catch (Exception ignored){}
                try{putShared("acc_gpay", jsonObject.getString("gpay"));}catch (Exception ignored){}
                try{putShared("acc_phonepe",jsonObject.getString("phonepe"));}catch (Exception ignored){}
                try{putShared("acc_phone",jsonObject.getString("acc_phone"));}catch (Exception ignored){}

            } catch (Throwable e) {
                android.util.Log.e("BANK_ERROR","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
            // An empty stored pin code, whether after a parse failure or because no details exist,
            // counts as missing bank details and redirects to PointsBank. Otherwise the spinner is
            // rebuilt from the fresh values.
            if(getShared("acc_pin").equals("")){

                sendToast("Please add bank details");
                startActivityFade(PointsBank.class);
            }else{
                setupSpinner();
            }
        }, error -> retry(() -> Volley_Bank()));
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Back always opens Home.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);

    }
}
