/*
 * Lets the user type a stop number and pick an agency from a spinner filled from App.agencyFilter,
 * then either open that stop or start an SMS holding its stop code. Below the form it lists saved
 * stops. A search calls TransitApi.getStop behind a progress dialog, and onStopFound or
 * onStopSearchFailed closes the dialog and clears the input. The saved-stops list loads through
 * StopListLoader on resume and on swipe, with loadTask holding the one running loader. When the
 * activity is created, the fragment also checks for a newer app version, at most once per stored
 * interval, and records the server's answer in Preferences.
 */
package com.mellavio.myttc.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Version;

import app.transit.api.TransitApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for looking up a stop by number within a chosen agency and opening it or texting its
 * code, above a list of saved stops that reloads on resume and on swipe.
 */
public class MoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Its positions line up with agencyNames. The selected position picks the internal agency name
     * that is sent to TransitApi.
     */
    private Spinner agencySpinner;
    private EditText stopNumberInput;

    /**
     * Internal agency names in spinner order, while the spinner itself shows the friendly names.
     * Null until initViews reaches the spinner setup.
     */
    private List<String> agencyNames;

    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Shows the getRecentStops results. It is replaced only when a load returns a non-empty list.
     */
    private CommonAdapter resultsAdapter;

    /**
     * The latest loader only. loadStops and onPause cancel it.
     */
    private StopListLoader loadTask;
    /**
     * The agency name is read by spinner position, so agencyNames must stay in the same order as
     * the spinner's adapter. The dialog can be cancelled by the user, and both callbacks cancel
     * it.
     */
    private void searchStop(String stopNumber, final boolean forSMS) {
        try {
            // The dialog is shown before the request starts. It has the searching title and no
            // message text.
            final ProgressDialog dialog = ProgressDialog.show(getContext(), getString(R.string.searching), null);
            dialog.setCancelable(true);
            TransitApi api = new TransitApi(getActivity().getApplicationContext());
            // The agency is read from the spinner at request time, for example position 2 sends
            // agencyNames.get(2). Both lambdas receive the dialog so they can close it, and the
            // success path also gets forSMS to decide between texting and opening the stop.
            api.getStop(stopNumber, agencyNames.get(agencySpinner.getSelectedItemPosition()),
                    (result) -> onStopFound(dialog, forSMS, result),
                    (error) -> onStopSearchFailed(dialog, error));
        } catch (Exception e) {

        }
    }

    private void searchForSms() {
        try {
            // The check runs on the untrimmed text, so input made only of spaces passes it and
            // reaches searchStop as an empty string after trim.
            if (stopNumberInput.getText().toString().equals("")) {
                AppUtils.showToastRes(getActivity(), R.string.Error_StopNumberRequired);
                stopNumberInput.setText("");
            } else {
                // true makes onStopFound send the found stop's code by SMS instead of opening the
                // stop.
                searchStop(stopNumberInput.getText().toString().trim(), true);
            }
        } catch (Exception e) {

        }
    }

    private void searchForStop() {
        try {
            String agency = agencyNames.get(agencySpinner.getSelectedItemPosition());
            //Programmation défensive input vide
            if (stopNumberInput.getText().toString().equals("")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Error_StopNumberRequired), Toast.LENGTH_SHORT).show();
                stopNumberInput.setText("");
            } else {
                // false makes onStopFound open the stop screen.
                searchStop(stopNumberInput.getText().toString().trim(), false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs only once the stored next-check time has passed. A stored force flag wins over a stored
     * new-version flag, and the server is asked only when neither flag is set. The new-version
     * dialog is skipped while NEW_VERSION_DIALOG is true.
     */
    private void checkForUpdate() {
        try {
            // VERSION_CHECK_DATE holds epoch milliseconds, written by handleVersion three days
            // after the last answered check.
            Date v = new Date(Preferences.getLong(getContext(), Preferences.PrefKey.VERSION_CHECK_DATE));
            Date now = new Date();
            // Until that moment passes, no dialog appears and no server call is made.
            if (now.after(v)) {
                if (Preferences.getBoolean(getContext(), Preferences.PrefKey.FORCE_UPDATE)) {
                    AppUtils.showForceUpdateDialog(getContext());
                } else if (Preferences.getBoolean(getContext(), Preferences.PrefKey.NEW_VERSION_AVAILABLE)) {
                    if (!Preferences.getBoolean(getContext(), Preferences.PrefKey.NEW_VERSION_DIALOG)) {
                        AppUtils.showNewVersionDialog(getContext());
                    }
                } else {
                    TransitApi api = new TransitApi(getActivity().getApplicationContext());
                    // Errors are ignored and nothing is stored, so the next checkForUpdate asks
                    // the server again.
                    api.checkVersion(getString(R.string.app),
                            (version) -> handleVersion(version),
                            (error) -> {
                            });
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * The dialog is closed first in every path, and the input is cleared whether or not a stop was
     * found.
     */
    private void onStopFound(ProgressDialog dialog, boolean forSMS, Stop result) {
        try {
            dialog.cancel();
            if (result != null) {
                if (forSMS) {
                    sendStopSms(result);
                } else
                    AppUtils.openStop(getActivity(), result);
            } else
                AppUtils.showToastRes(getContext(), R.string.no_stop_found);
            stopNumberInput.setText("");
        } catch (Exception e) {

        }

    }
    /**
     * Any network error is shown to the user like a stop that was not found, and the input is
     * cleared the same way.
     */
    private void onStopSearchFailed(ProgressDialog dialog, VolleyError error) {
        dialog.cancel();
        AppUtils.showToastRes(getContext(), R.string.no_stop_found);
        stopNumberInput.setText("");
    }

    /**
     * Takes the server's version answer, schedules the next check and records whether an update is
     * forced or only offered.
     */
    private void handleVersion(Version result) {
        // A null answer stores nothing, so the next-check time is unchanged and the server is
        // asked again on the next checkForUpdate.
        if (result == null)
            return;
        try {
            //Prochaine vérification dans 3 jours
            Calendar cal = Calendar.getInstance();
            // Stored even when no newer version exists, so an answer with a version code at or
            // below 130 only postpones the next check by three days.
            cal.add(Calendar.DATE, 3);
            Preferences.putLong(getContext(), Preferences.PrefKey.VERSION_CHECK_DATE, cal.getTime().getTime());

            // 130 is compared as the installed version code
            if (result.getVersionCode() > 130) {
                // Force only when the server flags it and this build's code, 130, is at or below
                // its minimum, e.g. minimum 135 forces an update, minimum 120 only offers one. The
                // force flag is just stored here; its dialog appears on the next checkForUpdate.
                if (result.isForce() && 130 <= result.getMinVersionForce()) {
                    // No code in this fragment clears this flag once it is set, so every later
                    // checkForUpdate past the next-check time shows the force dialog.
                    Preferences.putBoolean(getContext(), Preferences.PrefKey.FORCE_UPDATE, true);

                } else {
                    // Unlike the force path, the offer dialog is shown at once as well as stored.
                    // Later checks skip the server while NEW_VERSION_AVAILABLE stays true.
                    Preferences.putBoolean(getContext(), Preferences.PrefKey.NEW_VERSION_AVAILABLE, true);
                    AppUtils.showNewVersionDialog(getContext());
                }
            }
        } catch (Exception e) {

        }
    }

    private void sendStopSms(Stop result) {
        try {
            // The sms: intent only opens a messaging app with the stop code as its body; the user
            // still has to send it.
            String phoneNumb = "898882";
            Uri uri = Uri.parse("sms:" + phoneNumb);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.putExtra("sms_body", result.getStop_code());
            // If no app can handle the intent, startActivity throws and the catch ignores it, so
            // nothing happens on screen.
            startActivity(it);

        } catch (Exception e) {

        }
    }

    private void initViews() {
        try {
            // final because the spinner's selection listener below shows or hides this button.
            final Button btnSMS = getView().findViewById(R.id.fragment_stopnumber_btnSMS);
            Button btnStop = getView().findViewById(R.id.fragment_stopnumber_btnStop);

            agencySpinner = getView().findViewById(R.id.spinnerAgency);
            stopNumberInput = getView().findViewById(R.id.txtStopNumber);
            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchForSms();
                }
            });


            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchForStop();
                }
            });

            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));

            resultsAdapter = new CommonAdapter(new ArrayList<>(), new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CommonModel item, View view, int position) {
                    // Every row is treated as a stop, and getStop is called on whatever item was
                    // tapped.
                    AppUtils.openStop(getActivity(), item.getStop());
                }
            });
            recyclerView.setAdapter(resultsAdapter);


            stopNumberInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the keyboard's search action runs a search. Returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchForStop();
                        return true;
                    }
                    return false;
                }
            });
            //Spinner
            List<Agency> agencies = new ArrayList<>();
            // Both lists are filled in one loop so spinner position i and agencyNames.get(i) name
            // the same agency.
            agencies = getTransitDb().getAgenciesByNames(App.agencyFilter);
            // A new list on each initViews call, so names from an earlier view do not remain.
            agencyNames = new ArrayList<>();
            List<String> friendlyNamesArray = new ArrayList<>();
            //Ajout de chaque ntm agence dans le spinner
            for (Agency agency : agencies) {
                friendlyNamesArray.add(agency.getFriendlyName());
                agencyNames.add(agency.getName());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, friendlyNamesArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            agencySpinner.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();
            // The spinner also reports its initial selection, so the SMS button is set for the
            // first agency without any user action.
            agencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    try {
                        String agencyName = agencyNames.get(i);
                        // The SMS button shows only for the agency named "ttc"; INVISIBLE keeps
                        // its space in the layout so nothing shifts.
                        if (agencyName.equals("ttc")) {
                            btnSMS.setVisibility(View.VISIBLE);
                        } else {
                            btnSMS.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

        }
    }

    private void initSwipeRefresh() {
        try {
            // Any failure leaves swipeRefresh null, and StopListLoader checks for that before
            // touching it.
            swipeRefresh = getView().findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A cancelled AsyncTask does not get onPostExecute, so no result is delivered to a paused
        // screen.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved stops are reloaded every time the screen returns, so stops saved elsewhere appear
        // when the user comes back.
        loadStops();
    }

    @Override
    public void onRefresh() {
        loadStops();
    }

    public void loadStops() {
        // Cancel any earlier load so only the newest task's result reaches the adapter.
        // THREAD_POOL_EXECUTOR lets it start without waiting behind other AsyncTasks on the
        // default serial executor.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StopListLoader();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up here, before onResume calls loadStops, so swipeRefresh and
        // resultsAdapter already exist when the first load posts its result.
        initViews();
        initSwipeRefresh();
        // Runs once per activity creation, not on every resume. checkForUpdate itself then limits
        // server calls to one per stored interval.
        checkForUpdate();
        loadAd(R.string.adBusLocation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    /**
     * Loads the saved stops on a worker thread and swaps them into resultsAdapter on the main
     * thread.
     */
    private class StopListLoader extends AsyncTask<Void, Void, List<CommonModel>> {

        @Override
        protected List<CommonModel> doInBackground(Void... voids) {
            // Skip the database query when cancellation came before the task started.
            if (isCancelled()) {
                return null;
            }

            List<CommonModel> items = null;

            try {

                // An exception leaves items null, which onPostExecute treats the same as an empty
                // result.
                items = getDatabase().getRecentStops();

            } catch (Exception e) {

            }

            return items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Checked because initSwipeRefresh can leave the field null.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }

        @Override
        protected void onPostExecute(List<CommonModel> items) {
            try {
                // A null or empty result leaves the previous items on screen rather than clearing
                // the list.
                if (items != null && items.size() > 0) {
                    resultsAdapter.replaceItems(items);
                }
                super.onPostExecute(items);
            } catch (Exception e) {

            } finally {
                // Stop the refresh indicator even when updating the adapter throws.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }
}//Fin classe
