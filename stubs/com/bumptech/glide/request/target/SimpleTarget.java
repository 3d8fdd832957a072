// Stand-in for Glide's SimpleTarget (not served by the registries here): receives the loaded
// bitmap in onResourceReady; the requested width and height are kept but not used for resizing.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<R> {
    protected final int width, height;

    public SimpleTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void onResourceReady(R resource, Transition<? super R> transition);
}
