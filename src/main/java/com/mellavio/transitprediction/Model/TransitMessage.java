/*
 * A read-only holder of a message's id, title and url. TransitMessageTask builds a list of these
 * from the transitMessage/get answer.
 */
package com.mellavio.transitprediction.Model;

/** A message the city's transit service posts for the app's users; url is the page that shows it. */
public class TransitMessage {
    private int id;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
