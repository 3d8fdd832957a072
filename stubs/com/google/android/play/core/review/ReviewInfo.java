// Stand-in for Play Core's ReviewInfo (not served by the registries here): the token of a granted
// review flow, passed back to launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
