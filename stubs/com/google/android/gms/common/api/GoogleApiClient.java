package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client (the device's Play services aren't here): it connects
 * at once; the location APIs it carries hand on to Android's own location service.
 */
public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The listener is dropped, so no connection failure is ever reported, unlike Play services.
     */
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
