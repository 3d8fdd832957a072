/*
 * Shows the user's winnings as a list grouped by date, built the same way as the other history
 * screens on the shared drawer layout. onCreate wires the date pickers and the search button,
 * which set the inherited from and to fields and call Volley_History. Volley_History sends a GET
 * with the user ID and that range, copies eight fields per record into the inherited lists obj1 to
 * obj8, and inflates a date header whenever win_date changes. Each header is followed by a trophy
 * card showing the bid name, number and amount, the win time and the won amount.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.R;

public class HistoryWin extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        // The passbook layout goes into the drawer screen's stub, so the list container, the date
        // fields and the loading text below all come from it.
        viewStub.setLayoutResource(R.layout.activity_passbook);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        menu_entries();
        imv(R.id.nav_ic2).setColorFilter(getResources().getColor(R.color.colorAccent));
        tv(R.id.nav_txt2).setTextColor(getResources().getColor(R.color.colorAccent));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);
        tv(R.id.heading).setText("Winnings");
        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
        edt(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to), "dd/MM/yyyy"));
        findViewById(R.id.search).setOnClickListener(view ->  {
            // Resetting both values first means a failed outdate conversion leaves that bound
            // empty rather than stale, and the search still runs.
            from = "";
            to = "";
            try {
                from = outdate(edt(R.id.from).getText().toString());
                to = outdate(edt(R.id.to).getText().toString());
            } catch (Exception ignored) {

            }
            Volley_History();
        });
        // The initial load runs with whatever from and to currently hold.
        Volley_History();
    }
    void Volley_History() {
        Typeface font1 =  Typeface.createFromAsset(getAssets(), "font1.ttf");
        Typeface fontbold =  Typeface.createFromAsset(getAssets(), "fontbold.ttf");
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout notice =  findViewById(R.id.ntcontainer);
        // Old rows are removed before each request so a new search replaces the list instead of
        // adding to it.
        notice.removeAllViews();
        vtv(R.id.loading).setText("Loading...");
        String url=getShared("host")+"winHistory.php?a="+getShared("userID")+"&b="+from+"&c="+to;
        StringRequest mStringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Set ahead of parsing so an empty or unparsable reply leaves this message
                    // showing; the view is hidden only when a card is added.
                    tv(R.id.loading).setText("No Winnings Found");
                    // The last two characters are cut and a closing bracket appended, so [{...},]
                    // becomes [{...}]; a reply under two characters throws into the outer catch.
                    String resString=response.substring(0, response.length() - 2) + "]";
                    JsonElement root = new JsonParser().parse(resString);
                    JsonArray jsonArray = root.getAsJsonArray();
                    int k = jsonArray.size();
                    // All eight lists are cleared so that index i refers to the same record in
                    // every list during the drawing loop.
                    obj1.clear(); obj2.clear(); obj3.clear(); obj4.clear(); obj5.clear(); obj6.clear(); obj7.clear(); obj8.clear();
                    for(int i=0; i<k; i++) {
                        JsonObject jsonObject=jsonArray.get(i).getAsJsonObject();
                        // Each value's JSON text has its first and last characters removed, which
                        // strips the quotes from a string such as "abc"; an absent key gives null
                        // and ends the parse in the outer catch.
                        obj1.add(jsonObject.get("bid_name").toString().substring(1, jsonObject.get("bid_name").toString().length() - 1));
                        obj2.add(jsonObject.get("win_date").toString().substring(1, jsonObject.get("win_date").toString().length() - 1));
                        obj3.add(jsonObject.get("win_type").toString().substring(1, jsonObject.get("win_type").toString().length() - 1));
                        obj4.add(jsonObject.get("bid_subtype").toString().substring(1, jsonObject.get("bid_subtype").toString().length() - 1));
                        obj5.add(jsonObject.get("bid_number").toString().substring(1, jsonObject.get("bid_number").toString().length() - 1));
                        obj6.add(jsonObject.get("bid_amount").toString().substring(1, jsonObject.get("bid_amount").toString().length() - 1));
                        obj7.add(jsonObject.get("win_amount").toString().substring(1, jsonObject.get("win_amount").toString().length() - 1));
                        obj8.add(jsonObject.get("win_time").toString().substring(1, jsonObject.get("win_time").toString().length() - 1));
                    }
                    try {
                        String prevday = "";
                        // The date inputs are refilled from the first and last rows' win_date;
                        // when there are no rows, get(0) throws and the catch below only logs it.
                        edt(R.id.to).setText( indate(obj2.get(0)));
                        edt(R.id.from).setText( indate(obj2.get(k - 1)));
                        for(int i = 0; i< k; i++) {
                            // Grouping compares each row with the previous one, so headers appear
                            // only at date changes, and the empty starting prevday forces a header
                            // before row 0; rows dated A, B, B get headers before rows 0 and 1.
                            if (!prevday.equals(obj2.get(i))) {
                                View dstamp = inflater.inflate(R.layout.datstamp, null);
                                prevday = obj2.get(i);
                                TextView date = dstamp.findViewById(R.id.date);
                                date.setTypeface(font1);
                                date.setText(Html.fromHtml(inday(obj2.get(i))));
                                notice.addView(dstamp);
                            }
                            View noticecard=inflater.inflate(R.layout.row, null);

                            TextView cnt1 = noticecard.findViewById(R.id.cnt1);
                            cnt1.setTypeface(font1);
                            TextView cnt2 = noticecard.findViewById(R.id.cnt2);
                            cnt2.setTypeface(font1);
                            TextView cnt3 = noticecard.findViewById(R.id.cnt3);
                            cnt3.setTypeface(fontbold);
                            ImageView icon=noticecard.findViewById(R.id.icon);
                            icon.setImageResource(R.drawable.trophy);

                            // The card's main line combines the bid name (obj1), the bid number
                            // (obj5) and the bid amount (obj6) in rupees.
                            cnt1.setText(Html.fromHtml(obj1.get(i) + ", Num - " + obj5.get(i) + ", Bid - ₹" + obj6.get(i)));
                            cnt2.setText(Html.fromHtml(intime(obj8.get(i))));
                            // The won amount from obj7 is rendered in green with a leading plus
                            // sign.
                            cnt3.setText(Html.fromHtml("<font color=#008000>+" + obj7.get(i)));
                            notice.addView(noticecard);
                            findViewById(R.id.loading).setVisibility(View.GONE);
                        }
                    } catch (Throwable t) {
                        // Throwable is caught here, so even errors raised while building the views
                        // are only logged, with the first stack frame.
                        Log.e("ERROR", "LINE "+t.getStackTrace()[0]+" : " + t.getMessage());
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error, retry receives a callback that repeats the full load from
                // clearing onward.
                retry(() -> Volley_History());
            }
        });
        mRequestQueue.add(mStringRequest);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, Home is opened through startActivityFade.
        startActivityFade(Home.class);
    }
}
