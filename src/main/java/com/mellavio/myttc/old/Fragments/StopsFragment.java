/*
 * Shows a route's stops in a RecyclerView with a search box, opening either a stop's schedule
 * times or its detail screen on click. The host calls showStops with the list and direction; the
 * first call builds the adapter and later calls refresh it. The route name comes from the activity
 * intent in onActivityCreated, the direction from the latest showStops call, and both are set on
 * the Stop handed to the detail screen. The search listener filters through the same adapter, and
 * onDestroy drops it so a later view builds a fresh one.
 */
package com.mellavio.myttc.old.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.DividerItemDecoration;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import androidx.core.view.MenuItemCompat;

import java.util.List;
import java.util.Locale;

public class StopsFragment extends BaseFragment {


    private CommonAdapter adapter;
    /**
     * Replaced on every showStops call and copied onto the stop opened in openStopDetail.
     */
    private String towards;

    /**
     * Read from the "routeName" intent extra, so it stays null when the extra is missing.
     */
    private String routeName;

    /**
     * Builds a new Stop from the row's stop and adds the route and direction before opening it;
     * any exception is swallowed, so the click then does nothing.
     */
    private void openStopDetail(CommonModel common) {
        try {
            Stop stop = common.getStop().getNewStop();
            stop.setRoute(routeName);
            stop.setTowards(towards);

            AppHelpers.openStop(getActivity(), stop);

        } catch (Exception e) {

        }
    }

    public void showStops(List<CommonModel> list, String towards) {
        try {
            this.towards = towards;
            // A null adapter marks the first call for this view, so the layout manager, divider
            // and adapter are attached only once.
            if (adapter == null) {
                // getView() is null before onCreateView returns; the catch then drops the whole
                // call silently.
                RecyclerView recyclerView = getView().findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


                DividerItemDecoration decoration = new DividerItemDecoration(getContext(), null);
                recyclerView.addItemDecoration(decoration);

                adapter = new CommonAdapter(list, new CommonAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CommonModel common, View v, int position) {
                        // A tap on the schedule icon opens scheduled times, while a tap anywhere
                        // else in the row opens stop detail.
                        if (v.getId() == R.id.imgScheduledTime)
                            AppHelpers.openScheduleTimes(getActivity(), common.getStop());
                        else {
                            openStopDetail(common);

                        }
                    }

                });

                recyclerView.setAdapter(adapter);

                adapter.setFullList(list);

            } else {
                adapter.updateStops(list);
                adapter.setFullList(list);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Intent intent = getActivity().getIntent();
            routeName = intent.getStringExtra("routeName");
            loadAd(R.string.adMain4);
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            inflater.inflate(R.menu.menu_search, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter != null) {
                        // The query is lowercased with the device locale and trimmed, so " King "
                        // becomes "king"; typing before the first showStops is ignored because the
                        // adapter is still null.
                        adapter.filterStops(newText.toLowerCase(Locale.getDefault()).trim());
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

            });
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragement_stops, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clearing the adapter makes the next showStops rebuild the list against the new view.
            adapter = null;
        } catch (Exception e) {
        }
    }


}
