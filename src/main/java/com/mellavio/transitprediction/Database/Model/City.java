/*
 * A plain data holder for a city: its name, region, coordinates, display flags and list of transit
 * agencies. Besides its getters and setters it derives two strings from its fields, a quoted
 * agency list and a "name,country" label.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

public class City {
    private String name;
    private String state;
    private String country;
    private double lat;
    private double lon;
    private int img;
    private boolean popular;
    private boolean trip_planner;
    private String searchableData;
    private List<Agency> agencies;
    /**
     * The other fields keep Java defaults: img is 0, both flags are false, and agencies and
     * searchableData are null.
     */
    public City(String name, String state, String country, double lat, double lon) {
        this.name = name;
        this.state = state;
        this.country = country;
        this.lat = lat;
        this.lon = lon;
    }

    public City() {

    }

    public List<Agency> getAgencies() {
        return agencies;
    }

    /**
     * Wraps each agency name in single quotes and separates them with commas, so agencies named A
     * and B give "'A','B'". An empty list gives "". A null list throws NullPointerException when
     * the loop starts.
     */
    public String getAgencyNames() {
        String result = "";
        int i=0;
        for (Agency a:agencies
             ) {
            result += "'"+ a.getName()+"'";
            // A comma follows every name except the one at the last index.
            if(i!=agencies.size()-1)
                result +=",";
            i+=1;

        }
        return result;
    }

    public String getCountry() {
        return country;
    }

    public int getImg() {
        return img;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getSearchableData() {
        return searchableData;
    }

    public String getState() {
        return state;
    }

    /**
     * Joins name and country with a bare comma, for example "Toronto,Canada".
     */
    public String getWeatherCity() {
        return name + "," + country;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isTrip_planner() {
        return trip_planner;
    }

    public void setAgencies(List<Agency> agencies) {
        this.agencies = agencies;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setSearchableData(String searchableData) {
        this.searchableData = searchableData;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTrip_planner(boolean trip_planner) {
        this.trip_planner = trip_planner;
    }
}
