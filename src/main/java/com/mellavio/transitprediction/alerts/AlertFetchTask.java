/*
 * Runs one alerts request through the shared api and reports it to AlertCallback: onStarted before
 * the call, onFinished with the alert list, and onCancelled when the task is cancelled. The two
 * public constructors fill different halves of one request. The stop form sends stop id, code and
 * predictions with empty route fields. The route form sends empty stop fields and a null
 * prediction list. Both end in the private constructor, so run passes all six values to getAlerts
 * whichever form built the task.
 */
package com.mellavio.transitprediction.alerts;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

/** Loads the service alerts of a stop's predicted routes, or of one route. */
public class AlertFetchTask extends ApiTask {
    private final String agency, stopId, stopCode, routes, routeTypes;
    private final List<Prediction> predictions;
    private final AlertCallback callback;

    public interface AlertCallback {
        void onStarted();

        void onFinished(List<Alert> alerts);

        void onCancelled();
    }

    /** The alerts of the routes among the stop's predictions. */
    public AlertFetchTask(String agency, String stopId, String stopCode, List<Prediction> predictions, AlertCallback callback) {
        this(agency, stopId, stopCode, predictions, "", "", callback);
    }

    /** The alerts of one route. */
    public AlertFetchTask(String agency, String route, String routeType, AlertCallback callback) {
        this(agency, "", "", null, route, routeType, callback);
    }

    private AlertFetchTask(String agency, String stopId, String stopCode, List<Prediction> predictions,
                           String routes, String routeTypes, AlertCallback callback) {
        this.agency = agency;
        this.stopId = stopId;
        this.stopCode = stopCode;
        this.predictions = predictions;
        this.routes = routes;
        this.routeTypes = routeTypes;
        this.callback = callback;
    }

    @Override
    protected void run() {
        callback.onStarted();
        // request gets a lambda that starts the call with its answer and failure handlers, plus
        // the method that receives the answer.
        request((answer, failure) -> api.getAlerts(agency, stopId, stopCode, predictions, routes, routeTypes, answer, failure), callback::onFinished);
    }

    @Override
    protected void onCancel() {
        callback.onCancelled();
    }
}
