package com.mellavio.transitprediction.Database.Model;

import java.util.Date;

public class Alert {
    private String title;
    private String description;
    private String affectedRoutes;
    private String logoUrl;
    private Date dateCreated;
    private String timeAgo;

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

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }
}
