/*
 * Congratulates the player, using the win, gamename and bid strings passed in the starting Intent.
 * The invite button copies the user's own referral code to the clipboard and opens a share message
 * containing the amount, the code and the stored appUrl. A repeating timer sends the user to Home,
 * as does the back button.
 */
package com.cyretra.master.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import com.cyretra.master.R;

public class YouAreWinner extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_are_winner);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neotoolight));

        try {
            Intent winintent = getIntent();
            // A missing extra comes back as null, and string concatenation then shows the word
            // "null" in the text.
            String won = winintent.getStringExtra("win");
            tv(R.id.earned).setText("You Won - ₹" + won);
            tv(R.id.desc).setText("From the game you played on " + winintent.getStringExtra("gamename") + " with ₹" + winintent.getStringExtra("bid") + " today.");
            findViewById(R.id.invite).setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Both the copied text and the share message read "ownrefcode" from preferences at
                // click time, not when the screen opens.
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
                clipboard.setPrimaryClip(clip);
                sendToast("Referral Code Copied Succesfully");
                shareText("I won ₹" + won + " from this awesome app. Install this app, Register with applying my referral code : " + getShared("ownrefcode") + " and win like me.\n\n" + getShared("appUrl"));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
            // Go back home after a delay, rechecking every 5 seconds while the window has focus,
            // until onDestroy empties Delayer
            Delayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rescheduling comes before the focus check, so the loop keeps running
                        // even when goback is skipped or throws.
                        Delayer.postDelayed(this, 5000);
                        // The window lacks focus while a dialog or another window covers it, and
                        // then no navigation happens.
                        if (YouAreWinner.this.hasWindowFocus()) {
                            goback();
                        }
                    } catch (Exception ignored) {
                        log("ERROR1", ignored.getMessage());
                    }
                }
            }, 500000);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first, then Home is started with the
        // fade transition.
        super.onBackPressed();
        goback();
    }

    /**
     * Shared by the back button and the timer, so both leave the screen the same way.
     */
    void goback() {
        startActivityFade(Home.class);

    }

}
