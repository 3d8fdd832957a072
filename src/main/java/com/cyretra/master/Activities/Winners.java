/*
 * Shows the winners list inside the drawer-menu screen. It highlights the fourth navigation entry,
 * fills in the user details, balance and notification bells, and then builds one row per winner.
 * The rows come from JSON already cached under "WinnersResponse"; no request is made here.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.R;

public class Winners extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        // The drawer layout holds a ViewStub. Its target is swapped for the winners layout before
        // inflate(), and views such as ntcontainer and loading exist only after that call.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_winners);
        viewStub.inflate();
        imv(R.id.nav_ic4).setColorFilter(getResources().getColor(R.color.colorAccent));
        tv(R.id.nav_txt4).setTextColor(getResources().getColor(R.color.colorAccent));
        findViewById(R.id.top_ic).setOnClickListener(v -> {
            dl(R.id.drawer_layout).openDrawer(Gravity.START);
        });
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1, R.id.bell2);
        // Despite its name, this only parses cached preferences.
        Volley_History();
    }

    void Volley_History() {
        try {
            // "No Winners" is the fallback text. It is hidden only when a row is added, so it
            // stays for an empty array or a parse failure.
            tv(R.id.loading).setText("No Winners");
            JsonElement root = new JsonParser().parse(getShared("WinnersResponse"));
            JsonArray jsonArray = root.getAsJsonArray();
            // obj1 to obj4 are filled in step, so index j refers to the same winner in all four.
            // If any element lacks a field, the exception jumps to the outer catch before any row
            // is built.
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                obj1.add(jsonObject.get("username").getAsString().toUpperCase());
                obj2.add(jsonObject.get("GameName").getAsString());
                obj3.add(jsonObject.get("type").getAsString());
                obj4.add(jsonObject.get("time").getAsString());
            }
            // The font is loaded once and reused for the three visible text views of every row.
            Typeface type = Typeface.createFromAsset(getAssets(), "font1.ttf");
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout l1 = findViewById(R.id.ntcontainer);
            try {
                for (int j = 0; j < obj1.size(); j++) {
                    View newView = vi.inflate(R.layout.linear_row2, null);
                    TextView cnt1 = newView.findViewById(R.id.cnt1);
                    cnt1.setTypeface(type);
                    TextView cnt2 = newView.findViewById(R.id.cnt2);
                    cnt2.setTypeface(type);
                    TextView cnt3 = newView.findViewById(R.id.cnt3);
                    cnt3.setTypeface(type);
                    TextView cnt4 = newView.findViewById(R.id.cnt4);
                    // The fourth column of the row layout is hidden, leaving game, user and time.
                    cnt4.setVisibility(View.GONE);
                    cnt2.setText(Html.fromHtml(obj2.get(j)));
                    // The upper-cased username passes through enc_txt and the time through intime
                    // before being rendered as HTML.
                    cnt1.setText(Html.fromHtml(enc_txt(obj1.get(j))));
                    cnt3.setText(Html.fromHtml(intime(obj4.get(j))));
                    l1.addView(newView);
                    // Runs inside the loop, so the fallback message disappears as soon as the
                    // first row exists.
                    tv(R.id.loading).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        } catch (Exception e) {
            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens Home instead of returning to the previous screen.
        startActivityFade(Home.class);
    }
}
