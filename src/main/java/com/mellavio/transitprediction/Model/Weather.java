/*
 * Holds weather for a location: coordinates, condition text, current, minimum and maximum
 * temperatures, city name and wind. Only the @Expose fields take part in Gson mapping when Gson is
 * built to require that annotation. transitCity, icon and whichTemperature are then left to the
 * app to set. The current temperature is stored as a Celsius int and converted to Fahrenheit on
 * demand.
 */
package com.mellavio.transitprediction.Model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

public class Weather {

    @Expose
    private double lat;
    @Expose
    private double lon;
    @Expose
    private String weatherCondition;
    @Expose
    private int temp;
    @Expose
    private int tempMin;
    @Expose
    private int tempMax;
    @Expose
    private String cityName;
    @Expose
    private double windDegree;
    @Expose
    private int windSpeed;
    private String transitCity;
    private Drawable icon;
    private String whichTemperature;

    public String getTransitCity() {
        return transitCity;
    }

    public void setTransitCity(String transitCity) {
        this.transitCity = transitCity;
    }

    public double getWindDegree() {
        return windDegree;
    }

    /**
     * Returns the speed as text for display, for example 12 becomes "12".
     */
    public String getWindSpeed() {
        return String.valueOf(windSpeed);
    }

    /**
     * Returns the stored temp unchanged, so it holds Celsius as far as getFahrenheit's formula is
     * concerned.
     */
    public int getCelsius() {
        return temp;
    }

    /**
     * Integer arithmetic truncates toward zero before adding 32: 21 gives 189 / 5 = 37, plus 32 =
     * 69, and -3 gives -27 / 5 = -5, plus 32 = 27.
     */
    public int getFahrenheit() {
        return (temp * 9 / 5) + 32;
    }


    public void setWindDegree(double windDegree) {
        this.windDegree = windDegree;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getCityName() {
        return cityName;
    }

    public String getWhichTemperature() {
        return whichTemperature;
    }

    public void setWhichTemperature(String whichTemperature) {
        this.whichTemperature = whichTemperature;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    /**
     * Returns the same stored value as getCelsius, but as text.
     */
    public String getTemp() {
        return String.valueOf(temp);
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
