/*
 * Runs as a started service that tracks one vehicle trip at a stop and alerts the user before it
 * arrives. onStart reads the alarm and the stop from the intent, sets an end timer, starts
 * tracking and takes a CPU wake lock. Tracking polls for predictions every 20 seconds on a Timer,
 * and each result updates an ongoing foreground notification and may speak the minutes left. Once
 * the trip's minutes fall to the alarm's remind-before value or below, the service speaks, posts a
 * separate final notification, wakes the screen and calls cleanup. Cleanup releases the lock,
 * stops polling, shuts down speech and clears the shared fields that onStart and its helpers set.
 */
package com.mellavio.myttc.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mellavio.myttc.Activity.MainActivity;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionFetchTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BusArrivalService extends Service {

    private TextToSpeech tts;
    private PredictionFetchTask predictionTask;
    private PredictionFetchTask.PredictionCallback taskCallback;
    private Timer timer;
    private Timer endTimer;
    private Alarm alarm;
    private Stop stop;

    /**
     * QUEUE_FLUSH drops any utterance still queued, so each message replaces the one before it;
     * nothing happens while tts is null.
     */
    private void speak(String words) {
        try {
            if (tts != null) {
                tts.speak(words, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The last minutes value seen for the tracked trip; it starts at 0 and keeps repeated polls
     * with the same count from speaking twice.
     */
    int lastMinutes;

    /**
     * With removeService false, this posts or updates the ongoing foreground notification under id
     * 501. With removeService true, it posts the final alert under id 502 with the alarm tone,
     * wakes the screen, drops the foreground notification and then runs cleanup.
     */
    private void showNotification(boolean removeService, String message, String title) {

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("busArrivalService", "dfasfas");
            intent.setAction("dumme1");
            AppUtils.putStop(intent, stop);

            if (removeService) {
                intent.putExtra("stopService", "dfasfas");

            }

            // The cancel action and the final notification's delete action both broadcast to
            // NotificationDismiss, carrying the ongoing notification's id 501.
            Intent cancelIntent = new Intent(this, NotificationDismiss.class);
            cancelIntent.putExtra("killService", 1);
            cancelIntent.putExtra("NOTIFICATION_ID", 501);
            cancelIntent.setAction("dumme2");


            PendingIntent rIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo_notification).setContentIntent(rIntent);


            if (AppUtils.isOreoOrLater()) {
                createNotificationChannel();
                b.setChannelId("Alarm");
                // On Oreo and later the channel decides importance; for the final notification
                // this PRIORITY_MIN is replaced by PRIORITY_MAX below.
                b.setPriority(Notification.PRIORITY_MIN);
            }


            if (AppUtils.isLollipopOrLater()) {
                b.setColor(getResources().getColor(R.color.redPrimary));
            } else {
                b.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            }

            b.setContentText(message);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
            b.setStyle(bigTextStyle);


            if (removeService) {
                b.setContentTitle(getString(R.string.time_to_go));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    b.setVisibility(Notification.VISIBILITY_PUBLIC);
                }

                b.setPriority(Notification.PRIORITY_MAX);
                // The alarm tone is read from the stored preference as a URI string.
                Uri notificationSound = Uri.parse(Preferences.getString(this, Preferences.PrefKey.ALARM_TONE));
                b.setSound(notificationSound);
                b.setDeleteIntent(pendingIntent);
                b.setOngoing(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // It is posted under 502, not the foreground id 501, so stopForeground(true) below
                // removes only the ongoing notification and the final one stays.
                notificationManager.notify(502, b.build());
                wakeScreen();
                stopForeground(true);
            } else {

                b.setContentTitle(title);
                b.setOngoing(true);
                // The notification is updated on every poll, and this keeps the updates after the
                // first one silent.
                b.setOnlyAlertOnce(true);

                if (AppUtils.isLollipopOrLater()) {

                    b.addAction(R.drawable.ic_close_black_24dp, getString(R.string.cancel), pendingIntent);
                } else {
                    b.addAction(R.drawable.ic_close_white_24dp, getString(R.string.cancel), pendingIntent);
                }
                b.setShowWhen(true);
                // Each call with the same id 501 updates the one foreground notification instead
                // of adding a new one.
                startForeground(501, b.build());
            }


            if (removeService) {
                // Cleanup runs after the final notification has been posted and the screen woken.
                cleanup();

            }
        } catch (Exception e) {

        }
    }

    // Speak every minute in the last five, then every 5 minutes up to 20, then every 10
    private boolean shouldAnnounce(int minutes) {
        // Example with remindBefore 3: 18 minutes gives 15, which is true; 14 gives 11, which is
        // false; 33 gives 30, which is true; 8 gives 5, which is true.
        int usualRemaining = minutes - alarm.getRemindBefore();
        if (usualRemaining <= 5)
            return true;

        else if (usualRemaining <= 20 && usualRemaining % 5 == 0) {
            return true;
        } else if (usualRemaining % 10 == 0) {
            return true;
        }
        return false;
    }

    private String buildSpokenMessage(Prediction prediction, int position) {
        return getString(R.string.time_to_go) + " " + prediction.getBranch() + " leaves in " + prediction.getMinutes().get(position) + " minutes. ";
    }

    /**
     * Lists every predicted minute and brackets the tracked one; for example, minutes [3, 12, 25]
     * with position 1 give "3, [ 12 ], 25", which is formatted into notification_arriving with the
     * direction.
     */
    private String buildMinutesText(Prediction prediction, int position) {
        int i = 0;
        String s = "";
        for (Integer min : prediction.getMinutes()) {

            if (i != 0) {
                s = s + ", ";
            }
            if (i == position) {
                s = s + "[ " + min + " ]";
            } else {
                s = s + min;
            }
            i++;
        }


        return getString(R.string.notification_arriving, s, prediction.getTowards());
    }

    /**
     * Builds the final text from the tracked arrival's minutes and clock time, plus the clock
     * times of all later arrivals. For example, minutes [4, 15, 30] at position 0 add the times of
     * now plus 15 and now plus 30, each followed by "*", joined by " and " and ended with ".";
     * when position is the last index, that part is empty.
     */
    private String buildFinalMessage(Prediction prediction, int position) {

        // 12-hour clock with US AM/PM markers.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);

        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.MINUTE, prediction.getMinutes().get(position));
        String s = "";
        int j = position + 1;
        if (prediction.getMinutes().size() > j) {
            for (int i = j; i < prediction.getMinutes().size(); i++) {
                Calendar arrivalTime = Calendar.getInstance();
                arrivalTime.add(Calendar.MINUTE, prediction.getMinutes().get(i));
                s = s + df.format(arrivalTime.getTime()) + "*";
                if (i == prediction.getMinutes().size() - 1) {
                    s = s + ".";
                } else {
                    s = s + " and ";
                }
            }
        }


        return getString(R.string.notification_final, prediction.getDisplayName(), prediction.getTowards(), prediction.getMinutes().get(position) + "", df.format(currentTime.getTime()), s);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a null binder refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the service is stopped, cleanup still releases the wake lock and cancels polling
        // here.
        cleanup();


    }


    /**
     * The first fetch runs at once and then every 20,000 ms on the Timer's own thread; the null
     * check stops a second start from adding a second timer.
     */
    private void startPolling() {
        try {
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        fetchPredictions();
                    }
                }, 0, 20 * 1000);
            }
        } catch (Exception e) {

        }

    }

    private void fetchPredictions() {
        try {


            // Ticks while offline are skipped, and the next tick tries again.
            if (AppUtils.isNetworkAvailable(this) == false) {
                return;
            }


            // A fetch already in flight blocks a new one; the callback clears predictionTask when
            // the fetch completes or is cancelled.
            if (predictionTask != null) {
                return;
            }
            predictionTask = new PredictionFetchTask(taskCallback, stop);
            predictionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // A failed launch clears the field, so the next tick can try again.
            predictionTask = null;
        }
    }

    /**
     * Creates the Alarm channel at default importance with lights and vibration off;
     * showNotification calls this before each notification on Oreo and later.
     */
    private void createNotificationChannel() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "Alarm";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, "Alarm", importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            notificationManager.createNotificationChannel(mChannel);
        } catch (Exception e) {

        }

    }

    /**
     * Releases the CPU wake lock, cancels the polling timer, stops and shuts down speech, and
     * nulls the tracking fields. It runs from onDestroy and after the final alert, and it leaves
     * endTimer running.
     */
    private void cleanup() {

        Log.d("MyServiceTag", "onDestroy");
        try {
            releaseWakeLock();

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
            predictionTask = null;
            taskCallback = null;
            alarm = null;
            timer = null;

        } catch (Exception e) {

        }
    }

    PowerManager.WakeLock wakeLock;

    /**
     * A partial wake lock keeps the CPU running, so polling continues while the screen is off.
     */
    private void acquireWakeLock() {
        try {
            // A lock held from an earlier start is released before it is replaced.
            releaseWakeLock();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wakeLock.acquire();

        } catch (Exception e) {

        }
    }

    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

        } catch (Exception e) {

        }
    }

    private void wakeScreen() {
        try {
            PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
            // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and its 5-second
            // timeout releases it on its own.
            if (!powerManager.isScreenOn()) {

                PowerManager.WakeLock screenWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "MyLock");
                screenWakeLock.acquire(5 * 1000);
            }

            // The CPU lock taken in onStart is released here because tracking has ended.
            releaseWakeLock();
        } catch (Exception e) {

        }
    }

    private void initTts() {
        try {
            if (tts != null)
                tts.shutdown();
            // The listener checks tts for null because cleanup may clear it before initialisation
            // finishes; US English is set only when init did not report ERROR.
            tts = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            try {
                                if (tts != null) {
                                    if (status != TextToSpeech.ERROR) {
                                        tts.setLanguage(Locale.US);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Installs the callback that handles each prediction result, then starts polling. stop and
     * alarm must already be set by onStart, because the callback reads them on every result.
     */
    public void startTracking() {
        try {

            this.taskCallback = new PredictionFetchTask.PredictionCallback() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onCancelled() {
                    predictionTask = null;
                }

                @Override
                public void onCompleted(List<Prediction> list) {
                    try {
                        predictionTask = null;
                        for (Prediction prediction : list) {


                            // Only the prediction whose route and direction match the tracked stop
                            // is used.
                            if (prediction.getRoute() != null &&
                                    prediction.getRoute().equals(stop.getRoute()) &&
                                    prediction.getTowards().equals(stop.getTowards())) {

                                // Without minutes or trip ids there is nothing to match, so this
                                // poll shows nothing.
                                if (prediction.getMinutes() == null || prediction.getTrips() == null) {
                                    return;
                                }

                                int i = 0;

                                // trips and minutes are parallel lists, so the position of the
                                // alarm's trip id in trips selects its minutes; for example, trips
                                // [a, b, c] with alarm trip b gives index 1.
                                for (String trip_id : prediction.getTrips()) {
                                    if (trip_id.equals(alarm.getTrip_id()) == false) {
                                        i++;
                                        continue;
                                    }

                                    int minutesToGo = prediction.getMinutes().get(i);
                                    // At or below remind-before, the final alert fires; for
                                    // example, remindBefore 5 with 4 minutes to go.
                                    if (minutesToGo <= alarm.getRemindBefore()) {

                                        speak(buildSpokenMessage(prediction, i));

                                        // The pause comes before showNotification, whose cleanup
                                        // stops and shuts down tts, so the spoken message is not
                                        // cut off.
                                        Thread.sleep(4000);

                                        showNotification(true, buildFinalMessage(prediction, i), prediction.getDisplayName());


                                    } else {


                                        // Speech is considered only when the count changes between
                                        // polls, but the notification below is refreshed on every
                                        // poll.
                                        if (lastMinutes != minutesToGo) {

                                            if (shouldAnnounce(minutesToGo)) {
                                                speak("  " + minutesToGo + " minutes left");
                                            }
                                            lastMinutes = minutesToGo;
                                        }
                                        showNotification(false, buildMinutesText(prediction, i), prediction.getDisplayName());


                                    }
                                    // Only the first matching trip id is handled; if none matches,
                                    // nothing is shown for this poll.
                                    break;

                                }

                                // After the first prediction that matches route and direction, the
                                // remaining predictions are not examined.
                                return;
                            }

                        }
                    } catch (Exception e) {

                    } finally {
                        // Clears the in-flight marker even after an exception, so the next tick
                        // can fetch again.
                        predictionTask = null;
                    }

                }
            };


            startPolling();


        } catch (final Exception e) {

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {

            // Both the alarm and the stop come from the intent's extras through AppUtils; a
            // failure here goes to the catch, which stops the service.
            alarm = AppUtils.getAlarm(intent);
            stop = AppUtils.getStopFromIntent(intent);

            if (alarm.isVoice()) {
                initTts();
            }


            // Stops the service after getServiceEndTime minutes whatever the outcome, e.g. 30
            // gives 1,800,000 ms. This timer is separate from the one cleanup cancels; a new
            // start replaces the one an earlier start set.
            if (endTimer != null)
                endTimer.cancel();
            endTimer = new Timer();
            endTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    releaseWakeLock();
                    stopSelf();
                }
            }, alarm.getServiceEndTime() * 60 * 1000);

            // Tracking starts before the wake lock is taken, and the first fetch runs at once on
            // the timer thread.
            startTracking();
            acquireWakeLock();
        } catch (Exception e) {
            // Any failure during setup releases the lock and stops the service instead of leaving
            // it half started.
            releaseWakeLock();
            stopSelf();

        }
    }
}
