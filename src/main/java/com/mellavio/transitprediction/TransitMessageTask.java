/*
 * Builds the transitMessage/get request itself instead of going through TransitApi. The query
 * carries app, language, city and version, a GsonRequest parses the reply into a list of
 * TransitMessage, and the app-wide request queue sends it. Answers and errors reach the callback
 * only while the task is not cancelled. Since there is no onCancel here, a cancel tells the
 * callback nothing.
 */
package com.mellavio.transitprediction;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mellavio.myttc.App;
import com.mellavio.transitprediction.Model.TransitMessage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.transit.api.GsonRequest;
import app.transit.api.VolleyHelper;
import app.transit.core.util.ApiConstants;
import app.transit.core.util.ApiUrls;

/** Loads the messages a city's transit service has posted for the app. */
public class TransitMessageTask extends ApiTask {
    private final String app, lang, city;
    private final int version;
    private final TransitMessageCallback callback;

    public interface TransitMessageCallback {
        void onMessagesLoaded(List<TransitMessage> messages);

        void onError(Exception ex);
    }

    public TransitMessageTask(String app, String lang, String city, int version, TransitMessageCallback callback) {
        this.app = app;
        this.lang = lang;
        this.city = city;
        this.version = version;
        this.callback = callback;
    }

    @Override
    protected void run() {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale, so a version of 12
        // becomes version=12.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitMessage/get?app=%s&lang=%s&city=%s&version=%d",
                app, lang, city, version);
        // The anonymous TypeToken subclass keeps the List<TransitMessage> element type at runtime,
        // which Gson needs to build the list.
        GsonRequest<List<TransitMessage>> request = new GsonRequest<>(Request.Method.GET, url,
                new TypeToken<List<TransitMessage>>() {
                }.getType(), Collections.singletonMap("X-Pragma", ApiConstants.PRAGMA_VALUE), messages -> {
            if (!isCancelled())
                callback.onMessagesLoaded(messages);
        }, error -> {
            if (!isCancelled())
                callback.onError(error);
        });
        VolleyHelper.getInstance(App.appContext).addToRequestQueue(request);
    }
}
