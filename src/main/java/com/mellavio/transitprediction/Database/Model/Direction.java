/*
 * Model for one direction of a route: ids, the trip headsign, the route's short name, an optional
 * branch, and an optional friendlier label called fancyTowards. Its getters supply fallbacks, so a
 * display label is available even when the optional fields are missing.
 */
package com.mellavio.transitprediction.Database.Model;

public class Direction {

    private int id;

    private int direction_id;

    private int route_id;

    private String trip_head_sign;
    private String route_short_name;
    private String routeBranch;
    private String fancyTowards;

    public String getBranch() {
        return routeBranch;
    }

    public int getDirection_id() {
        return direction_id;
    }

    /**
     * Returns fancyTowards when set and otherwise trip_head_sign, which can still be null here,
     * unlike getTrip_head_sign.
     */
    public String getFancyTowards() {
        if(fancyTowards!=null)
            return fancyTowards;
        return trip_head_sign;
    }

    /**
     * Adds the branch as a prefix only when short name, branch and fancyTowards are all set and
     * the branch differs from the short name, ignoring case. For example, short name "504" with
     * branch "504A" and label "To King" gives "504A - To King". Branch "504" gives plain "To
     * King".
     */
    public String getFancyTowardsForDirectionDialog() {
        String s;
        if(route_short_name!=null && routeBranch!=null && fancyTowards!=null ) {
            if (route_short_name.equalsIgnoreCase(routeBranch))
                s = getFancyTowards();
            else
                s = routeBranch + " - " + getFancyTowards();
        }
        else {
            s = getFancyTowards();
        }
        return s;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the short route name, not route_id.
     */
    public String getRoute() {
        return route_short_name;
    }

    public int getRoute_id() {
        return route_id;
    }

    /**
     * A missing headsign comes back as "", never null.
     */
    public String getTrip_head_sign() {
        if(trip_head_sign==null)
            return "";
        return trip_head_sign;
    }

    public void setDirection_id(int direction_id) {
        this.direction_id = direction_id;
    }

    public void setFancyTowards(String fancyTowards) {
        this.fancyTowards = fancyTowards;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRouteBranch(String routeBranch) {
        this.routeBranch = routeBranch;
    }

    public void setRoute_id(int route_id) {
        this.route_id = route_id;
    }

    public void setRoute_short_name(String route) {
        this.route_short_name = route;
    }

    public void setTrip_head_sign(String trip_head_sign) {
        this.trip_head_sign = trip_head_sign;
    }
    /**
     * Short name, branch and fancyTowards stay null, so the label getters fall back to the
     * headsign.
     */
    public Direction(int id, int direction_id, String trip_head_sign, int route_id) {
        this.id = id;
        this.direction_id = direction_id;
        this.trip_head_sign = trip_head_sign;
        this.route_id = route_id;
    }
    public Direction() {
    }
}
