/*
 * A plain holder for a place row; which fields carry meaning depends on the constructor used.
 */
package com.mellavio.transitprediction.Model;

/**
 * A place: saved (home, work, other), a recent search, an address suggestion or a reverse-geocode
 * result. type is a CommonModel row type (21 saved, 22 recent search, 23 home, 24 work).
 */
public class SavedAddress {
    private int id;
    private int type;
    private String address;
    private String subTitle;
    private double lat;
    private double lon;
    private int icon;

    /**
     * For a stored or located place; icon stays 0 and subTitle stays null.
     */
    public SavedAddress(int id, int type, String address, double lat, double lon) {
        this.id = id;
        this.type = type;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * For a list entry with only a title and an icon. id, type, lat and lon stay 0, and 0 is not
     * one of the row types listed above.
     */
    public SavedAddress(String address, int icon) {
        this.address = address;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the address string, so the address also serves as the title.
     */
    public String getTitle() {
        return address;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getIcon() {
        return icon;
    }
}
