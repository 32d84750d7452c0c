/*
 * Wraps the app's remote transit services as asynchronous Volley calls. Each public method formats
 * a URL, choosing Locale.ENGLISH for any query values, and gets its headers from buildHeaders. It
 * then builds a Gson- or XML-parsing request, tags it with a number and adds it to the queue from
 * VolleyHelper. Results reach callers only through the listeners they pass in; each error callback
 * prints the stack trace before forwarding the VolleyError. For stops whose data source is 0,
 * predictions and vehicle locations try the XML feed at FEED_URL first and fall back to the JSON
 * API. Private helpers parse that feed, build route lists for alert queries and reword direction
 * titles.
 */
package app.transit.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.mellavio.transitprediction.Model.CrowdSource;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invite;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Model.ScheduledArrival;
import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.transit.core.util.ApiConstants;
import app.transit.core.util.ApiUrls;
import app.transit.core.util.TimeAgo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless apart from the Context, so one instance can serve many overlapping requests; every
 * call is independent and answers through its own listeners.
 */
public class TransitApi {
    /**
     * Kept only to reach the shared request queue through VolleyHelper.getInstance on every call.
     */
    private final Context context;

    /**
     * Nothing is requested here; each network call starts only when one of the public methods
     * runs.
     */
    public TransitApi(Context context) {
        this.context = context;
    }

    /**
     * Delivers arrival predictions for one stop. Data source 0 tries the XML feed, and if that
     * errors or yields an empty or null list it silently retries through requestPredictions
     * against the JSON API. In that path only the JSON request can reach errorListener. Any other
     * data source goes straight to the JSON API.
     */
    public void fetchPredictions(final Stop stop, final boolean includeRoute,
                                 final Response.Listener<List<Prediction>> listener, final Response.ErrorListener errorListener) {
        // Only data source 0 is tried against the XML feed; every other value skips it entirely.
        if (stop.getDataSource() == 0) {
            // Works on a copy so that the feed's agency spelling never leaks back into the Stop.
            String agency = new String(stop.getAgency());
            if (agency.equals("sfmuni"))//Agency id differs in the XML feed
                agency = "sf-muni";

            String url = "";
            // With a stop code the feed is queried by stopId and the route filter is optional.
            // Without one, the feed's s and r parameters always need both the stop id and the
            // route.
            if (stop.getStop_code() != null) {
                url = ApiUrls.FEED_URL + String.format(Locale.ENGLISH, "?command=predictions&useShortTitles=true&a=%s&stopId=%s",
                        agency, stop.getStop_code());
                // Appending r narrows the stop-code query to the stop's own route; without it the
                // feed returns every route serving that stop code.
                if (includeRoute)
                    url += "&r=" + stop.getRoute();
            } else {
                url = ApiUrls.FEED_URL + String.format(Locale.ENGLISH, "?command=predictions&useShortTitles=true&a=%s&s=%s&r=%s",
                        agency, stop.getStop_id(), stop.getRoute());
            }

            // The wrapped listener decides between using the feed result and falling back. Because
            // of that, an empty feed answer costs a second request rather than being reported as
            // empty.
            requestPredictionsXml(url, new Response.Listener<List<Prediction>>() {
                @Override
                public void onResponse(List<Prediction> response) {
                    // A null list (parse failure) and an empty list (no predictions in the feed)
                    // both count as a miss and trigger the JSON fallback.
                    if (response != null && response.size() > 0) {
                        listener.onResponse(response);
                    } else {
                        requestPredictions(stop, includeRoute, listener, errorListener);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A feed transport error is not passed to the caller; the JSON API gets a
                    // chance first and only its failure reaches errorListener.
                    requestPredictions(stop, includeRoute, listener, errorListener);
                }
            });
        } else {
            requestPredictions(stop, includeRoute, listener, errorListener);
        }
    }

    /**
     * Fetches the XML feed and turns the parser into predictions. If parsePredictions throws a
     * checked parser or IO exception, the listener receives null instead of an error.
     * fetchPredictions relies on that null to fall back.
     */
    private void requestPredictionsXml(final String url, final Response.Listener<List<Prediction>> listener, Response.ErrorListener errorListener) {
        XmlRequest<?> xmlRequest = new XmlRequest<>(Request.Method.GET, url,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        try {
                            // The early return keeps the listener from being called twice: once
                            // here on success and once more with null below.
                            List<Prediction> predictions = parsePredictions(response);
                            listener.onResponse(predictions);
                            return;
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached only after a caught exception, so null signals "parse failed" as
                        // distinct from an empty list.
                        listener.onResponse(null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });
        // Shares tag 16 with the JSON prediction request in requestPredictions. Volley's
        // cancelAll(tag) can therefore stop both the feed attempt and its fallback together.
        xmlRequest.setTag(16);
        VolleyHelper.getInstance(context).addToRequestQueue(xmlRequest);

    }

    /**
     * Looks up weather either by city name or by coordinates. A non-null city always wins and
     * lat/long_ are then ignored; with a null city both coordinates are sent as given, even if
     * they are null.
     */
    public void getWeather(String city, final String lat, final String long_, final Response.Listener<Weather> listener, final Response.ErrorListener errorListener) {
        String url;
        if (city != null)
            url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "weather/get?city=%s", city);
        else {
            url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "weather/get?lat=%s&lon=%s", lat, long_);
        }

        GsonBuilder builder = new GsonBuilder();
        // Only fields marked with Gson's @Expose are read into Weather, so unmarked fields keep
        // their defaults.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        Type type = new TypeToken<Weather>() {
        }.getType();
        GsonRequest<Weather> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<Weather>() {
                    @Override
                    public void onResponse(Weather response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        }, gson);
        request.setTag(15);
        VolleyHelper.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Posts an invite and reports the resulting DeviceStatus. It uses the invite service's URL and
     * the header set built with false.
     */
    public void createInvite(Invite invite, final Response.Listener<DeviceStatus> listener, final Response.ErrorListener errorListener) {
        String url = ApiUrls.INVITE_API_URL + "appInvite/Create";

        Type type = new TypeToken<DeviceStatus>() {
        }.getType();
        GsonRequest<DeviceStatus> request = new GsonRequest<>(Request.Method.POST, url, type, buildHeaders(false),
                new Response.Listener<DeviceStatus>() {
                    @Override
                    public void onResponse(DeviceStatus response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });
        // The Invite object is handed to GsonRequest as the POST body.
        request.setBody(invite);
        request.setTag(21);
        // 5000 ms first timeout, up to 5 retries, backoff multiplier 1.0. A slow invite call can
        // therefore keep the caller waiting through several attempts before errorListener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Turns a coordinate pair into a SavedAddress through the API's ReverseGeocode endpoint.
     */
    public void reverseGeocode(double lat, double long_, final Response.Listener<SavedAddress> listener, final Response.ErrorListener errorListener) {
        // %f writes six decimals, and Locale.ENGLISH forces a dot separator: 43.65 becomes
        // "43.650000" even on devices whose locale uses commas.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/ReverseGeocode?lat=%f&lon=%f", lat, long_);

        Type type = new TypeToken<SavedAddress>() {
        }.getType();
        GsonRequest<SavedAddress> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<SavedAddress>() {
                    @Override
                    public void onResponse(SavedAddress response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(20);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Searches addresses near a point and wraps each hit as a CommonModel of type Searched_Address
     * for list display.
     */
    public void searchAddresses(String key, double lat, double long_,
                                final Response.Listener<List<CommonModel>> listener, Response.ErrorListener errorListener) {
        // Only the free-text query goes through Uri.encode, so spaces or '&' in key cannot split
        // the query string; the numbers need no encoding.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/searchAddress?lat=%f&lon=%f&query=%s",
                lat, long_, Uri.encode(key));

        Type type = new TypeToken<List<SavedAddress>>() {
        }.getType();
        GsonRequest<List<SavedAddress>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<SavedAddress>>() {
                    @Override
                    public void onResponse(List<SavedAddress> response) {
                        List<CommonModel> commonModels = new ArrayList<>();
                        // A null or empty response yields an empty list, so the listener never
                        // receives null from this method.
                        if (response != null && response.size() > 0) {
                            for (SavedAddress savedAddress : response) {
                                commonModels.add(new CommonModel(savedAddress, CommonModel.Searched_Address));
                            }
                        }
                        listener.onResponse(commonModels);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(19);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads every city, sorted by popularity, for the given data version. Each city gets a
     * lowercase keyword string for searching and is wrapped as a CommonModel of type City. A null
     * response becomes an empty list.
     */
    public void getCities(int currentVersion, final Response.Listener<List<CommonModel>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.CITY_API_URL + String.format(Locale.ENGLISH, "city/getAll?sortByPopular=true&version=%d", currentVersion);

        Type type = new TypeToken<List<City>>() {
        }.getType();
        GsonRequest<List<City>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(false),
                new Response.Listener<List<City>>() {
                    @Override
                    public void onResponse(List<City> response) {
                        List<CommonModel> commonModels = new ArrayList<>();
                        if (response != null && response.size() > 0) {
                            for (City city : response) {
                                // Keywords are lowercase and each term ends in a space. For
                                // example, Toronto, ON with agency TTC / Toronto Transit
                                // Commission gives "toronto on ttc toronto transit commission ".
                                String keywords = city.getName().toLowerCase() + " " + city.getState().toLowerCase() + " ";
                                if (city.getAgencies() != null) {
                                    for (Agency agency : city.getAgencies()) {
                                        keywords += agency.getFriendlyName().toLowerCase() + " " +
                                                agency.getTitle().toLowerCase() + " ";
                                    }
                                }

                                // Stored on the City itself, so the searchable text travels with
                                // the model into the CommonModel wrapper.
                                city.setSearchableData(keywords);
                                commonModels.add(new CommonModel(city, CommonModel.City));
                            }
                        }
                        listener.onResponse(commonModels);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(3);
        // Same 5000 ms / 5 retries / 1.0 policy as createInvite and getRoutesByCity, the calls
        // that go to the city and invite services.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));
        VolleyHelper.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Sends the given version name to version/check and returns the server's Version answer
     * unchanged.
     */
    public void checkVersion(String version, final Response.Listener<Version> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "version/check?name=%s", version);

        Type type = new TypeToken<Version>() {
        }.getType();
        GsonRequest<Version> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<Version>() {
                    @Override
                    public void onResponse(Version response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(12);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Asks for crowding reports for a list of vehicles. The request is made only for the agency
     * "ttc" (any case) and only when the vehicles string is non-empty.
     */
    public void getCrowdedVehicles(String vehicles, String agency, final Response.Listener<List<CrowdSource>> listener, Response.ErrorListener errorListener) {
        // The length check means vehicles must be non-null; a null string would throw before any
        // request is built.
        if (agency.equalsIgnoreCase("ttc") && vehicles.length() != 0) {
            String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getCrowdedVehicles?vehicles=%s&agency=%s", vehicles, agency);

            Type type = new TypeToken<List<CrowdSource>>() {
            }.getType();
            GsonRequest<List<CrowdSource>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                    new Response.Listener<List<CrowdSource>>() {
                        @Override
                        public void onResponse(List<CrowdSource> response) {
                            listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logError(error);
                    errorListener.onErrorResponse(error);
                }
            });

            request.setTag(23);
            VolleyHelper.getInstance(context).addToRequestQueue(request);
        } else {
            // Rejected input is reported at once and synchronously, with a null VolleyError. Error
            // listeners for this call must therefore handle a null argument.
            errorListener.onErrorResponse(null);
        }
    }

    /**
     * Gets today's directions for a route of an agency; both values go into the URL unencoded.
     */
    public void getDirections(String route, String agency, final Response.Listener<List<Direction>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getDirections?today=true&route=%s&agency=%s", route, agency);
        Type type = new TypeToken<List<Direction>>() {
        }.getType();
        GsonRequest<List<Direction>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Direction>>() {
                    @Override
                    public void onResponse(List<Direction> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(5);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Finds stops near a point for an agency. isCar is sent as groupByStop, so car mode asks the
     * API to group results by stop.
     */
    public void getNearbyStops(double lat, double lng, String agency, boolean isCar,
                               final Response.Listener<List<Stop>> listener, Response.ErrorListener errorListener) {

        // %b prints "true" or "false", and %f gives six-decimal coordinates with a dot separator.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getNearby?groupByStop=%b&lat=%f&lon=%f&agency=%s",
                isCar, lat, lng, agency);
        Type type = new TypeToken<List<Stop>>() {
        }.getType();
        GsonRequest<List<Stop>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Stop>>() {
                    @Override
                    public void onResponse(List<Stop> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(6);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches the path shapes for a trip so a route line can be drawn. Trip id, agency and route
     * are all needed by the endpoint.
     */
    public void getPath(String tripId, String route, String agency,
                        final Response.Listener<List<Shape>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getPath?tripid=%s&agency=%s&route=%s",
                tripId, agency, route);
        Type type = new TypeToken<List<Shape>>() {
        }.getType();
        GsonRequest<List<Shape>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Shape>>() {
                    @Override
                    public void onResponse(List<Shape> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(7);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads one city with its routes from the city service, using the header set built with false
     * and the longer retry policy.
     */
    public void getRoutesByCity(String city, final Response.Listener<City> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.CITY_API_URL + String.format(Locale.ENGLISH, "city/getRoutesByCity?city=%s", city);
        Type type = new TypeToken<City>() {
        }.getType();
        GsonRequest<City> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(false),
                new Response.Listener<City>() {
                    @Override
                    public void onResponse(City response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(4);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches the scheduled arrivals for a stop and route on a given day, sending both the stop id
     * and the stop code. Each arrival is wrapped with the single-argument CommonModel constructor.
     */
    public void getScheduledArrivals(String route, String stopId, String stopCode, String agency,
                                     int day, final Response.Listener<List<CommonModel>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getScheduledArrival?route=%s&agency=%s&stopId=%s&stopCode=%s&day=%d",
                route, agency, stopId, stopCode, day);

        Type type = new TypeToken<List<ScheduledArrival>>() {
        }.getType();
        GsonRequest<List<ScheduledArrival>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<ScheduledArrival>>() {
                    @Override
                    public void onResponse(List<ScheduledArrival> response) {
                        // A null or empty response still yields an empty list, never null.
                        List<CommonModel> arrivals = new ArrayList<>();
                        if (response != null && response.size() > 0) {
                            for (ScheduledArrival arrival : response) {
                                arrivals.add(new CommonModel(arrival));
                            }
                        }
                        listener.onResponse(arrivals);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(8);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads alerts for a stop. When predictions are given, the routes and route types sent are
     * rebuilt from them by collectRoutes. Otherwise the existing strings are sent as they are.
     */
    public void getAlerts(String agency, String stopId, String stopCode, List<Prediction> predictions,
                          String existingRoutes, String existingRouteTypes, final Response.Listener<List<Alert>> listener, Response.ErrorListener errorListener) {
        String routes = existingRoutes;
        String routeTypes = existingRouteTypes;

        // collectRoutes itself falls back to the existing strings when no prediction qualifies, so
        // non-null predictions never blank out the routes.
        if (predictions != null) {
            String[] routesData = collectRoutes(predictions, existingRoutes, existingRouteTypes);
            routes = routesData[0];
            routeTypes = routesData[1];
        }

        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitAlert/getByRoutes?agency=%s&stopId=%s&stopCode=%s&routes=%s&routeTypes=%s",
                agency, stopId, stopCode, routes, routeTypes);
        Type type = new TypeToken<List<Alert>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        // The ApiUrls instance is registered as Gson's type adapter for Date fields, so alert
        // dates are handled by that adapter and not by Gson's default.
        builder.registerTypeAdapter(Date.class, new ApiUrls());
        // serializeNulls only changes output; setLenient makes reading alerts tolerant of JSON
        // that does not strictly follow the syntax rules.
        builder.serializeNulls();
        builder.setLenient();
        Gson gson = builder.create();

        GsonRequest<List<Alert>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Alert>>() {
                    @Override
                    public void onResponse(List<Alert> response) {
                        if (response != null) {
                            for (Alert alert : response) {
                                // Alerts without a creation date keep whatever timeAgo they
                                // already had; the others get a relative time computed when the
                                // response arrives.
                                if (alert.getDateCreated() != null) {
                                    alert.setTimeAgo(TimeAgo.getTimeAgo(null, null, alert.getDateCreated()));
                                }
                            }
                        }
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        }, gson);

        request.setTag(17);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads alerts for an agency in a language, passing a version number, with the same Gson setup
     * as getAlerts but without computing timeAgo.
     */
    public void getAlertsV1(String agency, int version, String lang, final Response.Listener<List<Alert>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitAlert/getV1?agency=%s&version=%d&lang=%s",
                agency, version, lang);

        Type type = new TypeToken<List<Alert>>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new ApiUrls());
        builder.serializeNulls();
        builder.setLenient();
        Gson gson = builder.create();

        GsonRequest<List<Alert>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Alert>>() {
                    @Override
                    public void onResponse(List<Alert> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        }, gson);

        request.setTag(2);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads the stops and path for one direction of a route. The response's stops are stamped with
     * the request's context and wrapped for list display.
     */
    public void getStops(String route, String agency, String towards, int directionId, int routeType,
                         final Response.Listener<StopAndPath> listener, Response.ErrorListener errorListener) {
        // routeType is not sent; it is only copied onto each returned stop below.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getStops?today=true&includePath=true&agency=%s&route=%s&directionId=%d&direction=%s",
                agency, route, directionId, towards);

        Type type = new TypeToken<StopAndPath>() {
        }.getType();
        GsonRequest<StopAndPath> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<StopAndPath>() {
                    @Override
                    public void onResponse(StopAndPath response) {
                        if (response != null) {
                            List<CommonModel> commonModels = new ArrayList<>();
                            // Agency, route, towards and routeType on each stop are overwritten
                            // with the request's values. Later calls such as fetchPredictions that
                            // read these fields from the stop will then use them.
                            for (Stop stop : response.getStops()) {
                                stop.setAgency(agency);
                                stop.setRoute(route);
                                stop.setTowards(towards);
                                stop.setRouteType(routeType);
                                commonModels.add(new CommonModel(stop, CommonModel.Stop));
                            }
                            response.setStopsCommon(commonModels);
                            listener.onResponse(response);
                        } else {
                            // A null response becomes an empty StopAndPath with empty shape, stop
                            // and wrapper lists, so callers never see null from this method.
                            StopAndPath empty = new StopAndPath();
                            empty.setShapes(new ArrayList<Shape>());
                            empty.setStops(new ArrayList<Stop>());
                            empty.setStopsCommon(new ArrayList<CommonModel>());
                            listener.onResponse(empty);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(9);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads a single stop by id and agency and passes it on as received.
     */
    public void getStop(String stopId, String agency, final Response.Listener<Stop> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getStop?stopId=%s&agency=%s", stopId, agency);

        Type type = new TypeToken<Stop>() {
        }.getType();
        GsonRequest<Stop> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<Stop>() {
                    @Override
                    public void onResponse(Stop response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(10);
        VolleyHelper.getInstance(context).addToRequestQueue(request);

    }


    /**
     * Fetches a day's timetable for a stop. Route, agency, stop id and stop code all come from the
     * Stop, and the rows are parsed as Prediction objects.
     */
    public void getTimetable(Stop stop, int day, final Response.Listener<List<Prediction>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getTimetable?route=%s&agency=%s&stopId=%s&stopCode=%s&day=%d",
                stop.getRoute(), stop.getAgency(), stop.getStop_id(), stop.getStop_code(), day);

        Type type = new TypeToken<List<Prediction>>() {
        }.getType();
        GsonRequest<List<Prediction>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Prediction>>() {
                    @Override
                    public void onResponse(List<Prediction> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(11);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Plans a transit-plus-walking trip between two places at a chosen time. It asks for up to 6
     * itineraries with intermediate stops, English output and no wheelchair constraint.
     */
    public void planTrip(String agency, TripPlace fromPlace, TripPlace toPlace, TimeOption option,
                         final Response.Listener<TripResponse> listener, Response.ErrorListener errorListener) {
        // Each place is sent as "lat,lon". Time and date are inserted as the TimeOption returns
        // them, with no reformatting here.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH,
                "transitData/planTrip_v1?fromPlace=%s,%s&toPlace=%s,%s&time=%s&date=%s" +
                        "&mode=TRANSIT,WALK&wheelchair=false&locale=en&numItineraries=6&showIntermediateStops=true&agency=%s",
                fromPlace.getLat(), fromPlace.getLon(), toPlace.getLat(), toPlace.getLon(), option.getTime(), option.getDate(), agency);
        // A departure time asks for trips leaving after the time; otherwise the time is treated as
        // the arrival deadline.
        if (option.isDepartureTime())
            url += "&arriveBy=false";
        else
            url += "&arriveBy=true";

        Type type = new TypeToken<TripResponse>() {
        }.getType();

        GsonRequest<TripResponse> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<TripResponse>() {
                    @Override
                    public void onResponse(TripResponse response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        request.setTag(18);
        VolleyHelper.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Delivers vehicle locations for the stop's route. It mirrors fetchPredictions: data source 0
     * tries the XML feed and falls back to requestVehicleLocations on error, null or an empty
     * list. Only the JSON request can reach errorListener.
     */
    public void getVehicles(final Stop stop,
                            final String trips,
                            final Response.Listener<List<Vehicle>> listener,
                            final Response.ErrorListener errorListener) {

        if (stop.getDataSource() == 0) {
            //Try the XML feed first, fall back to the JSON API
            String agency = new String(stop.getAgency());
            if (agency.equals("sfmuni"))//Agency id differs in the XML feed
                agency = "sf-muni";
            // The feed query uses only agency and route; trips and the stop's ids matter only to
            // the JSON fallback.
            String url = ApiUrls.FEED_URL + String.format(Locale.ENGLISH, "?command=vehicleLocations&a=%s&r=%s",
                    agency, stop.getRoute());

            // A missing or empty feed result is treated like a failure and silently retried
            // through the JSON API.
            requestVehiclesXml(url, new Response.Listener<List<Vehicle>>() {
                @Override
                public void onResponse(List<Vehicle> response) {
                    if (response != null && response.size() > 0) {
                        listener.onResponse(response);
                    } else {
                        requestVehicleLocations(stop, trips, listener, errorListener);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestVehicleLocations(stop, trips, listener, errorListener);
                }
            });
        } else {
            requestVehicleLocations(stop, trips, listener, errorListener);
        }
    }


    /**
     * Fetches the vehicle feed and parses it. On a caught parser or IO exception the listener
     * receives null rather than an error, which getVehicles reads as "fall back".
     */
    private void requestVehiclesXml(String url, final Response.Listener<List<Vehicle>> listener, Response.ErrorListener errorListener) {
        XmlRequest<?> xmlRequest = new XmlRequest<>(Request.Method.GET, url,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        // Starts as null so that the call after a caught exception passes null
                        // instead of a half-built list.
                        List<Vehicle> vehicles = null;
                        try {
                            vehicles = parseVehicles(response);
                            listener.onResponse(vehicles);
                            return;
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached only after one of the caught exceptions, so vehicles is still
                        // null here.
                        listener.onResponse(vehicles);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });
        // Tag 1 is shared with requestVehicleLocations, so the feed attempt and its JSON fallback
        // can be cancelled together by tag.
        xmlRequest.setTag(1);
        VolleyHelper.getInstance(context).addToRequestQueue(xmlRequest);
    }



    //Helpers

    private void requestVehicleLocations(Stop stop, String trips,
                                         final Response.Listener<List<Vehicle>> listener,
                                         final Response.ErrorListener errorListener) {
        // The JSON fallback sends everything it knows about the stop: agency, route, the caller's
        // trips string, stop id, stop code and route type. %d requires getRouteType to return an
        // integer type.
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getVehicleLocation?agency=%s&route=%s&trips=%s&stopId=%s&stopCode=%s&routeType=%d",
                stop.getAgency(), stop.getRoute(), trips, stop.getStop_id(), stop.getStop_code(), stop.getRouteType());

        Type type = new TypeToken<List<Vehicle>>() {
        }.getType();
        GsonRequest<List<Vehicle>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Vehicle>>() {
                    @Override
                    public void onResponse(List<Vehicle> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        // Same tag as the XML vehicle request.
        request.setTag(1);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * JSON prediction request, used directly for data sources other than 0 and as the fallback for
     * the XML feed. optionalRoute always carries the stop's route; route is added only when
     * includeRoute is set.
     */
    private void requestPredictions(Stop stop, boolean includeRoute, final Response.Listener<List<Prediction>> listener, Response.ErrorListener errorListener) {
        String url = ApiUrls.API_URL + String.format(Locale.ENGLISH, "transitData/getPredictions?agency=%s&stopId=%s&stopCode=%s&routeType=%d&optionalRoute=%s",
                stop.getAgency(), stop.getStop_id(), stop.getStop_code(), stop.getRouteType(), stop.getRoute());
        // Only route, not optionalRoute, makes the query route-specific.
        if (includeRoute)
            url += "&route=" + stop.getRoute();

        Type type = new TypeToken<List<Prediction>>() {
        }.getType();
        GsonRequest<List<Prediction>> request = new GsonRequest<>(Request.Method.GET, url, type, buildHeaders(true),
                new Response.Listener<List<Prediction>>() {
                    @Override
                    public void onResponse(List<Prediction> response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
                errorListener.onErrorResponse(error);
            }
        });

        // Tag 16 matches requestPredictionsXml so both stages of a prediction lookup share one
        // tag.
        request.setTag(16);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Builds the semicolon-separated route list and a matching route-type list from predictions
     * with layout 0 or 1, keeping the first occurrence of each route. It returns {routes,
     * routeTypes}.
     */
    private String[] collectRoutes(List<Prediction> predictions, String existingRoutes, String existingRouteTypes) {
        String routes = "";
        String routeTypes = "";

        for (Prediction prediction : predictions) {
            // Each route is wrapped as ";r;" while collecting, so contains(";5;") cannot match
            // inside ";15;". Duplicates are skipped and their route type is not added twice.
            if ((prediction.getLayout() == 0 ||
                    prediction.getLayout() == 1) &&
                    !routes.contains(";" + prediction.getRoute() + ";")) {
                routes += ";" + prediction.getRoute() + ";";
                routeTypes += ";" + prediction.getRoute_type();
            }
        }

        // Nothing collected: keep the routes passed in
        if (routes.isEmpty())
            return new String[]{existingRoutes, existingRouteTypes};

        // Trace for routes 5, 7, 5 with types 3 and 0: routes ";5;;7;" becomes ";5;7;", then
        // "5;7;", and finally "5;7" after the last trim. routeTypes ";3;0" becomes "3;0".
        routes = routes.replace(";;", ";");
        routes = routes.substring(1, routes.length());
        routeTypes = routeTypes.substring(1, routeTypes.length());

        // Drops the trailing ';' left by the wrapping; routeTypes never had one because it only
        // prefixes ';'.
        routes = routes.substring(0, routes.length() - 1);
        return new String[]{routes, routeTypes};
    }

    private Map<String, String> buildHeaders(boolean agendyOrtransit) {
        Map<String, String> header = new HashMap<>();
        // The flag chooses exactly one identifying header; no request carries both.
        if (agendyOrtransit) {
            header.put("X-Pragma", ApiConstants.PRAGMA_VALUE);
        } else {
            header.put(ApiConstants.AUTH_HEADER_NAME, ApiConstants.AUTH_HEADER_PREFIX + "KEY_PLACEHOLDER" + "_version:2");
        }
        // Set on every request regardless of the flag.
        header.put("Content-Type", "application/json; charset=UTF-8");
        return header;
    }

    /**
     * Walks the XML feed event by event and builds one Prediction per direction element. The route
     * title and tag come from the enclosing predictions element, and minutes, vehicles and trip
     * tags from its prediction children. The list is sorted by branch at the end.
     */
    private List<Prediction> parsePredictions(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        List<Prediction> predictions = new ArrayList<>();
        // Any exception inside the walk, such as a missing minutes attribute or a prediction
        // before any direction, ends parsing silently. The predictions completed so far are
        // returned.
        try {

            int eventType = xmlPullParser.getEventType();

            Prediction prediction;

            String routeTitle = "";
            String routeTag = "";
            String direction = "";
            String towards = "";
            // Created fresh at each direction start so each Prediction gets its own lists; they
            // stay null until the first direction is seen.
            ArrayList<Integer> minutes = null;
            ArrayList<String> vehicles = null;
            ArrayList<String> tripTagList = null;

            // A flat state machine: values from start tags stay in the locals until the matching
            // end tag consumes or resets them.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        // Tag names are lowercased, so "Direction" and "direction" are treated
                        // alike.
                        String name = xmlPullParser.getName().toLowerCase();
                        switch (name) {
                            case "predictions":
                                // Route title and tag apply to every direction inside this
                                // predictions element until its end tag clears them.
                                routeTitle = xmlPullParser.getAttributeValue("", "routeTitle");
                                routeTag = xmlPullParser.getAttributeValue("", "routeTag");
                                break;
                            case "direction":
                                // The direction's title becomes the towards text, later reworded
                                // by formatTowards.
                                towards = xmlPullParser.getAttributeValue("", "title");
                                minutes = new ArrayList<>();
                                vehicles = new ArrayList<>();
                                tripTagList = new ArrayList<>();
                                break;
                            case "prediction":
                                // Integer.parseInt throws on a missing or non-numeric minutes
                                // value, which stops the whole parse through the outer catch.
                                minutes.add(Integer.parseInt(xmlPullParser.getAttributeValue("", "minutes")));
                                vehicles.add(xmlPullParser.getAttributeValue("", "vehicle"));
                                tripTagList.add(xmlPullParser.getAttributeValue("", "tripTag"));
                                // Each prediction overwrites direction, so the branch of the last
                                // prediction in a direction is the one used.
                                direction = xmlPullParser.getAttributeValue("", "branch");
                                // Without a branch the route tag stands in as the direction.
                                if (direction == null || direction.equals("")) {
                                    direction = routeTag;
                                    routeTag = direction;
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName().toLowerCase();
                        switch (name) {
                            case "direction":
                                // Uses the values gathered since the direction's start tag, so a
                                // direction with no prediction children gets empty lists.
                                prediction = new Prediction(direction, towards, routeTitle, routeTag, minutes, vehicles, tripTagList);

                                try {
                                    // Trace: routeTitle "5-Fulton", routeTag "5", direction "5"
                                    // gives "5" + " " + "-Fulton", which becomes "5 Fulton" after
                                    // removing '-' and trimming. A title not starting with the tag
                                    // is shown as is, and a title equal to the direction shows the
                                    // direction.
                                    if (!routeTitle.equals(direction)) {
                                        // The check uses routeTag but the cut uses direction's
                                        // length; when they differ in length the substring may
                                        // fail, and the catch below then shows the direction.
                                        if (routeTitle.startsWith(routeTag))
                                            prediction.setDisplayName((direction + " " +
                                                    routeTitle.substring(direction.length(), routeTitle.length())).replace("-", "").trim());
                                        else
                                            prediction.setDisplayName(routeTitle);
                                    } else {
                                        prediction.setDisplayName(direction);
                                    }
                                } catch (Exception ex) {
                                    // Any failure in building the display name falls back to the
                                    // direction text.
                                    prediction.setDisplayName(direction);
                                }

                                prediction.setFancyTowards(formatTowards(prediction));
                                predictions.add(prediction);
                                // Cleared so the next direction does not inherit these values; the
                                // route title and tag stay until the predictions element ends.
                                towards = "";
                                direction = "";
                                break;
                            case "predictions":
                                // Resets route data between predictions elements so one route's
                                // title cannot label the next route's directions.
                                routeTag = "";
                                routeTitle = "";
                                break;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception ex) {
        }

        // Sorting by branch groups a stop's predictions by their branch text before they reach the
        // caller.
        if (predictions.size() > 1) {
            Collections.sort(predictions, new Comparator<Prediction>() {
                @Override
                public int compare(Prediction a, Prediction b) {
                    return a.getBranch().compareTo(b.getBranch());
                }
            });
        }

        return predictions;
    }

    /**
     * Builds one Vehicle per "vehicle" start tag from its id, lat, lon, secsSinceReport, heading
     * and predictable attributes; all other tags are passed over.
     */
    private List<Vehicle> parseVehicles(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        List<Vehicle> vehicles = new ArrayList<>();
        int eventType = xmlPullParser.getEventType();

        Vehicle vehicle;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    // Unlike parsePredictions, names are not lowercased, so only the exact tag
                    // "vehicle" matches.
                    String name = xmlPullParser.getName();
                    switch (name) {
                        case "vehicle":
                            // lat and lon are parsed into doubles; the other attributes are passed
                            // as strings, including null when absent.
                            vehicle = new Vehicle(xmlPullParser.getAttributeValue("", "id"),
                                    Double.parseDouble(xmlPullParser.getAttributeValue("", "lat")),
                                    Double.parseDouble(xmlPullParser.getAttributeValue("", "lon")),
                                    xmlPullParser.getAttributeValue("", "secsSinceReport"),
                                    xmlPullParser.getAttributeValue("", "heading"),
                                    xmlPullParser.getAttributeValue("", "predictable"));

                            vehicles.add(vehicle);
                            break;
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return vehicles;
    }

    /**
     * Only prints the stack trace; the caller still forwards the error to its own listener
     * afterwards.
     */
    private void logError(VolleyError error) {
        error.printStackTrace();
    }


    /**
     * Rewrites feed titles like "North - Towards Union Station" into "North to Union Station". Any
     * other title is returned unchanged, and a null title comes back as null through the catch.
     */
    private String formatTowards(Prediction prediction) {
        String title = prediction.getTowards();
        try {
            String titleLower = title.toLowerCase();
            // Both conditions are required: a "towards" anywhere in the title and a compass prefix
            // followed by " - ".
            if (titleLower.indexOf("towards") > -1 &&
                    (titleLower.startsWith("north - ") ||
                            titleLower.startsWith("south - ") ||
                            titleLower.startsWith("east - ") ||
                            titleLower.startsWith("west - "))) {
                // Trace: the part before " - " gives "North". The search starts at the index of
                // "towards" plus 7 for the word and 1 for the following space, leaving "Union
                // Station". The result is "North to Union Station".
                title = title.substring(0, title.indexOf(" - ")) + " to " + title.substring(titleLower.indexOf("towards") + 7 + 1, title.length());
            }
        } catch (Exception ex) {
        }
        // On any exception title keeps its original value, so a failed rewrite shows the feed text
        // unchanged.
        return title;
    }
}
