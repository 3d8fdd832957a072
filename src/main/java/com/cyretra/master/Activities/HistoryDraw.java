/*
 * Shows the user's withdrawal records as a list grouped under date headers. The layout is the
 * drawer menu screen with activity_passbook inflated into its stub. onCreate sets up the menu,
 * toolbar, date pickers and search button, then calls Volley_History once. Volley_History sends a
 * GET to withdrawalHistory.php with the user ID and the inherited from and to values as parameters
 * a, b and c. Its response handler fills the inherited lists obj1 to obj4 with date, time,
 * description and points, and then builds one row view for each index.
 */
package com.cyretra.master.Activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

public class HistoryDraw extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        // The layout is set before inflate because a ViewStub inflates whatever layout it holds at
        // that moment, and it can be inflated only once.
        viewStub.setLayoutResource(R.layout.activity_passbook);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout)
                .openDrawer(Gravity.START));

        setUserData(tv(R.id.uname), tv(R.id.unumber));
        menu_entries();
        // Tints the icon and label of the second menu entry with the accent colour.
        imv(R.id.nav_ic2).setColorFilter(getResources().getColor(R.color.colorAccent));
        tv(R.id.nav_txt2).setTextColor(getResources().getColor(R.color.colorAccent));

        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);

        tv(R.id.heading).setText("Withdrawals");

        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
        edt(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to), "dd/MM/yyyy"));

        findViewById(R.id.search).setOnClickListener(view -> {

            // Both bounds are reset before converting, so a failure never leaves the previous
            // search's dates in place. If converting from throws, both stay empty. If only to
            // throws, from keeps its converted value and to stays empty. Empty values are still
            // sent as blank b and c.
            from = ""; to = "";
            try { from=outdate(edt(R.id.from).getText().toString()); to=outdate(edt(R.id.to).getText().toString()); } catch (Exception ignored) { }
            Volley_History();
        });

        Volley_History();

    }

    void Volley_History()
    {
        // Both typefaces are loaded from assets on every call. The regular one is used for date
        // headers and the first two row texts, and the bold one for the amount.
        final Typeface typeface= Typeface.createFromAsset(getAssets(), "font1.ttf");
        final Typeface fontbold= Typeface.createFromAsset(getAssets(), "fontbold.ttf");
        final LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        final LinearLayout rel=findViewById(R.id.ntcontainer);
        // Clearing the container first stops a repeated search from appending to the previous
        // results.
        rel.removeAllViews();

        vtv(R.id.loading).setText("Loading...");

        String url=getShared("host")+"withdrawalHistory.php?"+"a="+getShared("userID")+"&b="+from+"&c="+to;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    String prevday="";
                    // The empty message is set before parsing, so it stays on screen if parsing
                    // fails or no row gets built. The loading view is hidden only inside the row
                    // loop.
                    tv(R.id.loading).setText("No Withdrawals Found");

                    // Drops the last two characters of the body and closes the array with a
                    // bracket, so a body ending in ,] becomes one ending in ]. A body shorter than
                    // two characters throws here and ends in the outer catch.
                    String resString =response.substring(0,response.length()-2);
                    resString=resString+"]";

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(resString);
                    JsonArray array = element.getAsJsonArray();
                    int size = array.size();
                    // Clearing keeps entries from an earlier response out of the lists, so
                    // afterwards index i in each list belongs to record i.
                    obj1.clear(); obj2.clear(); obj3.clear(); obj4.clear();

                    for (int i = 0; i < size; i++) {
                        JsonObject object = array.get(i).getAsJsonObject();

                        // toString returns the JSON form of the value, and substring strips its
                        // first and last characters, the quote marks: "500" becomes 500. A missing
                        // key makes get return null, and the whole response then falls to the
                        // outer catch.
                        obj1.add(object.get("add_date").toString().substring(1,object.get("add_date").toString().length()-1));
                        obj2.add(object.get("add_time").toString().substring(1,object.get("add_time").toString().length()-1));
                        obj3.add(object.get("addedBy").toString().substring(1,object.get("addedBy").toString().length()-1));
                        obj4.add(object.get("withdraw_points").toString().substring(1,object.get("withdraw_points").toString().length()-1));

                    }

                    try {

                        // The first record's date fills the to field and the last record's date
                        // fills the from field. With zero records get(0) throws, the inner catch
                        // logs it, and no rows are drawn.
                        edt(R.id.to).setText(indate(obj1.get(0)));
                        edt(R.id.from).setText(indate(obj1.get(size-1)));

                        for (int i=0; i< size; i++) {

                            // A header is added only when a row's date differs from the row
                            // before, so consecutive rows with the same date share one header.
                            // Dates A, A, B give header A, two rows, then header B and one row.
                            if(!prevday.equals(obj1.get(i)))
                            {
                                prevday=obj1.get(i);

                                View view=inflater.inflate(R.layout.datstamp,null);

                                TextView dat=view.findViewById(R.id.date);
                                dat.setTypeface(typeface);

                                dat.setText(Html.fromHtml(inday(obj1.get(i))));

                                rel.addView(view);
                            }

                            @SuppressLint("InflateParams")
                            View v1=inflater.inflate(R.layout.row,null);

                            TextView cnt1=v1.findViewById(R.id.cnt1);
                            cnt1.setTypeface(typeface);

                            TextView cnt2=v1.findViewById(R.id.cnt2);
                            cnt2.setTypeface(typeface);

                            TextView cnt3=v1.findViewById(R.id.cnt3);
                            cnt3.setTypeface(fontbold);

                            String color="ff1100";
                            // Rows whose description contains Pending get colour 8e8900, and all
                            // others get ff1100. The minus sign in front of the amount is added
                            // here rather than taken from the data.
                            if(obj3.get(i).contains("Pending")) color="8e8900";

                            cnt1.setText(Html.fromHtml(obj3.get(i).replace("<br>"," ")));
                            cnt2.setText(Html.fromHtml(intime(obj2.get(i))));
                            cnt3.setText(Html.fromHtml("<font color=#"+color+">-"+obj4.get(i)));

                            ((ImageView)v1.findViewById(R.id.icon)).setImageResource(R.drawable.withdraw);
                            ((ImageView)v1.findViewById(R.id.icon)).setBackgroundColor(Color.parseColor("#FFEBEE"));

                            rel.addView(v1);

                            findViewById(R.id.loading).setVisibility(View.GONE);

                        }

                    } catch (Exception ex) { Log.e("ERROR", ex.getMessage()); }

                } catch (Exception e) { log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
            }
        }, new Response.ErrorListener() {
            // Any error sends the same request again, after a pause.
            @Override
            public void onErrorResponse(VolleyError error) { retry(() -> Volley_History()); }
        });
        // The request runs asynchronously on the inherited queue, and the listeners above handle
        // its reply.
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Home.class);
    }
}
