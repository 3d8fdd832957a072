/*
 * Shows the HTML stored in shared preferences under "Privacy Policy" in the terms layout, and
 * closes through Finish() on back.
 */
package com.cyretra.master.Activities;

import android.os.Bundle;
import android.text.Html;

import com.cyretra.master.R;

public class Privacy extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        tv(R.id.title).setText(Html.fromHtml("Privacy Policy"));
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("Privacy Policy")));
    }
    @Override
    public void onBackPressed() {
        Finish();

    }
}
