/*
 * Base activity for the app's screens. It applies the saved colour theme and a font-wrapping
 * context before the activity is created, binds the support toolbar and fills its title, subtitle
 * and an adaptive banner ad, and animates map markers. The toolbar and adView fields are shared
 * state: setupToolbar and loadAd fill them, the lifecycle callbacks pause, resume and destroy the
 * ad, and BaseFragment reads the toolbar and forwards its title and marker calls here.
 * setupToolbar needs the content view to be set first, because it finds R.id.toolbar through
 * findViewById.
 */
package com.mellavio.myttc.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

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
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import app.db.TransitDatabase2;
import app.transit.data.store.api.TransitStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until setupToolbar finds R.id.toolbar, and set back to null in onDestroy, so
     * BaseFragment.getToolbar sees null outside that window.
     */
    public Toolbar toolbar;
    /**
     * Holds the banner from the latest loadAd call; it stays null when the user is premium or no
     * ad was requested, and the pause, resume and destroy helpers do nothing then.
     */
    public AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy has to wrap the context here, before any layout is inflated, or inflated
        // views will not get its custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so the window and views built afterwards use
        // it. An empty name falls back to Red, and an unknown name leaves the manifest theme. A
        // null App.theme makes the string switch throw a NullPointerException, which is caught, so
        // the manifest theme stays in place.
        try {
            switch (App.theme) {
                case "Red":
                case "":
                    setTheme(R.style.RedTheme);
                    break;
                case "Green":
                    setTheme(R.style.GreenTheme);
                    break;
                case "Lime":
                    setTheme(R.style.LimeTheme);
                    break;
                case "Teal":
                    setTheme(R.style.TealTheme);
                    break;
                case "Purple":
                    setTheme(R.style.PurpleTheme);
                    break;
                case "Orange":
                    setTheme(R.style.OrangeTheme);
                    break;
                case "Black":
                    setTheme(R.style.BlackTheme);
                    break;
                case "Gray":
                    setTheme(R.style.GrayTheme);
                    break;
                case "Ottawa":
                    setTheme(R.style.OttawaTheme);
                    break;
            }
        }
        catch (Exception ex){

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
        // Clearing the field keeps fragments from reaching the views of a destroyed activity.
        toolbar = null;
    }

    public App getApp() {
        return (App) getApplication();
    }
    public TransitStore getDatabase() {
        return App.getDatabase(this);
    }
    public TransitDatabase2 getTransitDb() {
        return App.getDataStore(this);
    }
    /**
     * This overload takes no arguments, so it is separate from Activity.getPreferences(int). Every
     * caller shares the one private file named here, rather than a file kept for each activity.
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences("MyTTCPreferences", Activity.MODE_PRIVATE);
    }


    /**
     * An empty or null title or subtitle keeps whatever the action bar already shows. Any
     * exception, such as a layout with no R.id.toolbar, is swallowed, and the steps after it are
     * skipped, so the ad is not loaded either.
     */
    public void setupToolbar(String title, String subtitle, boolean homeUp, boolean bigTitle, boolean showAd) {
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (title != null && !"".equals(title))
                getSupportActionBar().setTitle(title);
            if (subtitle != null && !"".equals(subtitle))
                getSupportActionBar().setSubtitle(subtitle);

            if (homeUp)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // bigTitle only raises the action bar elevation; it does not change the text size.
            if (bigTitle)
                getSupportActionBar().setElevation(13f);
            if (showAd)
                loadAd(R.string.adMain1);

        }
        catch (Exception ex){

        }
    }

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad API takes the width in dp, so pixels are divided by density and the result is cut
        // to an int, for example 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Premium users return before anything is created, and the adView from any earlier call is
     * left in place. The layout must contain R.id.ad_view_container, or the exception is swallowed
     * and no ad appears.
     */
    public void loadAd(int resId) {
        try {
            if (App.isPremium)
                return;

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(resId));
            // Emptying the container first means repeated calls, such as setupToolbar followed by
            // showAd, leave only one banner.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            AdSize adSize = createAdSize();
            // The size is set before loadAd is called on the banner.
            adView.setAdSize(adSize);

            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // The listener hides the banner while a request has failed and shows it again once
                // an ad loads, so a failed request takes up no space.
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

    @Override
    protected void onPause() {
        super.onPause();
        pauseAd();
    }
    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
    }

    public void animateMarker(final GoogleMap googleMap, final Marker marker,
                              final LatLng toPosition, final boolean hideMarker) {
        try {
            // The Handler is bound to the calling thread's Looper, so this method must be called
            // on a thread that has one, normally the main thread.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = googleMap.getProjection();
            // Converting the position to screen pixels and back snaps the start point to the
            // current map projection.
            final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
            final long duration = 500;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // t is the fraction of the 500 ms that has passed, for example 250 ms
                        // gives t = 0.5, which puts the marker halfway between the start and the
                        // target.
                        long elapsed = SystemClock.uptimeMillis() - start;
                        float t = interpolator.getInterpolation((float) elapsed
                                / duration);
                        double lng = t * toPosition.longitude + (1 - t)
                                * startLatLng.longitude;
                        double lat = t * toPosition.latitude + (1 - t)
                                * startLatLng.latitude;
                        marker.setPosition(new LatLng(lat, lng));

                        // A new frame is posted about every 16 ms until t reaches 1, and only then
                        // is the visibility chosen by hideMarker applied.
                        if (t < 1.0) {
                            // Post again 16ms later.
                            handler.postDelayed(this, 16);
                        } else {
                            if (hideMarker) {
                                marker.setVisible(false);
                            } else {
                                marker.setVisible(true);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
        catch (Exception ex){

        }
    }

    public void setToolbarTitle(String title) {
        // There is no try here, so this throws if no support action bar exists yet, for example
        // before setupToolbar has run.
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarTitle(int titleId) {
        setToolbarTitle(getString(titleId));
    }

    public void setToolbarTitle(String title, String subtitle) {
        setToolbarTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }

    public void setStatusBarColor(int color) {
        // On older versions the call is skipped and the status bar keeps the theme's colour.
        if (AppUtils.isLollipopOrLater())
            getWindow().setStatusBarColor(color);
    }

    /** A banner between screens of the home page, for users who have not removed the ads. */
    public void showAd() {
        // This uses the same container as setupToolbar's banner, so it replaces any banner that is
        // already shown.
        loadAd(R.string.adMain2);
    }

    /** Records the screen, once it is set up, in the app's analytics. */
    public void afterCreate() {
        // Position 0 is logged because an activity screen has no page index.
        logScreen(getClass().getSimpleName(), 0);
    }

    public void logScreen(String name, int position) {
        // The event has the category "Screen", the action name, and the position turned into a
        // string as its label.
        AppUtils.trackEvent(getApp(), "Screen", name, String.valueOf(position));
    }
}
