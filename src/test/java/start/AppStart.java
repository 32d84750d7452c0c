/*
 * Walks through a first start: the launcher, its manual city list, and the main screen after a
 * city is picked. Each step ends in show, which renders the activity's whole window into a bitmap,
 * saves it as a PNG and prints the visible texts that collect gathers depth first. Native graphics
 * mode makes draw() paint real pixels into the bitmap. closeAll ends the main screen that next
 * opened, after the test finishes.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavio.myttc.Activity.LauncherActivity;
import com.mellavio.myttc.Activity.MainActivity;
import com.mellavio.myttc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static testsupport.Screens.next;
import static testsupport.Screens.tapRow;
import static testsupport.Server.idleUntil;

/**
 * The app started in its host: Robolectric runs the launcher against the stand-in server, the way
 * a first-time user goes through it, and writes each screen it reaches to target/screens/ with the
 * texts it shows. Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @After
    public void closeScreens() {
        testsupport.Screens.closeAll();
    }

    @Test
    public void start() throws Exception {
        // Calling Server loads it and runs its static setup, which sets the time zone and starts
        // the transit server; start() does nothing more.
        testsupport.Server.start();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        show("1-launcher", launcher);
        launcher.findViewById(R.id.btnManual).performClick();
        RecyclerView cities = launcher.findViewById(R.id.listCity);
        // The city list fills asynchronously after the manual button is pressed, so the screenshot
        // waits for at least one row.
        idleUntil(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0);
        show("2-pick-city", launcher);
        // Picks the list's second row. The launcher then finishes and starts MainActivity, which
        // next() builds and shows.
        tapRow(cities, 1);
        idleUntil(launcher::isFinishing);
        MainActivity main = next(launcher, MainActivity.class);
        // The condition is already true, so the loop never runs and only the final idle runs,
        // flushing tasks the main screen queued on start.
        idleUntil(() -> true);
        show("3-main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The whole window is measured and laid out at exactly 1080 by 1920 pixels, the bitmap's
        // size, so that draw() paints every view in place.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, and the result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden texts
        // never appear; empty TextViews are left out too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
