// Stand-in for Play Core's ReviewManagerFactory (not served by the registries here).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
