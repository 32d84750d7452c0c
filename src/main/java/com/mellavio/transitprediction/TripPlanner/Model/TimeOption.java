package com.mellavio.transitprediction.TripPlanner.Model;

/** When to travel: a date and a time, leaving at them (departure) or arriving by them. */
public class TimeOption {
    private String date;
    private String time;
    private boolean departureTime = true;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(boolean departureTime) {
        this.departureTime = departureTime;
    }
}
