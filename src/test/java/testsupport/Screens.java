/*
 * Lets tests act on screens as a user would. open and next create activities and keep their
 * controllers in shown until closeAll ends them. row lays a RecyclerView out at phone size so a
 * row's view exists to read or click, and text, rowWith and pickMenu find what to tap by its
 * visible words. homeTab and map wait on the main looper through Server.idleUntil until a tab's
 * page or a map is ready. shown is static and shared across tests, so closeAll has to run after
 * each test.
 */
package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Drives screens the way a user does: opens what an activity started, taps list rows. */
public class Screens {
    /**
     * Holds the controllers in the order they were shown; only open adds to it and only closeAll
     * empties it.
     */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /** Creates and shows the activity for this intent, to be ended by closeAll. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Ends the screens that open and next showed, so that no refresh of theirs runs on into a later test. */
    public static void closeAll() {
        // Closing runs newest first, so a screen started by another ends before the screen that
        // started it.
        for (int i = shown.size() - 1; i >= 0; i--)
            shown.get(i).close();
        shown.clear();
    }

    /** The activity that this one started last, created and shown; fails when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Checking for a null intent first avoids reading a component when nothing was started; in
        // that case the message prints null.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        return open(expected, intent);
    }

    /** Shows the home screen's tab at this position and returns its page once it is there. */
    public static View homeTab(com.mellavio.myttc.Activity.MainActivity main, int position) {
        ((android.support.v4.view.ViewPager) main.findViewById(com.mellavio.myttc.R.id.container)).setCurrentItem(position);
        // setCurrentItem does not build the page immediately, so the wait covers both the fragment
        // and its view.
        Server.idleUntil(() -> main.getFragmentAt(position) != null && main.getFragmentAt(position).getView() != null);
        return main.getFragmentAt(position).getView();
    }

    /** The map this map fragment hands to its callers, once it is ready. */
    public static com.google.android.gms.maps.GoogleMap map(android.support.v4.app.Fragment mapFragment) {
        // A one-element array holds the map because the callback lambda cannot assign a local
        // variable.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) mapFragment).getMapAsync(m -> map[0] = m);
        Server.idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Taps the row at this adapter position. */
    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The row's view at this adapter position, laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        // Scrolling first brings the position into range. Measuring and laying out at 1080 by 1920
        // then binds its view holder so findViewHolderForAdapterPosition can return it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a user sees in the row at this position. */
    public static String text(View view) {
        // A TextView adds its text plus a space even when it is hidden, while a ViewGroup's
        // children count only if the group is VISIBLE. For example, a visible row with "504" and
        // "King" gives "504 King ".
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** Picks the entry with this title in the popup menu shown last. */
    public static void pickMenu(String title) {
        View content = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view wraps the menu list, so first children are followed down until
        // the ListView is reached.
        while (!(content instanceof android.widget.ListView))
            content = ((ViewGroup) content).getChildAt(0);
        android.widget.ListView menu = (android.widget.ListView) content;
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()).equals(title)) {
                // No view is passed, and the position also serves as the id.
                menu.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    /** The position of the first row that shows this text; fails when none does. */
    public static int rowWith(RecyclerView list, String shown) {
        // Each row is laid out in turn and matched by substring, so when several rows match, the
        // first one wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (text(row(list, i)).contains(shown))
                return i;
        throw new AssertionError("no row shows " + shown);
    }
}
