/*
 * Holds one alert for display: title, description, affected routes as a single string, a logo
 * address and a creation date. Only timeAgo has a setter, so display code can fill it after the
 * alert is built.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.Date;

public class Alert {
    private String title;
    private String description;
    private String affectedRoutes;
    private String logoUrl;
    private Date dateCreated;
    private String timeAgo;
    private int layout;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAffectedRoutes() {
        return affectedRoutes;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Returns the stored Date object itself, so changing it through this getter changes the alert.
     */
    public Date getDateCreated() {
        return dateCreated;
    }

    /** 1 an alert, 2 a gap between alerts. */
    public int getLayout() {
        return layout;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }
}
