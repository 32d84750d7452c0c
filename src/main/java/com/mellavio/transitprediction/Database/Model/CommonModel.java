/*
 * A single row type that can carry one of several payloads: an alert, a stop, a route, a tweet, a
 * city, an address or a scheduled arrival. The int type code tells a reader which payload to use.
 * Each constructor fills one payload field plus the type, and every other payload stays null.
 * Nothing checks that the type matches the payload, so code that reads a row must switch on
 * getType and call only the matching getter.
 */
package com.mellavio.transitprediction.Database.Model;

import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Model.ScheduledArrival;
import com.mellavio.transitprediction.Model.ServiceAlert;
import com.mellavio.transitprediction.Model.Tweet;

public class CommonModel {

    /**
     * The type codes run from 0 to 33 with no gaps or repeats. A new code needs an unused value,
     * or two row kinds become indistinguishable.
     */
    public static final int Favorite = 0;
    public static final int Recent = 1;
    public static final int NearBy = 2;
    public static final int Route = 3;
    public static final int Header = 4;
    public static final int SubHeader = 5;
    /**
     * Several constants share a name with a payload class (Stop, Route, Tweet, City, ServiceAlert,
     * ScheduledArrival). Java picks the int constant where a value is expected and the class where
     * a type is expected, so CommonModel.Stop is the code 6.
     */
    public static final int Stop = 6;
    public static final int Tweet = 7;
    public static final int No_Favorite = 8;
    public static final int ServiceAlert = 9;
    public static final int Warning = 10;
    public static final int App_Help = 11;
    public static final int Blank = 12;
    public static final int Message = 13;
    public static final int ServiceAlertV1 = 14;
    public static final int GetMeSomewhere = 15;
    public static final int Saved_Address_Nearby = 16;
    public static final int Add_Address = 17;
    public static final int HeaderWithImage = 18;
    public static final int City = 19;
    public static final int Searched_Address = 20;
    public static final int Saved_Address = 21;
    public static final int Recent_Search = 22;
    public static final int Home_Address = 23;
    public static final int Work_Address = 24;
    public static final int My_Location = 25;
    public static final int Choose_On_Map = 26;
    public static final int Footer = 27;
    public static final int ScheduledArrival = 28;
    public static final int Saved_ScheduledArrival = 29;
    public static final int GoogleMap = 30;
    public static final int FindNearby = 31;
    public static final int HeaderNearby = 32;
    public static final int COVID19 = 33;
    private String header;
    private int imgIcon;
    private int type;
    private ServiceAlert alert;
    private Alert alertV1;
    private Stop stop;
    private Route route;
    private Tweet tweet;
    private City city;
    private SavedAddress address;
    private ScheduledArrival arrival;
    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
    public SavedAddress getAddress() {
        return address;
    }

    public void setAddress(SavedAddress address) {
        this.address = address;
    }
    public ServiceAlert getAlert() {
        return alert;
    }

    public void setAlert(ServiceAlert alert) {
        this.alert = alert;
    }

    /**
     * Passing a literal null as the first argument to these two-argument constructors does not
     * compile, because more than one overload matches; cast the null to the intended type.
     */
    public CommonModel(ServiceAlert alert,int type) {
        this.alert = alert;
        this.type=type;
    }

    /**
     * An Alert is stored in alertV1 and a ServiceAlert in alert; they are separate fields with
     * separate getters.
     */
    public CommonModel(Alert alert,int type) {
        this.alertV1 = alert;
        this.type=type;
    }

    public Alert getAlertV1() {
        return alertV1;
    }

    public void setAlertV1(Alert alertV1) {
        this.alertV1 = alertV1;
    }
    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }
    public CommonModel(int type) {
        this.type = type;
    }
    public CommonModel(String header, int type) {
        this.header = header;
        this.type = type;
    }

    /**
     * imgIcon is an int that is only set here or through setImgIcon; otherwise it stays 0.
     */
    public CommonModel(String header, int imgIcon, int type) {
        this.header = header;
        this.imgIcon = imgIcon;
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getImgIcon() {
        return imgIcon;
    }

    public void setImgIcon(int imgIcon) {
        this.imgIcon = imgIcon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public Tweet getTweet() {
        return tweet;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }
    public CommonModel(Stop stop, int type) {
        this.stop = stop;
        this.type=type;
    }
    public CommonModel(Tweet tweet, int type) {
        this.tweet = tweet;
        this.type=type;
    }
    public CommonModel(City city, int type) {
        this.city = city;
        this.type=type;
    }
    public City getCity() {
        return city;
    }
    public void setCity(City city) {
        this.city = city;
    }
    public ScheduledArrival getArrival() {
        return arrival;
    }
    public void setArrival(ScheduledArrival arrival) {
        this.arrival = arrival;
    }
    /**
     * This is the only constructor that fixes the type itself, to the ScheduledArrival code 28.
     */
    public CommonModel(ScheduledArrival arrival) {
        this.arrival = arrival;
        this.type=CommonModel.ScheduledArrival;
    }
    public CommonModel(SavedAddress address, int type) {
        this.address = address;
        this.type=type;
    }
    public CommonModel(Route route, int type) {
        this.route = route;
        this.type=type;
    }



    /**
     * Leaves type at 0, which equals the Favorite code, until setType is called.
     */
    public CommonModel() {

    }
}
