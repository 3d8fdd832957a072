// Stand-in for Glide's SimpleTarget (not served by the registries here): receives the loaded
// resource in onResourceReady on the main thread. The requested size is not used (see
// RequestBuilder).
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> {

    public SimpleTarget(int width, int height) {
    }

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
