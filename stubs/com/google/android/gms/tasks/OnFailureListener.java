package com.google.android.gms.tasks;

/** Stand-in for Google Play services tasks: told when a task failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
