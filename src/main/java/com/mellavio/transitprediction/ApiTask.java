/*
 * Subclasses send their request from run, and request wraps its listeners so that nothing reaches
 * the subclass's callback once cancel has been called. execute just calls run: the request goes
 * out from the calling thread and its answer arrives later. await instead blocks its caller until
 * an answer or an error comes, or the time runs out.
 */
package com.mellavio.transitprediction;

import com.android.volley.Response;
import com.mellavio.myttc.App;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.transit.api.TransitApi;

/**
 * What the app's transit requests share: the API (with the App's context), start and cancel (a
 * cancelled task reports nothing more), and a blocking call for code that already runs off the
 * main thread. As with an AsyncTask, a failed request reports a null result.
 */
public abstract class ApiTask {
    /**
     * Each task builds its own TransitApi on the App's context, and so does each call to api().
     */
    protected final TransitApi api = new TransitApi(App.appContext);
    private boolean cancelled;

    /** Sends the request; its answer comes to the task's listener on the main thread. */
    protected abstract void run();

    /** Tells the listener of a cancel. */
    protected void onCancel() {
    }

    public ApiTask execute() {
        run();
        return this;
    }

    public ApiTask executeOnExecutor(Executor executor) {
        return execute();
    }

    /**
     * Only the first call sets the flag, notifies the subclass through onCancel and returns true.
     * Later calls return false and notify nothing, so a listener hears of a cancel at most once.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled)
            return false;
        cancelled = true;
        onCancel();
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Sends an API call: its answer, or null when it fails, goes to deliver unless the task was cancelled. */
    protected <T> void request(BiConsumer<Response.Listener<T>, Response.ErrorListener> call, Consumer<T> deliver) {
        call.accept(response -> {
            if (!isCancelled())
                deliver.accept(response);
        }, error -> {
            if (!isCancelled())
                deliver.accept(null);
        });
    }

    /**
     * Runs an API call and waits for its answer (at most 30 seconds); null on an error. Only for a
     * background thread: the answer is delivered on the main thread.
     */
    public static <T> T await(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        // The latch counts down on an answer and on an error alike. On an error the reference
        // stays unset, so the method returns null.
        final AtomicReference<T> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        call.accept(response -> {
            result.set(response);
            done.countDown();
        }, error -> done.countDown());
        try {
            // The boolean result is ignored: if no answer comes within 30 seconds, result is still
            // unset and null is returned.
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared, so the caller's thread can still
            // see it. The method then returns whatever answer, if any, had arrived.
            Thread.currentThread().interrupt();
        }
        return result.get();
    }

    public static TransitApi api() {
        return new TransitApi(App.appContext);
    }
}
