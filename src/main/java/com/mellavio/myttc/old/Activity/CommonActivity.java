/*
 * Hosts one of two fragments in a single frame, chosen by the launching intent's "which" extra: a
 * scheduled-arrival view built from a stop read from the intent, or a trip view built from start
 * and end addresses and coordinates. The "noToolbar" extra picks a layout without a toolbar and
 * skips toolbar setup. Fragments are added under fixed tags, so after recreation onCreate looks
 * them up by tag instead of adding them again. Leaving through the back or home button also calls
 * AppHelpers.onActivityExit, and a result for request code 555 restarts the app.
 */
package com.mellavio.myttc.old.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Fragments.ScheduledArrivalFragment;
import com.mellavio.myttc.old.Fragments.TripFragment;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CommonActivity extends BaseActivity {

    /**
     * Set by loadScheduledArrivalFragment on a fresh start, or by looking up the
     * "mScheduledArrivalFragment" tag when the activity is recreated.
     */
    private ScheduledArrivalFragment scheduledArrivalFragment;
    private TripFragment tripFragment;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity's
        // layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void setupToolbar() {
        try {
            // Only the layout with a toolbar gets one; any exception from initToolbar is swallowed
            // so the screen still opens.
            if (!getIntent().hasExtra("noToolbar")) initToolbar("", "", true, false);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any result for request code 555 restarts the app, whatever its result code.
        if (i == 555) {
            try {
                AppHelpers.restartApp(this);
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // The exit hook runs after the default back handling in super.
            AppHelpers.onActivityExit(this);
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The "noToolbar" extra only needs to be present; its value is never read.
        if (!getIntent().hasExtra("noToolbar")) {
            setContentView(R.layout.activity_common);
        } else {
            setContentView(R.layout.activity_common_without_toolbar);
        }
        try {
            loadAd(R.string.adStopMap);
            setupToolbar();

            // A non-null bundle means recreation: the fragment manager restores fragments it had
            // added, so only the field references are recovered by tag and nothing new is added.
            if (bundle != null) {
                if (bundle.containsKey("mTripFragment")) {
                    this.tripFragment = (TripFragment) getSupportFragmentManager().findFragmentByTag("mTripFragment");
                }
                if (bundle.containsKey("mScheduledArrivalFragment")) {
                    this.scheduledArrivalFragment = (ScheduledArrivalFragment) getSupportFragmentManager().findFragmentByTag("mScheduledArrivalFragment");
                    return;
                }
                return;
            }
            String stringExtra = getIntent().getStringExtra("which");
            if (!stringExtra.startsWith("http://") && !stringExtra.startsWith("https://")) {
                switch (stringExtra) {
                    case "scheduledArrival":
                        loadScheduledArrivalFragment();
                        return;
                    case "trip":
                        loadTripFragment();
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception  unused2) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            AppHelpers.onActivityExit(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void loadScheduledArrivalFragment(){
        try {
            // The stop comes from this activity's intent, parsed by AppHelpers.getStopFromIntent.
            scheduledArrivalFragment = ScheduledArrivalFragment.newInstance(AppHelpers.getStopFromIntent(getIntent()));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag must match the one onCreate looks up after recreation.
            transaction.add(R.id.frameFragment, scheduledArrivalFragment, "mScheduledArrivalFragment");
            transaction.commit();
        } catch (Exception ignored) {

        }
    }

    private void loadTripFragment(){
        try {

            // Coordinate extras that are missing default to 0, so such a place is built at
            // latitude 0, longitude 0.
            tripFragment = TripFragment.newInstance(new TripPlace(getIntent().getStringExtra("startAddress"),getIntent().getDoubleExtra("startLat",0),getIntent().getDoubleExtra("startLon",0)),new TripPlace(getIntent().getStringExtra("endAddress"),getIntent().getDoubleExtra("endLat",0),getIntent().getDoubleExtra("endLon",0)));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameFragment,tripFragment,"mTripFragment");
            transaction.commit();
        } catch (Exception ignored) {

        }
    }
}
