package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/** Stand-in for Google Play services: told the answer of a PendingResult. */
public interface ResultCallback<R extends Result> {
    void onResult(@NonNull R result);
}
