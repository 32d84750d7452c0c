/*
 * Static helpers that start the about, image and settings screens from a given activity.
 */
package com.mellavio.myttc.old.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.mellavio.myttc.old.Activity.AboutActivity;
import com.mellavio.myttc.old.Activity.ImageActivity;
import com.mellavio.myttc.old.Activity.SettingsActivity;

public class ActivityLauncher {
    public static void openAbout(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    public static void openImage(Activity activity,int pageNo) {
        Intent i = new Intent(activity, ImageActivity.class);
        // The page number travels under the extra key "pagerNo".
        i.putExtra("pagerNo",pageNo);
        activity.startActivity(i);
    }
    public static void openSettings(Activity activity)
    {
        // Both branches start SettingsActivity with request code 500, so the caller sees 500 in
        // onActivityResult on every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 500);
        } else {
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 500);
        }
    }
}
