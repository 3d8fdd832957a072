package com.cyretra.master.Activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.cyretra.master.R;

/**
 * Opened by the MainActivity watchdog when the connection is gone. It is not a MainActivity, so
 * that watchdog does not open it again; it checks every 500 ms and closes itself once connected,
 * which brings the screen below back to the front.
 */
public class NoInternet extends Activity {
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkInfo nInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (nInfo != null && nInfo.isConnected()) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }
}
