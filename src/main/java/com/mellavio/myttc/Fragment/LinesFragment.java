/*
 * Shows the routes of the agencies in App.agencyFilter in a RecyclerView, with recent routes
 * placed first under a header row. onActivityCreated builds the list, the swipe layout and the ad.
 * onResume and pull-to-refresh both go through loadRoutes, which keeps one RouteLoadTask in
 * loadTask and cancels the previous one, so only the latest query reaches the shared adapter. A
 * row tap opens the route's stops and records the route, the row's popup saves it, and the search
 * box filters the same adapter in place. onPause cancels the running load so a stopped screen gets
 * no result.
 */
package com.mellavio.myttc.Fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Activity.MainActivity;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.futuremind.recyclerviewfastscroll.FastScroller;

import android.support.v4.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists routes for the current agency filter, with any recent routes first under a "Recent"
 * header. Pull-to-refresh, resume and search all work on this one adapter.
 */
public class LinesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set in initRecyclerView. onPostExecute clears its recycled view pool each time before new
     * items are bound.
     */
    private RecyclerView recyclerView;
    /**
     * One adapter for the fragment's whole life: it is created empty, refilled by every load and
     * filtered by the search box.
     */
    private CommonAdapter adapter;
    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * Holds only the most recent load. loadRoutes and onPause cancel it, and it is replaced rather
     * than reused because an AsyncTask instance can be executed only once.
     */
    private RouteLoadTask loadTask;

    /**
     * Any failure here is swallowed and can leave swipeRefresh null. The load task checks for null
     * before toggling the spinner.
     */
    private void initSwipeRefresh() {
        try {
            swipeRefresh = getView().findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
        } catch (Exception e) {
        }
    }

    /**
     * Must run after onCreateView has returned a view, because every lookup goes through
     * getView(). The list, the divider, the adapter and the fast scroller are all wired here.
     */
    private void initRecyclerView() {
        recyclerView = getView().findViewById(R.id.list);
        // Tells the RecyclerView that adapter changes never change its own size, so an item update
        // does not force a full relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), null);
        recyclerView.addItemDecoration(decoration);

        // Starts empty. RouteLoadTask fills it once loading finishes.
        adapter = new CommonAdapter(new ArrayList<CommonModel>(), new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final CommonModel common, View view, int position) {
                // The popup icon inside a row opens the menu. A tap anywhere else opens the
                // route's stops and also stores the route via saveRoute with true.
                if (view.getId() == R.id.popup_menu_route) {
                    showRoutePopupMenu(view, common.getRoute());
                } else {
                    AppUtils.openStopsActivity(getActivity(), common.getRoute());
                    getDatabase().saveRoute(common.getRoute(), true);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The fast scroller is bound to the same RecyclerView, so its handle tracks this list's
        // scroll position.
        FastScroller fastScroller = getView().findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(recyclerView);
    }

    private void showRoutePopupMenu(View view, final Route route) {

        // The popup is anchored to the tapped icon, so it opens next to the row it belongs to.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_route, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    if (item.getItemId() == R.id.action_save) {
                        // The toast, tab switch and analytics event happen only when saveRoute
                        // reports true. If the host is not an IndexListener, the cast throws and
                        // the catch below swallows it.
                        if (getDatabase().saveRoute(route, false)) {
                            // Save passes false to saveRoute, while a plain row tap passes true.
                            // Only this path gives the user feedback.
                            AppUtils.showToastRes(getContext(), R.string.route_saved);
                            ((MainActivity) getActivity()).refreshFavoritesFragment();
                            AppUtils.trackEvent(getApp(), "Function", "Button", "Route Saved");
                        }
                    }
                } catch (Exception e) {
                }
                // The click is always reported as consumed, even for items other than Save.
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here, with true as the dialog's second argument. Every
        // item, including this one, still goes on to the superclass.
        if (item.getItemId() == R.id.action_filter) {
            AppUtils.showAgencyFilterDialog(getActivity(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here makes the pending onPostExecute return early, so no result reaches the
        // adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routes are reloaded on every onResume, so filter changes made elsewhere show up.
        loadRoutes();

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as onResume, so it also cancels any load still in
        // flight.
        loadRoutes();
    }

    public void loadRoutes() {
        // Only the newest task may deliver a result. An older one is cancelled and its
        // onPostExecute returns early.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // A new task each time, since an AsyncTask instance cannot be executed twice.
        loadTask = new RouteLoadTask();
        // On API 14 and up this runs on the thread pool instead of queuing behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    /**
     * Inner, non-static class because it reads recyclerView, adapter and swipeRefresh directly.
     * onPreExecute and onPostExecute run on the main thread, doInBackground on a worker thread.
     */
    public class RouteLoadTask extends AsyncTask<Void, Void, List<CommonModel>> {


        @Override
        protected List<CommonModel> doInBackground(Void... params) {
            // Stays null when both query attempts fail, and that null is still handed to
            // onPostExecute.
            List<CommonModel> list = null;

            try {
                // A SQLiteException is retried once with the same filter. Any other exception
                // leaves the list null.
                list = getTransitDb().getRoutesByAgencyNames(App.agencyFilter);

            } catch (SQLiteException e) {
                try {
                    list = getTransitDb().getRoutesByAgencyNames(App.agencyFilter);
                } catch (Exception retryFailed) {
                    list = null;
                }
            } catch (Exception e) {
                list = null;
            }
            if (list != null) {
                try {
                    // Resulting order: header, recents, then all routes. For example, 3 recents
                    // and 50 routes give 54 rows. getRoutes must return a mutable list. Otherwise
                    // the insert throws and the routes come back without a recent section.
                    List<CommonModel> existingRoutes = getDatabase().getRecentRoutes(App.agencyFilter);
                    if (existingRoutes != null && existingRoutes.size() > 0) {
                        // Recents are inserted at index 0 first, and the header is then pushed in
                        // front of them. Swapping these two calls would put the header after the
                        // recents.
                        list.addAll(0, existingRoutes);
                        list.add(0, new CommonModel("Recent", CommonModel.Header));
                    }
                } catch (Exception e) {}
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<CommonModel> result) {
            // Keeps a superseded or stopped load from overwriting newer data.
            if (isCancelled())
                return;

            try {
                // Discards cached row views before the new list is bound, so rows are built fresh
                // and none is recycled from the previous list.
                recyclerView.getRecycledViewPool().clear();
                // Both adapter setters get the same list instance. After a failed query the list
                // is null and is passed on as is. An exception from either call lands in the catch
                // below and also skips hiding the spinner.
                adapter.assignItems(result);
                adapter.setAllItems(result);

                // swipeRefresh is null when initSwipeRefresh failed.
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(true);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These steps run before the first onResume, so recyclerView and adapter already exist
        // when the first RouteLoadTask posts its result.
        try {
            // One try covers all three steps, so a failure in an earlier step skips the later
            // ones.
            initRecyclerView();
            initSwipeRefresh();
            loadAd(R.string.adMain2);
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 switches to index 0 whatever the result code is.
        if (requestCode == 101) {
            // For request 101 the favourites screen is refreshed through the host MainActivity. If
            // the host is another activity, the cast fails and the exception is ignored.
            try {
                ((MainActivity) getActivity()).refreshFavoritesFragment();
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The search view is taken from the action_search item of this menu, so the lookup
            // only works after R.menu.menu_fragment_routes has been inflated into it.
            inflater.inflate(R.menu.menu_fragment_routes, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // adapter is null if initRecyclerView never ran, and typing then does nothing.
                    if (adapter != null) {
                        // The query is lowercased in the default locale and trimmed before
                        // filtering.
                        adapter.filterRoutes(newText.toLowerCase(Locale.getDefault()).trim());
                    }

                    // Returning false leaves the default SearchView handling in place. Submit adds
                    // nothing.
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
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the search
        // and filter items do not appear.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_routes, container, false);
    }


}
