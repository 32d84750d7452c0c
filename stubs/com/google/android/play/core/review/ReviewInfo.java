package com.google.android.play.core.review;

/** Stand-in for Play's in-app review (a store service, not here): a review session. */
public class ReviewInfo {
}
