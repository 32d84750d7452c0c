package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner: loads nothing and shows nothing (every load finds no ad). */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        // Starts hidden, where the real banner view is visible by default.
        setVisibility(GONE);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
