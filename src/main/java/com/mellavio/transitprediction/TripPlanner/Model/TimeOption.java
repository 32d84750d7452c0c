/*
 * Keeps the day and the time of day as two separate Date values and formats each one only when
 * asked; departureTime defaults to true.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When to travel: a day and a time of day (both now unless set), leaving at them (departure) or
 * arriving by them. The planner takes the date as MM-dd-yyyy and the time as HH:mm.
 */
public class TimeOption {
    private Date date = new Date();
    private Date time = new Date();
    private boolean departureTime = true;

    public String getDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // device's default time zone applies.
        return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        // Only the hour and minute of time are used, on a 24-hour clock: 9:05 in the evening gives
        // 21:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(time);
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(boolean departureTime) {
        this.departureTime = departureTime;
    }
}
