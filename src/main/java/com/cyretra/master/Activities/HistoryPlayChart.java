/*
 * Shows, for one chosen date and game, how much the user has placed on each two-digit jodi number
 * and on each single harup digit in the Andar and Bahar groups. onCreate builds a 10 by 10 grid of
 * jodi cells and two rows of eleven harup cells, fills the date field, then calls Volley_Games.
 * Volley_Games fetches the user's history and the game list for that date, stores the history rows
 * in the lists obj1 and obj3 to obj6, and fills the game spinner. fill_chart clears every cell and
 * sums the stored amounts of the selected game into them; it runs after loading and again on each
 * spinner choice. Changing the date opens a fresh copy of this screen for the new date.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.Arrays;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryPlayChart extends MainActivity {

    /**
     * Jodi header and amount cells, indexed by the two-digit number they show, which is 10 times
     * the grid row plus the column; filled in onCreate.
     */
    TextView[] jodihds = new TextView[100];
    TextView[] jodicnts = new TextView[100];
    /**
     * Harup amount cells for the Andar and Bahar groups: slots 0 to 9 are the digits, and slot 10
     * shows the group total.
     */
    TextView[] harup_a_cnts = new TextView[11];
    TextView[] harup_b_cnts = new TextView[11];

    /**
     * Running sums behind the cells: jodi_total per jodi number, jodis_total per first digit (grid
     * row), and harupa_total and harupb_total per digit with slot 10 as the group sum. fill_chart
     * zeroes them before each pass.
     */
    int[] jodi_total = new int[100];
    int[] jodis_total = new int[10];
    int[] harupa_total = new int[11];
    int[] harupb_total = new int[11];

    /**
     * Per-row cells of the jodi grid: l1 shows the row digit, and l2 shows the sum of all jodi
     * amounts in that row.
     */
    TextView[] l1 = new TextView[10];
    TextView[] l2 = new TextView[10];


    /**
     * Game whose entries fill_chart counts; set to the first game from the server, then to each
     * spinner choice.
     */
    String place_to_view = "";
    /**
     * Game names from the server, each followed by a semicolon, split later into the spinner
     * items.
     */
    String allplaces = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer layout hosts the screen, and the chart layout is inflated into its stub so
        // the shared toolbar and menu wrap it.
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_history_chart);
        viewStub.inflate();


        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(Gravity.START));

        setUserData(tv(R.id.uname), tv(R.id.unumber));
        setToolbarBalance(R.id.bal);

        NotifyUser(R.id.bell1, R.id.bell2);


        // Ids a0 to a10 map to slots 0 to 10, so slot 10 is the Andar total cell; the b ids below
        // do the same for Bahar.
        harup_a_cnts[0] = findViewById(R.id.a0);
        harup_a_cnts[1] = findViewById(R.id.a1);
        harup_a_cnts[2] = findViewById(R.id.a2);
        harup_a_cnts[3] = findViewById(R.id.a3);
        harup_a_cnts[4] = findViewById(R.id.a4);
        harup_a_cnts[5] = findViewById(R.id.a5);
        harup_a_cnts[6] = findViewById(R.id.a6);
        harup_a_cnts[7] = findViewById(R.id.a7);
        harup_a_cnts[8] = findViewById(R.id.a8);
        harup_a_cnts[9] = findViewById(R.id.a9);
        harup_a_cnts[10] = findViewById(R.id.a10);


        harup_b_cnts[0] = findViewById(R.id.b0);
        harup_b_cnts[1] = findViewById(R.id.b1);
        harup_b_cnts[2] = findViewById(R.id.b2);
        harup_b_cnts[3] = findViewById(R.id.b3);
        harup_b_cnts[4] = findViewById(R.id.b4);
        harup_b_cnts[5] = findViewById(R.id.b5);
        harup_b_cnts[6] = findViewById(R.id.b6);
        harup_b_cnts[7] = findViewById(R.id.b7);
        harup_b_cnts[8] = findViewById(R.id.b8);
        harup_b_cnts[9] = findViewById(R.id.b9);
        harup_b_cnts[10] = findViewById(R.id.b10);

        Typeface face_bold = Typeface.createFromAsset(getAssets(), "font1.ttf");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout container = findViewById(R.id.jodiinflator);

        // Each pass inflates one bids_row holding ten header cells and ten amount cells for jodis
        // i0 to i9.
        for (int i = 0; i < 10; i++) {

            View childview = inflater.inflate(R.layout.bids_row, null);

            l1[i] = childview.findViewById(R.id.l1);
            l1[i].setTypeface(face_bold);
            l1[i].setText(i + "");
            l2[i] = childview.findViewById(R.id.l2);
            l2[i].setTypeface(face_bold);

            // Integer.parseInt(i + "0") builds the index from the row digit and the column digit:
            // for i = 3 it parses "30" to 30, and for i = 0 it parses "00" to 0, so row 0 holds
            // indices 0 to 9.
            jodihds[Integer.parseInt(i + "0")] = childview.findViewById(R.id.h0);
            jodihds[Integer.parseInt(i + "0")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "0")].setText(i + "0");

            jodihds[Integer.parseInt(i + "1")] = childview.findViewById(R.id.h1);
            jodihds[Integer.parseInt(i + "1")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "1")].setText(i + "1");

            jodihds[Integer.parseInt(i + "2")] = childview.findViewById(R.id.h2);
            jodihds[Integer.parseInt(i + "2")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "2")].setText(i + "2");

            jodihds[Integer.parseInt(i + "3")] = childview.findViewById(R.id.h3);
            jodihds[Integer.parseInt(i + "3")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "3")].setText(i + "3");

            jodihds[Integer.parseInt(i + "4")] = childview.findViewById(R.id.h4);
            jodihds[Integer.parseInt(i + "4")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "4")].setText(i + "4");

            jodihds[Integer.parseInt(i + "5")] = childview.findViewById(R.id.h5);
            jodihds[Integer.parseInt(i + "5")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "5")].setText(i + "5");

            jodihds[Integer.parseInt(i + "6")] = childview.findViewById(R.id.h6);
            jodihds[Integer.parseInt(i + "6")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "6")].setText(i + "6");

            jodihds[Integer.parseInt(i + "7")] = childview.findViewById(R.id.h7);
            jodihds[Integer.parseInt(i + "7")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "7")].setText(i + "7");

            jodihds[Integer.parseInt(i + "8")] = childview.findViewById(R.id.h8);
            jodihds[Integer.parseInt(i + "8")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "8")].setText(i + "8");

            jodihds[Integer.parseInt(i + "9")] = childview.findViewById(R.id.h9);
            jodihds[Integer.parseInt(i + "9")].setTypeface(face_bold);
            jodihds[Integer.parseInt(i + "9")].setText(i + "9");

            // Amount cells use the same indexing as the headers, so jodicnts[n] sits under the
            // header showing n.
            jodicnts[Integer.parseInt(i + "0")] = childview.findViewById(R.id.c0);
            jodicnts[Integer.parseInt(i + "0")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "1")] = childview.findViewById(R.id.c1);
            jodicnts[Integer.parseInt(i + "1")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "2")] = childview.findViewById(R.id.c2);
            jodicnts[Integer.parseInt(i + "2")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "3")] = childview.findViewById(R.id.c3);
            jodicnts[Integer.parseInt(i + "3")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "4")] = childview.findViewById(R.id.c4);
            jodicnts[Integer.parseInt(i + "4")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "5")] = childview.findViewById(R.id.c5);
            jodicnts[Integer.parseInt(i + "5")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "6")] = childview.findViewById(R.id.c6);
            jodicnts[Integer.parseInt(i + "6")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "7")] = childview.findViewById(R.id.c7);
            jodicnts[Integer.parseInt(i + "7")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "8")] = childview.findViewById(R.id.c8);
            jodicnts[Integer.parseInt(i + "8")].setTypeface(face_bold);

            jodicnts[Integer.parseInt(i + "9")] = childview.findViewById(R.id.c9);
            jodicnts[Integer.parseInt(i + "9")].setTypeface(face_bold);


            container.addView(childview);

        }


        // Tapping the field opens a date picker that writes the date in dd/MM/yyyy form.
        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));

        Bundle extras = getIntent().getExtras();

        // A date passed in by the previous copy of this screen is used if present; otherwise
        // today's date is shown. Setting it before the watcher is attached keeps this first write
        // from opening another screen.
        edt(R.id.from).setText(extras != null ? extras.getString("from") : genDate("dd/MM/yyyy"));

        edt(R.id.from).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit to the date, such as a pick from the dialog, starts a new HistoryPlayChart
            // carrying the new text as its from extra, and that copy loads its own data; a failure
            // to start it is ignored.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    startActivityFade(new Intent(getApplicationContext(), HistoryPlayChart.class).putExtra("from", s.toString()));
                } catch (Exception ignored) {
                }

            }
        });

        Volley_Games();
    }


    /**
     * Requests the user's history and the game list for the date in the from field, then fills the
     * spinner and the chart.
     */
    void Volley_Games() {

        // Query parameter a carries the stored user id, and b carries the date text passed through
        // outdate.
        String URL = getShared("host") + "NewPlayChart.php?a=" + getShared("userID") + "&b=" + outdate(edt(R.id.from).getText().toString());

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    String HistoryResponse, GamesResponse;
                    JSONObject Response = new JSONObject(new JSONTokener(response));

                    try {


                        // Removes ",null" from the array text so that null entries after the first
                        // are gone before Gson parses it.
                        HistoryResponse = Response.get("History").toString().replace(",null", "");

                        JsonElement element = new JsonParser().parse(HistoryResponse);

                        JsonArray arr1 = element.getAsJsonArray();
                        for (int i = 0; i < arr1.size(); i++) {
                            JsonObject object = arr1.get(i).getAsJsonObject();

                            // Gson's toString of a string value includes its quotes, so
                            // substring(1, length - 1) strips the first and last characters. The
                            // five lists grow in step, one entry per history row, and fill_chart
                            // reads them by the same index.
                            obj1.add(object.get("bid_name").toString().substring(1, object.get("bid_name").toString().length()- 1));
                            obj3.add(object.get("bid_type").toString().substring(1, object.get("bid_type").toString().length()- 1));
                            obj4.add(object.get("bid_subtype").toString().substring(1, object.get("bid_subtype").toString().length()- 1));
                            obj5.add(object.get("number").toString().substring(1, object.get("number").toString().length()- 1));
                            obj6.add(object.get("amount").toString().substring(1, object.get("amount").toString().length()- 1));

                        }
                    } catch (Exception e) {

                        // A failure here is logged and the games part still runs, so the spinner
                        // loads with whatever history rows were already added.
                        log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }

                    try {

                        GamesResponse = Response.get("Games").toString();

                        JsonElement element = new JsonParser().parse(GamesResponse);

                        JsonArray arr1 = element.getAsJsonArray();
                        for (int i = 0; i < arr1.size(); i++) {

                            JsonObject object = arr1.get(i).getAsJsonObject();

                            // Each game name is appended with a trailing semicolon. place_to_view
                            // is set on every pass to the first game's name, so after the loop the
                            // first game is the one shown.
                            allplaces = allplaces + object.get("GameName").toString().substring(1, object.get("GameName").toString().length() - 1) + ";";

                            JsonObject r = arr1.get(0).getAsJsonObject();
                            place_to_view = r.get("GameName").toString().substring(1, r.get("GameName").toString().length() - 1);

                        }


                        // split drops the trailing empty piece after the last semicolon, so items
                        // holds one name per game; if allplaces is empty it is a single empty
                        // string.
                        final String[] items = allplaces.split(";");

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        sp(R.id.placename).setAdapter(adapter);
                        // Choosing a game redraws the chart for it from the stored lists, without
                        // a new request.
                        sp(R.id.placename).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                place_to_view = items[position];
                                tv(R.id.total_place).setText("Total");
                                fill_chart();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });

                        // Draws the chart for the first game as soon as the spinner is set up.
                        fill_chart();
                    } catch (Exception e) {
                        log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }

                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error sends the same request again after a pause, while the screen exists.
                retry(() -> Volley_Games());
            }
        });


        // Requests go through the shared queue; Volley delivers the callbacks on the main thread,
        // which lets them update the views directly.
        mRequestQueue.add(mStringRequest);

    }

    /**
     * Rebuilds every cell from the stored history for place_to_view. All sums and cells are zeroed
     * first, so switching games leaves no amounts from the previous game.
     */
    void fill_chart() {

        Arrays.fill(jodi_total, 0);
        Arrays.fill(jodis_total, 0);
        Arrays.fill(harupa_total, 0);
        Arrays.fill(harupb_total, 0);

        int totalj = 0, totalh = 0;

        for (int t = 0; t < 100; t++) {

            jodicnts[t].setText("0");

        }

        for (int t = 0; t < 11; t++)

        {
            harup_a_cnts[t].setText("0");
            harup_b_cnts[t].setText("0");

        }
        for (int t = 0; t < 10; t++) {

            l2[t].setText("0");

        }

        // Entries from other games are skipped. A jodi entry adds to one grid cell and its row
        // sum; a harup entry adds to one digit of the Andar or Bahar group and to that group's
        // total.
        for (int i = 0; i < obj3.size(); i++) {

            String type = obj3.get(i);
            String sub_type = obj4.get(i);
            String name = obj1.get(i);

            String number = obj5.get(i);
            String amount = obj6.get(i);

            if (place_to_view.equals(name)) {

                if (type.equals("jodi")) {

                    try {

                        // Example: number "37" with amount "20" adds 20 to jodi_total[37] and
                        // totalj, and cell 37 shows 20 in bold red. A number or amount that does
                        // not parse, or a number outside 0 to 99, throws before anything is added,
                        // and that cell is left unchanged.
                        jodi_total[Integer.parseInt(number)] += Integer.parseInt(amount);
                        totalj += Integer.parseInt(amount);

                        jodicnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + jodi_total[Integer.parseInt(number)]));

                    } catch (Exception ignored) {
                    }

                    // Row sums use the first character of the number: "37" adds to jodis_total[3],
                    // and "07" adds to row 0, where jodicnts[7] sits. A failing amount parse ends
                    // this loop.
                    for (int k = 0; k < 10; k++) {

                        try {

                            if (number.startsWith("" + k)) {
                                jodis_total[k] += Integer.parseInt(amount);
                                l2[k].setText(Html.fromHtml("<b>" + jodis_total[k]));
                            }

                        } catch (Exception e) {
                            break;
                        }
                    }

                } else if (type.equals("harup")) {

                    if (sub_type.equals("Andar")) {

                        try {
                            // number picks the digit slot, and slot 10 takes the running Andar
                            // total. Example: Andar bets of 5 and 10 on digit 4 leave
                            // harupa_total[4] at 15, shown in red, and add 15 to slot 10 and to
                            // totalh.
                            harupa_total[Integer.parseInt(number)] += Integer.parseInt(amount);
                            totalh += Integer.parseInt(amount);
                            harupa_total[10] += Integer.parseInt(amount);

                            harup_a_cnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + harupa_total[Integer.parseInt(number)]));
                            harup_a_cnts[10].setText(Html.fromHtml("<b>" + harupa_total[10]));
                        } catch (Exception ignored) {
                        }

                    } else if (sub_type.equals("Bahar")) {

                        try {
                            // Works like the Andar branch, but for the Bahar row and harupb_total.
                            harupb_total[Integer.parseInt(number)] += Integer.parseInt(amount);

                            totalh += Integer.parseInt(amount);

                            harupb_total[10] += Integer.parseInt(amount);

                            harup_b_cnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + harupb_total[Integer.parseInt(number)]));
                            harup_b_cnts[10].setText(Html.fromHtml("<b>" + harupb_total[10]));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // The three total labels are rewritten on each pass of the loop, so after the last
            // entry they show the jodi sum, the harup sum and both together.
            tv(R.id.tj).setText(totalj + "");
            tv(R.id.th).setText(totalh + "");
            tv(R.id.tp).setText(totalj + totalh + "");

        }
    }

    /**
     * super.onBackPressed closes this screen, and then Home is started with the fade transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Home.class);
    }
}
