/*
 * Lets a user stage bids on a whole range of numbers at one amount, submit them as one request,
 * and view or delete bids already placed for the current game. Pending bids are kept as a JSON
 * list in shared preferences under "ntonitems". A one-second tick rereads that list to refresh the
 * total, and the Play button submits it through PlaceBid on a background thread. Volley_MYBIDS
 * fills four parallel lists and one checkbox per placed bid. Ticked ids collect in to_delete,
 * which the delete dialogs pass to Volley_DELETEBID.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.Adapters.NtoNAdapter;
import com.cyretra.master.Models.NtoNModel;
import com.cyretra.master.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayNtoN extends MainActivity {
    /**
     * Working list of pending bids; calculateprice replaces it with the list stored under
     * "ntonitems" on every tick, so any addition must be written back there or it is lost within a
     * second.
     */
    List<NtoNModel> ntoNModels = new ArrayList<>();
    /**
     * bidIds, bidNumbers, bidAmounts and bidTimes are filled in the same order from one response,
     * so index k in each of them, and in chks, refers to the same placed bid.
     */
    ArrayList<String> bidIds=new ArrayList<>();
    ArrayList<String> bidNumbers=new ArrayList<>();
    ArrayList<String> bidAmounts=new ArrayList<>();
    ArrayList<String> bidTimes=new ArrayList<>();
    /**
     * One checkbox per fetched bid, sized to count; the select-all handler reaches them by the
     * same index as bidIds.
     */
    CheckBox[] chks;
    int count;
    /**
     * Ids of placed bids ticked for deletion; delete_checker shows the delete button while it is
     * non-empty, and delete_all_bid joins it with spaces.
     */
    List<String> to_delete=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neotoolight));
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_nto_n);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        NotifyUser(R.id.bell1, R.id.bell2);
        setToolbarBalance(R.id.bal);
        tv(R.id.time).setText("Closing Time : " + getShared("PlayEndTime"));
        // Clears pending bids on every creation, so items staged on an earlier visit are neither
        // shown nor submitted.
        putShared("ntonitems", "[]");
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rescheduling before the work queues the next tick even if a later step in this
                // one throws.
                Delayer.postDelayed(this, 1000);
                setToolbarBalance(R.id.bal);
                calculateprice();
                delete_checker();
                if (hasWindowFocus()) {
                    try {
                        // The countdown string is split on ";" and its third field is shown; once
                        // that field contains "ended" the screen moves to PlayGame, and this is
                        // checked only while the window has focus.
                        String cdown = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime"));
                        String[] cdowns = cdown.split(";");
                        tv(R.id.time).setText(cdowns[2]);
                        if(cdowns[2].contains("ended")){
                            startActivityFade(PlayGame.class);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 1);
        findViewById(R.id.add).setOnClickListener(v -> {
            try {
                // Empty fields are checked one at a time in the order first, last, amount, and the
                // first missing one stops the add; non-numeric input makes parseInt throw into the
                // empty catch, so nothing is added.
                if (edt(R.id.frm).getText().toString().isEmpty()) {
                    sendSnackBarS("Please enter first number", tv(R.id.add));
                    return;
                }
                if (edt(R.id.to).getText().toString().isEmpty()) {
                    sendSnackBarS("Please enter last number", tv(R.id.add));
                    return;
                }
                if (edt(R.id.amt).getText().toString().isEmpty()) {
                    sendSnackBarS("Please enter amount", tv(R.id.add));
                    return;
                }
                // Amounts below the stored minimum are rejected, for example 5 when minBidAmount
                // is 10.
                if (Integer.parseInt(edt(R.id.amt).getText().toString()) < getSharedInt("minBidAmount")) {
                    sendSnackBarS("Min amount " + getSharedInt("minBidAmount"), tv(R.id.add));
                    return;
                }
                int frm = Integer.parseInt(edt(R.id.frm).getText().toString());
                int to = Integer.parseInt(edt(R.id.to).getText().toString());
                int amt = Integer.parseInt(edt(R.id.amt).getText().toString());
                // The range needs at least two numbers: equal or reversed bounds are rejected.
                if (frm >= to) {
                    sendSnackBarL("First number should be lesser than last number", tv(R.id.add));
                    return;
                }
                // The range is inclusive, so 5 to 8 with amount 20 adds four entries, 5, 6, 7 and
                // 8, each at 20; entries are appended, so repeated adds accumulate and a number
                // can appear more than once.
                for (int i = frm; i <= to; i++) {
                    NtoNModel ntoNModel = new NtoNModel();
                    ntoNModel.setAmount("" + amt);
                    ntoNModel.setNumber(ch0(""+i));
                    ntoNModels.add(ntoNModel);
                }
                // Persisting before the recycler is rebuilt keeps the list the next tick reloads
                // in step with what is shown.
                putShared("ntonitems", gson.toJson(ntoNModels));
                setuprecycler();
                calculateprice();
            } catch (Exception e) {
            }
        });
        findViewById(R.id.delete_all).setOnClickListener(v -> {
            try{
                delete_all_bid();
            }catch(Exception e){
                Log.e("ERROR","LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        });
        findViewById(R.id.chk).setOnClickListener(v -> {
            try{
                // Ticking the master box adds every fetched id not already present and ticks each
                // row; unticking removes each id and clears each row.
                if(chk(R.id.chk).isChecked()){
                    for(int k=0;k<bidIds.size();k++){
                        if(!to_delete.contains(bidIds.get(k))) to_delete.add(bidIds.get(k));
                        chks[k].setChecked(true);
                    }
                }else{
                    for(int k=0;k<bidIds.size();k++){
                        to_delete.remove(bidIds.get(k));
                        chks[k].setChecked(false);
                    }
                }
            }catch(Exception e){
                Log.e("ERROR","LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        });
        findViewById(R.id.play).setOnClickListener(v -> {
            String Numbers = "";
            String Amounts = "";
            try {
                List<NtoNModel> selectedBids = new ArrayList<>();
                // Bids are read back from preferences, not from ntoNModels, so what is submitted
                // matches what the tick loop displays.
                selectedBids = custstrToList(getShared("ntonitems", "[]"));
                // Balance defaults to "0" when unset; a total of 500 against a balance of 300
                // opens the insufficient-points dialog, and a total of 0 means nothing has been
                // added.
                if (calculateprice(selectedBids) > Integer.parseInt(getShared("Balance", "0"))) {
                    show_dialog_insuff();
                    return;
                }
                if (calculateprice(selectedBids) == 0) {
                    sendSnackBarL("Add some numbers before bidding", tv(R.id.add));
                    return;
                }
                // Builds space-separated lists with a trailing space, which the substring calls
                // below strip: numbers 5 and 6 at 20 become "5 6" and "20 20".
                for(int i=0;i<selectedBids.size();i++){
                    Numbers=Numbers+selectedBids.get(i).getNumber()+" ";
                    Amounts=Amounts+selectedBids.get(i).getAmount()+" ";
                }
                sendToast("Placing Bids...");
                // Hiding Play blocks a second submission while the request is in flight; the
                // failure and rejected-status paths show it again.
                findViewById(R.id.play).setVisibility(View.GONE);
                Thread t = new Thread(new PlaceBid(Numbers.substring(0, Numbers.length() - 1),Amounts.substring(0, Amounts.length() - 1)));
                t.start();
            } catch (Exception e) {
            }
        });
        Volley_MYBIDS();
    }
    void Volley_MYBIDS(){
        // Query parameters: a is the user id, b the game id, c is fixed to "jodi", and d is empty.
        String url=getShared("host")+"findBids3.php?a="+getShared("userID")+"&b="+getShared("gameid")+"&c=jodi" + "&d=";
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    tv(R.id.loading).setText("No Bids Placed");
                    // Drop the trailing separator and close the JSON array
                    String resString = response.substring(0, response.length() - 2);
                    resString += "]";
                    JsonElement root = new JsonParser().parse(resString);
                    JsonArray jsonArray = root.getAsJsonArray();
                    // count sets the size of chks and the number of rows built, so the two stay
                    // the same length.
                    count=jsonArray.size();
                    chks=new CheckBox[count];
                    for (int i = 0; i < count; i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        // toString on a JSON string element keeps its quotes, and substring(1,
                        // length - 1) removes them: the text "42" in quotes becomes 42.
                        bidIds.add(jsonObject.get("id").toString().substring(1,jsonObject.get("id").toString().length()-1));
                        bidNumbers.add(jsonObject.get("number").toString().substring(1,jsonObject.get("number").toString().length()-1));
                        bidAmounts.add(jsonObject.get("amount").toString().substring(1,jsonObject.get("amount").toString().length()-1));
                        bidTimes.add(jsonObject.get("time").toString().substring(1,jsonObject.get("time").toString().length()-1));
                    }
                    // The font asset is loaded once and shared by the three text cells of every
                    // row.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout container = findViewById(R.id.ntcontainer);
                    try {
                        View[] childViews = new View[count];
                        for (int i = 0; i < count; i++) {
                            childViews[i] = inflater.inflate(R.layout.mybids, null);
                            TextView cnt1 = childViews[i].findViewById(R.id.cnt1);
                            cnt1.setTypeface(typeface);
                            TextView cnt2 = childViews[i].findViewById(R.id.cnt2);
                            cnt2.setTypeface(typeface);
                            TextView cnt3 = childViews[i].findViewById(R.id.cnt3);
                            cnt3.setTypeface(typeface);
                            cnt1.setText(Html.fromHtml(intime(bidTimes.get(i))));
                            cnt2.setText(Html.fromHtml(bidNumbers.get(i)));
                            cnt3.setText(Html.fromHtml(bidAmounts.get(i)));
                            // A copy of i is needed because lambdas may only capture effectively
                            // final locals; each row's listeners then use their own index.
                            int finalI;
                            finalI = i;
                            chks[finalI]=childViews[i].findViewById(R.id.chk);
                            chks[finalI].setOnClickListener(view -> {
                                try{
                                    // Ticking a row adds its id and unticking removes one
                                    // occurrence, leaving the master checkbox unchanged.
                                    if(chks[finalI].isChecked()){
                                        to_delete.add(""+bidIds.get(finalI));
                                    }else{
                                        to_delete.remove(""+bidIds.get(finalI));
                                    }
                                }catch(Exception e){
                                    Log.e("ERROR","LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                }
                            });
                            // Tapping this row area asks to delete just that bid, independent of
                            // the ticked set.
                            childViews[i].findViewById(R.id.l3).setOnClickListener(view -> {
                                try{
                                    deletebid(bidIds.get(finalI));
                                }catch(Exception e){
                                    Log.e("ERROR","LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                }
                            });
                            container.addView(childViews[i]);
                            // The placeholder is hidden once a row is added; with an empty array
                            // no row is added, so "No Bids Placed" stays visible.
                            tv(R.id.loading).setVisibility(View.GONE);
                        }
                    }catch(Exception e){
                        Log.e("ERROR4","LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure hands a re-request of the same bid list to retry.
                retry(() -> Volley_MYBIDS());
            }
        });
        mRequestQueue.add(mStringRequest);
    }
    /**
     * Reloads pending bids from preferences, sums their amounts into the total, and shows the
     * placeholder instead of the recycler when the sum is 0; the tick loop calls it every second,
     * so it is the main sync point between stored and displayed bids.
     */
    void calculateprice(){
        int amount=0;
        ntoNModels=custstrToList(getShared("ntonitems","[]"));
        for(int t=0;t<ntoNModels.size();t++){
            amount+=Integer.parseInt(ntoNModels.get(t).getAmount());
        }
        tv(R.id.total).setText(""+amount);
        if(amount==0){
            findViewById(R.id.loading2).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler).setVisibility(View.GONE);
        }else{
            findViewById(R.id.loading2).setVisibility(View.GONE);
            findViewById(R.id.recycler).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sums the given list without touching ntoNModels, shows it as the total and returns it; Play
     * uses it for both the balance check and the empty check.
     */
    int calculateprice(List<NtoNModel> selectedbids){
        int amount=0;
        for(int t=0;t<selectedbids.size();t++){
            amount+=Integer.parseInt(selectedbids.get(t).getAmount());
        }
        tv(R.id.total).setText(""+amount);
        return amount;
    }
    /**
     * Builds a new adapter over ntoNModels on each call, so it should follow an update to that
     * list to show the latest entries.
     */
    private void setuprecycler() {
        RecyclerView recycler = findViewById(R.id.recycler);
        ViewCompat.setNestedScrollingEnabled(recycler, false);
        NtoNAdapter mAdapter = new NtoNAdapter(ntoNModels, getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(mAdapter);
    }
    /**
     * Runs every tick, so the delete button follows to_delete within a second of any tick or
     * untick.
     */
    void delete_checker(){
        if(to_delete.size()>0){
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }
    /**
     * Confirms, then sends every ticked id as one space-separated string, such as "12 15 18", with
     * the trailing space removed.
     */
    void delete_all_bid() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Delete Selected Bids").setMessage("Do you want to delete all selected bids, You cannot restore it later.").setCancelable(true).setPositiveButton("Delete All", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String delete="";
                for(int x=0;x<to_delete.size();x++){
                    delete+=to_delete.get(x)+" ";
                }
                sendToast("Deleting...");
                Volley_DELETEBID(delete.substring(0,delete.length()-1));
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).show();
    }
    /**
     * Confirms, then deletes the single bid id passed from a row.
     */
    void deletebid(String ids) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Delete Bid").setMessage("Do you want to delete this bid, You cannot restore it later.").setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                    Volley_DELETEBID(ids);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).show();
    }
    /**
     * Shown when the staged total is higher than the stored balance; Buy Points opens PointsAdd.
     */
    void show_dialog_insuff() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Insufficient Points").setMessage("You donot have enough points to place a bid.").setCancelable(true).setPositiveButton("Buy Points", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivityFade(PointsAdd.class);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).show();
    }
    /**
     * Back returns to PlayChoice and does not close this screen in the usual way.
     */
    @Override
    public void onBackPressed(){
        startActivityLeft(PlayChoice.class);
    }
    /**
     * Sends the joined numbers and amounts as one GET request; f, g and h all carry the same
     * amount string, and e carries the numbers.
     */
    public class PlaceBid implements Runnable{
        private String number,amount;
        public PlaceBid(String number,String amount) {
            this.number = number;
            this.amount=amount;
        }

        @Override
        public void run() {
            final OkHttpClient client = new OkHttpClient();
            String url = getShared("host")+"makeBidNew.php?a="+getShared("userID")+"&b="+getShared("gameid")+"&c=jodi&d=nton&e="+number+"&f="+amount+"&g="+amount+"&h="+amount;
            final Request request = new Request.Builder().url(url).build();
            // enqueue runs the call on OkHttp's own threads, so its callbacks are off the UI
            // thread and every view change goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        findViewById(R.id.play).setVisibility(View.VISIBLE);
                        sendToast("Network Error");
                    });
                }
                @Override
                public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The body is read inside the UI runnable; a parse failure or
                                    // a missing key lands in the catch and only logs, leaving Play
                                    // hidden.
                                    String resString = response.body().string();
                                    final JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                    // A status of "true" stores the balance the server returns and
                                    // leaves for PlayChoice; any other status text is shown to the
                                    // user and Play is restored for another try.
                                    if(jsonObject.get("status").toString().equals("true")){
                                        Notify("Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.");
                                        sendToast("Bid Placed Succesfully");
                                        putShared("Balance", jsonObject.get("balance").toString());
                                        startActivityFade(PlayChoice.class);
                                    }else{
                                        findViewById(R.id.play).setVisibility(View.VISIBLE);
                                        sendToast(jsonObject.get("status").toString());
                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR6",e.getMessage());
                                }
                            }
                        });
                    } else {
                        // A non-2xx reply is closed and routed through onFailure with a null
                        // exception, so it shows the same network error and restores Play.
                        response.close();
                        onFailure(call, null);
                    }
                }
            });
        }
    }
}
