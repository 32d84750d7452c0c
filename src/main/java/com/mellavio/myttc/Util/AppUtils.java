/*
 * Gathers the app's static helpers: intent builders that carry a Stop, Alarm, route or trip
 * through extras and open screens with a fade, dialog builders that share the dialog_title layout
 * through createTitledDialogBuilder, time and duration formatters, and map drawing for routes and
 * stop markers. Each put/get pair for stops and alarms must use the same extra keys, because the
 * receiving screen rebuilds the object from those keys alone. Most UI helpers catch their
 * exceptions, so a failure shows nothing rather than crashing.
 */
package com.mellavio.myttc.Util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Activity.CommonActivity;
import com.mellavio.myttc.Activity.ImageActivity;
import com.mellavio.myttc.Activity.LauncherActivity;
import com.mellavio.myttc.Activity.MainActivity;
import com.mellavio.myttc.Activity.PredictionActivity;
import com.mellavio.myttc.Activity.SettingsActivity;
import com.mellavio.myttc.Activity.StopTabbedActivity;
import com.mellavio.myttc.Activity.TripPlannerActivity;
import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.Service.OfflineDataService;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.CrowdSource;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.transit.api.TransitApi;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for opening screens, showing dialogs, formatting times and drawing on maps. The
 * class keeps no state of its own but writes App.agencyFilter and App.appKey.
 */
public class AppUtils {

    /**
     * Strictly greater than KitKat, so KitKat itself returns false.
     */
    public static boolean isLollipopOrLater() {
        // drawShapes uses this check to choose between line widths 11 and 6.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no app handles it.
     * NEW_TASK lets a non-activity context start the intent.
     */
    public static void openStoreListing(Context context) {
        // The package name identifies the listing in both the market URI and the web fallback.
        final String appPackageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // Only ActivityNotFoundException leads here. Any other exception from the first start
            // reaches the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Clears the whole task and starts MainActivity as its new root, so no earlier screen stays on
     * the back stack. Any failure is swallowed.
     */
    public static void restartApp(final Activity context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both flags are set.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.finish();
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The event name joins name and content_type with a space, so "Force" and "Update" give "Force
     * Update". Any failure, including a null analytics instance, is only printed.
     */
    public static void trackEvent(App context, String event_id, String name, String content_type) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = context.getAnalytics();

            Bundle params = new Bundle();
            // The id, name and content type are also sent as separate params, so each can be read
            // apart from the combined event name.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, event_id);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            params.putString(FirebaseAnalytics.Param.CONTENT, content_type);

            mFirebaseAnalytics.logEvent(name + " " + content_type, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the body is HTML.
     * Any failure, including no email app, is swallowed.
     */
    public static void sendFeedback(Context context) {
        try {
            // Recipient and subject come from string resources, so changing the feedback address
            // needs no code change.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getResources().getString(R.string.FeedBackEmail)));
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.FeedBackEmailSubject));
            // buildFeedbackBody gets the application context. It only reads Build fields and a
            // preference file.
            emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, buildFeedbackBody(context.getApplicationContext()));

            context.startActivity(emailIntent);
        } catch (Exception ex) {

        }

    }

    /**
     * These keys must match getAlarmFromIntent. A missing key reads back as 0, null or false.
     */
    public static void putAlarm(Intent i, Alarm alarm) {
        i.putExtra("remindBefore", alarm.getRemindBefore());
        i.putExtra("serviceEnd", alarm.getServiceEndTime());
        i.putExtra("trip", alarm.getTrip_id());
        i.putExtra("voice", alarm.isVoice());
    }

    /**
     * These keys must match getStopFromIntent. Route title and colours are not carried, so a stop
     * read back from the intent lacks them.
     */
    public static void putStop(Intent i, Stop stop) {
        i.putExtra("routeShortName", stop.getRoute());
        i.putExtra("routeBranch", stop.getRouteBranch());
        i.putExtra("towards", stop.getTowards());
        i.putExtra("agency", stop.getAgency());
        i.putExtra("stopId", stop.getStop_id());
        i.putExtra("stopCode", stop.getStop_code());

        // Coordinates are read back with getDoubleExtra, so they must be stored as doubles. Any
        // other type would read back as the default 0.
        i.putExtra("stopLat", stop.getStop_lat());
        i.putExtra("stopLon", stop.getStop_lon());
        i.putExtra("stopName", stop.getStop_name());
        // Route type and data source are read back with getIntExtra, so they must stay ints on
        // both sides.
        i.putExtra("routeType", stop.getRouteType());
        i.putExtra("dataSource", stop.getDataSource());
    }

    /**
     * Wraps a plain-text send in a chooser titled with the share string, so the user picks the
     * target app each time. Any failure is swallowed.
     */
    public static void shareApp(final Context context) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);

            i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_message));
            i.setType("text/plain");
            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.share)));
        } catch (Exception ex) {

        }
    }

    public static void showPurchaseSuccessDialog(final Activity context) {
        // Not cancelable, so the only way out is the Close button, and that always restarts the
        // app.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_success, null);

        builder.setView(layout);

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing this dialog restarts the app at MainActivity.
                restartApp(context);
            }
        });
        builder.show();
    }

    /**
     * Called once with the picked item; the dialog is dismissed right after.
     */
    public interface ModelSelectListener {
        void onModelSelected(CommonModel city);
    }

    /**
     * Shows the cities under Popular and All header rows in a list inside the shared titled
     * layout. A click passes the item to the listener and closes the dialog. cancelable decides
     * whether back or an outside tap can close it without a choice. Any exception is printed and
     * no dialog appears.
     */
    public static void showCitySelectDialog(final Context context, List<CommonModel> cities, final ModelSelectListener listener,
                                            boolean cancelable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);

            builder.setCancelable(cancelable);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
            builder.setView(view);

            ((TextView) view.findViewById(R.id.txtTitle)).setText(context.getString(R.string.selectCity));
            // The list view in the shared layout is turned on only here. The other dialogs built
            // on dialog_title enable the message or text field instead.
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, null));

            // Divide in between
            int index = 0;
            // Finds where the non-popular cities start; popular cities are expected first. index
            // is the first non-popular position plus one, because the Popular header inserted at 0
            // shifts every city down by one. Example: [P, P, N] gives index 3, so the list becomes
            // [Popular, P, P, All, N]. If every city is popular, or the list is empty, index stays
            // 0 and All goes in at position 0, ahead of Popular.
            for (int i = 0; i < cities.size(); i++) {
                if (!cities.get(i).getCity().isPopular()) {
                    index = i + 1;
                    break;
                }
            }
            // Both inserts change the caller's list in place. The header at 0 must go in first,
            // since index already counts it.
            cities.add(0, new CommonModel(context.getString(R.string.popular), CommonModel.Header));
            cities.add(index, new CommonModel(context.getString(R.string.all), CommonModel.Header));

            // The dialog is created before the adapter, so the click listener can capture it and
            // dismiss it after the callback.
            final AlertDialog dialog = builder.create();
            recyclerView.setAdapter(new CommonAdapter(cities, new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CommonModel item, View view, int position) {
                    listener.onModelSelected(item);
                    dialog.dismiss();
                }
            }));

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message is parsed as HTML, so plain text containing < or & is not shown literally. The
     * builder is returned unbuilt so callers can add buttons before building.
     */
    public static AlertDialog.Builder createTitledDialogBuilder(Context context, String title, String message) {
        // Every dialog built here is non-cancelable, so each caller must add a button that closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.txtTitle)).setText(title);

        // The same layout serves the city and save-stop dialogs, which turn on other views, so
        // each builder enables only the view it uses.
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(message));
        return builder;
    }

    public static void openCovidTrackerSite(Activity context) {
        try {
            // The app name is added as a query parameter. Any failure, such as no app able to open
            // the address, is swallowed.
            Intent mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://covid-tracker.example?app=" + context.getString(R.string.app_name)));
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } catch (Exception ex) {
        }
    }

    public static void showForceUpdateDialog(final Context context) {
        try {
            // The message comes from a resource and is parsed as HTML by the titled builder.
            AlertDialog.Builder builder = AppUtils.createTitledDialogBuilder(context, context.getString(R.string.force_update), context.getString(R.string.force_update_message));

            // This is the only button, and the titled builder is not cancelable. The dialog can
            // therefore only be left through Update, which opens the store and logs a "Force
            // Update" event.
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppUtils.openStoreListing(context);
                    AppUtils.trackEvent(((App) context.getApplicationContext()), "Dialog", "Force", "Update");
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    public static void showWhatsNewDialog(final Context context) {

        try {
            AlertDialog.Builder builder = AppUtils.createTitledDialogBuilder(context, context.getString(R.string.whatsNew), context.getString(R.string.whats_new_message));

            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // show builds and displays the dialog in one call. The result is the same as create
            // followed by show.
            builder.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Update opens the store and No is logged. Later only dismisses and logs nothing.
     */
    public static void showNewVersionDialog(final Context context) {

        try {
            AlertDialog.Builder builder = AppUtils.createTitledDialogBuilder(context, context.getString(R.string.new_version), context.getString(R.string.app_update_text));

            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppUtils.openStoreListing(context);
                    trackEvent(((App) context.getApplicationContext()), "Dialog", "New Version", "Update");
                }
            });
            // The neutral button logs "New Version No" before it closes. The negative Later button
            // below logs nothing.
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    trackEvent(((App) context.getApplicationContext()), "Dialog", "New Version", "No");
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } catch (Exception ex) {
        }
    }

    /**
     * Carries every stop extra but no routeSpecific flag, so PredictionActivity reads that key's
     * default.
     */
    public static void openStop(Activity context, Stop stop) {
        Intent i = new Intent(context, PredictionActivity.class);
        AppUtils.putStop(i, stop);
        context.startActivity(i);
        animateTransition(context);
    }

    public static void openRouteSpecificPrediction(Activity context, Stop stop, boolean fromService) {
        Intent i = new Intent(context, PredictionActivity.class);
        AppUtils.putStop(i, stop);
        // The fromService argument is sent under the routeSpecific key.
        i.putExtra("routeSpecific", fromService);
        context.startActivity(i);
        animateTransition(context);
    }

    /**
     * The Play review flow is requested only after the user taps Yes. launchReviewFlow needs the
     * activity, while the other calls use context.
     */
    public static void showRateDialog(final Context context, final Activity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            // Not cancelable. Yes starts the Play review request and No only closes.
            builder.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
            builder.setView(view);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes first. requestReviewFlow then runs asynchronously, and its
                    // result arrives in the listener below.
                    dialog.dismiss();
                    final ReviewManager manager = ReviewManagerFactory.create(context);
                    final Task<ReviewInfo> request = manager.requestReviewFlow();

                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            try {
                                // If requesting the review info fails, nothing is shown and
                                // APP_RATED is left unchanged.
                                if (task.isSuccessful()) {
                                    // We can get the ReviewInfo object
                                    ReviewInfo reviewInfo = task.getResult();

                                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                                    flow.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            try {
                                                showToast(context, "Rating Failed");
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            try {
                                                // This runs when the flow finishes, whether it
                                                // succeeded or failed. So APP_RATED records that the
                                                // flow was attempted, not that a review was written;
                                                // the review API does not report that.
                                                Preferences.putBoolean(context, Preferences.PrefKey.APP_RATED, true);

                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Remove goes to the remove_ads page of CommonActivity through handleLink and then logs the
     * tap. No only closes.
     */
    public static void showAdRemovalDialog(final Activity activity) {
        try {
            AlertDialog.Builder builder = AppUtils.createTitledDialogBuilder(activity, activity.getString(R.string.ad_removal), activity.getString(R.string.ad_removal_desc));

            builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    handleLink(activity, "remove_ads");

                    trackEvent(((App) activity.getApplicationContext()), "Dialog", "Remove Ads", "Remove Ads");
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Only the route's short name, agency and type are passed. Anything else about the route must
     * be looked up by the receiving screen.
     */
    public static void openStopsActivity(Activity context, Route route) {
        Intent intent = new Intent(context, StopTabbedActivity.class);
        intent.putExtra("mRoute", route.getRoute_short_name());
        intent.putExtra("mAgency", route.getAgency());
        intent.putExtra("routeType", route.getRoute_type());
        // Request code 101 must match the check in the caller's onActivityResult.
        context.startActivityForResult(intent, 101);
        animateTransition(context);
    }

    /**
     * Receives the EditText itself, so the listener reads its current text at save time.
     */
    public interface InputDialogCallback {
        void onInput(DialogInterface dialog, int which, EditText edtText);
    }

    /**
     * text pre-fills the field, and rename only switches the title between the rename and save
     * strings. Unlike the titled builder, this dialog keeps the default cancelable setting.
     */
    public static void showSaveStopDialog(final Activity context, String title, int icon, String text,
                                          boolean rename, final InputDialogCallback listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
        builder.setView(view);

        final EditText input = ((EditText) view.findViewById(R.id.txtText));
        input.setVisibility(View.VISIBLE);
        input.setText(text);

        if (rename)
            ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.renameStop);
        else
            ((TextView) view.findViewById(R.id.txtTitle)).setText(context.getString(R.string.saveStop));


        // Save passes the live EditText, so the callback reads whatever the user typed at that
        // moment. Closing after the click is left to the AlertDialog button.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onInput(dialog, which, input);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public static void openScheduledTimes(final Activity context, Stop stop) {
        // CommonActivity picks its page from which. The scheduledArrival and noToolbar flags
        // travel alongside, and no transition animation is applied here, unlike most openers.
        Intent i = new Intent(context, CommonActivity.class);
        i.putExtra("scheduledArrival", true);
        i.putExtra("which", "scheduledArrival");
        i.putExtra("noToolbar", true);
        AppUtils.putStop(i, stop);

        context.startActivity(i);
    }


    public static void showServiceAlerts(final Context context, String htmlFormatted) {
        try {
            // The text goes through Html.fromHtml in the titled builder, so alertsToHtml output
            // can be passed straight in.
            AlertDialog.Builder builder = AppUtils.createTitledDialogBuilder(context, context.getString(R.string.service_alerts), htmlFormatted);

            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (
                Exception ex) {
        }
    }

    public static void showEnableGpsDialog(final Context context) {
        // Uses the default dialog theme rather than CustomDialog and stays cancelable. Settings
        // opens the system location settings screen.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Enable GPS");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel, unlike dismiss, also fires any cancel listener. Cancelling is otherwise
                // the same as dismissing.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    public static void showToastRes(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }

    public static void animateTransition(Activity activity) {
        // Must be called right after startActivity or finish to affect that transition. Every
        // opener here calls it after startActivity.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A null map is ignored. zoom is an int, so only whole zoom levels can be requested. Camera
     * errors are swallowed.
     */
    public static void moveCamera(GoogleMap mMap, double lat, double lon, boolean animate, int zoom) {
        if (mMap != null) {
            try {
                CameraPosition finalPosition = new CameraPosition(new LatLng(lat, lon), zoom);

                if (animate) {
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(finalPosition));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(finalPosition));
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Both places are flattened into name, latitude and longitude extras under start and end keys.
     * CommonActivity opens its trip page from which.
     */
    public static void openTripResults(Activity context, TripPlace from, TripPlace to) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("which", "trip");
        intent.putExtra("startAddress", from.getName());
        intent.putExtra("startLat", from.getLat());
        intent.putExtra("startLon", from.getLon());
        intent.putExtra("endAddress", to.getName());
        intent.putExtra("endLat", to.getLat());
        intent.putExtra("endLon", to.getLon());
        context.startActivity(intent);
        animateTransition(context);
    }

    /**
     * Attaches crowd levels to each prediction that has vehicles, changing and returning the same
     * list. A null or empty crowdSources leaves every prediction untouched.
     */
    public static List<Prediction> assignCrowdLevels(List<Prediction> predictions, List<CrowdSource> crowdSources) {
        if (crowdSources != null && crowdSources.size() > 0) {
            // predictions must be non-null whenever crowdSources has items, because this loop runs
            // over it without a check.
            for (Prediction prediction : predictions) {
                if (prediction.isVehiclesExist()) {
                    List<Integer> crowdLevels = new ArrayList<>();

                    // For each vehicle only the first crowd source whose id matches, ignoring
                    // case, counts. Vehicles without a match add nothing, so crowdLevels can be
                    // shorter than the vehicle list, and its positions need not line up with
                    // vehicle positions.
                    for (String vehicle : prediction.getVehicle()) {
                        for (CrowdSource crowdSource : crowdSources) {
                            // Each crowd source's vehicle id must be non-null, or this comparison
                            // throws out of the method.
                            if (crowdSource.getVehicleId().equalsIgnoreCase(vehicle)) {
                                crowdLevels.add(crowdSource.getLevel());
                                break;
                            }
                        }
                    }

                    // Replaces any earlier levels on the prediction, even with an empty list when
                    // no vehicle matched.
                    prediction.setCrowdLevels(crowdLevels);
                }

            }
        }
        return predictions;
    }

    public static void openTripPlanner(Activity context) {
        Intent intent = new Intent(context, TripPlannerActivity.class);

        context.startActivity(intent);
        AppUtils.animateTransition(((Activity) context));
    }

    public static void openBetaVersion(Context context) {
        try {
            // The address comes from a string resource. Any failure, such as no app able to open
            // it, is swallowed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.beta_testing_url))));
        } catch (Exception ex) {
        }
    }

    /**
     * Carries one place as address, lat and lon plus the isStart flag. The no-argument overload
     * opens the planner without any place.
     */
    public static void openTripPlanner(Activity context, String name, double latitude, double longitude, boolean isStart) {
        Intent intent = new Intent(context, TripPlannerActivity.class);
        intent.putExtra("address", name);
        intent.putExtra("lat", latitude);
        intent.putExtra("lon", longitude);
        intent.putExtra("isStart", isStart);
        context.startActivity(intent);
        animateTransition(context);
    }

    /**
     * Builds HTML for the alerts dialog. Layout 1 adds a bold title, the description and, when
     * present, a Last Updated line. Layout 2 adds only a blank gap, and other layouts are skipped.
     * An empty list gives an empty string.
     */
    public static String alertsToHtml(List<Alert> alerts) {
        // Example: one layout-1 alert with title A, description D and time-ago "5 min" gives
        // "<br/><b>A</b><br/>D<br/>Last Updated: 5 min ago<br/>". Title and description go in
        // unescaped, so any HTML in them is rendered.
        String text = "";
        for (Alert item : alerts) {
            if (item.getLayout() == 1) {
                text += "<br/>" + "<b>" + item.getTitle() + "</b>" + "<br/>" + item.getDescription() + "<br/>";

                if (item.getTimeAgo() != null) {
                    text += "Last Updated: " + item.getTimeAgo() + " ago" + "<br/>";
                }
            } else if (item.getLayout() == 2) {
                text += "<br/><br/>";
            }
        }
        return text;
    }


    /**
     * A 40 ms pulse. Any failure to get or use the vibrator is ignored.
     */
    public static void vibrateShort(Activity context) {
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
        } catch (Exception ex) {
        }
    }

    /**
     * Switches to the given city through a network call. On success the order matters. The city is
     * saved first, then the preferences, then App.appKey is reloaded from the data store. Only
     * then is the activity restarted with its own intent, so it starts against the new city. A
     * false save result does nothing, a null result shows the error toast, and a network error is
     * ignored.
     */
    public static void setCityFromName(final Activity context, final Context baseContext, City city) {
        // The request uses the application context, so it does not hold onto the calling activity.
        TransitApi transitApi = new TransitApi(baseContext.getApplicationContext());

        transitApi.getRoutesByCity(city.getName(), city1 -> {
            try {
                if (city1 != null) {
                    if (App.getDataStore(baseContext).saveCity(city1, false)) {
                        Preferences.saveCitySettings(baseContext, city1, false);
                        App.appKey = App.getDataStore(baseContext).getFirstAgencyName();
                        context.finish();
                        // Restarting with the activity's own intent keeps its original extras.
                        context.startActivity(context.getIntent());
                    }
                } else {
                    showToast(baseContext, baseContext.getString(R.string.ErrorMessage_Message));
                }
            } catch (Exception ex) {
                // A failed save or preference write is printed, and the current screen stays as it
                // is.
                ex.printStackTrace();
            }
        }, volleyError -> {
        });
    }

    /**
     * Fits both points using the full display size, with padding of a quarter of the screen width.
     * A 1080 px wide screen gives 270 px.
     */
    public static void zoomToBounds(GoogleMap map, LatLng southPoint, LatLng northPoint, Context context, boolean animate) {
        // Only two points are included, so the bounds are the rectangle they span. The same point
        // given twice produces a box of zero size.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(southPoint);
        builder.include(northPoint);
        LatLngBounds bounds = builder.build();

        // Width and height are passed explicitly to newLatLngBounds, which lets the camera move
        // before the map view has been laid out.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (width * 0.25);

        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        }
    }

    /**
     * Adds one polyline through the shapes in list order. A null or empty list still adds an empty
     * polyline. Map errors are swallowed.
     */
    public static void drawShapes(Context context, List<Shape> shapes, GoogleMap mMap, int accentColor) {
        try {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(accentColor);

            // Thicker line above KitKat
            if (AppUtils.isLollipopOrLater())
                polylineOptions.width(11);
            else
                polylineOptions.width(6);

            if (shapes != null && shapes.size() > 0) {
                for (Shape shape : shapes) {
                    polylineOptions.add(new LatLng(shape.getShape_pt_lat(), shape.getShape_pt_lon()));
                }
            }
            mMap.addPolyline(polylineOptions);
        } catch (Exception ex) {
        }
    }

    /**
     * context must be a BaseActivity, and when fromMainActivity is true it must also be a
     * MainActivity. A wrong type throws inside the try, and no dialog or refresh happens.
     */
    public static void showAgencyFilterDialog(final Activity context, final boolean fromMainActivity) {
        try {
            final ArrayList<String> selectedItems = new ArrayList<>();

            List<Agency> agencies = ((BaseActivity) context).getTransitDb().getAllAgencies();

            // items holds the display titles and agencyNames holds the names at the same indexes.
            // The pre-check loop and the click listener both rely on that pairing.
            String[] items = new String[agencies.size()];
            final String[] agencyNames = new String[agencies.size()];

            for (int i = 0; i < agencies.size(); i++) {
                items[i] = agencies.get(i).getTitle();
                agencyNames[i] = agencies.get(i).getName();
            }

            boolean[] itemsChecked = new boolean[items.length];
            // Pre-checks an agency when its name occurs anywhere in the saved filter string. This
            // is a substring test, so a name contained in another name also matches.
            for (int i = 0; i < agencyNames.length; i++) {
                if (App.agencyFilter.contains(agencyNames[i])) {
                    itemsChecked[i] = true;
                    selectedItems.add(agencyNames[i]);
                }
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            View dialogLayout = context.getLayoutInflater().inflate(R.layout.dialog_agency_filter, null);
            // The inflated layout is used as a custom title, leaving the body free for the
            // multi-choice list.
            builder.setCustomTitle(dialogLayout);
            builder.setCancelable(false);

            builder.setMultiChoiceItems(items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // selectedItems tracks agency names, not the displayed titles, by index into
                    // agencyNames. An unchecked name is removed only if present.
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        selectedItems.add(agencyNames[which]);
                    } else if (selectedItems.contains(agencyNames[which])) {
                        // Else, if the item is already in the array, remove it
                        selectedItems.remove(agencyNames[which]);
                    }
                }
            });

            // Save closes the dialog in every case. An empty selection just skips the write.
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // An empty selection is not saved. The dialog is cancelled and the previous
                    // filter stays in place.
                    if (selectedItems.size() == 0) {
                        dialog.cancel();
                        AppUtils.showToast(context, "Please select agency.");
                        return;
                    }

                    try {
                        String filter = "";

                        // Builds a quoted, comma-separated list. Example: ["a", "b"] gives "'a',
                        // 'b', ". The trim leaves "'a', 'b',", and the last comma is then cut to
                        // give "'a', 'b'".
                        for (int i = 0; i < selectedItems.size(); i++) {
                            filter += "'" + selectedItems.get(i) + "', ";
                        }

                        filter = filter.trim();
                        if (filter.endsWith(",")) {
                            filter = filter.substring(0, filter.length() - 1);
                        }

                        // The preference and App.agencyFilter get the same string, so later reads
                        // from either agree. The main screen is refreshed only after both are set.
                        Preferences.putString(context, Preferences.PrefKey.AGENCY_FILTER, filter);
                        App.agencyFilter = filter;
                        if (fromMainActivity) {
                            ((MainActivity) context).refreshLinesFragment();
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }


    /**
     * Only values above 60 are split into hours, so exactly 60 stays "60". The minutes part is not
     * padded: 125 gives "2h 5" and 61 gives "1h 1".
     */
    public static String formatMinutes(int minutes) {
        String predictTime = "";
        // Zero and negative values take the plain branch, so -5 gives "-5".
        if (minutes > 60) {
            int hours = (minutes / 60);
            predictTime = hours + "h " + (minutes - (hours * 60));
        } else
            predictTime = "" + minutes;

        return predictTime;
    }

    /**
     * Seconds are truncated to whole minutes first. So 59 gives "0", and 3725 gives 62 minutes and
     * then "1h 2".
     */
    public static String formatDurationFromSeconds(int seconds) {
        // Integer division truncates toward zero, so -30 seconds also gives "0".
        int minutes = seconds / 60;
        String predictTime;
        if (minutes > 60) {
            int hours = (minutes / 60);
            predictTime = hours + "h " + (minutes - (hours * 60));
        } else
            predictTime = String.valueOf(minutes);

        return predictTime;
    }

    /**
     * Uses a 12-hour clock with a US-locale AM/PM marker in the device time zone, so 13:05 prints
     * as 01:05 PM. A new formatter is made on each call.
     */
    public static String formatTime(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(date.getTime());
    }

    /**
     * Same format as formatTime, with the marker on its own line, as in "01:05\nPM".
     */
    public static String formatTimeTwoLines(long millis) {
        Date date = new Date(millis);
        return new SimpleDateFormat("hh:mm\naa", Locale.US).format(date.getTime());
    }

    /**
     * An int argument selects this overload, not the millisecond one. A millisecond count must be
     * passed as a long to reach formatTime(long).
     */
    public static String formatTime(int time) {
        // Time is encoded as HHMMSS; pad it to six digits. For example, 93000 becomes "093000" and
        // prints as 09:30 AM.
        String text = String.format(Locale.US, "%06d", time);
        // The time is set on today's date in the device time zone. Date normalises out-of-range
        // fields, so an hour field of 25 rolls over to the next day and prints as 01:00 AM.
        Date date = new Date();
        date.setHours(Integer.parseInt(text.substring(0, 2)));
        date.setMinutes(Integer.parseInt(text.substring(2, 4)));
        // The date keeps today's milliseconds, but the pattern only prints hours and minutes, so
        // they never show.
        date.setSeconds(Integer.parseInt(text.substring(4, 6)));
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(date.getTime());
    }

    /**
     * Codes follow the GTFS route_type numbering. 3 and any unknown code fall through to the bus
     * icon.
     */
    public static int getRouteTypeIcon(int routeType) {
        switch (routeType) {
            case 0:
                return R.drawable.ic_streetcar;
            case 1:
                return R.drawable.ic_subway;

            case 2:
                return R.drawable.ic_train;

            case 4:
                return R.drawable.ic_boat;

            case 5:
                return R.drawable.ic_cable_car;

            case 6:
                return R.drawable.ic_gondola;
            case 7:
                return R.drawable.ic_funicular;

            default:
                return R.drawable.ic_bus;

        }
    }

    /**
     * Reverse of putAlarmExtras, using the same keys and defaults.
     */
    public static Alarm getAlarm(final Intent intent) {
        Alarm alarm = new Alarm();
        // Missing extras give remindBefore 0, serviceEnd 0, a null trip and voice off.
        alarm.setRemindBefore(intent.getIntExtra("remindBefore", 0));
        alarm.setServiceEndTime(intent.getIntExtra("serviceEnd", 0));
        alarm.setTrip_id(intent.getStringExtra("trip"));
        alarm.setVoice(intent.getBooleanExtra("voice", false));
        return alarm;
    }


    /**
     * Reads the premium flag and counter straight from the MyTTCPreferences file with raw keys.
     * These keys must match wherever those values are written. Mode 0 is private mode.
     */
    private static String buildFeedbackBody(Context context) {
        // The body starts with blank lines and dashed separators, then adds model, manufacturer
        // and OS release from Build. The last two lines show the stored premium flag and counter,
        // which default to false and 0.
        String _bugReportInfo = "";
        String phoneDetail = "                                               <br/>                                               <br/>---------------------------------------------- <br/>---------------------------------------------- <br/>---------------------------------------------- <br/><b>App Version:</b> 8.2 (130)" +
                "<br/><b>Phone:</b> " + Build.MODEL + " - " + Build.MANUFACTURER +
                "<br/><b>OS Version:</b> Android " + Build.VERSION.RELEASE;

        SharedPreferences sp = context.getSharedPreferences("MyTTCPreferences", 0);
        _bugReportInfo += phoneDetail + "<br/><b>Pro:</b> " + sp.getBoolean("_isPremiumUser", false) + "<br/><b>Count:</b> " + sp.getInt("counter", 0);
        return _bugReportInfo;
    }


    /**
     * Maps free-text direction to a compass word. Full words are tested before the two-letter
     * abbreviations, and north before east, so "Northeast" gives North. Abbreviations are plain
     * substring tests, so any text containing "sb" maps to South. A null direction is caught and
     * returned as null. Unmatched text comes back unchanged.
     */
    public static String parseDirection(String direction) {
        // Example: "Route 5 EB" lowercases to "route 5 eb". It contains none of the four full
        // words nor "nb", "sb" or "wb", so the final test returns East.
        try {
            if (direction.toLowerCase().contains("north"))
                return "North";
            else if (direction.toLowerCase().contains("south"))
                return "South";
            else if (direction.toLowerCase().contains("east"))
                return "East";
            else if (direction.toLowerCase().contains("west"))
                return "West";
            else if (direction.toLowerCase().contains("nb"))
                return "North";
            else if (direction.toLowerCase().contains("sb"))
                return "South";
            else if (direction.toLowerCase().contains("wb"))
                return "West";
            else if (direction.toLowerCase().contains("eb"))
                return "East";
        } catch (Exception ex) {

        }

        return direction;
    }

    /**
     * Builds a stop from the leg's boarding place, not its destination, carrying the route details
     * that putStopExtras writes.
     */
    public static Stop fromLeg(Leg leg) {
        // leg, its from-place and its headsign must be non-null, since each is used without a
        // check. Data source is always set to 2 here.
        Stop startStop = new Stop();
        startStop.setStop_name(leg.getFrom().getName());
        startStop.setTowards(leg.getHeadsign().trim());
        startStop.setRouteBranch(leg.getRouteBranch());
        startStop.setDataSource(2);
        startStop.setStop_id(leg.getFrom().getStopId_Formatted());
        startStop.setStop_code(leg.getFrom().getStopCode());
        startStop.setStop_lat(leg.getFrom().getLat());
        startStop.setStop_lon(leg.getFrom().getLon());
        startStop.setRoute(leg.getRouteShortName());
        startStop.setRouteTitle(leg.getRouteLongName());
        startStop.setRoute_color(leg.getRouteColor());
        startStop.setRouteType(leg.getRouteType());
        startStop.setRoute_text_color(leg.getRouteTextColor());
        startStop.setAgency(leg.getAgencyId());
        return startStop;
    }


    public static Bitmap createStopMarkerBitmap(Context context, Stop stop, float zoom) {

        int size = 0;
        // Marker size in pixels follows the integer part of the zoom, so 16.9 uses the size for
        // 16, which is 22. A zoom of 18 or more gives 30, and anything under 14 gives 10.
        switch ((int) zoom) {
            case 14:
                size = 15;
                break;
            case 15:
                size = 18;
                break;
            case 16:
                size = 22;
                break;
            case 17:
                size = 26;
                break;
            default:
                if (zoom >= 18) {
                    size = 30;
                } else
                    size = 10;
                break;
        }


        // Route types 1 and 2 get a square bitmap 2.5 times the base size; 22 at zoom 16 gives 55
        // by 55. The route-type icon is drawn over a coloured oval.
        if (stop.getRouteType() == 1 || stop.getRouteType() == 2) {
            // Bigger icon for rail
            Bitmap bmp = Bitmap.createBitmap((int) (size * 2.5), (int) (size * 2.5), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);

            ShapeDrawable mShapeDrawable = new ShapeDrawable(new OvalShape());
            mShapeDrawable.setIntrinsicHeight(20);
            mShapeDrawable.setIntrinsicWidth(20);
            mShapeDrawable.setBounds(new Rect(0, 0, 20, 20));
            mShapeDrawable.setPadding(8, 8, 8, 8);
            // SRC_IN keeps each layer's shape and replaces its pixels with the given colour. The
            // oval takes the stop's colour and the icon takes its text colour.
            mShapeDrawable.getPaint().setColor(stop.getAnyColor());

            Drawable subwayIcon = context.getResources().getDrawable(getRouteTypeIcon(stop.getRouteType()));
            subwayIcon.setColorFilter(stop.getAnyTextColor(), PorterDuff.Mode.SRC_IN);

            LayerDrawable layerDrawable = new LayerDrawable(
                    new Drawable[]{mShapeDrawable, subwayIcon});

            // These bounds are passed down to both layers, replacing the 20 by 20 bounds set on
            // the oval. The oval's 8 px padding insets the icon layer inside it.
            layerDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            layerDrawable.draw(canvas);
            return bmp;
        } else {
            // Other route types get a plain circle in the agency colour
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Unlike createStopMarker, the size here comes from the zoom switch above, not from a
            // dimension resource.
            Drawable d = context.getResources().getDrawable(R.drawable.circle);
            // This circle is tinted with the agency colour, while rail markers use the stop's own
            // colours.
            d.setColorFilter(stop.getAgencyColor(), PorterDuff.Mode.SRC_IN);
            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            d.draw(canvas);
            return bmp;
        }
    }

    /**
     * Reads the keys written by putStopExtras. Absent values read as null strings, 0 coordinates,
     * data source 0 and route type 3, which getRouteTypeIcon shows as a bus.
     */
    public static Stop getStopFromIntent(Intent intent) {
        Stop stop = new Stop();
        stop.setStop_code(intent.getStringExtra("stopCode"));
        stop.setStop_id(intent.getStringExtra("stopId"));
        stop.setStop_lat(intent.getDoubleExtra("stopLat", 0));
        stop.setStop_lon(intent.getDoubleExtra("stopLon", 0));
        stop.setStop_name(intent.getStringExtra("stopName"));
        stop.setRoute(intent.getStringExtra("routeShortName"));
        stop.setTowards(intent.getStringExtra("towards"));
        stop.setRouteBranch(intent.getStringExtra("routeBranch"));
        stop.setAgency(intent.getStringExtra("agency"));
        stop.setDataSource(intent.getIntExtra("dataSource", 0));
        stop.setRouteType(intent.getIntExtra("routeType", 3));
        return stop;
    }


    /**
     * Comma-joins vehicle ids from every prediction that has them, keeping order and duplicates,
     * as in "4001,4002". No vehicles gives an empty string.
     */
    public static String joinVehicleIds(List<Prediction> predictions) {
        List<String> vehicles = new ArrayList<>();
        // predictions must be non-null. An empty list gives an empty string.
        for (Prediction prediction : predictions) {
            if (prediction.isVehiclesExist()) {
                vehicles.addAll(prediction.getVehicle());
            }
        }
        return TextUtils.join(",", vehicles);
    }

    /**
     * When nothing has focus, getCurrentFocus returns null, the exception is caught and nothing
     * happens.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown forced.
            inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }

    /**
     * True only on API 24 exactly. Android 7.1 is API 25 and returns false.
     */
    public static boolean isNougat() {
        return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N;
    }

    /**
     * Returns false when there is no active network at all.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network can be active yet not connected, and that case also returns false.
        return (activeNetwork != null && activeNetwork.isConnected());

    }

    /** Opens a page of CommonActivity: a "which" key (about, help, privacy, remove_ads, invite, ...) or a web address. */
    public static void handleLink(Activity activity, String link) {
        // Null and empty links are ignored. Anything else is passed unchanged as which, so
        // CommonActivity must recognise the value.
        if (link == null || link.isEmpty())
            return;
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("which", link);
        activity.startActivity(intent);
        animateTransition(activity);
    }

    /** The page a notification asks MainActivity to open, if any. */
    public static String getLink(Intent intent) {
        // Returns null both for a null intent and for an intent without a link extra.
        return intent == null ? null : intent.getStringExtra("link");
    }

    /** After a purchase or a change that needs it, the app starts again from its home screen. */
    public static void handleResult(Activity activity) {
        // Delegates entirely to restartApp, so any failure there is swallowed.
        restartApp(activity);
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        animateTransition(activity);
    }

    public static void openOfflineMaps(Activity activity) {
        activity.startActivity(new Intent(activity, ImageActivity.class));
        animateTransition(activity);
    }

    /** The launcher, showing the city list. */
    public static void changeCity(Activity activity) {
        // The change-city request is carried twice: as the changeCity extra and as the CHANGE_CITY
        // preference. The current activity finishes once the launcher has been started.
        Intent intent = new Intent(activity, LauncherActivity.class);
        intent.putExtra("changeCity", true);
        Preferences.putBoolean(activity, Preferences.PrefKey.CHANGE_CITY, true);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The launcher, loading the current city's transit data again. */
    public static void reloadTransitData(Activity activity) {
        // The preference is written before the launcher is started.
        Preferences.putBoolean(activity, Preferences.PrefKey.AUTO_RELOAD_TRANSIT_DATA, true);
        activity.startActivity(new Intent(activity, LauncherActivity.class));
        activity.finish();
    }

    /** Background refresh: OfflineDataService's job 1 (common models), 2 (city data) or 3 (device status). */
    public static void reloadTransitData(Activity activity, int type) {
        // Runs as a started service with the job number in mType. No result comes back to the
        // caller.
        Intent intent = new Intent(activity, OfflineDataService.class);
        intent.putExtra("mType", type);
        activity.startService(intent);
    }

    public static void openSavedAddressEditor(Activity activity, int addressId, int type) {
        // CommonActivity opens the editor page for which set to address. The id and type travel as
        // SavedAddressId and AddressType.
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("which", "address");
        intent.putExtra("SavedAddressId", addressId);
        intent.putExtra("AddressType", type);
        activity.startActivity(intent);
        animateTransition(activity);
    }

    /** The arrivals at the stop where a trip's ride starts, for its route only. */
    public static void openLeg(Activity activity, Stop stop, boolean routeSpecific) {
        // Builds the same intent as openRouteSpecificPrediction, with the flag under the
        // routeSpecific key.
        Intent i = new Intent(activity, PredictionActivity.class);
        putStop(i, stop);
        i.putExtra("routeSpecific", routeSpecific);
        activity.startActivity(i);
        animateTransition(activity);
    }

    /** The invite page, where a user shares the app. */
    public static void openPromo(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("which", "invite");
        // NEW_TASK lets a non-activity context start the page. No transition is applied, because
        // context need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBusLocationHelp(Context context) {
        try {
            AlertDialog.Builder builder = createTitledDialogBuilder(context, context.getString(R.string.map_fragment), context.getString(R.string.busLocationHelp));
            builder.setPositiveButton(R.string.close, (dialog, id) -> dialog.dismiss());
            builder.show();
            // HELP_BUS_LOCATION is set to false only after show succeeds. An exception before this
            // leaves the flag as it was.
            Preferences.putBoolean(context, Preferences.PrefKey.HELP_BUS_LOCATION, false);
        } catch (Exception ex) {
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity, int title, int message) {
        // Resolves both string ids and delegates, so the builder is non-cancelable like every
        // titled builder.
        return createTitledDialogBuilder(activity, activity.getString(title), activity.getString(message));
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the providers. canUseLocation adds the permission check.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Location can be asked for: the permission is granted and a provider is on. */
    public static boolean canUseLocation(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && isLocationEnabled(context);
    }

    public static boolean isLargeScreen() {
        // Reads the system resources, not an activity's, so it reflects the device configuration.
        // Both LARGE and XLARGE count.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getRouteTypeName(int routeType) {
        // Uses the same codes as getRouteTypeIcon, so a name and an icon for one code agree. 3 and
        // unknown codes give Bus.
        switch (routeType) {
            case 0:
                return "Streetcar";
            case 1:
                return "Subway";
            case 2:
                return "Rail";
            case 4:
                return "Ferry";
            case 5:
                return "Cable car";
            case 6:
                return "Gondola";
            case 7:
                return "Funicular";
            default:
                return "Bus";
        }
    }

    /** The theme's primary colour. */
    public static int getThemeColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final value. If the theme lacks the attribute,
        // data keeps its default of 0.
        activity.getTheme().resolveAttribute(R.attr.primaryColor, value, true);
        return value.data;
    }

    public static int getListBackgroundColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Same lookup as getThemeColor, for the platform background attribute.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    /** A round map marker in the given colour. */
    public static Bitmap createMarkerIcon(Context context, int color) {
        // The size comes from a dimension resource in pixels, so it scales with screen density.
        return tintedBitmap(context, R.drawable.circle, color, R.dimen.map_dot_marker_size_small);
    }

    /** A stop's map marker in the given colour. */
    public static Bitmap createStopMarker(Context context, int color) {
        return tintedBitmap(context, R.drawable.stop_circle, color, R.dimen.ic_bus_location_stop_marker);
    }

    private static Bitmap tintedBitmap(Context context, int drawableId, int color, int sizeId) {
        int size = context.getResources().getDimensionPixelSize(sizeId);
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // mutate gives this drawable its own state, so the colour filter does not carry over to
        // other users of the same resource.
        Drawable d = context.getResources().getDrawable(drawableId).mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(bmp));
        return bmp;
    }

    /** Draws each of a subway line's shapes as its own line. */
    public static void drawTtcShapes(Context context, List<List<Shape>> shapes, GoogleMap map, int accentColor) {
        // Each inner list becomes a separate polyline through drawShapes, and each gets the same
        // colour and width.
        if (shapes != null)
            for (List<Shape> shape : shapes)
                drawShapes(context, shape, map, accentColor);
    }

    /**
     * The cast throws if the id names a view of another type, and an id that is not found returns
     * null. The same holds for the two finders below.
     */
    public static Button findButton(Activity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    public static Spinner findSpinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    public static RecyclerView findRecyclerView(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }
}
