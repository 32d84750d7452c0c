/*
 * Counts runs of this worker by reading an integer from the "MyTTCPreferences" store, adding one
 * and writing it back asynchronously with apply. A check for the milestone counts 1, 5, 50, 150
 * and 400 has an empty body, and each run returns Result.failure().
 */
package com.mellavio.myttc.old.Background;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ShowPredictionHelpWorker extends Worker {


    public ShowPredictionHelpWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyTTCPreferences", 0);
        SharedPreferences.Editor editor = preferences.edit();

        // A missing key reads as 0, so the first run stores 1 and later runs store 2, 3 and so on.
        int counterBusLocation = preferences.getInt("counterBusLocation", 0) + 1;
        editor.putInt("counterBusLocation", counterBusLocation);
        editor.apply();

        if (counterBusLocation == 1 || counterBusLocation == 5 || counterBusLocation == 50 || counterBusLocation == 150 || counterBusLocation == 400) {
            // Milestone count reached; nothing is shown
        }

        return Result.failure();
    }
}
