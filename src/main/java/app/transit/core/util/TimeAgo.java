/*
 * Turns the gap between a reference time and a past date into text in the largest whole unit that
 * fits: minutes, hours or days.
 */
package app.transit.core.util;

import java.util.Date;

/** "5 minutes"-style text for how long ago a past date was. */
public class TimeAgo {
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /** now is the reference date (null: the clock); suffix, when given, follows the span. */
    public static String getTimeAgo(Date now, String suffix, Date date) {
        // A null date throws here. A future date gives a negative diff and so "just now".
        long diff = (now == null ? System.currentTimeMillis() : now.getTime()) - date.getTime();
        String end = suffix == null ? "" : suffix;
        if (diff < MINUTE)
            return "just now";
        if (diff < HOUR)
            return plural(diff / MINUTE, "minute") + end;
        // Integer division truncates: 119 minutes gives "1 hour" and 25 hours gives "1 day". The
        // suffix is never added to "just now".
        if (diff < DAY)
            return plural(diff / HOUR, "hour") + end;
        return plural(diff / DAY, "day") + end;
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
