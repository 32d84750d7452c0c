/*
 * Shows a stop's scheduled arrivals for today or one of the next six days, with the first and last
 * times, and lets the options menu save or remove that schedule. onCreateView binds the views, and
 * onActivityCreated reads the saved state, sets up the toolbar and list, loads day 0 and fills the
 * date spinner, whose position then drives loadSchedule. loadSchedule shows the progress bar and
 * calls TransitApi, whose callbacks go to showSchedule or showError. The stop must be set by
 * newInstance before these run, and nearly every step drops its exceptions.
 */
package com.mellavio.myttc.old.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.DividerItemDecoration;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import app.transit.api.TransitApi;
import app.transit.api.VolleyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduledArrivalFragment extends BaseFragment {

    CommonAdapter adapter;
    /**
     * Mirrors whether the database holds this stop's schedule; the menu icon and the save/remove
     * choice both read it.
     */
    boolean isSaved;
    private Stop stop;
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.txtFirst)
    TextView txtFirst;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.txtLast)
    TextView txtLast;
    @BindView(R.id.spinnerDate)
    Spinner spinnerDate;
    @BindView(R.id.progressBar)
    View progressBar;

    /**
     * The stop is kept only in a field, not in the arguments; every method that reads it assumes
     * this factory set it.
     */
    public static ScheduledArrivalFragment newInstance(Stop stop) {

        ScheduledArrivalFragment fragment = new ScheduledArrivalFragment();
        fragment.stop = stop;
        return fragment;
    }

    /**
     * days is the spinner position: 0 is today and 1 to 6 are the following days. The old times
     * and list are hidden before the request so stale results are not shown while it loads.
     */
    private void loadSchedule(final int days) {

        try {
            mList.setVisibility(View.GONE);
            txtError.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            txtFirst.setText("");
            txtLast.setText("");

            TransitApi transitPrediction = new TransitApi(getActivity().getApplicationContext());
            // The result arrives through the callbacks; showSchedule gets the same days value so
            // it knows whether to work out a scroll position.
            transitPrediction.getScheduledArrivals(stop.getRoute(), stop.getStop_id(), stop.getStop_code(), stop.getAgency(), days, arrivalTimes -> showSchedule(days, arrivalTimes), error -> showError(error));


        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty schedule shows the error text. Otherwise the list opens scrolled past arrivals
     * already gone.
     */
    private void showSchedule(int days, List<CommonModel> schedule) {
        try {

            if (schedule != null && schedule.size() > 0) {

                // Number of leading arrivals already past; it stays 0 for any day other than
                // today.
                int scroll = 0;
                //how many previous times exists
                if (days == 0) {
                    Date c = new Date();
                    // The current time is written as HHmmss and read as an integer, e.g. 14:05:30
                    // becomes 140530, and arrival times are compared on that integer scale.
                    int datePlusSixHours = Integer.parseInt(new SimpleDateFormat("HHmmss", Locale.US).format(new Date())) + 0;
                    Log.d("Time", datePlusSixHours + "");
                    // The loop stops at the first arrival not yet past, so it counts only a
                    // leading run and relies on the list being in time order. E.g. now 140530 and
                    // arrivals 130000, 140000, 141500 give scroll 2.
                    for (CommonModel arrivals : schedule) {
                        if (arrivals.getArrival().getArrival_time() < datePlusSixHours) {
                            scroll++;
                        } else break;
                    }
                }

                Log.d("Position", scroll + "");
                // A new adapter replaces the empty placeholder from onActivityCreated; it also
                // receives the scroll count.
                adapter = new CommonAdapter(schedule, scroll);

                mList.setAdapter(adapter);
                mList.scrollToPosition(scroll);

                // The first and last list entries are taken as the day's first and last times,
                // which again relies on the order of the list.
                txtFirst.setText("First \n " + AppHelpers.formatTimeFromInt(schedule.get(0).getArrival().getArrival_time()));
                txtLast.setText("Last \n " + AppHelpers.formatTimeFromInt(schedule.get(schedule.size() - 1).getArrival().getArrival_time()));

                progressBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

            } else {
                progressBar.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The error itself is not read; a failed request shows the same error text as an empty
     * schedule.
     */
    private void showError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the saved schedule. isSaved changes only when the database call returns true, and
     * invalidateOptionsMenu makes onPrepareOptionsMenu redraw the icon. The method returns false
     * in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        try {

            if (item.getItemId() == R.id.action_save) {
                if (isSaved) {

                    if (getDatabase().removeSchedule(stop)) {
                        isSaved = false;
                        getActivity().invalidateOptionsMenu();
                        AppHelpers.showToastFromResource(getContext(), R.string.schedule_removed);
                        AppHelpers.logAnalyticsEvent(getApp(), "Function", "Button", "Schedule Removed");

                    }
                } else if (getDatabase().saveSchedule(stop)) {

                    isSaved = true;
                    getActivity().invalidateOptionsMenu();
                    AppHelpers.showToastFromResource(getContext(), R.string.schedule_saved);
                    AppHelpers.logAnalyticsEvent(getApp(), "Function", "Button", "Schedule Saved");
                }

            }
        } catch (Exception ignored) {

        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // A filled heart marks a saved schedule and an outlined heart an unsaved one.
            if (isSaved) {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
            } else {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));
            }
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Read before the first load so the menu icon matches the database.
            isSaved = getDatabase().isScheduleSaved(stop);
            ((BaseActivity) getActivity()).setupToolbar("", "", true, false);

            ((TextView) getView().findViewById(R.id.txtToolbarTitle)).setText((stop.getRoute().toUpperCase()));
            ((TextView) getView().findViewById(R.id.txtToolbarSubTitle)).setText(stop.getTitle());

            // Looks up the same view ButterKnife bound in onCreateView, then gives it an empty
            // adapter until the first result comes in.
            mList = (RecyclerView) getView().findViewById(R.id.list);
            mList.setHasFixedSize(true);
            mList.addItemDecoration(new DividerItemDecoration(getContext(), null));
            mList.setLayoutManager(new LinearLayoutManager(getContext()));

            adapter = new CommonAdapter(new ArrayList<>(), 0);
            mList.setAdapter(adapter);

            loadSchedule(0);

            // The spinner holds "today" plus the next six dates, so a position equals a day
            // offset: position 3 is three days ahead and calls loadSchedule(3).
            SimpleDateFormat postFormater = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_list_textview);
            dataAdapter.add(getString(R.string.today));
            for (int i = 1; i < 7; i++) {

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, i);
                dataAdapter.add(postFormater.format(c.getTime()));
            }

            spinnerDate.setAdapter(dataAdapter);

            spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    loadSchedule(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_scheduled_arrival, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_scheduled_arrival, container, false);

        ButterKnife.bind(this, fragView);


        return fragView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Drops view and stop references and asks VolleyHelper to cancel its pending requests for
        // the value 8; any exception here is ignored.
        try {

            mList = null;
            adapter = null;
            stop = null;
            VolleyHelper.getInstance(getActivity().getApplicationContext()).cancelRequests(8);

        } catch (Exception ignored) {

        }


    }


}
