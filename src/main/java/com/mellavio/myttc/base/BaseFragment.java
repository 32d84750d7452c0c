package com.mellavio.myttc.base;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import app.db.TransitDatabase2;
import app.transit.data.store.api.TransitStore;

/**
 * Fragment counterpart of BaseActivity, with the same data accessors and the same banner ad
 * handling, tied to the fragment's resume, pause and teardown calls.
 */
public class BaseFragment extends Fragment {

    public AdView adView;

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Truncated dp width, worked out the same way as in BaseActivity.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    // Resume the ad together with the fragment
    @Override
    public void onResume() {
        super.onResume();
        resumeAd();
    }

    // Pause the ad together with the fragment
    @Override
    public void onPause(){
        super.onPause();
        pauseAd();
    }

    // Destroy the ad together with the fragment
    @Override
    public void onDestroy(){
        super.onDestroy();
        destroyAd();
    }

    public App getApp() {
        return (App) getActivity().getApplication();
    }
    public TransitStore getDatabase() {
        return App.getDatabase(getContext());
    }
    public TransitDatabase2 getTransitDb() {
        return App.getDataStore(getContext());
    }
    /**
     * The cast throws unless getActivity() is a BaseActivity. The result is null until that activity has
     * called setupToolbar, and again after it is destroyed.
     */
    public Toolbar getToolbar(){ return ((BaseActivity)getActivity()).toolbar; }

    /**
     * Works like BaseActivity.loadAd, except the container is looked up under getView() and failures are
     * printed instead of being dropped silently.
     */
    public void loadAd(int resId) {
        try {
            if (App.isPremium)
                return;

            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            FrameLayout adContainerView = getView().findViewById(R.id.ad_view_container);
            adView = new AdView(getContext());
            adView.setAdUnitId(getString(resId));
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);

            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                        try {
                            adView.setVisibility(View.GONE);
                        }
                        catch (Exception ex){}
                    }

                    // Show the ad view again
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            adView.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex){}
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void pauseAd() {
        try {
            if (adView != null) {
                adView.pause();
            }
        }
        catch (Exception ex){
        }
    }

    public void resumeAd() {
        try {
            if (adView != null) {
                adView.resume();
            }
        }
        catch (Exception ex){
        }
    }

    public void destroyAd() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        }
        catch (Exception ex){
        }
    }


    public void setToolbarTitle(String title) {
        ((BaseActivity) getActivity()).setToolbarTitle(title);
    }

    public void setToolbarTitle(int titleId) {
        setToolbarTitle(getString(titleId));
    }

    public void setTitleSubtitle(String title, String subtitle) {
        ((BaseActivity) getActivity()).setToolbarTitle(title, subtitle);
    }

    public void trackScreen(String name) {
        AppUtils.trackEvent(getApp(), "Screen", name, "Fragment");
    }

    /** Moves a marker to toPosition over 500 ms, as BaseActivity does for activities. */
    public void animateMarker(GoogleMap googleMap, Marker marker, LatLng toPosition, boolean hideMarker) {
        ((BaseActivity) getActivity()).animateMarker(googleMap, marker, toPosition, hideMarker);
    }
}
