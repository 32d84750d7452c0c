/*
 * Runs a background alarm for one stop and one trip. onStart reads the Alarm and Stop from the
 * intent, prepares text-to-speech when voice is on, arms a one-shot timer that stops the service
 * after the alarm's end time, starts polling and takes a partial CPU wake lock. Each poll fetches
 * predictions while the network is up and hands them to handlePredictions. That method either
 * refreshes an ongoing foreground countdown notification, speaking some minute values, or, once
 * the trip is inside the remind-before window, speaks, posts a final notification, wakes the
 * screen and tears everything down. The stop and alarm fields feed every later step, so they must
 * be set before polling begins.
 */
package com.mellavio.myttc.old.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Activity.MainActivity;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.Prediction;

import app.transit.api.TransitApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BusArrivalService extends Service {

    /**
     * Poll period in milliseconds: 20000 refreshes predictions every 20 seconds.
     */
    private static final int POLL_INTERVAL = 20000;
    /**
     * Last minute value seen by the countdown branch, so each distinct value is considered for
     * speech only once although polls repeat.
     */
    int lastAnnouncedMinutes;
    private Stop stop;
    private Alarm alarm;

    private TextToSpeech tts;
    private Timer timer;
    private PowerManager.WakeLock cpuWakeLock;

    /**
     * Polling starts only when no timer exists, so repeated calls do not create parallel pollers;
     * the first run is immediate (delay 0) and later runs follow every POLL_INTERVAL.
     */
    private void schedulePolling() {
        try {
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        pollPredictions();
                    }
                }, 0, POLL_INTERVAL);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Joins every minute value with commas and brackets the one at minuteIndex; minutes [3, 12,
     * 25] with index 1 give "3, [ 12 ], 25", which goes into the arriving string with the
     * direction.
     */
    private String buildArrivalMessage(Prediction prediction, int minuteIndex) {
        String minutesStr = "";

        int i = 0;
        for (Integer b : prediction.getMinutes()) {
            if (i != 0) {
                minutesStr += ", ";
            }
            if (i == minuteIndex) {
                minutesStr += "[ " + b + " ]";
            } else {
                minutesStr += b;
            }
            i++;
        }
        return getString(R.string.notification_arriving, minutesStr, prediction.getFancyTowards());
    }

    /**
     * The tracked arrival's clock time is now plus its minutes; each later arrival is formatted
     * the same way with a trailing "*", joined by " and " and ended with "."; with minutes [4, 15]
     * and index 0, nextStr holds only the 15-minute time, and it stays empty when the index is the
     * last one.
     */
    private String buildTimeSummary(Prediction prediction, int minuteIndex) {
        SimpleDateFormat dt = new SimpleDateFormat("hh:mm aa", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, prediction.getMinutes().get(minuteIndex));

        String nextStr = "";
        if (prediction.getMinutes().size() > minuteIndex + 1) {
            for (int i = minuteIndex + 1; i < prediction.getMinutes().size(); i++) {
                Calendar nextCal = Calendar.getInstance();
                nextCal.add(Calendar.MINUTE, prediction.getMinutes().get(i));

                nextStr += dt.format(nextCal.getTime()) + "*";
                if (i == prediction.getMinutes().size() - 1) {
                    nextStr += ".";
                } else {
                    nextStr += " and ";
                }
            }
        }

        return getString(R.string.notification_final,
                prediction.getBranch(),
                String.valueOf(prediction.getMinutes().get(minuteIndex)),
                dt.format(c.getTime()),
                nextStr);
    }

    /**
     * Registers the "Alarm" channel with lights and vibration off; NotificationChannel only exists
     * from Oreo on, so the caller checks the version first.
     */
    private void createAlarmChannel() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel adjustmentChannel = new NotificationChannel("Alarm", "Alarm",
                    NotificationManager.IMPORTANCE_DEFAULT);
            adjustmentChannel.enableLights(false);
            adjustmentChannel.enableVibration(false);

            notificationManager.createNotificationChannel(adjustmentChannel);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs both from onDestroy and after the final notification, so each step null-checks and
     * clears its field and a second call finds nothing left to stop.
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

            alarm = null;
            timer = null;
        } catch (Exception ignored) {
        }
    }

    private void acquireWakeLock() {
        try {
            // A lock held from an earlier start is released before it is replaced.
            releaseWakeLock();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running with the screen off so timed polls continue;
            // acquire() has no timeout, so the lock is held until releaseWakeLock.
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            cpuWakeLock.acquire();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the first prediction whose route and towards match the stop is examined; its trip ids
     * are scanned for the alarm's trip, and the same position in the minutes list gives that
     * trip's countdown.
     */
    private void handlePredictions(List<Prediction> predictions) {
        try {
            for (Prediction prediction : predictions) {

                if (prediction.getRoute() != null && prediction.getRoute().equals(stop.getRoute()) && prediction.getTowards().equals(stop.getTowards())) {
                    // Same Towards
                    if (prediction.getMinutes() != null && prediction.getTrips() != null) {
                        // Matching trip id
                        int index = 0;
                        for (String trip : prediction.getTrips()) {
                            if (trip.equals(alarm.getTrip_id())) {
                                // Minutes of the matching trip
                                int minutes = prediction.getMinutes().get(index);
                                // With remindBefore 5, a value of 5 or less takes the final path,
                                // while 8 goes to the countdown path.
                                if (minutes <= alarm.getRemindBefore()) {
                                    speak(buildSpeechText(prediction, index));
                                    // Waits 4 seconds after queuing the speech before posting the
                                    // final notification and its tone.
                                    Thread.sleep(4000);
                                    showNotification(true, buildTimeSummary(prediction, index), prediction.getBranch());
                                } else {
                                    // Speech is considered only when the value changed since the
                                    // previous poll, so the same number is not repeated every 20
                                    // seconds; the notification below is still refreshed on every
                                    // poll.
                                    if (lastAnnouncedMinutes != minutes) {
                                        if (shouldAnnounce(minutes)) {
                                            speak("  " + String.valueOf(minutes) + " minutes left");
                                        }
                                        lastAnnouncedMinutes = minutes;
                                    }
                                    showNotification(false, buildArrivalMessage(prediction, index), prediction.getBranch());
                                }
                                // Stops after the matched trip; if the first matching prediction
                                // lacks the trip, the break below leaves without touching the
                                // notification.
                                return;
                            }
                            index++;
                        }
                    }
                    // Only the first prediction with the same route and towards is checked
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Skips the poll while offline; fetch errors are dropped, so the next timer tick is the retry.
     */
    private void pollPredictions() {
        try {
            if (!AppHelpers.isNetworkConnected(this)) {
                return;
            }

            TransitApi transitApi = new TransitApi(getApplicationContext());
            transitApi.fetchPredictions(stop, true, predictions -> handlePredictions(predictions), error -> {
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Spoken final announcement: the time-to-go string, then the branch and the minutes at
     * minuteIndex.
     */
    private String buildSpeechText(Prediction prediction, int minuteIndex) {
        return getString(R.string.time_to_go) + " " + prediction.getBranch() + " should arrive in " + prediction.getMinutes().get(minuteIndex) + " minutes. ";
    }

    /**
     * The field is cleared even when the lock was not held, so the next acquire always builds a
     * new lock.
     */
    private void releaseWakeLock() {
        try {
            if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
            cpuWakeLock = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Any earlier engine is shut down before a new one is made, and US English is set once
     * initialization does not report an error; speak only checks for null, not for finished
     * initialization.
     */
    private void initTts() {
        try {
            if (tts != null)
                tts.shutdown();
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        if (tts != null && status != TextToSpeech.ERROR) {
                            tts.setLanguage(Locale.US);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Thresholds are relative to remindBefore: within 5 minutes every value is spoken, up to 20
     * only multiples of 5, beyond that only multiples of 10; with remindBefore 3, 7 gives 4 (yes),
     * 13 gives 10 (yes), 14 gives 11 (no), 33 gives 30 (yes).
     */
    private boolean shouldAnnounce(int minutes) {
        int relativeMinutes = minutes - alarm.getRemindBefore();
        if (relativeMinutes <= 5) {
            return true;
        } else if (relativeMinutes <= 20) {
            return relativeMinutes % 5 == 0;
        }
        return relativeMinutes % 10 == 0;
    }

    /**
     * The final form is posted as id 502 with high priority, the alarm tone and a delete intent,
     * then wakes the screen, leaves foreground and calls cleanup; otherwise an ongoing foreground
     * notification with id 501 and a cancel action is replaced on each poll.
     */
    private void showNotification(boolean isFinal, String text, String branch) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("busArrivalService", "dfasfas");
            intent.setAction("dumme1");
            AppHelpers.putStopExtras(intent, stop);
            if (isFinal) {
                intent.putExtra("stopService", "dfasfas");
            }

            // The dismiss broadcast carries id 501 and a kill flag; it serves as the final
            // notification's delete intent and as the ongoing one's cancel action.
            Intent dismissIntent = new Intent(this, NotificationDismiss.class);
            dismissIntent.addFlags(0);
            dismissIntent.putExtra("killService", 1);
            dismissIntent.putExtra("NOTIFICATION_ID", 501);
            dismissIntent.setAction("dumme2");

            // FLAG_UPDATE_CURRENT keeps one activity intent whose extras are refreshed on each
            // call, while FLAG_CANCEL_CURRENT replaces the broadcast intent each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.logo_notification)
                            .setContentIntent(pendingIntent);

            if (AppHelpers.isOreoOrLater()) {
                createAlarmChannel();
                mBuilder.setChannelId("Alarm");
                mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            }

            if (AppHelpers.isPostKitKat()) {
                mBuilder.setColor(getResources().getColor(R.color.redPrimary));
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }

            mBuilder
                    .setContentText(text);

            NotificationCompat.b inboxStyle = new NotificationCompat.b();
            inboxStyle.h(text);
            mBuilder.setStyle(inboxStyle);

            if (isFinal) {
                mBuilder.setContentTitle(getString(R.string.time_to_go));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }

                mBuilder
                        .l(2)
                        .setSound(Uri.parse(PreferenceUtils.getString2(this, PreferenceUtils.PreferenceKey.ALARM_TONE)))
                        .setDeleteIntent(deleteIntent)
                        .setOngoing(false);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(502, mBuilder.build());

                wakeScreen();

                // Passing true removes the ongoing 501 notification, leaving only the final 502
                // one visible.
                stopForeground(true);
            } else {
                mBuilder
                        .setContentTitle(branch)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true);

                if (AppHelpers.isPostKitKat()) {
                    mBuilder.addAction(R.drawable.ic_close_black_24dp, getString(R.string.cancel), deleteIntent);
                } else {
                    mBuilder.addAction(R.drawable.ic_close_white_24dp, getString(R.string.cancel), deleteIntent);
                }

                mBuilder.setShowWhen(true);
                // Reusing id 501 replaces the content on each poll, and setOnlyAlertOnce keeps
                // those updates silent.
                startForeground(501, mBuilder.build());
            }

            if (isFinal) {
                cleanup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speak(String text) {
        try {
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A screen that is off is turned on through a full wake lock that times out after 5 seconds;
     * the CPU lock is then released because monitoring is ending.
     */
    private void wakeScreen() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock wl = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(5000);
            }
            releaseWakeLock();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start replaces alarm and stop; any failure while reading the intent or setting up
     * releases the lock and stops the service.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            alarm = AppHelpers.getAlarmFromIntent(intent);
            stop = AppHelpers.getStopFromIntent(intent);

            if (alarm.isVoice()) {
                initTts();
            }

            // One-shot stop timer: getServiceEndTime is in minutes, so 30 becomes 30 × 60 × 1000 =
            // 1,800,000 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    releaseWakeLock();
                    stopSelf();
                }
            }, alarm.getServiceEndTime() * 60 * 1000);

            startMonitoring();
            acquireWakeLock();

        } catch (Exception ignored) {
            releaseWakeLock();
            stopSelf();
        }
    }

    /**
     * Public entry point that only starts the repeating poll.
     */
    public void startMonitoring() {
        schedulePolling();
    }
}
