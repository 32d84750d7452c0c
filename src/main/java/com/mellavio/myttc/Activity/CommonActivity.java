/*
 * Hosts one screen in R.id.frameFragment, chosen by the "which" intent extra. An http or https URL
 * opens a web view, and fixed keys pick the about, help, privacy, image, purchase, map, address,
 * trip, invite or scheduled-arrival screen. Each show method builds its fragment from intent
 * extras, keeps it in a field and adds it under a fixed tag. On recreation no fragment is added:
 * the fields are re-pointed by looking up those tags for keys found in the saved state, which
 * onSaveInstanceState writes. The "noToolbar" extra picks a layout without a toolbar and skips
 * toolbar setup.
 */
package com.mellavio.myttc.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.mellavio.myttc.Fragment.AboutFragment;
import com.mellavio.myttc.Fragment.ImageFragment;
import com.mellavio.myttc.Fragment.InviteFragment;
import com.mellavio.myttc.Fragment.MapFragment;
import com.mellavio.myttc.Fragment.NewAddressFragment;
import com.mellavio.myttc.Fragment.PurchaseFragment;
import com.mellavio.myttc.Fragment.ScheduledArrivalFragment;
import com.mellavio.myttc.Fragment.TripFragment;
import com.mellavio.myttc.Fragment.WebviewFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommonActivity extends BaseActivity {
    /**
     * On a fresh start onCreate calls at most one show method, so at most one of these fields is
     * set then; the rest stay null.
     */
    private AboutFragment aboutFragment;
    private ImageFragment imageFragment;
    private PurchaseFragment purchaseFragment;
    private WebviewFragment webviewFragment;
    private InviteFragment inviteFragment;
    private TripFragment tripFragment;
    private MapFragment mapFragment;
    private NewAddressFragment newAddressFragment;
    private ScheduledArrivalFragment scheduledArrivalFragment;

    /**
     * Serves direct URLs from the intent as well as the help and privacy URLs read from string
     * resources.
     */
    private void showWebview(String url) {
        try {
            webviewFragment = WebviewFragment.newInstance(url);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // add is used rather than replace; it runs only when savedInstanceState is null, when
            // the frame holds no fragment.
            trans.add(R.id.frameFragment, webviewFragment, "mWebviewFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showAbout() {
        try {
            aboutFragment = new AboutFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, aboutFragment, "mAboutFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showScheduledArrival() {
        try {
            // The stop is rebuilt from the launching intent's extras.
            scheduledArrivalFragment = ScheduledArrivalFragment.newInstance(AppUtils.getStopFromIntent(getIntent()));
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, scheduledArrivalFragment, "mScheduledArrivalFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showInvite() {
        try {
            inviteFragment = new InviteFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, inviteFragment, "mInviteFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showNewAddress() {
        try {
            // Missing extras default to address id 0 and the type CommonModel.Saved_Address.
            newAddressFragment = NewAddressFragment.newInstance(getIntent().getIntExtra("SavedAddressId", 0), getIntent().getIntExtra("AddressType", CommonModel.Saved_Address));
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, newAddressFragment, "mNewAddressFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showTrip() {
        try {
            // Start and end places come from six extras. Absent coordinates default to 0.0, and
            // absent address strings come back as null from getStringExtra.
            tripFragment = TripFragment.newInstance(new TripPlace(getIntent().getStringExtra("startAddress"), getIntent().getDoubleExtra("startLat", 0d), getIntent().getDoubleExtra("startLon", 0d)), new TripPlace(getIntent().getStringExtra("endAddress"), getIntent().getDoubleExtra("endLat", 0d), getIntent().getDoubleExtra("endLon", 0d)));
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, tripFragment, "mTripFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showImage() {
        try {
            imageFragment = new ImageFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, imageFragment, "mImageFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showPurchase() {
        try {
            purchaseFragment = new PurchaseFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, purchaseFragment, "mPurchaseFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    private void showMap() {
        try {
            // The stop comes from the intent, along with the fixed flag true and the "trip" and
            // "alertHtml" extras.
            mapFragment = MapFragment.newInstance(AppUtils.getStopFromIntent(getIntent()), true, getIntent().getStringExtra("trip"), getIntent().getStringExtra("alertHtml"));
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, mapFragment, "mMapFragment");
            trans.commit();
            // Of the show methods here, only the map screen calls afterCreate.
            afterCreate();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shares its "noToolbar" check with the layout choice in onCreate, so the toolbar is set up
     * only when the toolbar layout was inflated. It passes an empty title and subtitle.
     */
    public void setupToolbar() {
        try {
            if (!getIntent().hasExtra("noToolbar")) {
                setupToolbar("", "", true, false, true);
            }
        } catch (Exception ex) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 555 is forwarded to AppUtils.handleResult; other results reach only
        // the superclass.
        if (requestCode == 555) {
            try {
                AppUtils.handleResult(CommonActivity.this);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            AppUtils.animateTransition(CommonActivity.this);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupToolbar and before any fragment is added to
        // R.id.frameFragment.
        setContentView(!getIntent().hasExtra("noToolbar") ? R.layout.activity_common : R.layout.activity_common_without_toolbar);

        try {
            setupToolbar();
            // On recreation the FragmentManager restores the fragments it held, so adding another
            // here would put a second copy in the frame.
            if (savedInstanceState == null) {
                String which = getIntent().getStringExtra("which");
                // URLs are checked before the switch because they are free-form. If "which" is
                // absent, startsWith throws, the outer catch swallows it and the frame stays
                // empty.
                if (which.startsWith("http://") || which.startsWith("https://")) {
                    showWebview(which);
                } else {
                    // A key with no matching case adds nothing.
                    switch (which) {
                        case "about":
                            showAbout();
                            break;
                        case "help":
                            showWebview(getString(R.string.transit_message_url));
                            break;
                        case "privacy":
                            showWebview(getString(R.string.privacy_policy_url));
                            break;
                        case "image":
                            showImage();
                            break;
                        // Both keys open the same purchase screen.
                        case "remove_ads":
                        case "re_check_purchase":
                            showPurchase();
                            break;
                        case "map":
                            showMap();
                            break;
                        case "address":
                            showNewAddress();
                            break;
                        case "trip":
                            showTrip();
                            break;
                        case "invite":
                            showInvite();
                            break;
                        case "scheduledArrival":
                            showScheduledArrival();
                            break;
                    }
                }
            } else {
                //Find Fragments
                if (savedInstanceState.containsKey("mAboutFragment")) {
                    aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("mAboutFragment");
                }
                if (savedInstanceState.containsKey("mImageFragment")) {
                    imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentByTag("mImageFragment");
                }
                if (savedInstanceState.containsKey("mPurchaseFragment")) {
                    purchaseFragment = (PurchaseFragment) getSupportFragmentManager().findFragmentByTag("mPurchaseFragment");
                }
                if (savedInstanceState.containsKey("mWebviewFragment")) {
                    webviewFragment = (WebviewFragment) getSupportFragmentManager().findFragmentByTag("mWebviewFragment");
                }
                if (savedInstanceState.containsKey("mMapFragment")) {
                    mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mMapFragment");
                }
                if (savedInstanceState.containsKey("mInviteFragment")) {
                    inviteFragment = (InviteFragment) getSupportFragmentManager().findFragmentByTag("mInviteFragment");
                }
                if (savedInstanceState.containsKey("mTripFragment")) {
                    tripFragment = (TripFragment) getSupportFragmentManager().findFragmentByTag("mTripFragment");
                }
                if (savedInstanceState.containsKey("mNewAddressFragment")) {
                    newAddressFragment = (NewAddressFragment) getSupportFragmentManager().findFragmentByTag("mNewAddressFragment");
                }
                if (savedInstanceState.containsKey("mScheduledArrivalFragment")) {
                    scheduledArrivalFragment = (ScheduledArrivalFragment) getSupportFragmentManager().findFragmentByTag("mScheduledArrivalFragment");
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Unlike AlertActivity, the item then goes on to the superclass, and its result is
            // returned.
            AppUtils.animateTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these five fragments, those that are shown, are written to the saved state. The
        // map, trip, new-address and scheduled-arrival keys checked in onCreate are not written
        // here.
        super.onSaveInstanceState(outState);
        // Each putFragment stores the fragment under the same string that onCreate later tests
        // with containsKey.
        try {
            if (aboutFragment != null)
                getSupportFragmentManager().putFragment(outState, "mAboutFragment", aboutFragment);
            if (imageFragment != null)
                getSupportFragmentManager().putFragment(outState, "mImageFragment", imageFragment);
            if (purchaseFragment != null)
                getSupportFragmentManager().putFragment(outState, "mPurchaseFragment", purchaseFragment);
            if (webviewFragment != null)
                getSupportFragmentManager().putFragment(outState, "mWebviewFragment", webviewFragment);
            if (inviteFragment != null)
                getSupportFragmentManager().putFragment(outState, "mInviteFragment", inviteFragment);
        } catch (Exception ex) {
        }
    }
}
