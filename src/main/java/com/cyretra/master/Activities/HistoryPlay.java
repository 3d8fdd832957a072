/*
 * Shows the user's bids as rows grouped under date headers, in the drawer menu screen with
 * activity_passbook inflated into its stub. onCreate wires the menu, toolbar, date pickers and
 * search button, then calls Volley_History. Volley_History requests playingHistory.php with the
 * user ID and the inherited from and to dates. The reply is parsed into eight inherited lists,
 * obj1 to obj8, one per bid field. Each index then becomes a row showing the bid name and number,
 * the type, subtype and time, and the amount.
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

public class HistoryPlay extends MainActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        // The layout must be set before inflate, since a ViewStub inflates whatever it holds at
        // that moment and can be inflated only once.
        viewStub.setLayoutResource(R.layout.activity_passbook);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout)
                .openDrawer(Gravity.START));

        setUserData(tv(R.id.uname), tv(R.id.unumber));
        menu_entries();
        imv(R.id.nav_ic2).setColorFilter(getResources().getColor(R.color.colorAccent));
        tv(R.id.nav_txt2).setTextColor(getResources().getColor(R.color.colorAccent));

        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);

        tv(R.id.heading).setText("Biddings");

        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
        edt(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to), "dd/MM/yyyy"));

        findViewById(R.id.search).setOnClickListener(view -> {

            // Resetting both bounds first means a conversion failure never resends old dates. A
            // failing from leaves both empty, and a failing to leaves only to empty. Empty values
            // still go out as blank b and c parameters.
            from = ""; to = "";
            try { from=outdate(edt(R.id.from).getText().toString()); to=outdate(edt(R.id.to).getText().toString()); } catch (Exception ignored) { }
            Volley_History();
        });

        Volley_History();


    }

    void Volley_History()
    {
        // Fonts are read from assets on each call. The regular one is used for headers and the
        // first two texts of a row, the bold one for the amount.
        final Typeface typeface= Typeface.createFromAsset(getAssets(), "font1.ttf");
        final Typeface fontbold= Typeface.createFromAsset(getAssets(), "fontbold.ttf");
        final LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        final LinearLayout rel=findViewById(R.id.ntcontainer);
        // Clearing here keeps results of an earlier search from staying above the new ones.
        rel.removeAllViews();

        vtv(R.id.loading).setText("Loading...");

        String url=getShared("host")+"playingHistory.php?"+"a="+getShared("userID")+"&b="+from+"&c="+to;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    String prevday="";
                    // Set before parsing so that this message stays visible when parsing throws or
                    // yields no rows. The loading view is hidden only after a row is added.
                    tv(R.id.loading).setText("No Bids Found");

                    // The last two characters are cut and a closing bracket added, turning a body
                    // that ends in ,] into one that ends in ]. Bodies shorter than two characters
                    // throw into the outer catch.
                    String resString =response.substring(0,response.length()-2);
                    resString=resString+"]";

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(resString);
                    JsonArray array = element.getAsJsonArray();
                    int size = array.size();
                    // Clearing all eight lists keeps index i aligned to record i across them.
                    obj1.clear(); obj2.clear(); obj3.clear(); obj4.clear(); obj5.clear(); obj6.clear(); obj7.clear(); obj8.clear();

                    for (int i = 0; i < size; i++) {
                        JsonObject object = array.get(i).getAsJsonObject();

                        // toString yields the JSON text of the value, and substring drops its
                        // first and last characters, the quote marks, so "50" becomes 50. A
                        // missing key returns null, and the outer catch then logs the failure.
                        obj1.add(object.get("bid_name").toString().substring(1,object.get("bid_name").toString().length()-1));
                        obj2.add(object.get("bid_date").toString().substring(1,object.get("bid_date").toString().length()-1));
                        obj3.add(object.get("bid_type").toString().substring(1,object.get("bid_type").toString().length()-1));
                        obj4.add(object.get("bid_subtype").toString().substring(1,object.get("bid_subtype").toString().length()-1));
                        obj5.add(object.get("number").toString().substring(1,object.get("number").toString().length()-1));
                        obj6.add(object.get("amount").toString().substring(1,object.get("amount").toString().length()-1));
                        obj7.add(object.get("total").toString().substring(1,object.get("total").toString().length()-1));
                        obj8.add(object.get("bid_time").toString().substring(1,object.get("bid_time").toString().length()-1));

                    }

                    try {

                        // Dates here sit in obj2, the bid_date values, so obj2 drives both the
                        // range fields and the headers. The first record's date goes to the to
                        // field and the last record's to the from field. With no records get(0)
                        // throws and the inner catch logs it.
                        edt(R.id.to).setText(indate(obj2.get(0)));
                        edt(R.id.from).setText(indate(obj2.get(size-1)));

                        for (int i=0; i< size; i++) {

                            // A header is inserted only when the bid date changes from the
                            // previous row. Dates A, A, B render header A, two rows, header B, one
                            // row.
                            if(!prevday.equals(obj2.get(i)))
                            {
                                prevday=obj2.get(i);

                                View view=inflater.inflate(R.layout.datstamp,null);

                                TextView dat=view.findViewById(R.id.date);
                                dat.setTypeface(typeface);
                                dat.setText(Html.fromHtml(inday(obj2.get(i))));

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

                            ((ImageView)v1.findViewById(R.id.icon)).setImageResource(R.drawable.bid);
                            ((ImageView)v1.findViewById(R.id.icon)).setBackgroundColor(Color.parseColor("#FFEBEE"));

                            // The first line joins the bid name from obj1 and the number from
                            // obj5. The second joins type, subtype and the formatted bid time from
                            // obj3, obj4 and obj8.
                            cnt1.setText(Html.fromHtml("Bid on "+ obj1.get(i) + ", Num - "+ obj5.get(i)));
                            cnt2.setText(Html.fromHtml(obj3.get(i) + " "+ obj4.get(i) + ", "+intime(obj8.get(i))));
                            // Every amount is drawn in colour ff1100 with a minus sign added in
                            // front of the received value.
                            cnt3.setText(Html.fromHtml("<font color=#ff1100>-"+obj6.get(i)));

                            rel.addView(v1);

                            // Called on every pass, but only the first pass has an effect, hiding
                            // the loading text once a row exists.
                            findViewById(R.id.loading).setVisibility(View.GONE);

                        }

                    } catch (Throwable ex) { Log.e("ERROR","LINE "+ex.getStackTrace()[0]+" : "+ex.getMessage()); }

                } catch (Exception e) { log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
            }
        }, new Response.ErrorListener() {
            // Any error sends the same request again, after a pause.
            @Override
            public void onErrorResponse(VolleyError error) { retry(() -> Volley_History()); }
        });
        // The request runs asynchronously on the inherited queue, and the listeners above run when
        // the reply arrives.
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Home.class);
    }
}
