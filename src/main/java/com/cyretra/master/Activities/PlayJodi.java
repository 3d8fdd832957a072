/*
 * Runs the jodi betting screen, where the user types an amount against each number from 0 to 99
 * and then submits all the entries as one bid. onCreate builds the 100 input fields. It also
 * starts a one-second loop that sums the entries, refreshes the balance and the delete button, and
 * watches the closing countdown. The Play handler checks the minimum amount, the total and the
 * balance before a PlaceBids thread sends the bid. Volley_MYBIDS lists the bids already placed, in
 * the shared lists obj1–obj4. The user can tick rows, which collects their ids in to_delete for
 * deletion one by one or together.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayJodi extends MainActivity{
    /**
     * One amount field per number, with the array index equal to the number, so getdata, the Play
     * handler and Volley_AutoFill can map a field to its number by position.
     */
    EditText[] editTexts=new EditText[100];
    /**
     * Created with length count when the bids response arrives, so it is null until then; its
     * indexes match obj1, which Volley_MYBIDS fills in the same loop.
     */
    CheckBox[] chks;
    /**
     * Ids of the bids the user has ticked; delete_checker shows the delete-all button from its
     * size, and delete_all_bid sends its contents.
     */
    List<String> to_delete=new ArrayList<>();
    /**
     * Size of the last parsed JSON array; Volley_MYBIDS and Volley_AutoFill both overwrite it.
     */
    int count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout is inflated into the drawer layout's stub, so the drawer and
        // toolbar views and this screen's views can all be found from the same activity.
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_jodi);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v->dl(R.id.drawer_layout).openDrawer(GravityCompat.START));
        setUserData(tv(R.id.uname),tv(R.id.unumber));
        NotifyUser(R.id.bell1,R.id.bell2);
        setToolbarBalance(R.id.bal);
        tv(R.id.gamename).setText(getShared("gamename")+" - JODI");
        tv(R.id.time).setText("Closing Time : "+getShared("PlayEndTime"));
        Typeface typeface = Typeface.createFromAsset(getAssets(),"font1.ttf");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = findViewById(R.id.jodiinflator);
        View childview;
        // current runs from 0 to 99 across 20 rows of 5 cells. Each cell gets the label ch0 of its
        // index, and its EditText is stored at that index, so row 3, for example, holds numbers 15
        // to 19.
        int current=0;
        for (int i = 0; i < 20; i++) {
            childview=inflater.inflate(R.layout.include_jodi, null);
            ((TextView) childview.findViewById(R.id.t0)).setText(ch0(""+current));((TextView) childview.findViewById(R.id.t0)).setTypeface(typeface);editTexts[current++]=childview.findViewById(R.id.e0);
            ((TextView) childview.findViewById(R.id.t1)).setText(ch0(""+current));((TextView) childview.findViewById(R.id.t1)).setTypeface(typeface);editTexts[current++]=childview.findViewById(R.id.e1);
            ((TextView) childview.findViewById(R.id.t2)).setText(ch0(""+current));((TextView) childview.findViewById(R.id.t2)).setTypeface(typeface);editTexts[current++]=childview.findViewById(R.id.e2);
            ((TextView) childview.findViewById(R.id.t3)).setText(ch0(""+current));((TextView) childview.findViewById(R.id.t3)).setTypeface(typeface);editTexts[current++]=childview.findViewById(R.id.e3);
            ((TextView) childview.findViewById(R.id.t4)).setText(ch0(""+current));((TextView) childview.findViewById(R.id.t4)).setTypeface(typeface);editTexts[current++]=childview.findViewById(R.id.e4);
            container.addView(childview);
        }

        // Handler to constantly update the totals and the countdown timer, until the screen is destroyed
        Delayer.postDelayed(new Runnable(){public void run(){
            // The task posts itself again before doing the work, so it repeats about every 1000 ms
            // for as long as the handler keeps running it.
            Delayer.postDelayed(this, 1000);
            // split drops the trailing empty tokens but keeps the inner ones, so token i still
            // belongs to number i. If only field 5 holds "10", the array has length 6 and index 5
            // is "10".
            String []splits = getdata().split(";");
            int totals=0;
            for (String split : splits) {
                // Empty fields are skipped and negative amounts are left out of the total.
                if (!split.isEmpty() && Integer.parseInt(split) >= 0) {
                    totals += Integer.parseInt(split);
                }
            }
            tv(R.id.total).setText(""+totals);
            // The balance and the delete-all button are refreshed every tick, so changes made
            // elsewhere, such as a new balance or new ticks, show up within a second.
            setToolbarBalance(R.id.bal);
            delete_checker();
            // The countdown is updated only while the window has focus. getCountdown returns
            // semicolon-separated parts and the third is shown; once it contains "ended", the
            // screen moves to PlayGame. Any exception here is swallowed, so the next tick simply
            // tries again.
            if(hasWindowFocus()) {
                try {
                    String[] cdown = getCountdown(MainActivity.getShared("PlayStartTime"), MainActivity.getShared("PlayEndTime")).split(";");
                    tv(R.id.time).setText(cdown[2]);
                    if (cdown[2].contains("ended"))
                        startActivityFade(PlayGame.class);
                } catch (Exception e) {}
            }
        }}, 1);

        // Opens the confirmation for deleting every bid in to_delete.
        findViewById(R.id.delete_all).setOnClickListener(v->{
            try {
                delete_all_bid();
            }catch (Exception e){
                android.util.Log.e("ERROR", "LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
        });
        // Select-all checkbox. Checking it adds each loaded bid id not already present in
        // to_delete and ticks every row. Unchecking it removes each id and unticks every row. It
        // relies on chks and obj1 sharing indexes.
        findViewById(R.id.chk).setOnClickListener(v->{
            try {
                if(chk(R.id.chk).isChecked()) {
                    for (int k = 0; k < obj1.size(); k++) {
                        if (!to_delete.contains(obj1.get(k))) {
                            to_delete.add(obj1.get(k));
                        }
                        chks[k].setChecked(true);
                    }
                }else {
                    for (int k = 0; k < obj1.size(); k++) {
                        to_delete.remove(obj1.get(k));
                        chks[k].setChecked(false);
                    }
                }
            }catch (Exception e){
                android.util.Log.e("ERROR", "LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
        });

        findViewById(R.id.play).setOnClickListener(v->{
            try {
                // Uses the same split as the one-second loop, so split index i is number i.
                String []splits = getdata().split(";");
                int total=0;
                // First pass: a single non-empty field below minBidAmount aborts the whole
                // submission, and the message names that field's number through ch0(i).
                for(int i=0;i<splits.length;i++){
                    if(!splits[i].isEmpty()){
                        if(Integer.parseInt(splits[i])<getSharedInt("minBidAmount")){
                            sendSnackBarS("Minimum Bid Amount Should be "+getShared("minBidAmount","1")+" at "+ch0(""+i),tv(R.id.play));
                            return;
                        }
                    }
                }
                // Second pass adds up the non-negative amounts that will be sent.
                for (String split : splits) {
                    if (!split.isEmpty() && Integer.parseInt(split) >= 0) {
                        total += Integer.parseInt(split);
                    }
                }

                // A total under 1 means nothing usable was entered, so no request is made.
                if(total<1){
                    sendSnackBarS("No Numbers are Selected",tv(R.id.play));
                    return;
                }
                // The stored Balance defaults to "0" when it is missing, so with no saved balance
                // any positive total opens the insufficient-points dialog.
                if (Integer.parseInt(getShared("Balance","0"))<total){
                    show_dialog_insuff();
                    return;
                }
                // Builds two space-separated lists in field order, each with a trailing space. For
                // example, fields 5="10" and 42="020" give ch0(5), ch0(42) and "10 20", because
                // parseInt removes the leading zero.
                String Numbers = "", Amounts = "";
                for(int i=0;i<splits.length;i++){
                    if(!splits[i].isEmpty()){
                        if(Integer.parseInt(splits[i])>=0){
                            Numbers=Numbers+ch0(""+i)+" ";
                            Amounts=Amounts+Integer.parseInt(splits[i])+" ";
                            sendToast("Placing Bids...");
                        }
                    }
                }
                // Play is hidden while the request is in flight so it cannot be sent twice.
                // PlaceBids shows it again on a network error or when the status is not "true".
                findViewById(R.id.play).setVisibility(View.GONE);
                // The substrings remove the trailing space. Both strings are non-empty here,
                // because a total of at least 1 means at least one field was appended.
                Thread t = new Thread(new PlaceBids(Numbers.substring(0,Numbers.length()-1),Amounts.substring(0,Amounts.length()-1)));
                t.start();
            }catch (Exception e){}
        });
        Volley_MYBIDS();
    }

    /**
     * Fetches this user's jodi bids for the current game, then adds one row per bid to
     * ntcontainer, each with a checkbox and a delete control.
     */
    void Volley_MYBIDS() {
        String url = getShared("host")+"findBids.php?a="+getShared("userID")+"&b="+getShared("gameid")+"&c=jodi&d=";
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {@Override public void onResponse(String response) {
            try {
                // The loading label is set to "No Bids Placed" first and hidden only when a row is
                // added, so it stays visible when the array is empty.
                tv(R.id.loading).setText("No Bids Placed");
                {
                    String resString = response.toString();
                    // Drops the last two characters of the body and appends "]" before parsing it
                    // as a JSON array. A body shorter than two characters throws, and the outer
                    // catch logs it.
                    resString = resString.substring(0, resString.length() - 2) + "]";
                    JsonParser parser = new JsonParser();
                    JsonElement root = parser.parse(resString);
                    JsonArray jsonArray = root.getAsJsonArray();
                    count = jsonArray.size();
                    chks = new CheckBox[count];
                    for (int i = 0; i < count; i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        // toString gives each value as JSON text, and substring removes its first
                        // and last characters, so the quoted string "42" becomes 42. obj1 to obj4
                        // hold id, number, amount and time at the same index.
                        obj1.add(jsonObject.get("id").toString().substring(1, jsonObject.get("id").toString().length() - 1));
                        obj2.add(jsonObject.get("number").toString().substring(1, jsonObject.get("number").toString().length() - 1));
                        obj3.add(jsonObject.get("amount").toString().substring(1, jsonObject.get("amount").toString().length() - 1));
                        obj4.add(jsonObject.get("time").toString().substring(1, jsonObject.get("time").toString().length() - 1));
                    }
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
                            // Time, number and amount are rendered as HTML; the time first passes
                            // through intime.
                            cnt1.setText(Html.fromHtml(intime(obj4.get(i))));
                            cnt2.setText(Html.fromHtml(obj2.get(i)));
                            cnt3.setText(Html.fromHtml(obj3.get(i)));
                            // A final copy of the index for the listeners, which run later, long
                            // after the loop variable has moved on.
                            int finalI = i;
                            chks[finalI] = childViews[i].findViewById(R.id.chk);
                            // Ticking a row adds its id to to_delete and unticking removes it; the
                            // delete-all button follows on the next one-second tick.
                            chks[finalI].setOnClickListener(view -> {
                                try {
                                    if (chks[finalI].isChecked()) {
                                        to_delete.add("" + obj1.get(finalI));
                                    } else {
                                        to_delete.remove("" + obj1.get(finalI));
                                    }
                                } catch (Exception e) {
                                    android.util.Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                }
                            });
                            // Tapping l3 asks to delete only this row's bid.
                            childViews[i].findViewById(R.id.l3).setOnClickListener(view -> {
                                try {
                                    deletebid(obj1.get(finalI));
                                } catch (Exception e) {
                                    android.util.Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                }
                            });
                            container.addView(childViews[i]);
                            tv(R.id.loading).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("ERROR4", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }
                }
            } catch (Exception e){
                log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
        }}, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {
            // On a network error the same request is issued again through retry.
            retry(() -> Volley_MYBIDS());
        }});
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Fetches this user's earlier bids for the game and puts each amount into the field of its
     * number. It uses its own new request queue.
     */
    void Volley_AutoFill(){
        String url = getShared("host")+"findPrevBids.php?a="+getShared("userID")+"&b="+getShared("gameid");
        RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {@Override public void onResponse(String response) {
            try {
                String resString = response.toString();
                // The same trimming as in Volley_MYBIDS: the last two characters are replaced by
                // "]".
                resString = resString.substring(0, resString.length() - 2);
                resString = resString + "]";
                JsonParser parser = new JsonParser();
                JsonElement root = parser.parse(resString);
                JsonArray jsonArray = root.getAsJsonArray();
                count = jsonArray.size();
                for (int i = 0; i < count; i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    obj5.add(jsonObject.get("number").toString().substring(1, jsonObject.get("number").toString().length() - 1));
                    obj6.add(jsonObject.get("amount").toString().substring(1, jsonObject.get("amount").toString().length() - 1));
                }
                if (count == 0) {
                    sendSnackBarS("No Previous Games Played", tv(R.id.play));
                } else {
                    for (int i = 0; i < count; i++) {
                        // The number is parsed and used directly as an index into editTexts. A
                        // value outside 0–99 throws; the catch logs it, and the fields filled
                        // before that keep their values.
                        editTexts[Integer.parseInt(obj5.get(i))].setText(obj6.get(i));
                    }
                    sendSnackBarS(count + " Numbers Auto Filled From Previous Games", tv(R.id.play));
                }
            } catch (Exception e){
                log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
        }}, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {
            retry(() -> Volley_AutoFill());
        }});
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Called every second by the loop, so the button appears or disappears within a second of a
     * tick change.
     */
    void delete_checker(){
        if(to_delete.size()>0){
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }

    /**
     * Joins the ticked ids with spaces and removes the last space, so ["7","12"] becomes "7 12",
     * and passes them to Volley_DELETEBID only after the user confirms. The button is shown only
     * while to_delete has entries.
     */
    void delete_all_bid() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog).setTitle("Delete Selected Bids").setMessage("Do you want to delete all selected bids, You cannot restore it later.").setCancelable(true).setPositiveButton("Delete All", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            String delete="";
            for(int x=0;x<to_delete.size();x++){
                delete = delete + to_delete.get(x) + " ";
            }
            sendToast("Deleting...");
            Volley_DELETEBID(delete.substring(0, delete.length() - 1));
        }}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {  }}).show();
    }

    /**
     * Asks for confirmation, then sends the single id given to Volley_DELETEBID.
     */
    void deletebid(String ids) {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog).setTitle("Delete Bid").setMessage("Do you want to delete this bid, You cannot restore it later.").setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { Volley_DELETEBID(ids); }}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {  }}).show();
    }

    /**
     * Offers to open PointsAdd when the balance cannot cover the total.
     */
    void show_dialog_insuff(){
        new MaterialAlertDialogBuilder(this,   R.style.CurvedAlertDialog).setTitle("Insufficient Points").setMessage("You donot have enough points to place a bid.").setCancelable(true).
                setPositiveButton("Buy Points", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { startActivityFade(PointsAdd.class); }}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { }}).show();
    }

    /**
     * Joins all 100 fields, each followed by ";", so token i of the result belongs to number i.
     */
    String getdata(){
        StringBuilder str = new StringBuilder();
        for(int i=0;i<100;i++){str.append(editTexts[i].getText().toString()).append(";");}
        return str.toString();
    }


    /**
     * Reads characters 0–1 and 3–4 of each time as HHMM, so "09:30" becomes 930, and compares them
     * with the current time in the same form (14:05 gives 1405). When start <= end and the current
     * time is outside [start, end), the activity finishes. When start > end, nothing is checked.
     */
    public void cmp1(String From,String To){
        SimpleDateFormat output = new SimpleDateFormat("HHmm");
        String time = output.format(new Date());
        int dbstarttime = Integer.parseInt(From.substring(0,2)+From.substring(3,5));
        int dbendtime =   Integer.parseInt(To.substring(0,2)+To.substring(3,5));
        int curtime =     Integer.parseInt(time);
        if(dbstarttime<=dbendtime) {
            if ((curtime >= dbstarttime) && (curtime < dbendtime)) {
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivityLeft(PlayChoice.class);
    }

    /**
     * Sends one bid request for all entered numbers, started on a new thread from the Play
     * handler.
     */
    public class PlaceBids implements Runnable{
        private String number;
        private String amount;

        public PlaceBids(String number, String amount){
            this.number=number;
            this.amount=amount;
        }

        @Override
        public void run(){

            OkHttpClient client = new OkHttpClient();
            // number and amount are the space-separated lists from the Play handler, and amount is
            // passed as f, g and h.
            String url = getShared("host")+"makeBidNew.php?a="+getShared("userID")+"&b="+getShared("gameid")+"&c=jodi&d=&e="+number+"&f="+amount+"&g="+amount+"&h="+amount;

            Request request = new Request.Builder().url(url).build();
            // enqueue runs the callback on an OkHttp thread, which is why every view change below
            // goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e){
                    // Shows Play again so the user can retry.
                    runOnUiThread(() -> {
                        findViewById(R.id.play).setVisibility(View.VISIBLE);
                        sendToast("Network Error");
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if(response.isSuccessful()) {
                        runOnUiThread(new Runnable() {@Override public void run() {
                            try {
                                String res =  response.body().string();
                                JSONObject jsonObject = new JSONObject(new JSONTokener(res));
                                // Success is the status field read as text equal to "true". On
                                // success the returned balance is saved and the screen moves to
                                // PlayChoice. Otherwise the status text itself is shown as the
                                // toast.
                                if(jsonObject.get("status").toString().equals("true")){
                                    Notify("Bids Placed Succesfully","Keep using our app to check whether yours number got in or not.");
                                    sendToast("Bid Placed Succesfully");
                                    putShared("Balance",jsonObject.get("balance").toString());
                                    startActivityFade(PlayChoice.class);
                                }else {
                                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                                    sendToast(jsonObject.get("status").toString());
                                }
                            }catch (Exception e){
                                android.util.Log.e("ERROR6",e.getMessage());
                            }
                        }});
                    } else {
                        // A non-2xx reply is closed and sent through onFailure with no exception,
                        // so it takes the same restore-and-toast path as a network error.
                        response.close();
                        onFailure(call, null);
                    }
                }});
        }
    }
}
