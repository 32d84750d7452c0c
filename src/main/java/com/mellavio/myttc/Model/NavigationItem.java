/*
 * Holds the data for one drawer row. Which fields are filled depends on the constructor: weather
 * rows carry a Weather, entry rows carry an id, title and icon, and message rows carry a
 * TransitMessage plus its title. The cell type is fixed once the row is built. The weather can be
 * replaced later through setWeather, so an existing row can show fresh conditions.
 */
package com.mellavio.myttc.Model;

import android.graphics.drawable.Drawable;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;

/**
 * A row of MainActivity's drawer. Cell types: 0 weather, 2 entry (navigationId says which), 4
 * space, 6 new version, 7 divider, 8 header, 9 transit message.
 */
public class NavigationItem {
    private int navigationId;
    private String title;
    private Drawable icon;
    /**
     * Every constructor sets this, and nothing changes it afterwards, so a row keeps its cell type
     * for its whole life.
     */
    private final int cellType;
    private Weather weather;
    private TransitMessage transitMessage;

    /**
     * Leaves navigationId at 0 and title and icon null, so only getWeather and getCellType are
     * meaningful for these rows.
     */
    public NavigationItem(Weather weather, int cellType) {
        this.weather = weather;
        this.cellType = cellType;
    }

    public NavigationItem(int navigationId, String title, Drawable icon, int cellType) {
        this.navigationId = navigationId;
        this.title = title;
        this.icon = icon;
        this.cellType = cellType;
    }

    public NavigationItem(TransitMessage transitMessage, int cellType) {
        this.transitMessage = transitMessage;
        // The message must be non-null, or this line throws. Its title is copied once at
        // construction.
        this.title = transitMessage.getTitle();
        this.cellType = cellType;
    }

    /**
     * Returns 0 for weather and message rows, since only the entry constructor sets it.
     */
    public int getNavigationId() {
        return navigationId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCellType() {
        return cellType;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public TransitMessage getTransitMessage() {
        return transitMessage;
    }
}
