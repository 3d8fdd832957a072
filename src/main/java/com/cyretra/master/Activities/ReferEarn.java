/*
 * Shows the user's own referral code, referral percentage and referral earnings from shared
 * preferences, with buttons to open referral history, copy the code and share it.
 */
package com.cyretra.master.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Gravity;

import com.cyretra.master.R;

public class ReferEarn extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neotoolight));
        viewStub =   findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_refer_earn);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v->{
            dl(R.id.drawer_layout).openDrawer(Gravity.START);
        });

        setUserData(tv(R.id.uname),tv(R.id.unumber));
        setToolbarBalance(R.id.bal);
        NotifyUser(R.id.bell1,R.id.bell2);
        // All values are shown as stored; nothing on this screen fetches them from the server.
        tv(R.id.mycode).setText(getShared("ownrefcode"));
        tv(R.id.percent).setText("Get "+getShared("referral")+"% Add Points");
        tv(R.id.mywinnings).setText(getShared("stats_referral"));

        findViewById(R.id.myreferrals).setOnClickListener(v->{startActivityFade(HistoryReferral.class);});

        findViewById(R.id.copy).setOnClickListener(v->{
            try{
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "XX" is passed as the default for when ownrefcode is unset. Any failure in the
                // clipboard calls is caught and ignored, so no toast appears in that case.
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode", "XX"));
                clipboard.setPrimaryClip(clip);
                sendToast("Referral Code Copied Succesfully");

            }catch (Exception e){

            }

        });

        // Share copies the code the same way but without the try, then shares the stored share
        // text followed by a blank line and the app URL.
        findViewById(R.id.share).setOnClickListener(v->{
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode", "XX"));
            clipboard.setPrimaryClip(clip);
            sendToast("Referral Code Copied Succesfully");

            shareText(getShared( "sharetext" )+"\n\n"+getShared("appUrl") );

        });


    }

    /**
     * Back always opens Home rather than returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);

    }
}
