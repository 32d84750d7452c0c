/*
 * Runs one of three background jobs chosen by the int extra "mType" in the start intent: 1 reads
 * the routes for App.agencyFilter from the transit database, 2 refreshes the stored city data, and
 * 3 fetches and saves the device status. onStart registers the service with the default EventBus
 * and then dispatches; onDestroy unregisters it. The data refresh starts a device status fetch
 * that does not stop the service, then loads the city from the AGENCY_CITY preference. It saves
 * that city on a new thread, moves the NEXT_RELOAD_TRANSIT_DATA date, posts "Refresh" and stops
 * the service. Every job swallows its exceptions.
 */
package com.mellavio.myttc.Service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.mellavio.myttc.App;
import com.mellavio.myttc.Fragment.InviteFragment;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseService;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.task.CityLoadTask;

import java.util.Calendar;

import app.db.TransitDatabase2;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfflineDataService extends BaseService{
    /**
     * Overwritten by the intent extra in onStart before any job runs.
     */
    private int serviceType = 1;

    /**
     * Saves the device status only when the result is non-null. With stopWhenDone, the status job
     * alone, it also pushes the next transit reload 30 days out and stops the service; in the data
     * refresh the city load sets that date. onFailed does nothing.
     */
    private void fetchDeviceStatus(final boolean stopWhenDone) {
        try {
            DeviceStatusTask fetchDeviceStatusTask = new DeviceStatusTask(InviteFragment.getDeviceInfo(this), new DeviceStatusTask.DeviceStatusListener() {

                @Override
                public void onStarted() {

                }

                @Override
                public void onCompleted(DeviceStatus obj) {
                    try {
                        if (obj != null) {
                            InviteFragment.saveDeviceStatus(getApplicationContext(), obj);
                        }
                        if (stopWhenDone) {
                            // Today plus 30 days, stored as epoch milliseconds; a start on day D
                            // stores D+30 at the current time of day.
                            Calendar pendingDate = Calendar.getInstance();
                            pendingDate.add(Calendar.DATE, 30);
                            Preferences.putLong(getApplicationContext(), Preferences.PrefKey.NEXT_RELOAD_TRANSIT_DATA, pendingDate.getTime().getTime());
                            stopSelf();
                        }
                    } catch (Exception ex) {}
                }

                @Override
                public void onFailed() {

                }
            });
            // The thread pool executor lets this fetch run alongside the city load that
            // reloadCityData starts right after, instead of queueing behind it on AsyncTask's
            // serial executor.
            fetchDeviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex) {}
    }

    private void reloadCityData() {
        try {
            // False so that this callback neither writes the reload date nor stops the service;
            // the city load below does both once the save finishes.
            fetchDeviceStatus(false);

            CityLoadTask cityLoadTask = new CityLoadTask(Preferences.getString(App.appContext, Preferences.PrefKey.AGENCY_CITY), new CityLoadTask.CityLoadListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onLoaded(final City city) {
                    // The TimerTask serves only as a Runnable, so the database save and preference
                    // writes run on their own thread.
                    Thread mThread = new Thread(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (city != null) {
                                    boolean storageStatus = TransitDatabase2.getInstance(getApplicationContext()).saveCity(city, false);
                                    // A failed save leaves the reload date unchanged, but the code
                                    // still posts the refresh event and stops the service.
                                    if (storageStatus) {
                                        Preferences.saveCitySettings(getApplicationContext(), city, true);
                                        Calendar pendingDate = Calendar.getInstance();
                                        pendingDate.add(Calendar.DATE, 30);
                                        Preferences.putLong(getApplicationContext(), Preferences.PrefKey.NEXT_RELOAD_TRANSIT_DATA, pendingDate.getTime().getTime());
                                        Log.d("Offline: Data Updated", "-------------- Updated ---------------");
                                        AppUtils.trackEvent(getApp(), "OfflineDataService", "Auto", "City Data Reloaded");
                                    }
                                } else {
                                    Log.d("Offline: Data Error", "-------------- Error ---------------");
                                    // A null city stores a date one day in the past, so a run on
                                    // day D writes D-1.
                                    Calendar pendingDate = Calendar.getInstance();
                                    pendingDate.add(Calendar.DATE, -1);
                                    Preferences.putLong(getApplicationContext(), Preferences.PrefKey.NEXT_RELOAD_TRANSIT_DATA, pendingDate.getTime().getTime());
                                    AppUtils.trackEvent(getApp(), "OfflineDataService", "Auto", "City Data Reloaded - Error");
                                }
                                // The service is still registered at this point, so its own String
                                // subscriber receives this event too.
                                EventBus.getDefault().post("Refresh");
                                // Reached after a save attempt and after a null city alike, ending
                                // the data job; only an exception above skips it.
                                stopSelf();
                            } catch (Exception ex) {}
                        }
                    });
                    mThread.start();
                }

                @Override
                public void onCancelled() {

                }
            });
            cityLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception ex) {}
    }

    private void loadCommonModels() {
        try {
            TransitDatabase2 db = TransitDatabase2.getInstance(getApplicationContext());
            try {
                // Each route's getType result is thrown away; the loop's only effect is the
                // database query and the calls on each model.
                for (CommonModel predictionModel : db.getRoutesByAgencyNames(App.agencyFilter)) {
                    predictionModel.getType();
                }
            } catch(Exception ex) {}
        } catch(Exception ex) {}
    }

    @Subscribe
    public void handleSomethingElse(String event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch(Exception ex) {}

        Log.d("Offline Service", "================   Stopped  ======================");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            // A start while the service still runs finds it registered already.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            Log.d("Offline Service", "++++++++++++ Started ++++++++++++++");

            // With no extra, the value defaults to 3, the status job.
            serviceType = intent.getIntExtra("mType", 3);
            // Cases 2 and 3 return because their tasks stop the service when they finish, and an
            // unknown value stops it at once; case 1 breaks and leaves the service running.
            switch (serviceType) {
                case 1: // Common Model Refresh
                    loadCommonModels();
                    break;
                case 2: // Data Refresh
                    reloadCityData();
                    return;

                case 3: // Status Refresh
                    fetchDeviceStatus(true);
                    return;

                default:
                    stopSelf();
                    return;
            }
        } catch (Exception ex) {}
    }
}
