/*
 * Shows the scheduled arrivals for one stop and lets the user choose the day and mark the schedule
 * as saved. onActivityCreated reads the saved flag, puts the route and stop in the toolbar, sets
 * up an empty list and starts today's load. It then fills the date spinner, whose position becomes
 * the day offset for later loads. loadSchedule runs a ScheduleLoader whose listener switches
 * between the progress view, the list and the error text and, for today, scrolls to the first
 * arrival not yet passed. The heart menu item shows isSaved and toggles it through the database,
 * and onDestroyView cancels any running load.
 */
package com.mellavio.myttc.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.transitprediction.task.ScheduleLoader;
import com.mellavio.transitprediction.listener.ArrivalsTaskListener;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduledArrivalFragment extends BaseFragment {

    /**
     * True when this stop's schedule is stored. It is read in onActivityCreated, flipped by the
     * save action and shown as a filled or outline heart in onPrepareOptionsMenu.
     */
    private boolean isSaved;

    /**
     * Holds the running schedule load, or null. While it is set, loadSchedule starts nothing new;
     * it is cleared when a load finishes, fails or the view is destroyed.
     */
    private ScheduleLoader loadTask;

    public static ScheduledArrivalFragment newInstance(List<CommonModel> arrivals, String title) {

        ScheduledArrivalFragment fragment = new ScheduledArrivalFragment();
        fragment.arrivals = arrivals;
        fragment.title = title;

        return fragment;
    }


    /**
     * The stop set here supplies the route, stop id, stop code and agency to every load and is
     * what the save action passes to the database.
     */
    public static ScheduledArrivalFragment newInstance(Stop stop) {
        ScheduledArrivalFragment fragment = new ScheduledArrivalFragment();
        fragment.stop = stop;
        return fragment;
    }


    @BindView(R.id.list)
    RecyclerView mList;

    @BindView(R.id.txtError)
    TextView txtError;


    private CommonAdapter adapter;

    private Stop stop;

    @BindView(R.id.txtFirst)
    TextView txtFirst;

    @BindView(R.id.txtLast)
    TextView txtLast;


    @BindView(R.id.spinnerDate)
    Spinner spinnerDate;

    @BindView(R.id.progressBar)
    View progressBar;


    String title;
    List<CommonModel> arrivals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scheduled_arrival, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so the save heart is shown.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // This runs again after each invalidateOptionsMenu call, so the icon follows isSaved.
            if (isSaved) {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart));
            } else {
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart_outline));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_scheduled_arrival, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == R.id.action_save) {
                // A saved schedule is deleted and an unsaved one is added. isSaved and the icon
                // change only when the database call succeeds; otherwise the method returns with
                // no toast.
                if (isSaved) {

                    if (getDatabase().deleteScheduledArrival(stop)) {
                        isSaved = false;
                        getActivity().invalidateOptionsMenu();
                        AppUtils.showToastRes(getContext(), R.string.schedule_removed);
                        AppUtils.trackEvent(getApp(), "Function", "Button", "Schedule Removed");
                    } else {
                        return false;
                    }
                } else {

                    if (getDatabase().addScheduledArrival(stop)) {
                        isSaved = true;
                        getActivity().invalidateOptionsMenu();
                        AppUtils.showToastRes(getContext(), R.string.schedule_saved);
                        AppUtils.trackEvent(getApp(), "Function", "Button", "Schedule Saved");
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            isSaved = getDatabase().isScheduledArrival(stop);

            ((BaseActivity) getActivity()).setupToolbar("", "", true, false, true);

            ((TextView) getView().findViewById(R.id.txtToolbarTitle)).setText(stop.getRoute().toUpperCase());
            ((TextView) getView().findViewById(R.id.txtToolbarSubTitle)).setText(stop.getTitle());

            mList = (RecyclerView) getView().findViewById(R.id.list);
            mList.setHasFixedSize(true);
            mList.addItemDecoration(new DividerItemDecoration(getContext(), null));
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Starts empty with position 0 until the first load replaces the adapter.
            adapter = new CommonAdapter(new ArrayList<CommonModel>(), 0);
            mList.setAdapter(adapter);

            // Today's schedule is requested right away, before the spinner is filled.
            loadSchedule(0);

            SimpleDateFormat format = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_list_textview);
            spinnerAdapter.add(getString(R.string.today));
            // Spinner positions match day offsets: position 0 is today and positions 1 to 6 are
            // the next six dates, so the selected index goes straight to loadSchedule as dayDiff.
            for (int i = 1; i < 7; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, i);
                spinnerAdapter.add(format.format(calendar.getTime()));
            }
            spinnerDate.setAdapter(spinnerAdapter);
            spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    // A selection made while a load is still running is dropped by the guard in
                    // loadSchedule.
                    loadSchedule(i);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen(getString(R.string.scheduledArrival_fragment));
    }


    /**
     * dayDiff is how many days after today to load, 0 to 6 from the spinner.
     */
    private void loadSchedule(final int dayDiff) {

        // Only one load runs at a time; requests made meanwhile return until loadTask is cleared.
        if (loadTask != null) {
            return;
        }

        loadTask = new ScheduleLoader(stop.getRoute(), stop.getStop_id(), stop.getStop_code(), stop.getAgency(), dayDiff,
                new ArrivalsTaskListener() {
                    @Override
                    public void onArrivalsLoading() {
                        // While loading, only the progress view is visible, and the first and last
                        // times are blank.
                        try {
                            mList.setVisibility(View.GONE);
                            txtError.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            txtFirst.setText("");
                            txtLast.setText("");
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onArrivalsLoaded(List<CommonModel> resultList) {
                        try {
                            // Cleared first, so the next day selection can start a load.
                            loadTask = null;

                            if (resultList != null && resultList.size() > 0) {

                                int selectedPosition = 0;

                                // for today, start at the first arrival that has not passed yet
                                if (dayDiff == 0) {

                                    Date date = new Date();
                                    // The current time is formatted as HHmmss and read as a
                                    // number; for example, 14:05:30 becomes 140530.
                                    String str = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
                                    int seconds = Integer.parseInt(str);
                                    int arrivalTime = 0 + seconds;

                                    Log.d("Time", arrivalTime + "");

                                    // Counts the leading arrivals earlier than now and stops at
                                    // the first one that is not. For example, with now at 140530
                                    // and times 135000, 140000 and 141500, the position becomes 2.
                                    for (CommonModel model : resultList) {
                                        if (model.getArrival().getArrival_time() < arrivalTime) {
                                            selectedPosition++;
                                        } else {
                                            break;
                                        }
                                    }
                                }

                                Log.d("Position", selectedPosition + "");

                                // A new adapter receives the position and the list scrolls to it;
                                // for any other day the position stays 0.
                                adapter = new CommonAdapter(resultList, selectedPosition);
                                mList.setAdapter(adapter);
                                mList.scrollToPosition(selectedPosition);

                                // First and last are simply the first and last elements of the
                                // result list, in the order returned.
                                txtFirst.setText("First \n " + AppUtils.formatTime(resultList.get(0).getArrival().getArrival_time()));
                                txtLast.setText("Last \n " + AppUtils.formatTime(resultList.get(resultList.size() - 1).getArrival().getArrival_time()));


                                progressBar.setVisibility(View.GONE);
                                mList.setVisibility(View.VISIBLE);
                            } else {
                                // A null or empty result shows the error text in place of the list.
                                progressBar.setVisibility(View.GONE);
                                mList.setVisibility(View.GONE);
                                txtError.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onArrivalsFailed() {
                        // Releases the guard so another load can start.
                        loadTask = null;
                    }
                }
        );

        // THREAD_POOL_EXECUTOR runs the load in parallel with other AsyncTasks instead of on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // The list, adapter and stop are released together with the view.
            mList = null;
            adapter = null;
            stop = null;

            if (loadTask != null) {
                // cancel(true) also interrupts the loader's thread if it is running, and clearing
                // loadTask lets a later load start.
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ignored) {
        }
    }
}
