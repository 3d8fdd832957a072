/*
 * Fetches the list of games from the server and builds one row per game with its name, opening
 * time and closing time. A row's play button turns green and becomes active only when cmp1 places
 * the row's time inside its play window. Pressing an active button saves the game's id, start
 * time, end time and name to shared storage, where PlayChoice reads its times, and then opens
 * PlayChoice. A closed game's button only says when to come back. Failed requests are retried, and
 * back leads to Home.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.R;

public class PlayGame extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_game);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1, R.id.bell2);
        setToolbarBalance(R.id.bal);
        Volley_Games();
    }

    void Volley_Games() {
        final String URL = getShared("host") + "PlaGame.php";
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // This message stays visible only if no row gets added, because the
                            // loading view is hidden after a row is added; an empty array
                            // therefore leaves the holiday text showing.
                            tv(R.id.loading).setText("Today Is Holiday");
                            // Replace the last two characters of the response with a closing bracket
                            String res = response.substring(0, response.length() - 2) + "]";
                            JsonParser parser = new JsonParser();
                            JsonElement jse = parser.parse(res);
                            JsonArray jsa = jse.getAsJsonArray();
                            // Each element appends one value to each of the eight lists, keeping
                            // them parallel so the render loop can read row i from every list by
                            // the same index; a missing field throws into the outer catch.
                            final int count = jsa.size();
                            for (int i = 0; i < count; i++) {
                                JsonObject myResponse = jsa.get(i).getAsJsonObject();
                                obj1.add(myResponse.get("gameid").getAsString());
                                obj2.add(myResponse.get("PlayStartTime").getAsString());
                                obj3.add(myResponse.get("PlayEndTime").getAsString());
                                obj4.add(myResponse.get("resultTime").getAsString());
                                obj5.add(myResponse.get("GameName").getAsString());
                                obj6.add(myResponse.get("time").getAsString());
                                obj7.add(myResponse.get("online").getAsString());
                                obj8.add(myResponse.get("bids").getAsString());
                            }
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
                            Typeface fontbold = Typeface.createFromAsset(getAssets(), "fontbold.ttf");
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout container = findViewById(R.id.ntcontainer);
                            // Failures while building rows are caught separately, so rows already
                            // added stay on screen and the remaining ones are skipped.
                            try {
                                final View[] childViews = new View[count];
                                for (int i = 0; i < count; i++) {
                                    childViews[i] = inflater.inflate(R.layout.gamelists, null);
                                    TextView gamename = childViews[i].findViewById(R.id.gamename);
                                    gamename.setTypeface(fontbold);
                                    TextView gametime1 = childViews[i].findViewById(R.id.gametime1);
                                    gametime1.setTypeface(typeface);
                                    TextView gametime2 = childViews[i].findViewById(R.id.gametime2);
                                    gametime2.setTypeface(typeface);
                                    TextView play = childViews[i].findViewById(R.id.play);
                                    play.setTypeface(fontbold);
                                    gamename.setText(Html.fromHtml(obj5.get(i)));
                                    gametime1.setText(Html.fromHtml("Opens at " + intime(obj2.get(i))));
                                    gametime2.setText(Html.fromHtml("Closes at " + intime(obj3.get(i))));
                                    play.setText(Html.fromHtml(cmp1(obj2.get(i), obj3.get(i), obj6.get(i))));
                                    // A copy is needed because the click handlers capture the
                                    // index, and Java only allows capturing effectively final
                                    // locals.
                                    final int finalI = i;
                                    // cmp1 is called again with the same arguments, so this test
                                    // always agrees with the label set just above.
                                    if (cmp1(obj2.get(i), obj3.get(i), obj6.get(i)).equals("PLAY GAME")) {
                                        childViews[i].findViewById(R.id.play).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_500)));
                                        childViews[i].findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    putShared("gameid", obj1.get(finalI));
                                                    putShared("PlayStartTime", obj2.get(finalI));
                                                    putShared("PlayEndTime", obj3.get(finalI));
                                                    putShared("gamename", obj5.get(finalI));
                                                    startActivityRight(PlayChoice.class);
                                                } catch (Exception e) {
                                                    Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        // Closed rows keep their default tint and only report the
                                        // opening time.
                                        childViews[i].findViewById(R.id.play).setOnClickListener(view -> sendToast("Please come back at " + intime(obj2.get(finalI))));
                                    }
                                    container.addView(childViews[i]);
                                    findViewById(R.id.loading).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                            }

                        } catch (Exception e) {
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error retries after a pause, while the screen exists.
                retry(() -> Volley_Games());
            }
        }
        );
        // The request runs asynchronously, and Volley delivers onResponse on the main thread, so
        // the views are built there once the reply arrives.
        mRequestQueue.add(mStringRequest);

    }

    // Times are "HH:mm"; a start after the end means the play window spans midnight
    public String cmp1(String starttime, String endtime, String cront) {
        // Digits 0-1 and 3-4 are joined, so "22:30" becomes 2230; cront must already be digits in
        // that form, such as "2300". Malformed input throws, and the caller's inner catch absorbs
        // it.
        int combinedtime = Integer.parseInt(starttime.substring(0, 2) + starttime.substring(3, 5));
        int endg = Integer.parseInt(endtime.substring(0, 2) + endtime.substring(3, 5));
        int cron = Integer.parseInt(cront);
        // Overnight window, e.g. 22:30 to 01:15: cron 2300 or 100 plays, while 200 times out.
        if (combinedtime > endg) {
            if (cron >= combinedtime || cron < endg)
                return "PLAY GAME";
        } else if (cron >= combinedtime && cron < endg)
            return "PLAY GAME";
        return "TIME OUT";
    }

    @Override
    public void onBackPressed() {
        startActivityLeft(Home.class);
    }
}
