/*
 * Robolectric tests of CommonActivity, which shows a stop's full schedule, a web page, the about
 * list or the invite code. The which extra, or the intent from the screen that launched it, picks
 * what it shows. Every test starts with the Toronto city loaded by the @Before method. page()
 * builds and sets up the activity from an intent, so a test can open exactly what another screen
 * started.
 */
package com.mellavio.myttc.Activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.row;
import static testsupport.Screens.text;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        testsupport.Server.city(app, "Toronto");
    }

    private static CommonActivity page(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void aStopsScheduleIsListedSavedToFavouritesAndRemoved() {
        StopTabbedActivity route = Robolectric.buildActivity(StopTabbedActivity.class, new Intent().putExtra("mRoute", "504").putExtra("mAgency", "ttc")).setup().get();
        RecyclerView stops = route.findViewById(R.id.list);
        // Waiting for more than four rows ensures row 4 exists before its schedule icon is
        // clicked.
        idleUntil(() -> stops.getAdapter() != null && stops.getAdapter().getItemCount() > 4);
        row(stops, 4).findViewById(R.id.imgScheduledTime).performClick();
        // The intent that the route screen started is replayed into a new CommonActivity.
        CommonActivity schedule = page(shadowOf(route).getNextStartedActivity());
        RecyclerView times = schedule.findViewById(R.id.list);
        idleUntil(() -> times.getVisibility() == View.VISIBLE && times.getAdapter().getItemCount() > 0);
        assertTrue(((TextView) schedule.findViewById(R.id.txtFirst)).getText().toString().startsWith("First"));
        // (?s) lets the dot span line breaks, so a time such as 7:05 anywhere in the row's text
        // matches.
        assertTrue(text(row(times, 0)).matches("(?s).*\\d+:\\d\\d.*"));

        shadowOf(schedule).clickMenuItem(R.id.action_save);
        assertEquals(29, App.getDatabase(app).getFavoritesList("").get(1).getType()); // under the "Full Schedule" header
        assertEquals("King St at Yonge St", App.getDatabase(app).getFavoritesList("").get(1).getStop().getTitle());
        // The save item toggles: a second tap deletes the favourite, and with nothing left the
        // list has no header row either.
        shadowOf(schedule).clickMenuItem(R.id.action_save);
        assertEquals(0, App.getDatabase(app).getFavoritesList("").size());
    }

    @Test
    public void webPagesAboutAndInviteShowTheirContent() {
        CommonActivity privacy = page(new Intent().putExtra("which", "privacy"));
        WebView web = (WebView) privacy.getSupportFragmentManager().getFragments().get(0).getView();
        // The which value privacy loads the privacy URL from string resources into the page's web
        // view.
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());

        CommonActivity about = page(new Intent().putExtra("which", "about"));
        ListView entries = about.findViewById(R.id.about_list);
        assertEquals(3, entries.getAdapter().getCount());
        // Clicking the third entry, position 2, must start a chooser intent.
        entries.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());

        CommonActivity invite = page(new Intent().putExtra("which", "invite"));
        TextView code = invite.findViewById(R.id.txtCode);
        idleUntil(() -> code.getText().length() > 0);
        // Showing the code does not turn on premium.
        assertFalse(App.isPremium);
    }
}
