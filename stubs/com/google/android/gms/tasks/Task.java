package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Play services tasks: a finished task, its listeners told on the main thread. */
public class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        // Returns the result even for a failed task, whereas Google's getResult throws when the
        // task failed.
        return result;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (!successful)
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(new Exception("not available")));
        return this;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
