/*
 * Lets the user deposit an amount, either by handing a UPI payment link to a chosen UPI app or by
 * showing a QR web page in a dialog, and then reports a successful UPI payment to the server so
 * the balance is updated. onCreate reads payee IDs and their running sums from shared settings,
 * picks the active ID with the smallest sum as Selected_UPIID, fills the app spinner, and
 * recomputes the charge each time the amount text changes. calculateServiceCharge sets
 * user_entered and credit_amt, which both pay handlers, payusingQR and AddPoint read, so it has to
 * run before any of them. The UPI result comes back in onActivityResult, which stores reference
 * and starts AddPoint; AddPoint's callback saves the new Balance and opens the passbook. Outside
 * the deposit window both pay buttons are greyed out and only show a toast.
 */
package com.cyretra.master.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

public class PointsAdd extends MainActivity {
    /**
     * The spinner shows upi_names, and its position is used directly as an index into
     * upi_packages, so both lists need the same order.
     */
    List<String> upi_names = new ArrayList<>();
    List<String> upi_packages = new ArrayList<>();
    /**
     * upi_ids and upi_sums are parallel lists built from UPIIDs. active_upi_ids and
     * active_upi_sums cover only the IDs listed in upiID, and an ID missing from UPIIDs gets a sum
     * of 0.
     */
    List<String> upi_ids = new ArrayList<>();
    List<String> active_upi_ids = new ArrayList<>();
    List<Integer> upi_sums = new ArrayList<>();
    List<Integer> active_upi_sums = new ArrayList<>();
    /**
     * Raw response string from the UPI app, appended unchanged to the addPoints query by AddPoint.
     */
    String reference;
    String Selected_UPIID;
    /**
     * Set only by calculateServiceCharge. user_entered is the whole-rupee amount typed, and
     * credit_amt is that amount after the percentage charge.
     */
    int user_entered;
    double credit_amt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyretra.master.R.layout.activity_drawer_menu);
        viewStub = findViewById(com.cyretra.master.R.id.include_layout);
        viewStub.setLayoutResource(com.cyretra.master.R.layout.activity_add_points);
        viewStub.inflate();
        findViewById(com.cyretra.master.R.id.top_ic).setOnClickListener(view -> {
            dl(com.cyretra.master.R.id.drawer_layout).openDrawer(Gravity.START);
        });
        setUserData(tv(com.cyretra.master.R.id.uname), tv(com.cyretra.master.R.id.unumber));
        imv(com.cyretra.master.R.id.nav_ic3).setColorFilter(getResources().getColor(com.cyretra.master.R.color.colorAccent));
        tv(com.cyretra.master.R.id.nav_txt3).setTextColor(getResources().getColor(com.cyretra.master.R.color.colorAccent));
        setToolbarBalance(com.cyretra.master.R.id.bal);
        NotifyUser(com.cyretra.master.R.id.bell1, com.cyretra.master.R.id.bell2);
        try {

            // UPIIDs is read as a JSON array of objects with upiid and sum. Any parse or field
            // error falls into the empty catch, which leaves Selected_UPIID null.
            JsonElement root = new JsonParser().parse(getShared("UPIIDs"));
            JsonArray jsonArray = root.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                upi_ids.add(jsonObject.get("upiid").getAsString());
                upi_sums.add(jsonObject.get("sum").getAsInt());

            }


            // upiID is split on ';'. IDs are matched by exact string, so an ID that differs by
            // even a space counts as missing and gets sum 0.
            String[] active_upis = getShared("upiID").split(";");

            for (int i = 0; i < active_upis.length; i++) {
                active_upi_ids.add(active_upis[i]);
                active_upi_sums.add(upi_ids.contains(active_upis[i]) ? upi_sums.get(upi_ids.indexOf(active_upis[i])) : 0);
            }
            //Selecting Lowest One Now
            Selected_UPIID = active_upi_ids.get(0);
            // The strict < keeps the earliest ID on ties. For example, sums [300, 100, 100] select
            // the second ID.
            int min_amt = active_upi_sums.get(0);
            for (int i = 0; i < active_upi_ids.size(); i++) {
                if (active_upi_sums.get(i) < min_amt) {
                    min_amt = active_upi_sums.get(i);
                    Selected_UPIID = active_upi_ids.get(i);
                }
            }

        } catch (Exception e) {
        }
        try {
            // Each upiapps entry is read as name and package separated by '-'. For example,
            // "X-com.y" gives the name X and the package com.y.
            String[] upidatas = getShared("upiapps").split(";");
            for (int i = 0; i < upidatas.length; i++) {
                String[] upi_subdata = upidatas[i].split("-");
                upi_names.add(upi_subdata[0]);
                upi_packages.add(upi_subdata[1]);
            }
        } catch (Exception e) {
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, com.cyretra.master.R.layout.spinner_item, upi_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp(com.cyretra.master.R.id.upiapp).setAdapter(adapter);
        // Both help texts are shown as HTML, so markup in the shared settings is rendered rather
        // than printed.
        tv(com.cyretra.master.R.id.trouble).setText(Html.fromHtml(getShared("addpointonline")));
        tv(com.cyretra.master.R.id.timings).setText("Deposit Time : " + intime(MainActivity.getShared("deposit_start")) + " - " + intime(MainActivity.getShared("deposit_end")));
        tv(com.cyretra.master.R.id.send).setText(Html.fromHtml("Any issues ? <font color=Red>Contact Us"));
        EditText amt = findViewById(com.cyretra.master.R.id.amt);
        amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Runs on every edit, including the prefill from the intent below.
                    calculateServiceCharge();
                } catch (Exception e) {
                    tv(com.cyretra.master.R.id.pay).setText(Html.fromHtml("Pay"));
                }
            }
        });
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // setText fires the watcher attached above, so the charge labels are filled in
                // straight away. The watcher must be added before this call for that to happen.
                amt.setText(extras.getString("amt"));
            }
        } catch (Exception e) {
        }

        findViewById(com.cyretra.master.R.id.send).setOnClickListener(view -> {
            gotoUrl("https://wa.me/91" + getShared("comp_whatsapp")+"?text=Hi");
        });
        findViewById(com.cyretra.master.R.id.pay).setOnClickListener(view -> {
            try {
                // Recomputes user_entered from the current text instead of relying on the last
                // watcher run. Unparsable text sets it to 0, which fails the check whenever
                // minAddAmount is above 0.
                calculateServiceCharge();
                if (user_entered < getSharedInt("minAddAmount")) {
                    amt.setError("Minimum Add : " + getShared("minAddAmount"));
                    amt.requestFocus();
                    return;
                }
                // With no apps loaded the position is -1, and the resulting exception inside
                // payusingUPI is shown as a toast.
                payusingUPI(sp(com.cyretra.master.R.id.upiapp).getSelectedItemPosition());
            } catch (Exception e) {
            }
        });
        findViewById(com.cyretra.master.R.id.payqr).setOnClickListener(v -> {
            try {
                calculateServiceCharge();
                if (user_entered < getSharedInt("minAddAmount")) {
                    amt.setError("Minimum Deposit : " + getShared("minAddAmount"));
                    amt.requestFocus();
                    return;
                }
                // QR deposits also have an upper bound, and an amount equal to qrmaxadd is
                // allowed.
                if (user_entered > getSharedInt("qrmaxadd")) {
                    amt.setError("Maximum QR Deposit : " + getShared("qrmaxadd"));
                    amt.requestFocus();
                    return;
                }
                payusingQR();
            } catch (Exception e) {
            }
        });

        // genDate("HH:mm:ss") gives the current 24-hour time. Outside the window, the click
        // listeners set above are replaced, so their amount checks never run.
        if (!inbetween_time(MainActivity.getShared("deposit_start"), MainActivity.getShared("deposit_end"), genDate("HH:mm:ss"))) {
            findViewById(com.cyretra.master.R.id.pay).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(com.cyretra.master.R.color.Gray)));
            tv(com.cyretra.master.R.id.pay).setText("Deposit Time : " + intime(MainActivity.getShared("deposit_start")) + " - " + intime(MainActivity.getShared("deposit_end")));
            findViewById(com.cyretra.master.R.id.pay).setOnClickListener(view -> sendToast("Deposit Time : " + intime(MainActivity.getShared("deposit_start")) + " - " + intime(MainActivity.getShared("deposit_end"))));
            findViewById(com.cyretra.master.R.id.payqr).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(com.cyretra.master.R.color.Gray)));
            findViewById(com.cyretra.master.R.id.payqr).setOnClickListener(view -> sendToast("Deposit Time : " + intime(MainActivity.getShared("deposit_start")) + " - " + intime(MainActivity.getShared("deposit_end"))));
        }
    }


    void payusingUPI(int position) {

        try {
            // am carries the raw text of the amount field, not credit_amt, so the full amount is
            // paid and the charge only reduces what is credited. tr is built from the current date
            // and time.
            Uri uri = Uri.parse("upi://pay")
                    .buildUpon()
                    .appendQueryParameter("pa", Selected_UPIID)
                    .appendQueryParameter("pn", getResources().getString(com.cyretra.master.R.string.app_name))
                    .appendQueryParameter("tn", getShared("Username"))
                    .appendQueryParameter("am", edt(com.cyretra.master.R.id.amt).getText().toString())
                    .appendQueryParameter("mc", "5045")
                    .appendQueryParameter("tr", genDate("yyyyMMdd_hhmmss"))
                    .appendQueryParameter("cu", "INR")
                    .build();
            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The package is saved as upiapp so AddPoint can report it after the payment returns.
            // Because the intent is pinned to that package, the chooser offers only that app.
            putShared("upiapp", upi_packages.get(position));
            upiPayIntent.setPackage(upi_packages.get(position));
            Intent chooser = Intent.createChooser(upiPayIntent, "pay with");
            if (null != chooser.resolveActivity(getPackageManager())) {
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(chooser, 0);
            } else sendToast("Open App Failed");
        } catch (Exception e) {
            sendToast(e.getMessage());
        }
    }

    void calculateServiceCharge() {
        try {
            // parseInt rejects empty, decimal or too-large text. The catch then zeroes
            // user_entered and resets all three labels.
            int amount = Integer.parseInt(edt(com.cyretra.master.R.id.amt).getText().toString());
            user_entered = amount;
            double charges = 0;
            String msg = "% Service Charge)";
            // A charge applies only below 1000; from 1000 up, charges stays 0 and credit_amt
            // equals the amount. For example, 500 with deposit_service 5 gives 500 - 500*5/100 =
            // 475.0.
            if (amount < 1000) {
                charges = getSharedDouble("deposit_service");
                msg = "% Charge for <1000)";
            }
            credit_amt = amount - amount * charges / 100.0;
            tv(com.cyretra.master.R.id.pay).setText(Html.fromHtml("Pay ₹" + user_entered));
            tv(com.cyretra.master.R.id.payqr).setText(Html.fromHtml("Pay ₹" + user_entered + " with QR"));
            // credit_amt and charges are printed as doubles, so 475 shows as 475.0.
            tv(com.cyretra.master.R.id.cutoff).setText("You will add ₹" + credit_amt + " (" + charges + msg);
        } catch (Exception e) {
            user_entered = 0;
            tv(com.cyretra.master.R.id.pay).setText("Pay");
            tv(com.cyretra.master.R.id.payqr).setText(Html.fromHtml("Pay with QR"));
            tv(com.cyretra.master.R.id.cutoff).setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                try {
                    reference = data.getStringExtra("response");
                    // The app's response is treated as a query string, appended to a URL and
                    // lowercased, so Uri can read the status key regardless of its case. Null data
                    // or a missing status throws, and the catch reports the payment as declined.
                    String txnlink = (getShared("host") + "addPoints.php?a=1&" + reference).toLowerCase();
                    Uri uri = Uri.parse(txnlink);
                    String status = uri.getQueryParameter("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        sendToast("Transaction Succesfull, Updating Your Balance...");
                        // Runs AddPoint on its own thread, and the OkHttp call inside it is
                        // asynchronous as well.
                        Thread G = new Thread(new AddPoint());
                        G.start();
                    } else sendToast("Transaction Failed On Callback, Contact Admin if amount debited");
                } catch (Exception e) {
                    log(e.getMessage());
                    sendToast("Transaction Declined By Application");
                }
            } else if (resultCode == RESULT_CANCELED) sendToast("Payment Terminated");
        }
    }

    /**
     * Reports a paid UPI deposit using the credit_amt, Selected_UPIID, saved upiapp and reference
     * values as they stand when it runs.
     */
    public class AddPoint implements java.lang.Runnable {
        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            // reference is appended without encoding, so its own key=value pairs travel as extra
            // query parameters.
            String url = getShared("host") + "addPoints.php?a=" + getShared("userID") + "&b=" + getShared("upiapp") + "&c=" + credit_amt + "&d=" + getShared("Number") + "&e=" + Selected_UPIID + "&" + reference;
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read on OkHttp's callback thread, and only the UI work is
                        // moved to the main thread.
                        String resString = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                    // status is compared as text. Any value other than "true" is
                                    // shown as a toast, so the status field also carries the
                                    // server's message.
                                    if (jsonObject.get("status").toString().equals("true")) {
                                        MainActivity.putShared("Balance", jsonObject.get("balance").toString());
                                        startActivityFade(com.cyretra.master.Activities.HistoryPassbook.class);
                                    } else sendToast(jsonObject.get("status").toString());
                                } catch (Exception e) {
                                    Log.e("ERROR", e.getMessage());
                                }
                            }
                        });
                    } else response.close();
                }
            });
        }
    }

    /**
     * Loads a QR page in a dialog with the user's ID, name, number and user_entered, which is the
     * amount before charges.
     */
    public void payusingQR() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.cyretra.master.R.layout.dialog_qrcode);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        WebView qrpage = dialog.findViewById(com.cyretra.master.R.id.qrpage);
        qrpage.setBackgroundColor(Color.TRANSPARENT);
        // Only Username is URL-encoded; the other values are appended as they are.
        qrpage.loadUrl(getShared("qrpage") + "?a=" + getShared("userID") + "&b=" + Uri.encode(getShared("Username")) + "&c=" + user_entered + "&d=" + getShared("Number"));
        WebSettings mainscreenset = qrpage.getSettings();
        mainscreenset.setJavaScriptEnabled(true);
        mainscreenset.setDatabaseEnabled(true);
        mainscreenset.setDomStorageEnabled(true);
        mainscreenset.setSupportMultipleWindows(false);
        mainscreenset.setJavaScriptCanOpenWindowsAutomatically(false);
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mainscreenset.setDatabasePath(databasePath);
        qrpage.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Raises the page's database quota to 5 MB (5 * 1024 * 1024 bytes) each time it is
                // exceeded.
                quotaUpdater.updateQuota(5 * 1024 * 1024);
            }
        });

        qrpage.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return false;
            }
        });
        qrpage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reaching any URL containing addPoints.php ends the QR flow and sends the app to
                // Splash.
                if (url.contains("addPoints.php")) {
                    dialog.dismiss();
                    startActivityFade(com.cyretra.master.Activities.Splash.class);
                }
            }
        });
        tv(dialog.findViewById(com.cyretra.master.R.id.cntnt)).setText(Html.fromHtml(getShared("qrhelptext")));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The window's attributes are copied and reapplied after show(), giving a full-width
        // dialog whose height wraps its content.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens Home instead of finishing this screen.
        startActivityFade(com.cyretra.master.Activities.Home.class);
    }


}
