// Stand-in for Glide's Transition (not served by the registries here): only a type in
// SimpleTarget.onResourceReady; the stand-in always passes null (no animation).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
