/*
 * Lets the user place bids in one of two modes chosen by a radio group. Cross mode pairs every
 * digit typed in one box with every digit in a second box and bids a single amount on each pair.
 * Harup mode takes separate amounts from two rows of ten fields. A task repeating every second
 * re-reads the inputs through getdata, refreshes the balance, countdown and bulk-delete button,
 * and leaves the screen when the countdown reports the round ended. Bids go out on background
 * threads with OkHttp, while the user's existing bids load once through Volley into a checklist
 * that feeds single and bulk deletion.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayOther extends MainActivity {

    /**
     * Decides which branch getdata takes. The initial "Cross" is overwritten in onCreate by
     * select_game("Harup"), so Harup is the mode the screen opens in.
     */
    String gameType = "Cross";
    private RadioGroup radioGroup;
    RadioButton[] r = new RadioButton[2];
    EditText[] e = new EditText[3];
    /**
     * Harup amount fields, ten per row. getdata writes the hae row as positions 0 to 9 and the hbe
     * row as positions 10 to 19; crct, get_subtype and get_number later turn those positions back
     * into a row and digit.
     */
    EditText[] hae = new EditText[10];
    EditText[] hbe = new EditText[10];
    /**
     * One preview cell per crossed pair: 20 inflated rows of 5 cells each fill all 100 slots. A
     * pair list longer than 100 makes getdata's preview loop throw, so getdata then returns an
     * empty string.
     */
    TextView[] pv = new TextView[100];
    CheckBox ck;
    TextView crosshelp;
    /**
     * Ids of the bids currently ticked for bulk deletion. The row checkboxes and the select-all
     * box fill it, delete_all_bid consumes it, and its size decides whether delete_checker shows
     * the delete button.
     */
    List<String> to_delete = new ArrayList<String>();
    RadioButton radioButton;
    /**
     * One checkbox per loaded bid, index-aligned with obj1. It stays null until the Volley_MYBIDS
     * response arrives; a select-all click before then throws and is logged by that handler's
     * catch.
     */
    CheckBox[] chks;
    int count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The drawer layout holds a ViewStub that is swapped for this screen's layout. inflate()
        // has to run before any findViewById call for the screen's own views, or those lookups
        // return null.
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_other);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        NotifyUser(R.id.bell1,R.id.bell2);
        setToolbarBalance(R.id.bal);
        tv(R.id.gamename).setText(getShared("gamename"));
        tv(R.id.time).setText("Closing Time : " + getShared("PlayEndTime"));
        ck = findViewById(R.id.checkBox);
        crosshelp = findViewById(R.id.help);
        tv(R.id.cnt1).setText("Type");

        // The runnable re-posts itself before doing any work, so the one-second loop keeps running
        // even if a later step fails. The first run starts after 1 ms.
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Delayer.postDelayed(this, 1000);
                // The returned string is ignored here. The call is made for its side effects: it
                // refreshes the preview cells, the crossing hint and the total shown in the total
                // view.
                getdata();
                setToolbarBalance(R.id.bal);
                delete_checker();
                // The countdown only updates while the window has focus. getCountdown yields
                // semicolon-separated fields and the third is displayed; once it contains "ended",
                // the screen moves to PlayGame. Any parse or index failure is swallowed.
                if (hasWindowFocus()) {
                    try {
                        String[] cdown = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                        tv(R.id.time).setText(cdown[2]);
                        if (cdown[2].contains("ended")) {
                            startActivityFade(PlayGame.class);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 1);

        radioGroup = findViewById(R.id.groupradio);

        r[0] = findViewById(R.id.radia_id1);
        r[1] = findViewById(R.id.radia_id2);

        // Harup is the starting mode, so the Cross panel and the play1 button stay hidden until a
        // radio button switches them.
        select_game("Harup");

        e[0] = findViewById(R.id.bx1);
        e[1] = findViewById(R.id.bx2);
        e[2] = findViewById(R.id.bx33);

        hae[0] = findViewById(R.id.ha0);
        hae[1] = findViewById(R.id.ha1);
        hae[2] = findViewById(R.id.ha2);
        hae[3] = findViewById(R.id.ha3);
        hae[4] = findViewById(R.id.ha4);
        hae[5] = findViewById(R.id.ha5);
        hae[6] = findViewById(R.id.ha6);
        hae[7] = findViewById(R.id.ha7);
        hae[8] = findViewById(R.id.ha8);
        hae[9] = findViewById(R.id.ha9);

        hbe[0] = findViewById(R.id.hb0);
        hbe[1] = findViewById(R.id.hb1);
        hbe[2] = findViewById(R.id.hb2);
        hbe[3] = findViewById(R.id.hb3);
        hbe[4] = findViewById(R.id.hb4);
        hbe[5] = findViewById(R.id.hb5);
        hbe[6] = findViewById(R.id.hb6);
        hbe[7] = findViewById(R.id.hb7);
        hbe[8] = findViewById(R.id.hb8);
        hbe[9] = findViewById(R.id.hb9);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        LayoutInflater Previewinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout Crosscontainer = findViewById(R.id.cross);
        int current = 0;
        // current advances by five per row, so 20 rows map exactly onto pv[0] to pv[99] in display
        // order.
        for (int i = 0; i < 20; i++) {
            View childview = Previewinflater.inflate(R.layout.include_jodi_preview, null);
            pv[current++] = childview.findViewById(R.id.pv0);
            ((TextView) (childview.findViewById(R.id.pv0))).setTypeface(typeface);
            pv[current++] = childview.findViewById(R.id.pv1);
            ((TextView) (childview.findViewById(R.id.pv1))).setTypeface(typeface);
            pv[current++] = childview.findViewById(R.id.pv2);
            ((TextView) (childview.findViewById(R.id.pv2))).setTypeface(typeface);
            pv[current++] = childview.findViewById(R.id.pv3);
            ((TextView) (childview.findViewById(R.id.pv3))).setTypeface(typeface);
            pv[current++] = childview.findViewById(R.id.pv4);
            ((TextView) (childview.findViewById(R.id.pv4))).setTypeface(typeface);
            Crosscontainer.addView(childview);
        }

        // The checked button's label is passed straight to select_game, so the labels must read
        // exactly "Harup" or "Cross" for the panels to switch. Any other label still changes
        // gameType.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // This will get the radiobutton that has changed in its check state
                radioButton = group.findViewById(checkedId);
                if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(getApplicationContext(), "No answer has been selected", Toast.LENGTH_SHORT).show();
                } else {
                    select_game(radioButton.getText().toString());
                }
            }
        });

        findViewById(R.id.delete_all).setOnClickListener(v -> {
            try {
                delete_all_bid();
            } catch (Exception ex) {
                Log.e("ERROR", "LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
            }
        });

        // Select-all: when ticked, it adds every loaded id not already listed, which avoids
        // duplicates, and ticks its row; when unticked, it removes the ids and unticks the rows.
        // Using the index k for both obj1 and chks depends on Volley_MYBIDS filling them in the
        // same order.
        findViewById(R.id.chk).setOnClickListener(v -> {
            try {
                if (chk(R.id.chk).isChecked()) {
                    for (int k = 0; k < obj1.size(); k++) {
                        if (!to_delete.contains(obj1.get(k))) to_delete.add(obj1.get(k));
                        chks[k].setChecked(true);
                    }
                } else {
                    for (int k = 0; k < obj1.size(); k++) {
                        to_delete.remove(obj1.get(k));
                        chks[k].setChecked(false);
                    }
                }
            } catch (Exception ex) {
                Log.e("ERROR", "LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
            }
        });

        // Cross submission. Checks run in this order: amount empty, amount below minBidAmount
        // (default "1"), no pairs, balance below the shown total. Example: Andar "12", Bahar "3",
        // amount 10 gives segments "13;23;", Total 20, Numbers "13 23 " and Amounts "10 10 ". A
        // non-numeric amount throws and is only logged.
        findViewById(R.id.play1).setOnClickListener(view -> {
            String Amounts = "";
            try {
                // getdata returns an empty string whenever the amount box is empty. The
                // empty-amount check therefore has to come before the segments.isEmpty() check, so
                // the user sees the right message.
                String segments = getdata();
                String[] splits = segments.split(";");
                if (e[2].getText().toString().isEmpty()) {
                    sendSnackBarS("Amount is not entered", e[0]);
                } else if (Integer.parseInt(e[2].getText().toString()) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                    sendSnackBarS("Minimum Bid Amount : " + getShared("minBidAmount", "1"), e[0]);
                } else if (segments.isEmpty()) {
                    sendSnackBarS("No numbere are selected", e[0]);
                } else {
                    // The total is read back from the total view that getdata has just written, so
                    // it matches the current pairs and amount.
                    int Total = Integer.parseInt(tv(R.id.total).getText().toString());
                    if (Integer.parseInt(getShared("Balance", "0")) < Total) {
                        show_dialog_insuff();
                    } else {
                        String Numbers = "";
                        for (int i = 0; i < splits.length; i++) {
                            if (!splits[i].isEmpty()) {
                                Numbers += (splits[i] + " ");
                                Amounts += (Integer.parseInt(e[2].getText().toString()) + " ");
                                sendToast("Placing Bids...");
                            }
                        }
                        // Hiding the button blocks repeat submissions while the request is in
                        // flight. PlaceBids shows it again on failure or on a non-true status.
                        findViewById(R.id.play1).setVisibility(View.GONE);
                        // The substring drops the trailing space from each space-separated list;
                        // both lists hold one entry per non-empty pair, in the same order.
                        Thread t = new Thread(new PlaceBids(Numbers.substring(0, Numbers.length() - 1), Amounts.substring(0, Amounts.length() - 1)));
                        t.start();
                    }
                }
            } catch (Exception exception) {
                Log.e("ERROR", "LINE " + exception.getStackTrace()[0] + " : " + exception.getMessage());
            }
        });

        // Harup submission. In this mode getdata returns 20 fields, each followed by ';'.
        // String.split drops only trailing empty strings, so index i still equals the field
        // position. Every filled field must reach haruplimit (default "1"), and the first one that
        // fails is named by crct, for example index 12 becomes "B 2".
        findViewById(R.id.play2).setOnClickListener(view -> {
            try {
                String[] splits = getdata().split(";");
                int total = 0;
                for (int i = 0; i < splits.length; i++) {
                    if (!splits[i].isEmpty()) {
                        if (Integer.parseInt(splits[i]) < Integer.parseInt(getShared("haruplimit", "1"))) {
                            sendSnackBarS("Minimum Bid Amount Should be " + getShared("haruplimit", "1") + " at " + crct("" + i), e[0]);
                            return;
                        }
                    }
                }
                // The sum of all non-negative filled amounts. It is checked against the balance
                // and also sent with each single-field request.
                for (String split : splits) if (!split.isEmpty()) if (Integer.parseInt(split) >= 0) total += Integer.parseInt(split);
                if (total < 1) {
                    sendSnackBarS("Please Enter Values", e[0]);
                } else {
                    if (Integer.parseInt(getShared("Balance", "0")) < total) {
                        show_dialog_insuff();
                    } else {
                        // One thread and one request are made per filled field. The screen moves
                        // to PlayChoice immediately without waiting for the responses. Example:
                        // field A3 = 10 and field B5 = 20 give Harup("3", 10, 30) and Harup("15",
                        // 20, 30).
                        findViewById(R.id.play2).setVisibility(View.GONE);
                        for (int i = 0; i < splits.length; i++) {
                            if (!splits[i].isEmpty()) {
                                if (Integer.parseInt(splits[i]) >= 0) {
                                    Thread t = new Thread(new Harup(i + "", Integer.parseInt(splits[i]), total));
                                    t.start();
                                }
                            }
                        }
                        startActivityFade(PlayChoice.class);
                    }
                }
            } catch (Exception ex) {
                Log.e("ERROR", "LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());

            }
        });

        Volley_MYBIDS();
    }

    /**
     * Fetches the user's jodi bids for the current game and builds one row per bid, with a
     * checkbox for bulk deletion and a tap target for single deletion.
     */
    void Volley_MYBIDS() {
        String url = getShared("host") + "findBids2.php?a=" + getShared("userID") + "&b=" + getShared("gameid") + "&c=jodi&d=";
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // "No Games Played" is set first so it stays visible when parsing fails. The
                    // loading view is hidden only once a row has been added.
                    tv(R.id.loading).setText("No Games Played");
                    // The body is cut at its last comma and closed with ']', turning "[{..},{..},"
                    // into "[{..},{..}]". A body with no comma makes lastIndexOf return -1, the
                    // substring throws, and the outer catch logs it with no rows added.
                    String resString = response.substring(0, response.lastIndexOf(",")) + "]";
                    JsonElement root = new JsonParser().parse(resString);
                    JsonArray jsonArray = root.getAsJsonArray();
                    count = jsonArray.size();
                    chks = new CheckBox[count];
                    for (int i = 0; i < count; i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        // Gson's toString() on a string element keeps the JSON quotes, and
                        // substring(1, length-1) strips them. For example "\"42\"" becomes 42.
                        obj1.add(jsonObject.get("id").toString().substring(1, jsonObject.get("id").toString().length() - 1));
                        obj2.add(jsonObject.get("number").toString().substring(1, jsonObject.get("number").toString().length() - 1));
                        obj3.add(jsonObject.get("amount").toString().substring(1, jsonObject.get("amount").toString().length() - 1));
                        obj4.add(jsonObject.get("type").toString().substring(1, jsonObject.get("type").toString().length() - 1));
                        obj5.add(jsonObject.get("subtype").toString().substring(1, jsonObject.get("subtype").toString().length() - 1));
                    }

                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
                    Typeface.createFromAsset(getAssets(), "font.ttf");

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

                                // Shown as "type (subtype)". Html.fromHtml renders any markup
                                // contained in the values.
                                cnt1.setText(Html.fromHtml(obj4.get(i)+" ("+obj5.get(i)+")"));
                                cnt2.setText(Html.fromHtml(obj2.get(i)));
                                cnt3.setText(Html.fromHtml(obj3.get(i)));
                                // A copy of i that is effectively final, so the listeners can
                                // capture it and each one keeps its own row index.
                                int finalI = i;
                                chks[finalI] = childViews[i].findViewById(R.id.chk);
                                chks[i].setOnClickListener(view -> {
                                    try {
                                        if (chks[finalI].isChecked()) {
                                            to_delete.add("" + obj1.get(finalI));
                                        } else {
                                            to_delete.remove("" + obj1.get(finalI));
                                        }
                                    } catch (Exception e2) {
                                        Log.e("ERROR", "LINE " + e2.getStackTrace()[0] + " : " + e2.getMessage());
                                    }
                                });
                                // Tapping a row asks for confirmation and then deletes just that
                                // row's id.
                                childViews[i].findViewById(R.id.l3).setOnClickListener(view -> {
                                    try {
                                        deletebid(obj1.get(finalI));
                                    } catch (Exception e2) {
                                        Log.e("ERROR", "LINE " + e2.getStackTrace()[0] + " : " + e2.getMessage());
                                    }
                                });
                                container.addView(childViews[i]);
                                tv(R.id.loading).setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                        Log.e("ERROR", "LINE " + ex.getStackTrace()[0] + " : " + ex.getMessage());
                    }

                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the whole request is handed to retry as a call back
                // into this method.
                retry(() -> Volley_MYBIDS());
            }
        });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Turns a field position from 0 to 19 into its row label: below 10 gives "A i", and 10 or more
     * gives "B i-10", so "13" becomes "B 3". Text that is not a number throws
     * NumberFormatException.
     */
    String crct(String i) {
        if (Integer.parseInt(i) < 10) {
            i = "A " + i;
        } else if (Integer.parseInt(i) >= 10) {
            i = "B " + (Integer.parseInt(i) - 10);
        }
        return i;
    }

    /**
     * Uses the same split as crct: positions 0 to 9 are "Andar" and positions 10 to 19 are
     * "Bahar".
     */
    String get_subtype(String i) {
        if (Integer.parseInt(i) < 10) {
            i = "Andar";
        } else if (Integer.parseInt(i) >= 10) {
            i = "Bahar";
        }
        return i;
    }

    /**
     * Positions of 10 or more become "0" plus the digit, so "17" becomes "07". Lower positions are
     * returned unchanged, so "7" stays "7" with no leading zero.
     */
    String get_number(String i) {
        if (Integer.parseInt(i) >= 10) {
            i = "0" + (Integer.parseInt(i) - 10);
        }
        return i;
    }

    /**
     * Joins the ticked ids with spaces and trims the last one, so it needs to_delete to be
     * non-empty. The delete_all button that calls it is only shown by delete_checker when that
     * holds.
     */
    void delete_all_bid() {
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Delete Selected Bids")
                .setMessage("Do you want to delete all selected bids, You cannot restore it later.").setCancelable(true)
                .setPositiveButton("Delete All", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String delete = "";
                        for (int x = 0; x < to_delete.size(); x++) {
                            delete += (to_delete.get(x) + " ");
                        }
                        sendToast("Deleting...");
                        Volley_DELETEBID(delete.substring(0, delete.length() - 1));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Confirms and then deletes one bid; ids is a single id here.
     */
    void deletebid(String ids) {
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Delete Bid")
                .setMessage("Do you want to delete this bid, You cannot restore it later.").setCancelable(true)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Volley_DELETEBID(ids);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Offers a way to PointsAdd when the balance is below the bid total. Cancel only closes the
     * dialog.
     */
    void show_dialog_insuff() {
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog);
        builder.setTitle("Insufficient Points")
                .setMessage("You donot have enough points to place a bid.").setCancelable(true)
                .setPositiveButton("Buy Points", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityFade(PointsAdd.class);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Sends one cross submission. number and amount are space-separated lists of equal length,
     * matched by position, and the same amount list goes in f, g and h.
     */
    public class PlaceBids implements Runnable {
        private String number;
        private String amount;

        public PlaceBids(String number, String amount) {
            this.number = number;
            this.amount = amount;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            String url = getShared("host") + "makeBidNew.php?a=" + getShared("userID") + "&b=" + getShared("gameid") + "&c=jodi&d=cross&e=" + number + "&f=" + amount + "&g=" + amount + "&h=" + amount;
            Request request = new Request.Builder().url(url).build();
            // enqueue runs the call on OkHttp's own threads, so the thread that runs this method
            // ends almost at once. The callbacks return to the UI thread through runOnUiThread
            // before touching views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        // Shows the play button again so the user can resubmit after a network
                        // failure.
                        findViewById(R.id.play1).setVisibility(View.VISIBLE);
                        sendToast("Network Error");
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A status of "true" stores the balance returned by the server
                                    // and leaves the screen. Any other status is shown to the user
                                    // as its text, and the play button reappears.
                                    String resString = response.body().string();
                                    JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                    if (jsonObject.get("status").toString().equals("true")) {
                                        Notify("Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.");
                                        sendToast("Bid Placed Succesfully");
                                        putShared("Balance", jsonObject.get("balance").toString());
                                        startActivityFade(PlayChoice.class);
                                    } else {
                                        findViewById(R.id.play1).setVisibility(View.VISIBLE);
                                        sendToast(jsonObject.get("status").toString());
                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR6", e.getMessage());
                                }
                            }
                        });
                    } else {
                        // A non-2xx response is closed and sent down the same path as a network
                        // failure, with a null exception.
                        response.close();
                        onFailure(call, null);
                    }
                }
            });
        }
    }

    /**
     * Runs on every one-second tick, so the bulk delete button follows to_delete within a second
     * of any change.
     */
    void delete_checker() {
        if (to_delete.size() > 0) {
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first occurrence of each character in its original order, so "3133" becomes "31".
     * This bounds each side of a digit cross at ten characters.
     */
    String removeDuplicates(String str) {
        StringBuilder op = new StringBuilder();
        LinkedHashSet<Character> lhs
                = new LinkedHashSet<>();
        for (int i = 0; i < str.length(); i++) {
            lhs.add(str.charAt(i));
        }
        for (Character ch : lhs) {
            op.append(ch);
        }
        return op.toString();
    }

    /**
     * Removes the ten doubled-digit pairs from a list ending in ';', so "11;12;21;22;" becomes
     * "12;21;". Every entry is two characters followed by ';', so only whole entries can match.
     */
    String replc(String str) {
        return str.replace("00;", "").replace("11;", "").replace("22;", "").replace("33;", "").replace("44;", "").replace("55;", "").replace("66;", "").replace("77;", "").replace("88;", "").replace("99;", "");
    }

    void makeinvi() {
        for (int j = 0; j < 100; j++) {
            pv[j].setVisibility(View.GONE);
        }
    }

    /**
     * Hides every cell and then shows the first i. An i above 100 throws past pv[99], and the
     * exception is ignored, leaving all 100 cells visible.
     */
    void makevisible(int i) {
        try {
            makeinvi();
            for (int j = 0; j < i; j++) {
                pv[j].setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the current inputs, updates the preview and total as a side effect, and returns the
     * bid string. Cross mode returns the pairs as "ab;cd;", and Harup mode returns 20
     * ';'-terminated fields. Any exception, such as a non-numeric amount, is logged and gives "",
     * and in Cross mode the total view is then left unchanged.
     */
    String getdata() {
        try {
            String Numbers;
            String Amt;
            int i, j, Total;
            if (gameType.equals("Cross")) {
                String Andar = e[0].getText().toString(), Bahar = e[1].getText().toString();
                if (Andar.isEmpty()) {
                    makeinvi();
                    return "";
                } else {
                    Andar = removeDuplicates(Andar);
                    if (Bahar.isEmpty()) {
                        // An empty Bahar box crosses Andar with itself. Example: Andar "12" gives
                        // "11;12;21;22;", which becomes "12;21;" when ck is ticked; with amount 5
                        // the total is 2 × 5 = 10.
                        Bahar = Andar;
                    }
                    Bahar = removeDuplicates(Bahar);
                    crosshelp.setText(Html.fromHtml("Crossing : " + Andar + " x " + Bahar));
                    StringBuilder Nums = new StringBuilder();
                    for (i = 0; i < Andar.length(); i++) {
                        for (j = 0; j < Bahar.length(); j++) {
                            Nums.append(Andar.charAt(i)).append(Bahar.charAt(j)).append(";");
                        }
                    }
                    Numbers = Nums.toString();
                    if (ck.isChecked()) {
                        Numbers = replc(Numbers);
                    }
                    if (!Numbers.isEmpty()) {
                        String[] splits = Numbers.split(";");
                        makevisible(splits.length);
                        for (j = 0; j < splits.length; j++) {
                            pv[j].setVisibility(View.VISIBLE);
                            pv[j].setText(splits[j]);
                        }
                        // An empty amount makes parseInt throw here, so Cross mode returns ""
                        // until an amount is entered, even when pairs exist.
                        Amt = e[2].getText().toString();
                        Total = Integer.parseInt(Amt) * splits.length;
                        tv(R.id.total).setText("" + Total);
                    } else {
                        makeinvi();
                    }
                }
                return Numbers;
            } else {
                StringBuilder builder = new StringBuilder();
                Total = 0;
                for (i = 0; i < 10; i++) {
                    // Empty fields still add their ';' so positions stay fixed. With only ha3 =
                    // "10", the result starts ";;;10;" and is followed by 16 more ';'.
                    builder.append(hae[i].getText().toString()).append(";");
                    if (!hae[i].getText().toString().isEmpty()) {
                        Total += Integer.parseInt(hae[i].getText().toString());
                    }
                }
                for (i = 0; i < 10; i++) {
                    builder.append(hbe[i].getText().toString()).append(";");
                    if (!hbe[i].getText().toString().isEmpty()) {
                        Total += Integer.parseInt(hbe[i].getText().toString());
                    }
                }
                tv(R.id.total).setText("" + Total);
                return builder.toString();
            }
        } catch (Exception e) {
            Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            return "";
        }
    }

    /**
     * Sends one Harup field as its own bid. number is the field position from 0 to 19, converted
     * into a subtype and digit, and the grand total goes in h.
     */
    public class Harup implements Runnable {
        private String number;
        private int amount, Total;

        public Harup(String number, int amount, int Total) {
            this.number = number;
            this.amount = amount;
            this.Total = Total;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            String url = getShared("host") + "makeBid.php?a=" + getShared("userID") + "&b=" + getShared("gameid") + "&c=harup&d=" + get_subtype(number) + "&e=" + get_number(number) + "&f=" + amount + "&g=" + amount + "&h=" + Total;
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> sendToast("Network Error"));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String resString = response.body().string();
                                    JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                                    if (jsonObject.get("status").toString().equals("true")) {
                                        // The balance is reduced locally by this field's amount
                                        // instead of being read from the response. With several
                                        // requests running at once, each success subtracts its own
                                        // amount on the UI thread.
                                        putShared("Balance", "" + (getSharedInt("Balance") - amount));
                                        Notify("Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.");
                                        sendToast("Bid Placed Succesfully");
                                    } else {
                                        // A non-true status hides play2 and shows the status text.
                                        // Because the screen has already moved to PlayChoice, only
                                        // the toast is likely to be seen.
                                        findViewById(R.id.play2).setVisibility(View.GONE);
                                        sendToast(jsonObject.get("status").toString());
                                    }
                                } catch (Throwable e) {
                                    Log.e("ERROR", e.toString());
                                }
                            }
                        });
                    } else {
                        response.close();
                        onFailure(call, null);
                    }
                }
            });
        }
    }

    /**
     * Builds HHmm integers from characters 0–1 and 3–4 of each time, so "09:30" becomes 930. It
     * finishes the activity when the current time is outside the range [start, end). When start is
     * later than end, nothing is checked.
     */
    public void cmp1(String start, String end) {
        String time = new SimpleDateFormat("HHmm").format(new Date());
        int dbstarttime = Integer.parseInt(start.substring(0, 2) + start.substring(3, 5));
        int dbendtime = Integer.parseInt(end.substring(0, 2) + end.substring(3, 5));
        int curtime = Integer.parseInt(time);
        if (dbstarttime <= dbendtime) {
            if (curtime < dbstarttime || curtime >= dbendtime) {
                finish();
            }
        }
    }

    /**
     * Shows the play button and panel that belong to the mode. gameType is set for any id, but the
     * layout only changes for "Harup" or "Cross".
     */
    void select_game(String id) {
        gameType = id;
        if (id.equals("Harup")) {
            findViewById(R.id.play1).setVisibility(View.GONE);
            findViewById(R.id.play2).setVisibility(View.VISIBLE);
            findViewById(R.id.cross).setVisibility(View.GONE);
            findViewById(R.id.harup).setVisibility(View.VISIBLE);
        } else if (id.equals("Cross")) {
            findViewById(R.id.play1).setVisibility(View.VISIBLE);
            findViewById(R.id.play2).setVisibility(View.GONE);
            findViewById(R.id.cross).setVisibility(View.VISIBLE);
            findViewById(R.id.harup).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the two Cross digit boxes and the amount box.
     */
    void removeall() {
        for (int i = 0; i < 3; i++) {
            e[i].setText("");
        }
    }

    /**
     * super is not called, so Back always opens PlayChoice with a left transition instead of
     * simply closing this screen.
     */
    @Override
    public void onBackPressed() {
        startActivityLeft(PlayChoice.class);
    }
}
