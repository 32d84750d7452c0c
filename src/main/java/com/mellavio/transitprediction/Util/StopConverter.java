/*
 * Changes the given stop in place and returns that same object.
 */
package com.mellavio.transitprediction.Util;

import com.mellavio.myttc.App;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Stop;

import app.db.TransitDatabase2;

/**
 * Makes a stop ready for predictions: the stop itself, with all it carries, its route type as
 * setRouteType stores it, and its agency's data source (0 the XML feed, else the JSON API) from the
 * city catalogue when the stop does not carry one.
 */
public class StopConverter {
    public static Stop convert(Stop stop) {
        stop.setRouteType(stop.getRouteType());
        // A negative data source means the stop carries none; zero or more is kept as it is.
        if (stop.getDataSource() < 0) {
            Agency agency = TransitDatabase2.getInstance(App.appContext).getAgencyByName(stop.getAgency());
            // If no agency has that name, the data source stays negative.
            if (agency != null)
                stop.setDataSource(agency.getDatasource());
        }
        return stop;
    }
}
