/*
 * Shows arrival predictions for one stop, read from the launching intent, in a single fragment,
 * and can open a map screen for a chosen route. onCreate keeps the screen on, then initFragment
 * either adds a fresh fragment or, after recreation, finds the one onSaveInstanceState stored
 * under the name "mPredictionFragment". It then bumps a usage counter that drives rating prompts
 * and, for non-premium users, full-screen ads. Nearly every step swallows its exceptions, so a
 * failure leaves the screen partly built rather than stopping the app.
 */
package com.mellavio.myttc.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.WindowManager;

import com.mellavio.myttc.App;
import com.mellavio.myttc.Fragment.PredictionFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PredictionActivity extends BaseActivity {

  /**
   * Kept so onSaveInstanceState can store it with putFragment; set to null in onDestroy.
   */
  private PredictionFragment fragment;
  private InterstitialAd interstitialAd;

  /**
   * Only called on a fresh start. The tag matches the one used for saving and lookup, so a
   * recreated activity finds this fragment instead of adding a second one.
   */
  private void showPredictionFragment() {
    try {
      fragment = PredictionFragment.newInstance(AppUtils.getStopFromIntent(getIntent()));
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.frameFragment, fragment, "mPredictionFragment");
      ft.commit();
    } catch (Exception e) {

    }
  }

  private void loadInterstitialAd() {
    try {
      // The counter grows once per opening of this screen. The rating check runs before the
      // premium return, so premium users still get the prompt at counts 1, 5, 25 and 50.
      int i = Preferences.incrementInt(this, Preferences.PrefKey.COUNTER_PREDICTION);
      if (i == 1 || i == 5 || i == 25 || i == 50) {
        AppUtils.showRateDialog(this, this);
      }
      if (App.isPremium) return;
      // Show a full-screen ad on every 12th prediction
      if (i % 12 == 0) {
        // For example, count 24 loads an ad, count 25 only shows the rating prompt, and count 12
        // only loads an ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_fullscreen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
          // The ad is shown as soon as loading finishes, with no further user action.
          public void onAdLoaded() {
            super.onAdLoaded();
            try {
              if (interstitialAd != null) {
                interstitialAd.show();
              }
            } catch (Exception e) {
            }
          }
        });
      }
    } catch (Exception e) {
    }

  }

  public void initFragment(Bundle savedInstanceState) {
    try {
      setupToolbar("Prediction", null, true, false, true);
      // The key check relies on putFragment having saved under the same name. If the key is
      // absent, the field stays null and no fragment is added.
      if (savedInstanceState != null) {
        if (savedInstanceState.containsKey("mPredictionFragment"))
          fragment = (PredictionFragment) getSupportFragmentManager().findFragmentByTag("mPredictionFragment");
      } else {
        showPredictionFragment();
      }
    } catch (Exception e) {

    }
  }

  public void openMap(String routeName, String towards, String tripId, Stop stop, List<Alert> alerts) {
    try {
      // Create new stop with intended route and towards
      Stop viewedStop = stop.getNewStop();
      viewedStop.setRoute(routeName);
      viewedStop.setTowards(towards);

      Intent intent = new Intent(this, CommonActivity.class);
      intent.putExtra("which", "map");
      intent.putExtra("trip", tripId);
      // Keeps only alerts whose affected routes contain routeName. With a null list or no match,
      // the map screen receives an empty string as alertHtml.
      List<Alert> routeAlerts = new ArrayList<>();
      if (alerts != null) {
        for (Alert a : alerts) {
          if (a.getAffectedRoutes().contains(routeName)) routeAlerts.add(a);
        }
      }
      intent.putExtra("alertHtml", routeAlerts.size() > 0 ? AppUtils.alertsToHtml(routeAlerts) : "");
      AppUtils.putStop(intent, viewedStop);
      startActivity(intent);
      AppUtils.animateTransition(PredictionActivity.this);
    } catch (Exception e) {

    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_prediction);

    try {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      initFragment(savedInstanceState);
      loadInterstitialAd();
    } catch (Exception e) {

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      fragment = null;
      System.gc();
      Runtime.getRuntime().gc();
    } catch (Exception e) {

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    try {
      if (item.getItemId() == android.R.id.home) {
        finish();
      }
    } catch (Exception e) {
    }
    // Returns false for every item, including home after finishing.
    return false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    try {
      getSupportFragmentManager().putFragment(outState, "mPredictionFragment", fragment);
    } catch (Exception e) {

    }
  }

}
