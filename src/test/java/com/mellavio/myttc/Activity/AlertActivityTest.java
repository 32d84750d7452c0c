/*
 * Robolectric tests of the alerts screen, which shows one tab per agency that has alerts and lists
 * that agency's alerts on its page. tab() switches the pager and waits until that page's fragment
 * exists and its progress bar is gone. It then returns the page, so a test reads a fully loaded
 * list.
 */
package com.mellavio.myttc.Activity;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.text;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static View tab(AlertActivity alerts, int position) {
        ((ViewPager) alerts.findViewById(R.id.pager)).setCurrentItem(position);
        idleUntil(() -> alerts.getSupportFragmentManager().getFragments().size() > position);
        View page = alerts.getSupportFragmentManager().getFragments().get(position).getView();
        idleUntil(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    @Test
    public void eachAgencyWithAlertsHasATabListingThemAndAgenciesAreFetchedWhenNoneAreKept() {
        testsupport.Server.city(app, "Toronto");
        // Clearing the kept agencies makes the screen fetch them before it can build its tabs.
        App.getDataStore(app).clearAgencies();
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
        TabLayout tabs = alerts.findViewById(R.id.tabs);
        idleUntil(() -> tabs.getTabCount() > 0);
        assertEquals(1, tabs.getTabCount()); // GO has neither its own alerts nor a feed
        View ttc = tab(alerts, 0);
        // The text of both rows is joined, so the check holds in whichever order the two alerts
        // arrive.
        String shown = text(((RecyclerView) ttc.findViewById(R.id.list)).getChildAt(0)) + text(((RecyclerView) ttc.findViewById(R.id.list)).getChildAt(1));
        assertTrue(shown.contains("504 King diversion"));
        assertTrue(shown.contains("Line 1 weekend closure"));
    }

    @Test
    public void anAgencyWithoutAlertsShowsTheMessage() {
        // Ottawa's first tab shows the no-alert text instead of alerts.
        testsupport.Server.city(app, "Ottawa");
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
        assertEquals(View.VISIBLE, tab(alerts, 0).findViewById(R.id.txtNoAlert).getVisibility());
    }
}
