/*
 * Runs the app's main screen: a four-tab pager of favorites, lines, nearby and more fragments,
 * plus a navigation drawer built from a list of NavigationItem entries. onCreate either hands off
 * to LauncherActivity when transit data is flagged for reload, or lays out the views, starts
 * background startup checks, requests transit messages and handles a bus-arrival launch intent.
 * Two async tasks feed the drawer once it exists: the weather task replaces the weather row and
 * the transit message task appends unread messages, both through the shared navigationAdapter on
 * the UI thread. Drawer clicks are routed by cell type and navigation id, and TabPagerAdapter
 * caches live fragments so refresh methods and activity results can reach them.
 */
package com.mellavio.myttc.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.myttc.App;
import com.mellavio.myttc.Adapter.NavigationAdapter;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.Fragment.FavoritesFragment;
import com.mellavio.myttc.Fragment.LinesFragment;
import com.mellavio.myttc.Fragment.MoreFragment;
import com.mellavio.myttc.Fragment.NearbyFragment;
import com.mellavio.myttc.Model.NavigationItem;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.BusArrivalService;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Data.TransitData;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.TransitMessageTask;
import com.mellavio.transitprediction.WeatherTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements NavigationAdapter.OnNavigationItemClickListener {

    /**
     * Set in setupViews and nulled in onDestroy; getFragmentAt and onActivityResult read it, so
     * calls after destroy end in their catch blocks.
     */
    private ViewPager pager;
    /**
     * Built in setupNavigationDrawer; both async callbacks check it for null, so a result that
     * arrives when the drawer was never built is dropped.
     */
    private NavigationAdapter navigationAdapter;
    /**
     * Holds the running weather request; the callbacks null it once a result or error arrives, and
     * onDestroy cancels any request still pending.
     */
    private WeatherTask weatherTask;
    /**
     * Holds the transit message request until its callback or error handler clears it.
     */
    private TransitMessageTask transitMessageTask;

    /**
     * Replaces each tab's default label with an inflated tab_main view holding a text and an icon.
     * The tabs must already exist, which is why setupViews calls this right after
     * setupWithViewPager; if fewer than four tabs exist, getTabAt returns null and the catch
     * leaves the rest with their default look.
     */
    private void addTabViews(TabLayout tabLayout) {
        try {
            View vFavorites = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);

            TextView txtFavorites = vFavorites.findViewById(R.id.txtTabName);
            txtFavorites.setText(R.string.favorites);

            ImageView imgFavorites = vFavorites.findViewById(R.id.imgTabIcon);
            imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.tab_favorite_outline));

            View vLines = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);

            TextView txtLines = vLines.findViewById(R.id.txtTabName);
            txtLines.setText(R.string.lines);

            ImageView imgLines = vLines.findViewById(R.id.imgTabIcon);
            imgLines.setImageDrawable(getResources().getDrawable(R.drawable.tab_route));

            View vNearby = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);

            TextView txtNearby = vNearby.findViewById(R.id.txtTabName);
            txtNearby.setText(R.string.near);

            ImageView imgNearby = vNearby.findViewById(R.id.imgTabIcon);
            imgNearby.setImageDrawable(getResources().getDrawable(R.drawable.tab_nearby));

            View vMore = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_main, null);

            TextView txtMore = vMore.findViewById(R.id.txtTabName);
            txtMore.setText(R.string.more);

            ImageView imgMore = vMore.findViewById(R.id.imgTabIcon);
            imgMore.setImageDrawable(getResources().getDrawable(R.drawable.tab_more));

            // These four calls come last, so a failure while inflating or loading a drawable
            // leaves every tab untouched rather than half customised.
            tabLayout.getTabAt(0).setCustomView(vFavorites);
            tabLayout.getTabAt(1).setCustomView(vLines);
            tabLayout.getTabAt(2).setCustomView(vNearby);
            tabLayout.getTabAt(3).setCustomView(vMore);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the drawer toggle and its RecyclerView list, then starts the weather request. The
     * list order is the order the drawer shows, and the numbers passed here line up with the cases
     * in onItemClick: the offline map entry passes 9 and 2, and onItemClick opens offline maps for
     * cell type 2 with navigation id 9.
     */
    private void setupNavigationDrawer(Toolbar toolbar) {
        try {
            final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // syncState sets the toolbar's drawer icon to match whether the drawer is currently
            // open or closed.
            mDrawerToggle.syncState();

            RecyclerView mNavigationRV = AppUtils.findRecyclerView(this, R.id.nav_view);
            // The list's size comes from the drawer layout, not its contents, so it can skip
            // re-measuring when items change.
            mNavigationRV.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mNavigationRV.setLayoutManager(mLayoutManager);

            List<NavigationItem> items = new ArrayList<>();

            // Weather
            Weather weather = new Weather();
            // A placeholder weather row carrying only the city; loadWeather later hands the
            // adapter a filled Weather through setWeather.
            weather.setTransitCity(App.cityName);
            items.add(new NavigationItem(weather, 0));

            // Offline Map
            if (!Preferences.getBoolean(getApplicationContext(), Preferences.PrefKey.MAPS_NOT_AVAILABLE)) {
                // Only the label depends on the city name; the id 9 and the click behaviour are
                // the same either way.
                if (App.cityName.equals("Toronto")) {
                    items.add(new NavigationItem(9, getString(R.string.subway_bus_maps), getResources().getDrawable(R.drawable.nav_offline_map), 2));
                } else {
                    items.add(new NavigationItem(9, getString(R.string.offline_maps), getResources().getDrawable(R.drawable.nav_offline_map), 2));
                }
            }

            //Service Alerts
            items.add(new NavigationItem(18, getString(R.string.service_alerts), getResources().getDrawable(R.drawable.nav_alerts), 2));

            // Trip Planner
            if (App.tripPlannerEnabled) {
                items.add(new NavigationItem(21, getString(R.string.plan_trip), getResources().getDrawable(R.drawable.ic_trip), 2));
            }

            // Share App
            items.add(new NavigationItem(3, getString(R.string.spread_the_love), getResources().getDrawable(R.drawable.nav_share), 2));

            // Rate App
            items.add(new NavigationItem(4, getString(R.string.rate_app), getResources().getDrawable(R.drawable.nav_rate_app), 2));

            // Non-premium users get a divider and a remove-ads entry (navigation id 5) before the
            // common divider, so premium users see a single divider at this point.
            if (!App.isPremium) {
                // Divider
                items.add(new NavigationItem(0, "", null, 7));

                // Remove Ads
                items.add(new NavigationItem(5, getString(R.string.remove_ads), getResources().getDrawable(R.drawable.nav_remove_ads), 2));
            }

            // Divider
            items.add(new NavigationItem(0, "", null, 7));

            //Change City
            items.add(new NavigationItem(17, getString(R.string.change_city), getResources().getDrawable(R.drawable.ic_city), 2));

            // Settings
            items.add(new NavigationItem(7, getString(R.string.settings), getResources().getDrawable(R.drawable.nav_settings), 2));

            // Feedback
            items.add(new NavigationItem(1, getString(R.string.feedback), getResources().getDrawable(R.drawable.nav_contact_us), 2));

            //Space
            items.add(new NavigationItem(0, "", null, 4));

            //New Version Available?
            if (Preferences.getBoolean(getApplicationContext(), Preferences.PrefKey.NEW_VERSION_AVAILABLE)) {
                // Added last so it sits below the space row; onItemClick opens the store listing
                // for this cell type.
                items.add(new NavigationItem(0, "", null, 6));
            }

            // The activity is passed as both context and listener, so drawer clicks arrive in
            // onItemClick.
            navigationAdapter = new NavigationAdapter(items, this, this);
            mNavigationRV.setAdapter(navigationAdapter);

            // Called only after navigationAdapter is assigned, because the weather callback drops
            // its result while the adapter is null.
            loadWeather();
        } catch(Exception ex){

        }
    }

    /**
     * Fetches weather for the saved weather city and, on success, swaps a filled Weather into the
     * drawer. With no network it returns before creating a task. The null-forecast path, the
     * finally block and onError each cancel and null weatherTask, so no finished task is left for
     * onDestroy to cancel.
     */
    private void loadWeather() {
        try {
            if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }

            // The callback posts its UI work through runOnUiThread, so it does not depend on which
            // thread delivers the result.
            weatherTask = new WeatherTask(Preferences.getString(getApplicationContext(), Preferences.PrefKey.WEATHER_CITY), null, null, new WeatherTask.WeatherCallback() {
                @Override
                public void onWeatherLoaded(final Weather forecast) {
                    // A null forecast is handled like an error, and the drawer keeps its
                    // placeholder weather row.
                    if (forecast == null) {
                        weatherTask.cancel(true);
                        weatherTask = null;
                        return;
                    }

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (navigationAdapter != null) {
                                        // Applies the saved temperature preference before the
                                        // adapter displays the value.
                                        forecast.setWhichTemperature(Preferences.getString(getApplicationContext(), Preferences.PrefKey.TEMPERATURE));
                                        // Lowercased and matched by substring in this order, first
                                        // match wins: for example "Broken Clouds" becomes "broken
                                        // clouds", fails "clear" and "scattered clouds", and takes
                                        // the "clouds" branch. A condition matching none gets a
                                        // null icon.
                                        String condition = forecast.getWeatherCondition().toLowerCase();
                                        if (condition.contains("clear")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_clear_sky));
                                        } else if (condition.contains("scattered clouds")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                        } else if (condition.contains("clouds")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                        } else if (condition.contains("rain")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_rain));
                                        } else if (condition.contains("thunderstorm")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_thunderstorm));
                                        } else if (condition.contains("mist") || condition.contains("haze")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_mist));
                                        } else if (condition.contains("snow")) {
                                            forecast.setIcon(getResources().getDrawable(R.drawable.weather_snow));
                                        } else {
                                            forecast.setIcon(null);
                                        }

                                        // The forecast replaces the placeholder row, so it is
                                        // given the same city the placeholder carried.
                                        forecast.setTransitCity(App.cityName);
                                        navigationAdapter.setWeather(forecast);
                                    }
                                } catch(Exception ex){

                                }
                            }
                        });
                    } catch (Exception ex) {

                    } finally {
                        // This can run before the posted Runnable does, so the UI code works only
                        // with the captured forecast and never reads weatherTask.
                        weatherTask.cancel(true);
                        weatherTask = null;
                    }
                }

                @Override
                public void onError(Exception ex) {
                    weatherTask.cancel(true);
                    weatherTask = null;
                }
            });

            weatherTask.execute();
        }catch (Exception ex){

        }
    }

    /**
     * Runs launch-time prompts and bookkeeping on a new background thread, posting anything that
     * touches views back with runOnUiThread. Writes made through editor are saved together by the
     * single apply at the end, so an exception before that point means they are not applied.
     */
    private void runStartupChecks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Show Rate app on play store
                    int iCounter = Preferences.incrementInt(getApplicationContext(), Preferences.PrefKey.COUNTER);

                    switch (iCounter) {
                        case 7:
                        case 25:
                        case 180:
                        case 450:
                        case 600:
                        case 780:
                            // only if the app has not been rated yet
                            boolean ratethisapp = sharedPreferences.getBoolean(Preferences.PrefKey.APP_RATED.toString(), false);
                            // Rated users are skipped at every rating milestone, while the
                            // ad-removal milestones have no such check.
                            if (!ratethisapp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppUtils.showRateDialog(MainActivity.this, MainActivity.this);
                                        } catch (Exception ex) {

                                        }
                                    }
                                });
                            }
                            break;
                        case 18:
                        case 40:
                        case 100:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtils.showAdRemovalDialog(MainActivity.this);
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                            break;
                    }

                    // track updates
                    if (sharedPreferences.getBoolean(getString(R.string.version) + "UPDATE", true)) {
                        AppUtils.trackEvent(getApp(), "App", "Update", getString(R.string.version));

                        Preferences.resetNewVersionFlags(getApplicationContext());

                        editor.putBoolean(getString(R.string.version) + "UPDATE", false);
                    } else if (sharedPreferences.getBoolean("NEW_USER", true)) {
                        // if user has just installed the app then show navigation drawer
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                                    mDrawerLayout.openDrawer(Gravity.START);
                                } catch(Exception ex){

                                }
                            }
                        });
                        // Written through the shared editor, so it persists only when apply runs
                        // at the end.
                        editor.putBoolean("NEW_USER", false);
                    }

                    if (sharedPreferences.getString(Preferences.PrefKey.AGENCY_FILTER_AVAILABLE.toString(), "") == "") {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.showAgencyFilterDialog(MainActivity.this, true);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }

                    // This check never clears the flag, so the force-update dialog shows on each
                    // launch while FORCE_UPDATE stays true.
                    if (sharedPreferences.getBoolean(Preferences.PrefKey.FORCE_UPDATE.toString(), false)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.showForceUpdateDialog(MainActivity.this);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }

                    // Reloads when no data version is loaded or the saved next-reload time has
                    // passed. A missing key reads as 0, the epoch, which any current date is
                    // after, so an unset schedule always triggers a reload.
                    if (TransitData.dataVersion.equals("") || new Date().after(new Date(sharedPreferences.getLong(Preferences.PrefKey.NEXT_RELOAD_TRANSIT_DATA.toString(), 0)))) {
                        AppUtils.reloadTransitData(MainActivity.this, 3);
                    }

                    editor.apply();
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Handles a launch from the bus arrival flow. Removing the busArrivalService extra from the
     * activity's own intent matters because onActivityResult restarts with
     * startActivity(getIntent()), and onCreate would otherwise handle the same intent again. With
     * a stopService extra it clears this app's notifications and stops BusArrivalService before
     * following any link carried in the intent.
     */
    private void handleBusArrivalIntent() {
        try {
            getIntent().removeExtra("busArrivalService");
            if (getIntent().hasExtra("stopService")) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                stopService(new Intent(getApplicationContext(), BusArrivalService.class));
            }

            AppUtils.handleLink(this, AppUtils.getLink(getIntent()));
        } catch (Exception ex) {

        }
    }

    /**
     * Requests transit messages for the current city and appends the unread ones to the drawer.
     * Read state is a preference string of ids wrapped in dashes, written by onItemClick; the
     * wrapping keeps id 4 from matching inside id 42, since "-4-" is not a substring of "-42-".
     */
    private void loadTransitMessages() {
        try {
            transitMessageTask = new TransitMessageTask(getString(R.string.app), "",
                    App.cityName, 95,
                    new TransitMessageTask.TransitMessageCallback() {
                        @Override
                        public void onMessagesLoaded(List<TransitMessage> transitMessages) {
                            try {
                                // Null or empty results leave the drawer unchanged; the finally
                                // block still clears transitMessageTask.
                                if (transitMessages == null || transitMessages.size() == 0) {
                                    return;
                                }

                                final List<NavigationItem> items = new ArrayList<>();
                                String unreadMessages = Preferences.getString(getApplicationContext(), Preferences.PrefKey.TRANSIT_MESSAGES_READ);

                                for (TransitMessage transitMessage : transitMessages) {
                                    if (!unreadMessages.contains("-" + String.valueOf(transitMessage.getId()) + "-")) {
                                        items.add(new NavigationItem(transitMessage, 9));
                                    }
                                }

                                // Inserting both at index 0 reverses them, giving divider, header,
                                // then messages. With no unread messages nothing is added, not
                                // even the header.
                                if (items.size() > 0) {
                                    items.add(0, new NavigationItem(0, getString(R.string.city_transit_messages), null, 8));
                                    items.add(0, new NavigationItem(0, "", null, 7));
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (navigationAdapter != null) {
                                            navigationAdapter.addItems(items);
                                        }
                                    }
                                });
                            } catch (Exception ex) {

                            } finally {
                                // Cleared in finally so every outcome, including the early return,
                                // releases the task.
                                transitMessageTask = null;
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            transitMessageTask = null;
                        }
                    });

            transitMessageTask.execute();
        } catch (Exception ex) {

        }
    }

    /**
     * Dispatches a drawer click on the item's cell type, then on the navigation id for type 2
     * entries. screenName stays null for change city and for unmatched ids, so those clicks are
     * not tracked. The drawer closes after any click whose handling throws nothing.
     */
    @Override
    public void onItemClick(NavigationItem item, View view) {
        try {
            String screenName = null;
            switch (item.getCellType()) {
                // Weather
                case 0:
                    AppUtils.openSettings(this);
                    screenName = "Weather";
                    break;
                case 1:
                    AppUtils.changeCity(this);
                    break;
                // New version available
                case 6:
                    AppUtils.openStoreListing(this);
                    screenName = "New Version Available";
                    break;
                // Navigation entry
                case 2:
                    switch (item.getNavigationId()) {
                        case 1:
                            AppUtils.sendFeedback(this);
                            screenName = "Feedback";
                            break;
                        case 3:
                            AppUtils.shareApp(this);
                            screenName = "Share";
                            break;
                        case 4:
                            AppUtils.openStoreListing(this);
                            screenName = "Like";
                            break;
                        case 5:
                            AppUtils.handleLink(this, "remove_ads");
                            screenName = "Remove Ads";
                            break;
                        case 6:
                            AppUtils.handleLink(this, "re_check_purchase");
                            screenName = "Re-check Purchase";
                            break;
                        case 7:
                            AppUtils.openSettings(this);
                            screenName = "Settings";
                            break;
                        case 8:
                            AppUtils.handleLink(this, "about");
                            screenName = "About";
                            break;
                        case 9:
                            AppUtils.openOfflineMaps(this);
                            screenName = "Offline Maps";
                            break;
                        case 12:
                            AppUtils.handleLink(this, "help");
                            screenName = "Help";
                            break;
                        case 15:
                            AppUtils.handleLink(this, "invite");
                            screenName = "Invite";
                            break;
                        case 17:
                            AppUtils.changeCity(this);
                            break;
                        case 18:
                            startActivity(new Intent(this, AlertActivity.class));
                            AppUtils.animateTransition(this);
                            screenName = "Service Alerts";
                            break;
                        case 21:
                            startActivity(new Intent(this, TripPlannerActivity.class));
                            screenName = "Trip Planner";
                            break;
                    }
                    break;
                // Transit message
                case 9:
                    // Marks the message read before following its link. A comma is added before
                    // each new dash-wrapped id, so ",-42-" becomes ",-42-,-57-" when message 57 is
                    // opened, and loadTransitMessages then skips both ids.
                    try {
                        String unreadMessages = Preferences.getString(this, Preferences.PrefKey.TRANSIT_MESSAGES_READ);
                        if (!unreadMessages.endsWith(",")) {
                            unreadMessages += ",";
                        }
                        unreadMessages += "-" + String.valueOf(item.getTransitMessage().getId()) + "-";

                        Preferences.putString(this, Preferences.PrefKey.TRANSIT_MESSAGES_READ, unreadMessages);
                    } catch (Exception ex) {

                    }

                    // Outside the inner try, so the link still opens even if saving the read state
                    // failed.
                    AppUtils.handleLink(this, item.getTransitMessage().getUrl());
                    screenName = "Transit Message";
                    break;
            }
            if (screenName != null) {
                AppUtils.trackEvent(getApp(), "Button", "Navigation", screenName);
            }

            final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.START);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the stop screen for a route, passing its short name and agency as the mRoute and
     * mAgency extras.
     */
    public void openRoute(Route route) {
        try {
            Intent intent = new Intent(this, StopTabbedActivity.class);
            intent.putExtra("mRoute", route.getRoute_short_name());
            intent.putExtra("mAgency", route.getAgency());
            startActivity(intent);

            AppUtils.animateTransition(MainActivity.this);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity go through
        // the library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns the live fragment at a tab position from the adapter's cache, or null when that page
     * is not instantiated or the pager is gone. Callers cast the result and call it inside their
     * own try blocks.
     */
    public Fragment getFragmentAt(int position) {
        try {
            TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) pager.getAdapter();
            return tabPagerAdapter.getCachedFragment(position);
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Sets up toolbar, pager, tabs and drawer in that order: the tab views need setupWithViewPager
     * to have created the tabs, and setupNavigationDrawer receives the toolbar field only after
     * setupToolbar has run.
     */
    public void setupViews() {
        try {
            setupToolbar(getString(R.string.app_name), null, false, false, false);

            pager = (ViewPager) findViewById(R.id.container);
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(tabPagerAdapter);

            if (!App.isPremium) {
                // The listener is registered only while ads are not removed. onPageSelected calls
                // showAd for every position.
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        showAd();
                    }
                });
            }

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(pager);
            addTabViews(tabLayout);

            setupNavigationDrawer(toolbar);
        } catch (Exception ex) {

        }
    }

    /**
     * Index 0 matches the FavoritesFragment built by TabPagerAdapter.getItem; a missing fragment
     * or wrong type ends in the catch and nothing reloads.
     */
    public void refreshFavoritesFragment() {
        try {
            ((FavoritesFragment) getFragmentAt(0)).loadStops();
        } catch (Exception ex) {

        }
    }

    /**
     * Index 1 matches LinesFragment in getItem; if that page is not instantiated, the catch
     * swallows the failure.
     */
    public void refreshLinesFragment() {
        try {
            ((LinesFragment) getFragmentAt(1)).loadRoutes();
        } catch (Exception ex) {

        }
    }

    /**
     * Request codes 501 and 555 restart the activity with its current intent. Any other result
     * goes to the fragment on the visible page, whatever started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 501 || requestCode == 555) {
                finish();
                // finish comes first, so the old instance closes while a new one starts from the
                // same intent, which no longer has the busArrivalService extra if
                // handleBusArrivalIntent ran.
                startActivity(getIntent());
                return;
            }

            getFragmentAt(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Close any open drawers on back press.
            final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
            // When this check is true, back only closes the drawer and returns. Super and the back animation
            // run only when the check is false.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return;
            }

            super.onBackPressed();

            AppUtils.animateTransition(this);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // reload transit data first when it is flagged for reload
            if (Preferences.getBoolean(this, Preferences.PrefKey.RELOAD_TRANSIT_DATA, true)) {
                // RELOAD_TRANSIT_DATA defaults to true, so a missing flag also sends the user to
                // LauncherActivity and none of the setup below runs.
                finish();
                startActivity(new Intent(this, LauncherActivity.class));
                return;
            }

            setContentView(R.layout.activity_main);

            // setupViews must run before loadTransitMessages, whose callback drops messages while
            // navigationAdapter is null.
            setupViews();

            runStartupChecks();

            loadTransitMessages();

            // Only launches carrying the busArrivalService extra go through notification, service
            // and link handling.
            if (getIntent().getExtras() != null && getIntent().hasExtra("busArrivalService")) {
                handleBusArrivalIntent();
            }

            afterCreate();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the view references and cancels a weather request that has not reported back
            // yet.
            pager = null;
            toolbar = null;

            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the four tab fragments and keeps a position-keyed cache of the ones currently
     * instantiated, which getFragmentAt reads.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        String[] tabTitles;
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only fragments the
         * pager currently keeps; any other position reads as null.
         */
        final SparseArray<Fragment> fragments = new SparseArray<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles come from a resource array, and getCount uses its length.
            tabTitles = getResources().getStringArray(R.array.tabs_tabbedFragment);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FavoritesFragment();
                case 1:
                    return new LinesFragment();
                case 2:
                    return new NearbyFragment();
                case 3:
                    return new MoreFragment();
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the pager uses for this position, existing or new, so the
            // cache stores the same instance the user sees.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry keeps getCachedFragment from returning a fragment the pager has
            // let go.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the title array, while getItem builds only positions 0 to
            // 3. The array and the switch must stay the same length, or extra positions get null.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
                case 3:
                    return tabTitles[3];
            }

            return null;
        }
    }
}
