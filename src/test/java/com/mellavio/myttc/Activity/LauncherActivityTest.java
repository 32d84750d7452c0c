package com.mellavio.myttc.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellavio.myttc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void pickingACityLoadsItAndOpensMain() {
        testsupport.Server.start();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        activity.findViewById(R.id.btnManual).performClick();
        RecyclerView list = activity.findViewById(R.id.listCity);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        System.out.println("cities: " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("children " + list.getChildCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> shadowOf(activity).getNextStartedActivity() != null);

    }
}
