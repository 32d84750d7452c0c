/*
 * Address properties of one geocoding result, with fields named to match the result's keys, plus
 * three builders that join the non-null parts into display strings. The title covers name and
 * street, the subtitle covers city or state and country, and the address joins both groups without
 * trimming.
 */
package com.mellavio.transitprediction.AddressSuggestion.Model;

public class Property {
    String street, housenumber, postcode, city, country, name, state;
    long osm_id;
    String osm_key;
    String osm_type;
    String osm_value;
    double[] extent;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double[] getExtent() {
        return extent;
    }

    public String getHousenumber() {
        return housenumber;
    }

    public String getName() {
        return name;
    }

    public long getOsm_id() {
        return osm_id;
    }

    public String getOsm_key() {
        return osm_key;
    }

    public String getOsm_type() {
        return osm_type;
    }

    public String getOsm_value() {
        return osm_value;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getState() {
        return state;
    }

    /**
     * Example: name "Park", house number "12" and street "Main St" give "Park, 12 Main St"; a
     * house number without a street is dropped.
     */
    public String getFormattedTitle() {
        String title = "";
        if (getName() != null)
            title += getName() + ", ";
        if (getHousenumber() != null && getStreet() != null)
            title += getHousenumber() + " " + getStreet();
        else if (getStreet() != null)
            title += getStreet();

        // When only the name is set, "Park, " is trimmed to "Park," and the one trailing comma is
        // cut, giving "Park"; with every field null the result is "".
        return title.trim().endsWith(",") ? title.trim().substring(0, title.trim().length() - 1) : title.trim();
    }

    /**
     * The name takes priority over the street, so name "Park" with street "Main St", city
     * "Toronto" and country "Canada" gives "Park, Toronto, Canada".
     */
    public String getFormattedAddress() {
        String title = "";
        if (getName() != null)
            title = getName();
        else if (getHousenumber() != null && getStreet() != null)
            title = getHousenumber() + " " + getStreet();
        else if (getStreet() != null)
            title = getStreet();

        // The state is used only when the city is null.
        if (getCity() != null)
            title += ", " + getCity();
        else if (getState() != null)
            title += ", " + getState();
        if (getCountry() != null)
            title += ", " + getCountry();

        return title;
    }

    public String getFormattedSubTitle() {
        String title = "";
        if (getCity() != null)
            title += "" + getCity() + ", ";
        else if (getState() != null)
            title += "" + getState() + ", ";
        if (getCountry() != null)
            title += getCountry();

        // Country alone gives "Canada", and city "Toronto" with no country gives "Toronto, ",
        // which becomes "Toronto".
        return title.trim().endsWith(",") ? title.trim().substring(0, title.trim().length() - 1) : title.trim();
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setExtent(double[] extent) {
        this.extent = extent;
    }

    public void setHousenumber(String housenumber) {
        this.housenumber = housenumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOsm_id(long osm_id) {
        this.osm_id = osm_id;
    }

    public void setOsm_key(String osm_key) {
        this.osm_key = osm_key;
    }

    public void setOsm_type(String osm_type) {
        this.osm_type = osm_type;
    }

    public void setOsm_value(String osm_value) {
        this.osm_value = osm_value;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
