/*
 * Shows a results chart for a date range. The screen requests Chart.php from the stored host and
 * parses the returned records into the inherited lists obj1 (games), obj2 (results) and obj3
 * (dates). It then redraws the container with one heading block each time the month changes
 * between records, and one row per record. Each record holds semicolon-separated game names and
 * values. A row shows only the games named in the stored "gametodisplay" list, in that list's
 * order. The field count carries the record total from the parsing pass to the drawing pass.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Chart extends MainActivity {
    /**
     * Records parsed from the latest response; the drawing loop reads exactly this many entries
     * from obj1, obj2 and obj3 by index.
     */
    int count;
    /**
     * Upper-cased, semicolon-separated game names that fix which columns are shown and in what
     * order, in headings and rows alike.
     */
    String Gamestodisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer layout is shared, and the chart content goes into its ViewStub;
        // setLayoutResource must run before inflate, and a ViewStub inflates only once.
        setContentView(com.cyretra.master.R.layout.activity_drawer_menu);

        viewStub = findViewById(com.cyretra.master.R.id.include_layout);
        viewStub.setLayoutResource(com.cyretra.master.R.layout.activity_chart);
        viewStub.inflate();

        findViewById(com.cyretra.master.R.id.top_ic).setOnClickListener(v -> dl(com.cyretra.master.R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(tv(com.cyretra.master.R.id.uname), tv(com.cyretra.master.R.id.unumber));
        setToolbarBalance(com.cyretra.master.R.id.bal);
        NotifyUser(com.cyretra.master.R.id.bell1, com.cyretra.master.R.id.bell2);

        // Read once at creation, so a change to the stored list shows only when this screen is
        // created again.
        Gamestodisplay = getShared("gametodisplay").toUpperCase();

        // Both fields are filled by a dd/MM/yyyy picker; the search handler passes their text
        // through outdate before it goes into the query.
        edt(com.cyretra.master.R.id.from).setOnClickListener(view -> date_dialog(edt(com.cyretra.master.R.id.from), "dd/MM/yyyy"));

        edt(com.cyretra.master.R.id.to).setOnClickListener(view -> date_dialog(edt(com.cyretra.master.R.id.to), "dd/MM/yyyy"));

        findViewById(com.cyretra.master.R.id.search).setOnClickListener(view -> {
            try {
                // If outdate throws on either field, the exception is swallowed and no request is
                // sent, so the rows already drawn stay.
                Volley_Extract(getShared("host") + "Chart.php?b=" + outdate(
                        edt(com.cyretra.master.R.id.from).getText().toString()) + "&c=" + outdate(
                        edt(com.cyretra.master.R.id.to).getText().toString()));
            } catch (Exception e) {
            }
        });

        // The first load sends b and c empty and leaves the range to the server; the first and
        // last dates in the answer then fill the range fields.
        Volley_Extract(getShared("host") + "Chart.php?b=" + "&c=");

    }

    /**
     * Clears the rows, shows "Finding..." and queues a GET for the given link. The listener works
     * in two separate try blocks, parsing and then drawing. Because they are separate, a failure
     * while filling the range fields does not stop rows that were already parsed from being drawn.
     */
    void Volley_Extract(String source_link) {

        LinearLayout container = findViewById(com.cyretra.master.R.id.ntcontainer);
        // Clearing before the request keeps old rows from showing while the new answer loads;
        // drawing clears the container again before adding rows.
        container.removeAllViews();
        vtv(com.cyretra.master.R.id.loading).setText("Finding...");

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, source_link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            try {

                                // This text stays visible unless at least one row is drawn,
                                // because the drawing loop is the only place that hides the
                                // loading view.
                                vtv(com.cyretra.master.R.id.loading).setText("No Results Found");
                                // Reset first: an empty answer does not parse once trimmed, and must draw no rows.
                                count = 0;
                                //Remove last comma from string
                                response = response.substring(0, response.length() - 2);
                                response = response + "]";

                                JsonElement root = new JsonParser().parse(response);

                                JsonArray jsonArray = root.getAsJsonArray();
                                count = jsonArray.size();
                                // The inherited lists are reused for each request, so they are
                                // emptied before filling; otherwise a second search would append
                                // to the first.
                                obj1.clear();
                                obj2.clear();
                                obj3.clear();
                                for (int i = 0; i < count; i++) {
                                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                    // A missing key makes get return null, so this line throws.
                                    // The lists are then shorter than count, and the drawing loop
                                    // stops at the first index the lists lack.
                                    obj1.add(jsonObject.get("Games").getAsString());
                                    obj2.add(jsonObject.get("Results").getAsString());
                                    obj3.add(jsonObject.get("Date").getAsString());
                                }

                                // Takes the first and last records as the ends of the range. With
                                // zero records get(0) throws, the fields stay as they were, and
                                // the error is logged.
                                tv(com.cyretra.master.R.id.from).setText(indate(jsonArray.get(0).getAsJsonObject().get("Date").getAsString()));
                                tv(com.cyretra.master.R.id.to).setText(indate(jsonArray.get(jsonArray.size() - 1).getAsJsonObject().get("Date").getAsString()));
                            } catch (Exception e) {
                                Log.e("ERROR 1", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                            }

                            try {

                                //parsing
                                final Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
                                final Typeface fontbold = Typeface.createFromAsset(getAssets(), "fontbold.ttf");
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                LinearLayout container = findViewById(com.cyretra.master.R.id.ntcontainer);
                                container.removeAllViews();


                                // Holds the MM part of the previous yyyy-MM-dd date (characters 5
                                // to 7), so a new heading appears when consecutive records fall in
                                // different months.
                                String prevday = "";

                                for (int i = 0; i < count; i++) {

                                    // Runs on each row, but only the first call matters; it hides
                                    // the "No Results Found" text once anything is drawn.
                                    findViewById(com.cyretra.master.R.id.loading).setVisibility(View.GONE);

                                    if (!prevday.equals(obj3.get(i).substring(5, 7))) {
                                        prevday = obj3.get(i).substring(5, 7);

                                        //Heading
                                        View view = inflater.inflate(com.cyretra.master.R.layout.chart_head, null);
                                        // The heading layout uses the same ids as a row: eight
                                        // game columns cnt0 to cnt7, then date and day.
                                        TextView[] cnt = new TextView[10];
                                        String[] Games_todisplay = Gamestodisplay.split(";");

                                        cnt[0] = view.findViewById(com.cyretra.master.R.id.cnt0);
                                        cnt[0].setTypeface(typeface);

                                        cnt[1] = view.findViewById(com.cyretra.master.R.id.cnt1);
                                        cnt[1].setTypeface(typeface);

                                        cnt[2] = view.findViewById(com.cyretra.master.R.id.cnt2);
                                        cnt[2].setTypeface(typeface);

                                        cnt[3] = view.findViewById(com.cyretra.master.R.id.cnt3);
                                        cnt[3].setTypeface(typeface);

                                        cnt[4] = view.findViewById(com.cyretra.master.R.id.cnt4);
                                        cnt[4].setTypeface(typeface);

                                        cnt[5] = view.findViewById(com.cyretra.master.R.id.cnt5);
                                        cnt[5].setTypeface(typeface);

                                        cnt[6] = view.findViewById(com.cyretra.master.R.id.cnt6);
                                        cnt[6].setTypeface(typeface);

                                        cnt[7] = view.findViewById(com.cyretra.master.R.id.cnt7);
                                        cnt[7].setTypeface(typeface);

                                        cnt[8] = view.findViewById(com.cyretra.master.R.id.date);
                                        cnt[8].setTypeface(typeface);
                                        // Over the date column the heading shows the year, taken
                                        // from the first four characters of the record date.
                                        cnt[8].setText(Html.fromHtml("<b>" + obj3.get(i).substring(0, 4)));

                                        cnt[9] = view.findViewById(com.cyretra.master.R.id.day);
                                        cnt[9].setTypeface(typeface);
                                        cnt[9].setText(Html.fromHtml("<b>" + "Day"));

                                        // Only the first Games_todisplay.length column views are
                                        // made visible and named; the others keep the visibility
                                        // the layout gives them. An index past the array's ten
                                        // slots throws, and the empty catch skips that name.
                                        for (int k = 0; k < Games_todisplay.length; k++) {
                                            try {
                                                cnt[k].setVisibility(View.VISIBLE);
                                                cnt[k].setText(Html.fromHtml("<b>" + Games_todisplay[k]));

                                            } catch (Exception ignored) {
                                            }

                                        }
                                        // The slot at index 6 is reused for the title view only
                                        // after the column loop, so column 6 keeps the text it was
                                        // given. The title is the month name from in_month
                                        // followed by the year.
                                        cnt[6] = view.findViewById(com.cyretra.master.R.id.heading);
                                        cnt[6].setTypeface(fontbold);
                                        cnt[6].setText(Html.fromHtml(in_month(obj3.get(i).substring(5, 7)) + " - " + obj3.get(i).substring(0, 4)));

                                        container.addView(view);

                                    }

                                    // Each row inflates its own views, and the same ids are bound
                                    // as in the heading so the values line up under the column
                                    // names.
                                    TextView[] cnt = new TextView[10];
                                    View view = inflater.inflate(com.cyretra.master.R.layout.chart_row, null);

                                    cnt[0] = view.findViewById(com.cyretra.master.R.id.cnt0);
                                    cnt[0].setTypeface(typeface);

                                    cnt[1] = view.findViewById(com.cyretra.master.R.id.cnt1);
                                    cnt[1].setTypeface(typeface);

                                    cnt[2] = view.findViewById(com.cyretra.master.R.id.cnt2);
                                    cnt[2].setTypeface(typeface);

                                    cnt[3] = view.findViewById(com.cyretra.master.R.id.cnt3);
                                    cnt[3].setTypeface(typeface);

                                    cnt[4] = view.findViewById(com.cyretra.master.R.id.cnt4);
                                    cnt[4].setTypeface(typeface);

                                    cnt[5] = view.findViewById(com.cyretra.master.R.id.cnt5);
                                    cnt[5].setTypeface(typeface);

                                    cnt[6] = view.findViewById(com.cyretra.master.R.id.cnt6);
                                    cnt[6].setTypeface(typeface);

                                    cnt[7] = view.findViewById(com.cyretra.master.R.id.cnt7);
                                    cnt[7].setTypeface(typeface);

                                    cnt[8] = view.findViewById(com.cyretra.master.R.id.date);
                                    cnt[8].setTypeface(typeface);

                                    cnt[9] = view.findViewById(com.cyretra.master.R.id.day);
                                    cnt[9].setTypeface(typeface);


                                    String AllGames = obj1.get(i);
                                    String AllValues = obj2.get(i);

                                    String[] Gamesplit = AllGames.split(";");
                                    String[] Valuesplit = AllValues.split(";");
                                    String[] Games_todisplay = Gamestodisplay.split(";");
                                    String[] Ordered_values = new String[Games_todisplay.length];

                                    for (int k = 0; k < Games_todisplay.length; k++) {
                                        try {
                                            cnt[k].setVisibility(View.VISIBLE);
                                            // The position of the wanted game in the record's game
                                            // list picks the value at the same position in its
                                            // results. For example, games "A;B;C", results
                                            // "10;20;30" and a display list of "C;A" give column 0
                                            // the value 30 and column 1 the value 10. An absent
                                            // game gives indexOf -1, the array access throws, and
                                            // that column stays visible with the layout's own
                                            // text.
                                            Ordered_values[k] = Valuesplit[Arrays.asList(Gamesplit).indexOf(Games_todisplay[k])];
                                            cnt[k].setText(Html.fromHtml(Ordered_values[k]));

                                        } catch (Exception ignored) {
                                        }

                                    }

                                    // Turns yyyy-MM-dd into dd/MM by taking characters 8 to 10,
                                    // then a slash, then characters 5 to 7.
                                    cnt[8].setText(Html.fromHtml(
                                            obj3.get(i).substring(8, 10) + "/" + obj3.get(i).substring(5, 7)));


                                    //DAY
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                    // The weekday comes from reparsing the full date. It is
                                    // formatted as a full day name in the default locale and cut
                                    // to three letters, so "Monday" becomes "Mon".
                                    Date dt1 = format1.parse(obj3.get(i));
                                    DateFormat format2 = new SimpleDateFormat("EEEE");
                                    String finalDay = format2.format(dt1);

                                    cnt[9].setText(Html.fromHtml(finalDay.substring(0, 3)));

                                    container.addView(view);

                                }
                            } catch (Exception e) {
                                // Any exception ends the loop; rows added before it stay on screen
                                // and later records are not drawn.
                                Log.e("ERROR 2", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            Log.e("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors do nothing here, so the loading text keeps reading "Finding..." and
            // no retry is made.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mRequestQueue.add(mStringRequest);
    }

    /**
     * Back goes to Home through startActivityFade, and the inherited back handling is not called.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
