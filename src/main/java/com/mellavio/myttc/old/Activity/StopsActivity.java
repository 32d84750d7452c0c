/*
 * Lets the user pick a direction of a route, then shows its stops in a tabbed pager with a list
 * fragment and a map fragment. onCreate reads the route, agency and route type from the intent and
 * calls selectDirection. For agency "ttc" with a routeType other than 1, that offers direction
 * names from the local store; otherwise it fetches directions over the network. A local choice
 * loads stops from the store through updateFragments. A network choice calls fetchStopPath, whose
 * result feeds both fragments. On error or an empty result, the screen either closes or reopens
 * the picker, depending on singleDirection. The dialogs set tripHeadSign, directionId and
 * directions, and the loaders read them. Service alerts are fetched separately when the agency
 * enables them.
 */
package com.mellavio.myttc.old.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.SecondaryTabPagerAdapter;
import com.mellavio.myttc.old.Fragments.MapFragment;
import com.mellavio.myttc.old.Fragments.StopsFragment;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.myttc.old.model.DirectionItem;
import app.transit.api.TransitApi;
import app.transit.api.VolleyHelper;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class StopsActivity extends BaseActivity {

    /**
     * The three bound views stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.viewLoader)
    View viewLoader;
    @BindView(R.id.viewServiceAlert)
    View viewServiceAlert;
    @BindView(R.id.viewServiceGood)
    View viewServiceGood;
    private String routeName;
    private String agency;
    private int routeType;
    private String tripHeadSign;
    /**
     * Set only on the network path, and sent with the stop request.
     */
    private int directionId;
    /**
     * Loaded from the store once, then reused each time the picker reopens.
     */
    private List<String> directionNames;
    /**
     * Loaded lazily the first time the complete-directions dialog opens.
     */
    private List<DirectionItem> stops;
    /**
     * True once a network response held exactly one direction. Then a stop error closes the
     * screen, because there is no other direction to offer.
     */
    private boolean singleDirection = false;
    private List<Direction> directions; // Use for Generic Direction Dialog
    private String serviceAlertText;

    private SecondaryTabPagerAdapter pagerAdapter;

    /**
     * The connectivity check runs first, even when data arrived, so being offline closes the
     * screen before any direction is shown.
     */
    private void onDirectionsLoaded(List<Direction> data) {
        try {
            if (!AppHelpers.isNetworkConnected(StopsActivity.this)) {
                AppHelpers.showToastFromResource(this, R.string.no_internet);
                finish();
                return;
            }
            if (data == null) {
                AppHelpers.showToastFromResource(this, R.string.no_direction);
                finish();
            } else if (data.size() == 1) {
                setTitleText(data.get(0).getBranch().toUpperCase() + " - " + data.get(0).getFancyTowards());
                tripHeadSign = data.get(0).getTrip_head_sign();
                directionId = data.get(0).getDirection_id();
                fetchStopPath();
                singleDirection = true; // Exit activity if no services are found.
            } else {
                directions = data;
                showDirectionDialog();
            }
            // Reached after every branch, including the null case that has already called finish.
            viewLoader.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * Resets the title to the bare route name and shows the loader until a dialog or a response
     * hides it.
     */
    private void selectDirection() {
        try {
            setTitleText(routeName.toUpperCase());
            viewLoader.setVisibility(View.VISIBLE);

            // A null agency extra throws here; the catch swallows it, and no picker appears.
            if (agency.equals("ttc") && routeType != 1) {
                if (directionNames == null)
                    directionNames = getStore().getDirectionNames(routeName);
                showDirectionDialog();
            } else fetchDirections();
        } catch (Exception ex) {

        }
    }

    private void fetchDirections() {
        // Directions from an earlier response are reused, so reopening the picker makes no new
        // request.
        if (directions != null) {
            showDirectionDialog();
            return;
        }
        TransitApi api = new TransitApi(getApplicationContext());
        // A failed request is handled as no directions: a toast, and the screen closes.
        api.getDirections(routeName, agency, data -> onDirectionsLoaded(data), error -> onDirectionsLoaded(null));
    }

    /**
     * Trims the text, then drops one trailing hyphen. For example, "501 - " trims to "501 -" and
     * becomes "501 ", keeping the space left before the hyphen. The subtitle is reset on every
     * call.
     */
    private void setTitleText(String text) {
        try {
            String t = text.trim();
            if (t.endsWith("-")) {
                t = t.substring(0, t.length() - 1);
            }
            getSupportActionBar().setTitle(t);
            getSupportActionBar().setSubtitle(getString(R.string.select_a_stop));
        } catch (Exception ex) {

        }
    }

    /**
     * Lists every stored direction item by name. Picking one takes its trip headsign and loads
     * stops from the local store. "Simple Directions" returns to the short list, and cancelling
     * closes the screen.
     */
    private void showStopDirectionDialog() {
        try {
            if (stops == null) {
                try {
                    // If the store lookup fails, stops stays null. The loop below then throws, and
                    // no dialog is shown.
                    stops = getStore().getDirectionItems(routeName);
                } catch (Exception ed) {
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(StopsActivity.this, R.style.CustomDialog);
            View alertView = LayoutInflater.from(StopsActivity.this).inflate(R.layout.dialog_title, null);
            builder.setView(alertView);
            ((TextView) alertView.findViewById(R.id.txtTitle)).setText("Direction");
            builder.setCancelable(true);
            final ListView lv = alertView.findViewById(R.id.list);
            lv.setVisibility(View.VISIBLE);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            builder.setNegativeButton("Simple Directions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    selectDirection();
                }
            });

            // The names keep the order of stops, so a tapped position i indexes straight back into
            // stops.
            List<String> urls = new ArrayList<>();
            for (DirectionItem d : stops)
                urls.add(d.getName());
            final DirectionAdapter adapter = new DirectionAdapter(this, urls);
            lv.setAdapter(adapter);

            final AlertDialog dialog = builder.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        String selectedItemValue = stops.get(i).getTripHeadSign();
                        setTitleText(routeName.toUpperCase() + " - " + selectedItemValue);
                        tripHeadSign = selectedItemValue;
                        updateFragments();
                        dialog.dismiss();
                    } catch (Exception ex) {

                    }
                }
            });
            dialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Builds one of two pickers. In network mode it lists the fetched directions and then loads
     * stops from the server. In local ttc mode it lists the stored names, loads stops from the
     * store, and offers a "Complete Directions" button. Cancelling either picker closes the
     * activity.
     */
    private void showDirectionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(StopsActivity.this, R.style.CustomDialog);
            View alertView = LayoutInflater.from(StopsActivity.this).inflate(R.layout.dialog_title, null);
            builder.setView(alertView);
            ((TextView) alertView.findViewById(R.id.txtTitle)).setText("Direction");
            builder.setCancelable(true);
            final ListView lv = alertView.findViewById(R.id.list);
            lv.setVisibility(View.VISIBLE);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            // This test must stay the same as the one in the click handler below, so that position
            // i indexes the same list the adapter was built from.
            if (!agency.equals("ttc") || routeType == 1) {
                List<String> urls = new ArrayList<>();
                for (Direction d : directions)
                    urls.add(d.getFancyTowardsForDirectionDialog());
                lv.setAdapter(new DirectionAdapter(this, urls));
            } else {
                lv.setAdapter(new DirectionAdapter(this, directionNames));
                builder.setNegativeButton("Complete Directions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showStopDirectionDialog();
                    }
                });
            }
            final AlertDialog dialog = builder.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (!agency.equals("ttc") || routeType == 1) {
                            tripHeadSign = directions.get(i).getTrip_head_sign();
                            setTitleText(directions.get(i).getBranch().toUpperCase() + " - " + directions.get(i).getFancyTowards());
                            // Takes the id of the first direction with the chosen headsign. If
                            // entries 0 and 2 share a headsign, picking entry 2 uses entry 0's
                            // direction id.
                            for (Direction d : directions) {
                                if (d.getTrip_head_sign().equals(tripHeadSign)) {
                                    directionId = d.getDirection_id();
                                    break;
                                }
                            }
                            fetchStopPath();
                        } else {
                            tripHeadSign = directionNames.get(i);
                            setTitleText(routeName.toUpperCase() + " - " + AppHelpers.parseDirection(tripHeadSign));
                            updateFragments();
                        }
                        dialog.dismiss();
                    } catch (Exception ex) {

                    }
                }
            });
            dialog.show();
            // Hides the loader that selectDirection showed.
            viewLoader.setVisibility(View.GONE);
        } catch (Exception ex) {
            // This is the only catch in the activity that logs the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Stops come from the local store only for "ttc". Other agencies pass a null list to both
     * fragments. A fragment that does not exist yet is skipped and does not get the stops.
     */
    private void updateFragments() {
        try {
            List<CommonModel> stopList = null;
            if (agency.equals("ttc")) stopList = getStore().getStops(routeName, tripHeadSign);
            if (pagerAdapter != null) {
                StopsFragment one = pagerAdapter.getFirstFragment();
                if (one != null)
                    one.showStops(stopList, tripHeadSign);
                MapFragment two = pagerAdapter.getSecondFragment();
                if (two != null)
                    two.showStops(stopList, tripHeadSign);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the loader, then requests stops and path for the current headsign and direction. The
     * response goes to onStopPathLoaded, and a failure goes to onStopPathError.
     */
    private void fetchStopPath() {
        try {
            viewLoader.setVisibility(View.VISIBLE);
            TransitApi api = new TransitApi(getApplicationContext());
            api.getStops(routeName, agency, tripHeadSign, directionId, routeType,
                    data -> onStopPathLoaded(data),
                    error -> onStopPathError(error));
        } catch (Exception ex) {

        }
    }

    /**
     * Tab titles come from the string array. The adapter gives the stop-list fragment first and
     * the map fragment second.
     */
    private void setupPager() {
        try {
            pagerAdapter = new SecondaryTabPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.stopActivityTabs));
            ViewPager pager = findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(pager);
        } catch (Exception ex) {
        }
    }

    /**
     * A non-empty alert list builds HTML into serviceAlertText, shakes the alert banner and makes
     * it open a dialog on tap. A null or empty list shows the all-good banner instead.
     */
    private void showServiceAlert(List alerts) {
        try {
            if (alerts != null && alerts.size() > 0) {
                serviceAlertText = AppHelpers.buildAlertsHtml(alerts);
                viewServiceAlert.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
                viewServiceAlert.startAnimation(anim);
                viewServiceAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelpers.showServiceAlertsDialog(StopsActivity.this, serviceAlertText);
                    }
                });
            } else {
                viewServiceGood.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    private void onStopPathLoaded(StopAndPath stopsAndPath) {
        try {
            viewLoader.setVisibility(View.GONE);
            // An empty stop list is treated as no service, as a failed request is: a single
            // direction closes the screen, otherwise the direction picker reopens.
            if (stopsAndPath.getStopsCommon().size() == 0) {
                onStopPathError(null);
            } else {
                // The list fragment gets only the stops, while the map fragment gets the whole
                // StopAndPath so it can draw the route.
                if (pagerAdapter != null) {
                    StopsFragment one = pagerAdapter.getFirstFragment();
                    if (one != null)
                        one.showStops(stopsAndPath.getStopsCommon(), tripHeadSign);
                    MapFragment two = pagerAdapter.getSecondFragment();
                    if (two != null)
                        two.drawRoute(stopsAndPath);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * With a single direction there is nothing else to choose, so the screen closes. Otherwise a
     * toast asks for a different direction and the picker reopens.
     */
    private void onStopPathError(VolleyError error) {
        viewLoader.setVisibility(View.GONE);
        if (singleDirection) {
            AppHelpers.showToastFromResource(this, R.string.no_direction);
            finish();
        } else {
            AppHelpers.showToastFromResource(this, R.string.noServiceSelectDiffDirection);
            selectDirection();
        }
    }

    /**
     * setContentView runs outside the try, so a layout failure is not swallowed. Inside, the views
     * are bound and the pager is created before selectDirection, because that method uses
     * viewLoader. routeType defaults to 3 when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stops);
        try {

            ButterKnife.bind(this);

            setupToolbar("", getString(R.string.select_a_stop), true, false);

            setupPager();

            routeName = getIntent().getStringExtra("routeName");
            agency = getIntent().getStringExtra("agency");
            routeType = getIntent().getIntExtra("routeType", 3);

            selectDirection();

            // The alert check runs only when the stored agency record enables route service
            // alerts. A missing record skips it.
            Agency agencyModel = getRepository().getAgency(agency);
            if (agencyModel != null && agencyModel.isRouteServiceAlert())
                checkServiceAlert();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stops, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the cached route state after the base teardown, then cancels the pending Volley
        // requests under the two tags shown.
        super.onDestroy();
        try {
            pagerAdapter = null;
            tripHeadSign = null;
            routeName = null;
            stops = null;
            directionNames = null;
            directions = null;
            VolleyHelper.getInstance(getApplicationContext()).cancelRequests(6);
            VolleyHelper.getInstance(getApplicationContext()).cancelRequests(9);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            // The direction button reopens the picker, which reuses cached directions or names
            // where it has them.
            case R.id.action_btnDirection:
                selectDirection();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A failed alert request is ignored, so neither the alert banner nor the all-good banner
     * appears.
     */
    public void checkServiceAlert() {
        try {
            TransitApi api = new TransitApi(getApplicationContext());
            api.getServiceAlerts(agency, "", "", null, routeName, "3",
                    alerts -> showServiceAlert(alerts),
                    error -> {
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates list_direction itself. It
     * keeps its own reference to the list for lookups by position.
     */
    private class DirectionAdapter extends ArrayAdapter<String> {

        private List<String> items;

        public DirectionAdapter(Context context, List<String> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and only their text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_direction, parent, false);
            }
            // The cast requires the root view of list_direction to be a TextView.
            TextView t = (TextView) convertView;
            t.setText(items.get(position));
            return convertView;
        }
    }
}
