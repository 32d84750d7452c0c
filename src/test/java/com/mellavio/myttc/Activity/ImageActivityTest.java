/*
 * Robolectric tests of the city map screen. It shows one tab per stored map, a download button for
 * a map not yet on the device, and keeps maps in the app's external images folder. A failed
 * download, forced by stopping the test server, must leave the button ready for another try.
 */
package com.mellavio.myttc.Activity;

import android.Manifest;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellavio.myttc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCityMapsShowInTabsAndAMissingOneIsDownloadedAndKept() {
        testsupport.Server.city(app, "Toronto");
        // Write permission is granted before the activity starts, so the download can save its
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageActivity maps = Robolectric.buildActivity(ImageActivity.class).setup().get();
        TabLayout tabs = maps.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Subway", tabs.getTabAt(0).getText());

        ((ViewPager) maps.findViewById(R.id.pager)).setCurrentItem(1);
        // Waiting for two fragments makes sure the streetcar page exists before its views are
        // read.
        idleUntil(() -> maps.getSupportFragmentManager().getFragments().size() == 2);
        View streetcar = maps.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, streetcar.findViewById(R.id.btnDownload).getVisibility());
        streetcar.findViewById(R.id.btnDownload).performClick();
        idleUntil(() -> streetcar.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
        // The downloaded map is kept under the name ttc_streetcar, and a non-empty file shows it
        // was written.
        assertTrue(new File(app.getExternalFilesDir("images"), "ttc_streetcar").length() > 0);
    }

    @Test
    public void aCityWithOneMapShowsItAlone() throws Exception {
        testsupport.Server.city(app, "Ottawa");
        ImageActivity maps = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertEquals(View.GONE, maps.findViewById(R.id.tabs).getVisibility());
        Fragment map = maps.getSupportFragmentManager().findFragmentByTag("mImageFragment");
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.btnDownload).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stopping the server makes the download fail; the finally block restarts it so later
        // tests find it running even if the wait times out.
        server.TransitServer.stop();
        try {
            map.getView().findViewById(R.id.btnDownload).performClick();
            idleUntil(() -> map.getView().findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE); // a failed download can be tried again
        } finally {
            server.TransitServer.start();
        }
        // After the failure the progress bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, map.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void noStoredMapsShowAnEmptyScreen() {
        ImageActivity maps = Robolectric.buildActivity(ImageActivity.class).setup().get();
        // With no stored city there are no maps and so no tabs.
        assertEquals(0, ((TabLayout) maps.findViewById(R.id.tabs)).getTabCount());
    }
}
