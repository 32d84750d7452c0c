/*
 * String keys for values passed between components. Each value is spelled exactly like its
 * constant's name, and no two constants share a value, so a writer and a reader that both use
 * these constants agree on the key. Changing a value, or reusing one, would make readers miss the
 * data or pick up another field's value.
 */
package com.mellavio.transitprediction.Database.Model;

public class MyIntent {
    public static final String dataSource = "dataSource";
    public static final String stopCode = "stopCode";
    public static final String stopId = "stopId";
    public static final String agency = "agency";
    public static final String towards = "towards";
    public static final String alarm = "alarm";
    public static final String stopName = "stopName";
    public static final String minute = "minute";
    public static final String remindBefore = "remindBefore";
    public static final String voice = "voice";
    public static final String routeId = "routeId";
    public static final String routeBranch = "routeBranch";
    public static final String routeLongName = "routeLongName";
    public static final String routeShortName = "routeShortName";
    public static final String routeColor = "routeColor";
    public static final String routeTextColor = "routeTextColor";
    public static final String directionId = "directionId";
    public static final String fancyTowards = "fancyTowards";
    public static final String stopLat = "stopLat";
    public static final String stopLon = "stopLon";
    public static final String trip = "trip";
    public static final String routeType = "routeType";
    public static final String serviceEnd = "serviceEnd";
}
