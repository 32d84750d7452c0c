/*
 * Decides premium from the store's purchases, not from a stored flag. The launcher wipes a flag
 * the store cannot back, and on the remove-ads page neither a cancelled buy nor a restore with
 * nothing owned makes the user premium. Only after BillingClient.ownForTest records the remove-ads
 * purchase does a restore set both App.isPremium and the IS_PREMIUM preference.
 */
package com.mellavio.myttc;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.mellavio.myttc.Activity.CommonActivity;
import com.mellavio.myttc.Activity.LauncherActivity;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Server.idleUntil;

/** The remove-ads purchase decides premium; the store stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherClearsAPremiumFlagTheStoreDoesNotBackUp() {
        // Both the stored preference and the in-memory App.isPremium are set, so the test shows
        // that the launcher clears each of them.
        Preferences.putBoolean(app, PrefKey.IS_PREMIUM, true);
        App.setPremium(true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertFalse(Preferences.getBoolean(app, PrefKey.IS_PREMIUM));
        assertFalse(App.isPremium);
    }

    @Test
    public void buyingWithTheStandInAndRestoringFindOnlyARealPurchase() {
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("which", "remove_ads")).setup().get();
        page.findViewById(R.id.btnBuy).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the store answers: the user cancelled
        assertFalse(App.isPremium);
        page.findViewById(R.id.btnRestore).performClick();
        // The default of true means the wait ends only once the restore has written false, because
        // an unset preference reads true.
        idleUntil(() -> !Preferences.getBoolean(app, PrefKey.IS_PREMIUM, true));
        assertFalse(App.isPremium);

        BillingClient.ownForTest(app, app.getString(R.string.purchaseid_remove_ads));
        page.findViewById(R.id.btnRestore).performClick();
        // The same restore button now finds the recorded purchase and sets the premium state.
        idleUntil(() -> App.isPremium);
        assertTrue(Preferences.getBoolean(app, PrefKey.IS_PREMIUM));
    }
}
