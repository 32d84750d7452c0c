package com.mellavio.myttc.old.base;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import app.db.TransitDatabase2;
import com.mellavio.myttc.old.database.StopDatabase;
import app.transit.data.store.local.TransitStore;

/**
 * Fragment counterpart of BaseActivity, with the same data accessors and the same banner ad
 * handling, tied to the fragment's resume, pause and teardown calls.
 */
public class BaseFragment extends Fragment {

    public AdView adView;

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = o().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Truncated dp width, worked out the same way as in BaseActivity.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return AdSize.a(v(), adWidth);
    }

    // Resume the ad together with the fragment
    @Override
    public void P0() {
        super.P0();
        resumeAd();
    }

    // Pause the ad together with the fragment
    @Override
    public void K0(){
        super.K0();
        pauseAd();
    }

    // Destroy the ad together with the fragment
    @Override
    public void z0(){
        super.z0();
        destroyAd();
    }

    public App getApp() {
        return (App) o().getApplication();
    }
    public TransitStore getDatabase() {
        return App.getTransitStore(v());
    }
    public TransitDatabase2 getRepository() {
        return App.getTransitDatabase(v());
    }
    /**
     * The cast throws unless o() is a BaseActivity. The result is null until that activity has
     * called setupToolbar, and again after it is destroyed.
     */
    public Toolbar getToolbar(){ return ((BaseActivity)o()).toolbar; }
    public StopDatabase getStore() { return App.getStopDatabase(v()); }

    /**
     * Works like BaseActivity.loadAd, except the container is looked up under Y() and failures are
     * printed instead of being dropped silently.
     */
    public void loadAd(int resId) {
        try {
            if (App.isPremium)
                return;

            MobileAds.initialize(v(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            FrameLayout adContainerView = Y().findViewById(R.id.ad_view_container);
            adView = new AdView(v());
            adView.setAdUnitId(W(resId));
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
                    public void N() {
                        super.N();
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
                adView.c();
            }
        }
        catch (Exception ex){
        }
    }

    public void resumeAd() {
        try {
            if (adView != null) {
                adView.d();
            }
        }
        catch (Exception ex){
        }
    }

    public void destroyAd() {
        try {
            if (adView != null) {
                adView.a();
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * All four views must exist under o(). A missing one ends the method silently, and any
     * visibility change made before it stays in place.
     */
    public void showPredictionToolbar(String title, String subtitle){

        try{
            View toolbarNormal = o().findViewById(R.id.toolbarNormal);
            View toolbarPredictions = o().findViewById(R.id.toolbarPrediction);

            toolbarNormal.setVisibility(View.GONE);
            toolbarPredictions.setVisibility(View.VISIBLE);

            TextView txtTitle = (TextView) o().findViewById(R.id.txtToolbarPredictionTitle);
            TextView txtSubtitle = (TextView) o().findViewById(R.id.txtToolbarPredictionSubtitle);

            txtTitle.setText(title);
            txtSubtitle.setText(subtitle);
        }
        catch (Exception ex){

        }
    }
}
