/*
 * Shows the user's saved favorites (stops, routes and scheduled arrivals read from the database)
 * in a RecyclerView, optionally with one service-alert row pinned on top. onActivityCreated builds
 * the adapter and the swipe-to-refresh before it requests alerts. onResume then runs
 * LoadStopsTask, which reads the list off the main thread and replaces the adapter contents. The
 * alertShown and alertText fields keep the one alert found across reloads, so each reload puts the
 * warning row back at index 0. Row clicks open other screens or popup menus whose rename and
 * delete actions write to the database and then update the adapter.
 */
package com.mellavio.myttc.Fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mellavio.myttc.R;
import android.content.Intent;

import com.mellavio.myttc.Activity.AlertActivity;
import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.ItemTouchCallback;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.util.ArrayList;
import java.util.List;

import app.transit.api.TransitApi;

/**
 * Registers itself as the swipe listener, so a pull-down gesture reaches onRefresh and reloads the
 * list.
 */
public class FavoritesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds only the most recent load. loadStops cancels it before starting another and onPause
     * cancels it, so a stale result is dropped by the isCancelled check in onPostExecute.
     */
    private LoadStopsTask loadTask;
    /**
     * Created in setupRecyclerView and reused by every reload, menu action and alert insert; it
     * stays null if that setup threw.
     */
    private CommonAdapter adapter;
    /**
     * Stays null when the swipe container lookup fails, which is why every use checks it first.
     */
    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * Set once an alert qualifies and never reset here, so each later reload re-inserts the
     * warning row built from alertText.
     */
    private boolean alertShown = false;
    private String alertText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu, so the alert action would
        // not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_favoritep, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: the adapter must exist before an alert callback inserts into it, and
        // all of this runs before onResume calls loadStops. Any exception is swallowed, and the
        // remaining steps are skipped.
        try {
            super.onActivityCreated(savedInstanceState);

            setupRecyclerView();
            setupSwipeRefresh();
            loadAlerts();
            loadAd(R.string.adMain1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the alert action is handled here; every item, including that one, still goes to the
        // superclass for the return value.
        if (item.getItemId() == R.id.action_alert) {
            startActivity(new Intent(getActivity(), AlertActivity.class));
            AppUtils.trackEvent(getApp(), "Navigation", "Service Alerts", "Service Alerts");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops a load that finishes after the fragment is paused from touching
        // the view.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up favorites changed on other screens.
        loadStops();
    }

    @Override
    public void onRefresh() {
        loadStops();
    }

    private void loadAlerts() {
        try {
            // Alerts are requested only when the agency filter includes "ttc" and a network is
            // available. The error callback is empty, so a failed request shows nothing.
            if (App.agencyFilter.contains("ttc") && AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                new TransitApi(getActivity().getApplicationContext()).getAlertsV1(App.appKey, 130, "en", this::onAlertsLoaded, e -> {
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a raw List from the API callback and hands it to showFirstRelevantAlert as
     * List<Alert>. A null or empty result leaves the list untouched.
     */
    private void onAlertsLoaded(List alerts) {
        if (alerts != null && alerts.size() > 0) {
            showFirstRelevantAlert(alerts);
        }
    }

    // Shows the first alert affecting routes 1-4 that is not about elevators
    private void showFirstRelevantAlert(List<Alert> alerts) {
        // At most one alert is shown. The first one that passes the route check and whose
        // lowercased description lacks "elevator" is stored, inserted at row 0 and scrolled to,
        // and then the loop breaks. Any exception, such as a null description or a detached view,
        // ends the scan silently.
        try {
            for (Alert alert : alerts) {
                if (alert.getAffectedRoutes().contains("1") || alert.getAffectedRoutes().contains("2") || alert.getAffectedRoutes().contains("3") || alert.getAffectedRoutes().contains("4")) {
                    if (alert.getDescription().toLowerCase().contains("elevator"))
                        continue;
                    alertShown = true;
                    alertText = alert.getDescription();
                    adapter.insertItem(new CommonModel(alertText, CommonModel.Warning), 0);
                    ((RecyclerView) getView().findViewById(R.id.list)).scrollToPosition(0);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }


    private void setupRecyclerView() {

        try {
            // getView() is non-null only after onCreateView has returned a view, which is why this
            // runs from onActivityCreated.
            RecyclerView rv = (RecyclerView) getView().findViewById(R.id.list);
            rv.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
            rv.addItemDecoration(new DividerItemDecoration(getContext(), null));
            // The adapter starts empty and is assigned to the field in the same expression; rows
            // arrive later from LoadStopsTask.
            rv.setAdapter(this.adapter = new CommonAdapter(new ArrayList<>(), new CommonAdapter.OnItemClickListener() {
                // A tap on the view with id popup_menu_route opens a popup: favorites get the
                // rename/delete stop menu and every other row type gets the remove menu. Any other
                // tap dispatches on the row type to open a stop, a route's stops, scheduled times,
                // the alert screen or the COVID site.
                @Override
                public void onItemClick(CommonModel model, View view, int pos) {
                    // Row types: 0 stop, 3 route, 29 schedule, 10 service alert, 33 COVID-19 notice
                    if (view.getId() == R.id.popup_menu_route) {
                        if (model.getType() == CommonModel.Favorite) {
                            showStopMenu(view, model.getStop(), pos);
                        } else {
                            showRouteMenu(view, model, pos);
                        }
                    } else {
                        if (model.getType() == CommonModel.Favorite)
                            AppUtils.openStop(getActivity(), model.getStop());
                        else if (model.getType() == CommonModel.Route)
                            AppUtils.openStopsActivity(getActivity(), model.getRoute());
                        else if (model.getType() == CommonModel.Saved_ScheduledArrival)
                            AppUtils.openScheduledTimes(getActivity(), model.getStop());
                        else if (model.getType() == CommonModel.Warning) {
                            startActivity(new Intent(getActivity(), AlertActivity.class));
                        } else if (model.getType() == CommonModel.COVID19) {
                            AppUtils.openCovidTrackerSite(getActivity());
                            // Each COVID row tap bumps a stored counter. The pre-increment means
                            // the saved value is one more than the value read; for example, a
                            // stored 2 becomes 3.
                            int count = Preferences.getInt(getContext(), Preferences.PrefKey.COUNT_COVID19);
                            Preferences.putInt(getContext(), Preferences.PrefKey.COUNT_COVID19, ++count);
                        }
                    }
                }
            }));

            // The touch helper is bound to the same adapter the list shows, so the gestures it
            // handles act on these rows.
            ItemTouchCallback simpleItemTouchCallback = new ItemTouchCallback(adapter);
            new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(rv);

            // Persists a reordered list: fromPosition 0 saves favorite order, 3 saves route order,
            // and any other value saves scheduled-arrival order. A database failure is swallowed,
            // so nothing on screen signals that the new order was not stored.
            adapter.setItemsSelectedListener(new CommonAdapter.OnItemsSelectedListener() {
                @Override
                public void onItemsSelected(List<CommonModel> listStops, int fromPosition) {
                    try {
                        if (fromPosition == 0)
                            getDatabase().updateFavoriteSortOrder(listStops);
                        else if (fromPosition == 3)
                            getDatabase().updateRouteSortOrder(listStops);
                        else
                            getDatabase().updateScheduledSortOrder(listStops);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void setupSwipeRefresh() {

        try {
            swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
        }
    }

    public void loadStops() {


        // Cancelling first means only the newest task's result can reach the adapter.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new LoadStopsTask();

        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showStopMenu(View view, Stop curStop, int position) {

        try {
            PopupMenu popup = new PopupMenu(getActivity(), view);

            popup.getMenuInflater().inflate(R.menu.popup_stop, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The choice is made by comparing the item title with the rename string, so
                    // any item whose title differs, not only delete, deletes the stop.
                    if (item.getTitle().equals(getString(R.string.rename))) {
                        renameStop(curStop, position);
                    } else {
                        deleteStop(curStop, position);
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
        }
    }

    private void renameStop(final Stop stop, final int position) {
        try {
            // The dialog is prefilled with the stop's route and current title; onInput runs once
            // the user confirms.
            AppUtils.showSaveStopDialog(getActivity(), stop.getRoute(), 0, stop.getTitle(), true, new AppUtils.InputDialogCallback() {
                @Override
                public void onInput(DialogInterface dialog, int which, EditText editText) {
                    try {
                        // The entered name is trimmed, and the same trimmed text is passed to
                        // updateFavoriteTitle.
                        final Stop nStop = stop.getNewStop();
                        nStop.setStop_name(editText.getText().toString().trim());

                        // Only a successful update patches the row at the menu's position with a
                        // new Favorite model, shows a toast and logs the event. loadStops then
                        // rereads the whole list from the database.
                        if (getDatabase().updateFavoriteTitle(nStop, editText.getText().toString().trim())) {
                            if (adapter != null)
                                adapter.updateStop(new CommonModel(nStop, CommonModel.Favorite), position);
                            else
                                loadStops();
                            AppUtils.showToastRes(getContext(), R.string.stopUpdated);
                            AppUtils.trackEvent(getApp(), "Button", "Stop", "Stop Renamed");
                            loadStops();
                        }

                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
        }

    }


    private void deleteStop(Stop curStop, final int position) {

        try {
            final Stop stop = curStop;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            // Not cancelable, so the dialog closes only through the yes or no button.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(R.string.stop_delete_message);
            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Deletion is keyed by the stop's id. When it succeeds, the row at
                        // position is removed at once and loadStops then rebuilds the list.
                        if (getDatabase().deleteFavoriteById(stop.getId())) {

                            if (adapter != null)
                                adapter.removeItem(position);
                            else
                                loadStops();
                            AppUtils.showToastRes(getContext(), R.string.stopRemoved);
                            loadStops();
                            AppUtils.trackEvent(getApp(), "Button", "Stop", "Stop Deleted");
                        }
                    } catch (Exception e) {
                    }

                }
            });
            dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
        }


    }


    private void showRouteMenu(View view, final CommonModel model, final int pos) {

        try {

            PopupMenu popup = new PopupMenu(getActivity(), view);

            popup.getMenuInflater().inflate(R.menu.popup_route_remove, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // Only the delete item acts; returning true marks every click as handled.
                        if (item.getItemId() == R.id.action_delete)
                            removeRouteOrSchedule(model, pos);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {

        }
    }

    /**
     * There is no try/catch here, so a failure propagates to the menu listener in showRouteMenu,
     * which swallows it.
     */
    private void removeRouteOrSchedule(CommonModel model, int pos) {
        // Scheduled rows are deleted by their stop's id and all other rows by their route's id. On
        // success the row is removed without a full reload.
        if (model.getType() == CommonModel.Saved_ScheduledArrival) {
            if (getDatabase().deleteScheduledArrivalById(model.getStop().getId())) {
                AppUtils.showToastRes(getContext(), R.string.schedule_removed);
                if (adapter != null)
                    adapter.removeItem(pos);
                else
                    loadStops();
                AppUtils.trackEvent(getApp(), "Function", "Button", "Schedule Removed");
            }
        } else {

            if (getDatabase().deleteRouteById(model.getRoute().getId())) {
                AppUtils.showToastRes(getContext(), R.string.route_removed);
                if (adapter != null)
                    adapter.removeItem(pos);
                else
                    loadStops();
                AppUtils.trackEvent(getApp(), "Function", "Button", "Route Removed");
            }
        }
    }

    /**
     * Reads the favorites list for the current agency filter on a background thread and applies it
     * to the adapter on the main thread.
     */
    private class LoadStopsTask extends AsyncTask<Void, Void, List<CommonModel>> {

        @Override
        protected List<CommonModel> doInBackground(Void... params) {
            try {
                // A database failure yields null, which onPostExecute treats the same as an empty
                // list.
                return getDatabase().getFavoritesList(App.agencyFilter);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CommonModel> stops) {
            // A cancelled task's result is discarded, so an older load cannot overwrite a newer
            // one.
            if (isCancelled())
                return;
            try {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                // getView() is null once the view is gone. The exception that follows is caught
                // below and the list is left as it was.
                LinearLayout linearNoStop = (LinearLayout) getView().findViewById(R.id.linear_noStop);

                if (stops != null && stops.size() > 0) {

                    linearNoStop.setVisibility(View.INVISIBLE);
                    // The alert row is prepended on every reload so it survives the replacement.
                    // For example, three favorites plus a found alert give four rows with the
                    // warning first.
                    if (alertShown)
                        stops.add(0, new CommonModel(alertText, CommonModel.Warning));
                    adapter.replaceItems(stops);
                } else {
                    // With no rows, the adapter is cleared except for a possible alert row.
                    List<CommonModel> stopEmpty = new ArrayList<>();
                    if (alertShown)
                        stopEmpty.add(0, new CommonModel(alertText, CommonModel.Warning));
                    adapter.replaceItems(stopEmpty);
                    // The empty-state view shows even when an alert row is listed.
                    linearNoStop.setVisibility(View.VISIBLE);
                }

                super.onPostExecute(stops);
            } catch (Exception e2) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the spinner for loads started by onResume as well as for those started by
                // a pull.
                if (swipeRefresh != null)

                    swipeRefresh.setRefreshing(true);
            } catch (Exception e) {
            }
        }

    }


}
