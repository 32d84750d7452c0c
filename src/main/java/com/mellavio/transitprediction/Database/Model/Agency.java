/*
 * Holds one transit agency: its names, colours, title, data source and alert settings, plus its
 * route and offline-map lists. The shorter constructor leaves routeServiceAlert false; the longer
 * one runs it and then sets that flag. Only id and twitterId can be changed after construction.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

public class Agency {
    private int id;
    private String name;
    private String friendlyName;
    /**
     * Colours are kept as the strings given; nothing here parses or checks them.
     */
    private String color;
    private String textColor;
    private String title;
    /**
     * This is the value StopConverter copies onto a stop that carries no data source of its own.
     */
    private int datasource;
    private int customTransitAlert;
    private String twitterId;
    private boolean routeServiceAlert;
    /**
     * No constructor or setter assigns routes or maps, so both stay null on an Agency built
     * through the constructors here.
     */
    private List<Route> routes;
    private List<AgencyMap> maps;

    public Agency(int id, String name, String friendlyName, String color, String textColor, String title,
                  int datasource, int customTransitAlert, String twitterId) {
        this.id = id;
        this.name = name;
        this.friendlyName = friendlyName;
        this.color = color;
        this.textColor = textColor;
        this.title = title;
        this.datasource = datasource;
        this.customTransitAlert = customTransitAlert;
        this.twitterId = twitterId;
    }

    public Agency(int id, String name, String friendlyName, String color, String textColor, String title,
                  int datasource, int customTransitAlert, String twitterId, boolean routeServiceAlert) {
        this(id, name, friendlyName, color, textColor, title, datasource, customTransitAlert, twitterId);
        this.routeServiceAlert = routeServiceAlert;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public int getDatasource() {
        return datasource;
    }

    public int getCustomTransitAlert() {
        return customTransitAlert;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public boolean isRouteServiceAlert() {
        return routeServiceAlert;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public List<AgencyMap> getMaps() {
        return maps;
    }

    /** An offline transit map of the agency: the image's file name and its title. */
    public static class AgencyMap {
        private String name;
        private String title;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
