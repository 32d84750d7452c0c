/*
 * Asks the api for the city rows: run calls onStarted, then getCities with the version given at
 * construction, and onLoaded receives the rows. Cancelling calls onCancelled. The listener's
 * onLoaded gets city rows from getCities, not alerts.
 */
package com.mellavio.transitprediction.task;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.List;

/** Loads the list of cities (with their agencies) that the app serves. */
public class AlertsTask extends ApiTask {
    private final int version;
    private final AlertsTaskListener listener;

    public interface AlertsTaskListener {
        void onStarted();

        void onLoaded(List<CommonModel> cities);

        void onCancelled();
    }

    public AlertsTask(int version, AlertsTaskListener listener) {
        this.version = version;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onStarted();
        request((answer, failure) -> api.getCities(version, answer, failure), listener::onLoaded);
    }

    @Override
    protected void onCancel() {
        listener.onCancelled();
    }
}
