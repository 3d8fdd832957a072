/*
 * Shows the play-mode menu for the game picked on the list screen. It reads that game's start and
 * end times from shared storage and refreshes a countdown once a second. When the countdown
 * reports the window has ended, it returns to the game list. Each of the three buttons stores a
 * mode name under "playchoice" and then opens that mode's screen, and back also returns to the
 * game list.
 */
package com.cyretra.master.Activities;

import android.os.Bundle;
import android.view.Gravity;

import com.cyretra.master.R;

public class PlayChoice extends MainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_choice);
        viewStub.inflate();
        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(tv(R.id.uname), tv(R.id.unumber));
        NotifyUser(R.id.bell1, R.id.bell2);
        setToolbarBalance(R.id.bal);
        tv(R.id.time).setText("Closing Time : " + getShared("PlayEndTime"));
        // Refreshes balance and countdown every second while the window has focus, until the screen
        // is destroyed (onDestroy empties Delayer)
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposting before doing the work keeps the loop running even when an exception is
                // swallowed below.
                Delayer.postDelayed(this, 1000);
                if (hasWindowFocus()) {
                    try {
                        setToolbarBalance(R.id.bal);
                        // The countdown text is the third ';'-separated field; a shorter result
                        // throws out of bounds and that tick is skipped.
                        String timeT[] = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                        tv(R.id.time).setText(timeT[2]);
                        if (timeT[2].contains("ended")) {
                            startActivityFade(PlayGame.class);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 1);
        findViewById(R.id.play).setOnClickListener(v -> {
            putShared("playchoice", "Jodi");
            startActivityRight(PlayJodi.class);
        });
        findViewById(R.id.play2).setOnClickListener(v -> {
            putShared("playchoice", "Cross");
            startActivityRight(PlayOther.class);
        });
        findViewById(R.id.play3).setOnClickListener(v -> {
            putShared("playchoice", "NtoN");
            startActivityRight(PlayNtoN.class);
        });
    }

    @Override
    public void onBackPressed() {
        startActivityLeft(PlayGame.class);
    }
}
