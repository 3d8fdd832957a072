/*
 * Shows the instructions page inside the drawer layout, with text from the stored "HOW TO USE"
 * HTML and a button that opens the stored youtube_video link through gotoUrl. Back returns to Home
 * with a fade rather than closing the screen.
 */
package com.cyretra.master.Activities;

import android.os.Bundle;
import android.text.Html;

import androidx.core.view.GravityCompat;

import com.cyretra.master.R;

public class Instructions extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_instructions);
        viewStub.inflate();

        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));

        setUserData(tv(R.id.uname),tv(R.id.unumber));

        setToolbarBalance(R.id.bal);

        // Passes both bell views to NotifyUser, as Home does after a notification fill.
        NotifyUser(R.id.bell1,R.id.bell2);

        tv(R.id.ytinfo).setText(Html.fromHtml("Watch our youtube video to get clarity about how game works."));

        tv(R.id.cntnt).setText(Html.fromHtml(getShared("HOW TO USE")));

        findViewById(R.id.watch).setOnClickListener(v -> gotoUrl(getShared("youtube_video")));

    }


    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
