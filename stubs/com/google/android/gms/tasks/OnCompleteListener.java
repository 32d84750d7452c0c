package com.google.android.gms.tasks;

/** Stand-in for Google Play services tasks: told when a task is done. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
