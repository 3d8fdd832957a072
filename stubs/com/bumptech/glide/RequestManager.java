// Stand-in for Glide's RequestManager (not served by the registries here): starts RequestBuilders
// for a URL or, after asBitmap(), for a resource id.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }

    public RequestBuilder load(String url) {
        RequestBuilder request = new RequestBuilder(context);
        request.url = url;
        return request;
    }
}
