/*
 * Robolectric tests check SettingsActivity: changing a preference updates its summary or an App
 * field, entries start the screens or dialogs they name, a forced reload asks first and needs a
 * network, and OfflineDataService refreshes city data or device status depending on its mType
 * extra. settings() finds the PreferenceFragment, and click() runs a preference's click listener
 * directly.
 */
package com.mellavio.myttc.Activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.mellavio.myttc.Adapter.PredictionV2Adapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.OfflineDataService;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.transit.api.TransitApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.row;
import static testsupport.Screens.text;
import static testsupport.Server.await;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        testsupport.Server.city(app, "Toronto");
    }

    @After
    public void closeScreens() {
        testsupport.Screens.closeAll();
    }

    private static PreferenceFragment settings(SettingsActivity activity) {
        // PreferenceFragment belongs to android.preference, so it is found through the framework
        // fragment manager, not the support one.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    private static void click(PreferenceFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        // The click listener is called directly, so a preference without a listener would throw
        // here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void choicesApplyAndEntriesOpenWhatTheyName() {
        // The flag must be set before the activity is built; without it the layout preference is
        // missing, as the second test asserts.
        Preferences.putBoolean(app, PrefKey.NEW_PREDICTION_AVAILABLE, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment settings = settings(activity);
        ListPreference temperature = (ListPreference) settings.findPreference("TEMPERATURE");
        temperature.setValue("Fahrenheit");
        assertEquals("Fahrenheit", temperature.getSummary());
        ((ListPreference) settings.findPreference("APP_THEME")).setValue("Teal");
        assertEquals("Teal", App.theme);
        ListPreference layout = (ListPreference) settings.findPreference("NEW_PREDICTION_SETTINGS");
        assertEquals("Classic Layout", layout.getSummary());
        layout.setValue("New Layout");
        // The chosen layout is applied to App.newPredictionLayout, and the stop screen opened
        // below reads it.
        assertTrue(App.newPredictionLayout);

        click(settings, "CHANGE_METRO_AREA");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("changeCity", false));
        click(settings, "PRIVACY_POLICY");
        assertEquals("privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("which"));
        click(settings, "Filter");
        // The Filter entry opens a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the stop screen takes the layout chosen above
        Intent opened = new Intent(app, PredictionActivity.class);
        AppUtils.putStop(opened, await((l, e) -> new TransitApi(app).getStop("1004", "ttc", l, e)));
        PredictionActivity stopScreen = testsupport.Screens.open(PredictionActivity.class, opened);
        RecyclerView list = stopScreen.findViewById(R.id.listPredictions);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // With the new layout chosen, the stop screen uses PredictionV2Adapter.
        assertTrue(list.getAdapter() instanceof PredictionV2Adapter);
        assertTrue(text(row(list, 0)).contains("504"));
    }

    @Test
    public void forceReloadAsksThenReopensTheLauncherAndNeedsANetwork() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(settings(activity).findPreference("NEW_PREDICTION_SETTINGS")); // the app offers no other layout
        click(settings(activity), "FORCE_RELOAD_TRANSIT_DATA");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reload finishes the settings screen, starts LauncherActivity and sets
        // AUTO_RELOAD_TRANSIT_DATA.
        idleUntil(activity::isFinishing);
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.getBoolean(app, PrefKey.AUTO_RELOAD_TRANSIT_DATA));

        // With no active network, the reload entry shows the no_internet toast and opens no
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SettingsActivity offline = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings(offline), "FORCE_RELOAD_TRANSIT_DATA");
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackgroundRefreshReloadsTheCityOrTheDeviceStatus() {
        // The agencies are cleared first, so "ttc" can only come back through the mType 2 reload.
        App.getDataStore(app).clearAgencies();
        OfflineDataService cityReload = Robolectric.buildService(OfflineDataService.class, new Intent().putExtra("mType", 2)).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(cityReload).isStoppedBySelf());
        assertEquals("ttc", App.getDataStore(app).getFirstAgencyName());
        // The 29L keeps the product in long: 29 × 24 × 3600 × 1000 = 2,505,600,000, which is more
        // than an int can hold.
        assertTrue(Preferences.getLong(app, PrefKey.NEXT_RELOAD_TRANSIT_DATA) > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);

        ServiceController<OfflineDataService> running = Robolectric.buildService(OfflineDataService.class, new Intent().putExtra("mType", 1)).create().startCommand(0, 2);
        // The same running service instance receives mType 3 as start id 3, and after it stops
        // itself ICODE must be non-empty.
        OfflineDataService status = running.withIntent(new Intent().putExtra("mType", 3)).startCommand(0, 3).get(); // job 1 left it running
        idleUntil(() -> shadowOf(status).isStoppedBySelf());
        assertTrue(Preferences.getString(app, PrefKey.ICODE).length() > 0);
    }
}
