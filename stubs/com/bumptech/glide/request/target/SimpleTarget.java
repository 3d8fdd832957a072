// Stand-in for Glide's SimpleTarget (not served by the registries here): a target of the given
// size that RequestBuilder.into(SimpleTarget) hands the loaded resource to on the main thread.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> {
    public SimpleTarget() {
    }

    public SimpleTarget(int width, int height) {
    }

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);
}
