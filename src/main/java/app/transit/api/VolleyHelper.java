/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created, synchronized singleton.
 * cancelRequests boxes the int, so it only reaches requests whose tag was set to an equal Integer.
 */
package app.transit.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue. Requests are tagged with an int so a screen can cancel its own. */
public class VolleyHelper {
    private static VolleyHelper instance;
    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        // The application context is kept so the queue does not hold the first caller's activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null)
            instance = new VolleyHelper(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelRequests(int tag) {
        requestQueue.cancelAll(tag);
    }
}
