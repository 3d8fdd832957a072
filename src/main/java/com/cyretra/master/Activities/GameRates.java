/*
 * Lists the games with their rates. On creation the screen makes one GET to games.php and parses
 * each record's fields into the inherited lists obj1 to obj6 by stripping the quotes from the JSON
 * text. It then inflates one three-column row per game, showing GameName, jodiRate and harupRate.
 * A network error hands the same request to retry.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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

public class GameRates extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyretra.master.R.layout.activity_drawer_menu);

        viewStub = findViewById(com.cyretra.master.R.id.include_layout);
        viewStub.setLayoutResource(com.cyretra.master.R.layout.activity_game_rates);
        viewStub.inflate();

        findViewById(com.cyretra.master.R.id.top_ic).setOnClickListener(v -> dl(com.cyretra.master.R.id.drawer_layout).openDrawer(Gravity.START));

        setUserData(tv(com.cyretra.master.R.id.uname),tv(com.cyretra.master.R.id.unumber));
        setToolbarBalance(com.cyretra.master.R.id.bal);
        NotifyUser(com.cyretra.master.R.id.bell1, com.cyretra.master.R.id.bell2);

        // The single load for this screen; after a network error it is issued again only through
        // the error listener.
        Volley_GameRates();

    }

    void Volley_GameRates() {

        String url = getShared("host")+"games.php";

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            final   TextView loading = findViewById(com.cyretra.master.R.id.loading);
                            // Stays as the visible message unless at least one row is drawn.
                            loading.setText("No Games Found");
                            //Remove last comma from string
                            response = response.substring(0, response.length() - 2);
                            response = response + "]";

                            JsonElement root = new JsonParser().parse(response);


                            JsonArray jsonArray = root.getAsJsonArray();
                            int count = jsonArray.size();

                            for (int i = 0; i < count; i++) {
                                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                // toString on a JSON string keeps its quotes, and substring(1,
                                // length - 1) removes them, so "\"7\"" becomes "7". Escape
                                // sequences inside the value stay as written.
                                obj1.add(jsonObject.get("gameid").toString().substring(1, jsonObject.get("gameid").toString().length() - 1));
                                obj2.add(jsonObject.get("jodiRate").toString().substring(1, jsonObject.get("jodiRate").toString().length() - 1));
                                obj3.add(jsonObject.get("harupRate").toString().substring(1, jsonObject.get("harupRate").toString().length() - 1));
                                obj4.add(jsonObject.get("GameName").toString().substring(1, jsonObject.get("GameName").toString().length() - 1));
                                obj5.add(jsonObject.get("GameName").toString().substring(1, jsonObject.get("GameName").toString().length() - 1));
                                obj6.add(jsonObject.get("time").toString().substring(1, jsonObject.get("time").toString().length() - 1));
                            }


                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout container = findViewById(com.cyretra.master.R.id.ntcontainer);

                            // One array is shared by all rows and rebound to each newly inflated
                            // row's views before use.
                            TextView[] cnt = new TextView[3];

                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");

                            for (int i = 0; i < count; i++) {

                                View view = inflater.inflate(com.cyretra.master.R.layout.linear_row2, null);


                                cnt[0] = view.findViewById(com.cyretra.master.R.id.cnt1);
                                cnt[0].setTypeface(typeface);

                                cnt[1] = view.findViewById(com.cyretra.master.R.id.cnt2);
                                cnt[1].setTypeface(typeface);

                                cnt[2] = view.findViewById(com.cyretra.master.R.id.cnt3);
                                cnt[2].setTypeface(typeface);

                                TextView cnt4 = view.findViewById(com.cyretra.master.R.id.cnt4);
                                // The row layout has a fourth column, which this screen hides
                                // because it shows only three values.
                                cnt4.setVisibility(View.GONE);

                                // Columns show the name, then jodiRate, then harupRate; obj2, obj3
                                // and obj4 are read by the same index i that filled them.
                                cnt[0].setText(Html.fromHtml(obj4.get(i)));
                                cnt[1].setText(Html.fromHtml(obj2.get(i)));
                                cnt[2].setText(Html.fromHtml(obj3.get(i)));

                                container.addView(view);

                                    // Hides the placeholder once the first row is in place.
                                    loading.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any exception during trimming, parsing, a missing key or drawing
                            // lands here. It is logged, and later rows are not drawn.
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

                        }

                    }
                }, new Response.ErrorListener() {
            // Sent again after a pause, for as long as requests keep failing and the screen exists.
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry on failure
                retry(() -> Volley_GameRates());
            }
        });

        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back goes to Home through startActivityFade without calling the inherited back handling.
        startActivityFade(Home.class);
    }
}
