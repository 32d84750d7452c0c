/*
 * Holds one alarm's settings: a trip id, a remind-before value, a service end time and a voice
 * flag. It is filled either through the full constructor or through the no-arg constructor
 * followed by the setters.
 */
package com.mellavio.transitprediction.Model;

public class Alarm {
    private String trip_id;
    private int remindBefore;
    private int serviceEndTime;
    private boolean voice;
    /**
     * The no-arg constructor leaves trip_id null, both ints 0 and voice false until the setters
     * run.
     */
    public Alarm() {
    }

    public int getRemindBefore() {
        return remindBefore;
    }

    public int getServiceEndTime() {
        return serviceEndTime;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setRemindBefore(int remindBefore) {
        this.remindBefore = remindBefore;
    }

    public void setServiceEndTime(int serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public Alarm(String trip_id, int remindBefore, int serviceEndTime, boolean voice) {
        this.trip_id = trip_id;
        this.remindBefore = remindBefore;
        this.serviceEndTime = serviceEndTime;
        this.voice = voice;
    }
}
