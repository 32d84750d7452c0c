/*
 * Shows transit service alerts as tabs in a ViewPager, in one of two modes chosen in onCreate by
 * the "scheduledArrival" intent extra. With the extra, a stop is read from the intent and a
 * ScheduleLoader fetches its arrivals, which become one tab per distinct trip headsign. Without
 * it, one tab is built per stored agency that has a custom alert flag or a Twitter id. If no such
 * agency is stored, AlertsTask downloads them, saves those of the city matching App.cityName and
 * calls showAgencies again. Both modes share the pager field, and the agency tabs read the
 * agencies list live.
 */
package com.mellavio.myttc.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.mellavio.myttc.App;
import com.mellavio.myttc.Fragment.AgencyFragment;
import com.mellavio.myttc.Fragment.ScheduledArrivalFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.task.AlertsTask;
import com.mellavio.transitprediction.task.ScheduleLoader;
import com.mellavio.transitprediction.listener.ArrivalsTaskListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AlertActivity extends BaseActivity {
    /**
     * Created in onStarted and dismissed by onCancelled or onLoaded; the null checks there let
     * whichever callback comes first close it once.
     */
    private ProgressDialog progressDialog = null;
    private ViewPager pager;
    /**
     * Backing list for AgencyTabAdapter, which reads it at call time. It starts empty and is only
     * appended to, by showAgencies.
     */
    private List<Agency> agencies = new ArrayList<>();
    /**
     * Set only in scheduled-arrival mode, before fetchArrivals, which reads its route, ids and
     * agency.
     */
    private Stop stop;


    /**
     * Builds the distinct headsigns in first-seen order: models with headsigns A, B, A give the
     * tabs A and B. Every tab gets the whole models list along with its own headsign.
     */
    private void showArrivalTabs(List<CommonModel> models) {
        try {
            //Headsigns
            List<String> tripHeadsigns = new ArrayList<>();
            for (CommonModel m : models) {
                // The inner loop scans every stored headsign; r only records whether any of them
                // equals this model's headsign.
                boolean r = false;
                for (String s : tripHeadsigns) {
                    if (s.equals(m.getArrival().getTrip_headsign())) {
                        r = true;
                    }
                }
                if (!r) {
                    tripHeadsigns.add(m.getArrival().getTrip_headsign());
                }
            }

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            ArrivalTabAdapter adapter = new ArrivalTabAdapter(getSupportFragmentManager(), models, tripHeadsigns);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
        } catch (Exception ex) {

        }
    }

    /**
     * showToast is true only for the first call from onCreate, where an empty result triggers a
     * download. It is false for the call made after a download, where an empty result shows the
     * no-alert text instead.
     */
    private void showAgencies(boolean showToast) {
        try {
            // When the database reports status 7, stored agencies are cleared and downloaded again
            // rather than shown.
            if (getTransitDb().getStatus() == 7) {
                getTransitDb().clearAgencies();
                fetchAlerts();
                return;
            }
            //Show tabs only for agencies with custom alerts or a twitter id
            for (Agency a : getTransitDb().getAllAgencies()) {
                // An agency qualifies on a nonzero custom alert value, or on a Twitter id that is
                // non-null and non-empty.
                if (a.getCustomTransitAlert() != 0 || (a.getTwitterId() != null && a.getTwitterId().length() > 0)) {
                    agencies.add(a);
                }
            }

            if (showToast) {
                if (agencies.size() == 0) {
                    fetchAlerts();
                    return;
                }
            } else if (agencies.size() == 0) {
                findViewById(R.id.txtNoAlert).setVisibility(View.VISIBLE);
                findViewById(R.id.tabs).setVisibility(View.GONE);
                return;
            }
            showAgencyTabs();
        } catch (Exception ex) {

        }
    }

    /**
     * The adapter has no copy of the data: its count and pages come from agencies when the pager
     * asks for them.
     */
    private void showAgencyTabs() {
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            AgencyTabAdapter adapter = new AgencyTabAdapter(getSupportFragmentManager());
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
        } catch (Exception ex) {

        }
    }

    /**
     * Downloads alert data with AlertsTask. A cancellable progress dialog is shown while the task
     * runs.
     */
    private void fetchAlerts() {
        try {
            AlertsTask task = new AlertsTask(95, new AlertsTask.AlertsTaskListener() {
                @Override
                public void onCancelled() {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onLoaded(List<CommonModel> models) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // Only the first model whose city name matches App.cityName, ignoring
                        // case, is saved and shown. If none matches, the dialog closes and no tabs
                        // are set.
                        if (models != null && models.size() > 0) {
                            //Save Alerts Agencies
                            for (CommonModel cm : models) {
                                if (cm.getCity().getName().toLowerCase().equals(App.cityName.toLowerCase())) {
                                    getTransitDb().saveAgencies(cm.getCity().getAgencies());
                                    showAgencies(false);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onStarted() {
                    try {
                        progressDialog = ProgressDialog.show(AlertActivity.this, getString(R.string.loading), null);
                        progressDialog.setCancelable(true);
                    } catch (Exception ex) {

                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {

        }
    }

    private void fetchArrivals() {
        // Passes the stop's route, id, code and agency plus 0. The failure and loading callbacks
        // do nothing, and a null result leaves the pager without an adapter.
        ScheduleLoader loader = new ScheduleLoader(stop.getRoute(), stop.getStop_id(), stop.getStop_code(), stop.getAgency(), 0, new ArrivalsTaskListener() {
            @Override
            public void onArrivalsFailed() {

            }

            @Override
            public void onArrivalsLoaded(List<CommonModel> schedules) {
                if (schedules != null) {
                    showArrivalTabs(schedules);
                }
            }

            @Override
            public void onArrivalsLoading() {

            }
        });
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // The animation call runs after super has handled the back press.
            AppUtils.animateTransition(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        // The title set here is replaced by setToolbarTitle in either branch below, with route and
        // stop title in arrival mode.
        setupToolbar(getString(R.string.service_alerts), null, true, false, true);
        if (getIntent().hasExtra("scheduledArrival")) {
            stop = AppUtils.getStopFromIntent(getIntent());
            setToolbarTitle(stop.getRoute() + " - " + stop.getTitle());
            fetchArrivals();
        } else {
            showAgencies(true);
            setToolbarTitle(R.string.service_alerts);
        }
        afterCreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            AppUtils.animateTransition(AlertActivity.this);
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    /*
    Adapters
     */
    /*
    AgencyTabAdapter*/
    private class AgencyTabAdapter extends FragmentStatePagerAdapter {


        public AgencyTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // One AgencyFragment per agency, in list order; the position indexes straight into
            // agencies.
            return AgencyFragment.newInstance(agencies.get(position));
        }


        @Override
        public int getCount() {
            return agencies.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles use the agency's friendly name.
            return agencies.get(position).getFriendlyName();
        }

    }

    /*
    Scheduled Arrival Tab Adapter*/
    private class ArrivalTabAdapter extends FragmentStatePagerAdapter {
        /**
         * The full arrival list, handed unchanged to every tab's fragment.
         */
        List<CommonModel> models;
        /**
         * Distinct headsigns from showArrivalTabs; its size sets the tab count and each entry is
         * both a tab title and the fragment's headsign.
         */
        List<String> tripHeadsigns;


        public ArrivalTabAdapter(FragmentManager fm, List<CommonModel> models, List<String> tripHeadsigns) {
            super(fm);
            this.models = models;
            this.tripHeadsigns = tripHeadsigns;
        }

        @Override
        public Fragment getItem(int position) {
            return ScheduledArrivalFragment.newInstance(models, tripHeadsigns.get(position));
        }


        @Override
        public int getCount() {
            return tripHeadsigns.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tripHeadsigns.get(position);
        }

    }
}
