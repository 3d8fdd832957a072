/*
 * Shows the terms page: its HTML body is read from the preference keyed "Terms & Conditions",
 * which the launch screen fills from the server's content pages.
 */
package com.cyretra.master.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;

import com.cyretra.master.R;

public class Terms extends MainActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        tv(R.id.title).setText (Html
                .fromHtml("Terms & Conditions"));
        tv(R.id.cntnt).setText (Html
                .fromHtml(getShared("Terms & Conditions")));

    }

    @Override
    public void onBackPressed() {
        // Back goes through the inherited Finish() rather than the default back behaviour.
        Finish();
    }

}
