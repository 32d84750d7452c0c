/*
 * Holds the read-only text of one posted message, with its author's user name, a time-ago string
 * and the author's profile image address.
 */
package com.mellavio.transitprediction.Model;

public class Tweet {
    private String text;
    private String userName;
    private String timeAgo;
    private String profileImageUrl;

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
