/*
 * Builds every service base URL from one host setting and doubles as a Gson deserializer for Date
 * fields, so it can be registered as a type adapter.
 */
package app.transit.core.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The base URLs of the transit services, and the Gson adapter for the dates they send
 * (ISO 8601 in UTC, or epoch milliseconds).
 * The host is a setting: the system property "transit.server", by default the stand-in server on
 * this machine.
 */
public class ApiUrls implements JsonDeserializer<Date> {
    /**
     * Read once when the class loads, so changing the property later moves none of these URLs. A
     * custom value needs a trailing slash, because the paths are appended directly.
     */
    public static final String SERVER = System.getProperty("transit.server", "http://127.0.0.1:18089/");
    public static final String FEED_URL = SERVER + "feed";
    public static final String API_URL = SERVER + "api/";
    public static final String CITY_API_URL = SERVER + "city-api/";
    public static final String INVITE_API_URL = SERVER + "invite-api/";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        // An all-digit string is epoch milliseconds: "1500" is 1.5 seconds after the epoch. A
        // negative or decimal number doesn't match and goes to the format parse.
        if (value.matches("\\d+"))
            return new Date(Long.parseLong(value));
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. parse
        // stops after the seconds, so any trailing text is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
