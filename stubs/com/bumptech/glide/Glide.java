// Stand-in for Glide's entry point (not served by the registries here): with(context) gives a
// RequestManager that loads images for that context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
