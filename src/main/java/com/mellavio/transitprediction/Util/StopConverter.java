package com.mellavio.transitprediction.Util;

import com.mellavio.myttc.App;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Stop;

import app.db.TransitDatabase2;

/**
 * Makes a stop ready for predictions: a copy whose data source (0 the XML feed, else the JSON API)
 * is its agency's, from the city catalogue, when the stop does not carry one.
 */
public class StopConverter {
    public static Stop convert(Stop stop) {
        Stop converted = stop.getNewStop();
        if (converted.getDataSource() < 0) {
            Agency agency = TransitDatabase2.getInstance(App.appContext).getAgencyByName(stop.getAgency());
            if (agency != null)
                converted.setDataSource(agency.getDatasource());
        }
        return converted;
    }
}
