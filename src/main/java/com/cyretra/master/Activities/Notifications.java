/*
 * Lists notifications from the response text Home stored under NotificationResponse, without a
 * network call of its own. onCreate copies the stored count1 into count2 and count3, then
 * Notifications_Filler parses and sorts the list and inflates one row per notification into
 * ntcontainer. Back returns to Home with a fade.
 */
package com.cyretra.master.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.cyretra.master.Models.NotificationModel;
import com.cyretra.master.R;

import java.util.ArrayList;
import java.util.List;

public class Notifications extends MainActivity {

    List<NotificationModel> Notifications =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_notifications);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));

        setUserData(tv(R.id.uname),tv(R.id.unumber));

        setToolbarBalance(R.id.bal);

        // Copies Home's total, or "0" when none is stored, into both counters before the list is
        // built.
        putShared("count3",getShared("count1","0"));
        putShared("count2",getShared("count1","0"));

        Notifications_Filler();

    }

    void Notifications_Filler(){

        // Any exception, such as a missing font asset or an unparsable stored response, is logged
        // and leaves the rows added so far.
        try {

            Notifications = custstrToNotiList(getShared("NotificationResponse"));

            // Same two-pass sort as Home: time first, then date, so with a stable sort same-date
            // entries stay in time order; below API 24 the parsed order is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Notifications.sort(new TimeSorter());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Notifications.sort(new DateSorter());
            }
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
            Typeface fontbold = Typeface.createFromAsset(getAssets(), "fontbold.ttf");

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout container = findViewById(R.id.ntcontainer);
            // The loading view is hidden whether or not there is anything to show; an empty list
            // swaps the scroller for the cntent view.
            findViewById(R.id.loading).setVisibility(View.GONE);

            if (Notifications.size()==0){
                findViewById(R.id.cntent).setVisibility(View.VISIBLE);
                findViewById(R.id.scroller).setVisibility(View.GONE);
            }


        for (int i = 0; i < Notifications.size(); i++)
        {
            // Each row is inflated without a parent and appended, so rows appear in sorted order;
            // the title is prefixed with <b> for bold HTML and the time line reads as day, " at ",
            // then time.
            View view= inflater.inflate(R.layout.notifications, null);

            TextView title=view.findViewById(R.id.title);
            title.setTypeface(fontbold);

            TextView desc=view.findViewById(R.id.desc);
            desc.setTypeface(typeface);

            TextView time=view.findViewById(R.id.time);
            time.setTypeface(typeface);

            title.setText(Html.fromHtml("<b>"+ Notifications.get(i).getTitle()));
            desc.setText(Html.fromHtml(Notifications.get(i).getMessage()));
            time.setText(Html.fromHtml(inday(Notifications.get(i).getAdd_date())+" at "+
                    intime(Notifications.get(i).getAdd_time())));


            container.addView(view);
        }

        }catch (Exception e){log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}

    }

    /**
     * Back returns to Home with a fade.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
