/*
 * Shows the user's deposit history. The screen requests addHistory.php with the stored userID and
 * the inherited from and to range, and parses each record's date, time, addedBy text and points.
 * It draws a date stamp before each run of records sharing the same add_date, then one row per
 * record, with points coloured by status. The search button converts the picked dates into from
 * and to, then calls Volley_History again. After each answer the date fields are rewritten to the
 * range the records cover.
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

public class HistoryAdd extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyretra.master.R.layout.activity_drawer_menu);

        viewStub = findViewById(com.cyretra.master.R.id.include_layout);
        viewStub.setLayoutResource(com.cyretra.master.R.layout.activity_passbook);
        viewStub.inflate();

        findViewById(com.cyretra.master.R.id.top_ic).setOnClickListener(v -> dl(com.cyretra.master.R.id.drawer_layout).openDrawer(Gravity.START));

        setUserData(tv(com.cyretra.master.R.id.uname), tv(com.cyretra.master.R.id.unumber));

        // Builds the drawer entries, then tints the second entry's icon and text with the accent
        // colour to mark this screen.
        menu_entries();
        imv(com.cyretra.master.R.id.nav_ic2).setColorFilter(getResources().getColor(com.cyretra.master.R.color.colorAccent));
        tv(com.cyretra.master.R.id.nav_txt2).setTextColor(getResources().getColor(com.cyretra.master.R.color.colorAccent));

        setToolbarBalance(com.cyretra.master.R.id.bal);
        NotifyUser(com.cyretra.master.R.id.bell1, com.cyretra.master.R.id.bell2);

        // The passbook layout is shared, so the heading text is set here for deposits.
        tv(com.cyretra.master.R.id.heading).setText("Deposits");

        edt(com.cyretra.master.R.id.from).setOnClickListener(view -> date_dialog(edt(com.cyretra.master.R.id.from), "dd/MM/yyyy"));

        edt(com.cyretra.master.R.id.to).setOnClickListener(view -> date_dialog(edt(com.cyretra.master.R.id.to), "dd/MM/yyyy"));

        findViewById(com.cyretra.master.R.id.search).setOnClickListener(view -> {
            // Resetting first means a failed conversion sends an empty bound and not a stale one.
            // If from converts but to throws, only from is sent.
            from = "";
            to = "";

            try {
                from = outdate(edt(com.cyretra.master.R.id.from).getText().toString());
                to = outdate(edt(com.cyretra.master.R.id.to).getText().toString());

            } catch (Exception ignored) {
            }

            Volley_History();
        });

        // The first load uses whatever from and to hold when the screen is created.
        Volley_History();
    }

    void Volley_History() {

        // Clears the list, shows "Loading..." and queues the request. The listener captures the
        // typefaces, inflater and container from here, so a retry builds fresh ones.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        final Typeface fontbold = Typeface.createFromAsset(getAssets(), "fontbold.ttf");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = findViewById(com.cyretra.master.R.id.ntcontainer);

        container.removeAllViews();

        vtv(com.cyretra.master.R.id.loading).setText("Loading...");


        String url = getShared("host")+"addHistory.php?a=" + getShared("userID") + "&b=" + from + "&c=" + to;

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Stays as the shown message unless a row is drawn.
                            tv(com.cyretra.master.R.id.loading).setText("No Deposits Found");
                            //Remove last comma from string
                            response = response.substring(0, response.length() - 2);
                            response = response + "]";

                            JsonElement root = new JsonParser().parse(response);

                            JsonArray jsonArray = root.getAsJsonArray();
                            int count = jsonArray.size();

                            // Emptied first so a repeated search does not append to the previous
                            // records.
                            obj1.clear();
                            obj2.clear();
                            obj3.clear();
                            obj4.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                // Strips the quotes that toString keeps around JSON strings, so
                                // "\"5\"" becomes "5".
                                obj1.add(jsonObject.get("add_date").toString().substring(1, jsonObject.get("add_date").toString().length() - 1));
                                obj2.add(jsonObject.get("add_time").toString().substring(1, jsonObject.get("add_time").toString().length() - 1));
                                obj3.add(jsonObject.get("addedBy").toString().substring(1, jsonObject.get("addedBy").toString().length() - 1));
                                obj4.add(jsonObject.get("add_points").toString().substring(1, jsonObject.get("add_points").toString().length() - 1));
                            }

                            String prevday = "";

                            try {
                                //SETTING ALTER DATE RANGE
                                edt(com.cyretra.master.R.id.to).setText(indate(obj1.get(0)));
                                edt(com.cyretra.master.R.id.from).setText(indate(obj1.get(count - 1)));

                                //FOR LOOP DATA PART
                                for (int i = 0; i < count; i++) {

                                    // Compares the whole add_date string, so a stamp appears
                                    // whenever the date differs from the previous record's.
                                    if (!prevday.equals(obj1.get(i))) {
                                        prevday = obj1.get(i);

                                        View view = inflater.inflate(com.cyretra.master.R.layout.datstamp, null);
                                        final TextView dat = view.findViewById(com.cyretra.master.R.id.date);
                                        dat.setTypeface(typeface);
                                        dat.setText(Html.fromHtml(inday(obj1.get(i))));

                                        container.addView(view);
                                    }

                                    View view = inflater.inflate(com.cyretra.master.R.layout.row, null);
                                    final TextView cnt1 = view.findViewById(com.cyretra.master.R.id.cnt1);
                                    cnt1.setTypeface(typeface);
                                    final TextView cnt2 = view.findViewById(com.cyretra.master.R.id.cnt2);
                                    cnt2.setTypeface(typeface);
                                    final TextView cnt3 = view.findViewById(com.cyretra.master.R.id.cnt3);
                                    cnt3.setTypeface(fontbold);
                                    final ImageView icon = view.findViewById(com.cyretra.master.R.id.icon);

                                    // Uses the default colour unless addedBy contains "Pending",
                                    // which switches the points to a second colour.
                                    String st = "007d00";
                                    if (obj3.get(i).contains("Pending")) {
                                        st = "8e8900";
                                    }

                                    icon.setImageResource(com.cyretra.master.R.drawable.add);

                                    // Line breaks in addedBy become spaces so the text fits on one
                                    // line of the row.
                                    cnt1.setText(Html.fromHtml(obj3.get(i).replace("<br>", " ")));
                                    cnt2.setText(Html.fromHtml(intime(obj2.get(i))));
                                    // Points always get a leading plus inside a font tag, so 100
                                    // shows as "+100" in the status colour.
                                    cnt3.setText(Html.fromHtml("<font color=#" + st + ">+" + obj4.get(i)));

                                    container.addView(view);

                                    // Hides the placeholder as soon as one row exists.
                                    findViewById(com.cyretra.master.R.id.loading).setVisibility(View.GONE);
                                }
                            } catch (Throwable t) {
                                // Catches Throwable here, so any failure while drawing ends the
                                // loop but keeps the rows already added.
                                Log.e("ERROR", "LINE " + t.getStackTrace()[0] + " : " + t.getMessage());
                            }

                        } catch (Exception e) {
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

                        }

                    }
                }, new Response.ErrorListener() {
            // This retries after a pause, for as long as requests fail and the screen exists.
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry on failure
                retry(() -> Volley_History());
            }
        });

        // add it to the RequestQueue
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Unlike the other screens, this one runs the inherited back handling first and then starts
     * Home with the fade.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Home.class);
    }
}
