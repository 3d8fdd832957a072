/*
 * Lists every balance transaction of the user, grouped under date headers, in the drawer menu
 * screen with activity_passbook inflated into its stub. onCreate wires the menu, toolbar, date
 * pickers and search button, then calls Volley_History. Volley_History requests passBook.php with
 * the user ID and the inherited from and to range. The reply fills five inherited lists with date,
 * time, points, balance and description. Each index then becomes one row showing the description
 * with its time, the points and the balance.
 */
package com.cyretra.master.Activities;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

public class HistoryPassbook extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        // A ViewStub inflates the layout it holds at call time and only once, so the layout is set
        // right before the single inflate here.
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

        tv(R.id.heading).setText("All Transactions");

        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
        edt(R.id.to).setOnClickListener(view ->  date_dialog(edt(R.id.to), "dd/MM/yyyy"));

        findViewById(R.id.search).setOnClickListener(view -> {

            // Resetting first means a failed conversion leaves empty bounds instead of stale ones.
            // If from fails, both stay empty. If only to fails, from is kept and to is empty.
            from = ""; to = "";
            try {from=outdate(edt(R.id.from).getText().toString()); to=outdate(edt(R.id.to).getText().toString());} catch (Exception ignored) { }
            Volley_History();
        });

        Volley_History();
    }

    void Volley_History()
    {

        final Typeface typeface= Typeface.createFromAsset(getAssets(), "font1.ttf");
        final Typeface fontbold= Typeface.createFromAsset(getAssets(), "fontbold.ttf");

        final LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        final LinearLayout rel=findViewById(R.id.ntcontainer);
        // Emptying the container stops each new search from stacking rows under the old ones.
        rel.removeAllViews();

        vtv(R.id.loading).setText("Loading...");

        String url=getShared("host")+"passBook.php?"+"a="+getShared("userID")+"&b="+from+"&c="+to;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The seed only has to differ from the first record's date so that the first
                    // row opens with a header.
                    String prevday="0";
                    // The message is set before parsing, so it remains whenever parsing throws or
                    // the list is empty.
                    tv(R.id.loading).setText("No Transactions Found");

                    // Removes the final two characters and appends a closing bracket: a body
                    // ending in ,] ends in ] afterwards. A body shorter than two characters throws
                    // and is logged by the outer catch.
                    String resString =response.substring(0,response.length()-2);
                    resString=resString+"]";

                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(resString);
                    JsonArray array = element.getAsJsonArray();
                    int size = array.size();
                    // All five lists are cleared together so that index i refers to the same
                    // record in each of them.
                    obj1.clear(); obj2.clear(); obj3.clear(); obj4.clear(); obj5.clear();

                    for (int i = 0; i < size; i++) {
                        JsonObject object = array.get(i).getAsJsonObject();

                        // getAsString returns the text without JSON quote marks. A missing key or
                        // a JSON null throws, and the outer catch logs it.
                        obj1.add(object.get("add_date").getAsString());
                        obj2.add(object.get("add_time").getAsString());
                        obj3.add(object.get("add_points").getAsString());
                        obj4.add(object.get("Balance").getAsString());
                        obj5.add(object.get("added_by").getAsString());

                    }

                    try {

                        // The to field gets the first record's date and the from field the last
                        // record's. An empty result throws at get(0), and the inner catch logs it
                        // before any row is drawn.
                        edt(R.id.to).setText(indate(obj1.get(0)));
                        edt(R.id.from).setText(indate(obj1.get(size-1)));

                        for (int i=0; i< size; i++) {

                            // A new header appears only when the date changes from the previous
                            // row. Rows dated A, A, B produce header A, two rows, header B, one
                            // row.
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
                            View v1=inflater.inflate(R.layout.passbook_row,null);

                            TextView cnt1=v1.findViewById(R.id.cnt1);
                            cnt1.setTypeface(typeface);

                            // When the description holds both Acc No and a comma, only the text
                            // before the first comma is kept, so "Sent to Acc No 42, ref 7" shows
                            // "Sent to Acc No 42". In both branches line breaks become spaces, and
                            // the formatted time follows on a new line in small type.
                            if(obj5.get(i).contains("Acc No") && obj5.get(i).contains(","))
                                cnt1.setText(Html.fromHtml(obj5.get(i).substring(0,obj5.get(i).indexOf(",")).replace("<br>"," ") + "<br></font><small>" +intime(obj2.get(i))));
                            else
                                cnt1.setText(Html.fromHtml(obj5.get(i).replace("<br>"," ") + "<br></font><small>" +intime(obj2.get(i))));

                            TextView cnt2=v1.findViewById(R.id.cnt2);
                            cnt2.setTypeface(fontbold);
                            // Points are shown in bold exactly as received, with no sign or colour
                            // added here.
                            cnt2.setText(Html.fromHtml("<b>"+obj3.get(i)));

                            TextView bal=v1.findViewById(R.id.bal);
                            bal.setTypeface(typeface);
                            bal.setText(Html.fromHtml("Balance : <b>"+ obj4.get(i)));

                            rel.addView(v1);

                            // Runs on every row, but only the first call changes anything, hiding
                            // the loading text once a row exists.
                            findViewById(R.id.loading).setVisibility(View.GONE);
                        }

                    } catch (Throwable ex) { Log.e("ERROR","LINE "+ex.getStackTrace()[0]+" : "+ex.getMessage()); }

                } catch (Exception e) { log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
            }
        }, new Response.ErrorListener() {
            // Errors send the same request again, after a pause.
            @Override
            public void onErrorResponse(VolleyError error) { retry(() -> Volley_History()); }
        });
        // Queued asynchronously, and the listeners above handle the reply when it arrives.
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Home.class);
    }
}
