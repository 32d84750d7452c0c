package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play's in-app review: there is no store here, so no review flow can start. */
public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(null, false);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        // Fails here, whereas Play completes this task whether or not a review was shown.
        return new Task<>(null, false);
    }
}
