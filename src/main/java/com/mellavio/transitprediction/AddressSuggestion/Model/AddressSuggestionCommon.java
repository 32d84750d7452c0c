/*
 * An address suggestion list entry tagged with an int type, carrying either a plain title, a saved
 * TripPlace or a Feature. The TripPlace constructor copies the place's address into the title,
 * while the Feature constructor leaves the title null, so callers must read the Feature for its
 * text.
 */
package com.mellavio.transitprediction.AddressSuggestion.Model;

import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

public class AddressSuggestionCommon {
    private int type;
    private String title;
    private Feature feature;
    private TripPlace address;

    public AddressSuggestionCommon(int type) {
        this.type = type;
    }

    public AddressSuggestionCommon(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public AddressSuggestionCommon(int type, TripPlace address) {
        this.type = type;
        // A null address throws a NullPointerException here.
        this.title = address.getAddress();
        this.address = address;
    }

    public AddressSuggestionCommon(int type, Feature feature) {
        this.type = type;
        this.feature = feature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public TripPlace getSavedAddress() {
        return address;
    }

    public void setSavedAddress(TripPlace address) {
        this.address = address;
    }
}
