/*
 * A read-only helper over a database file named "myttc_db", reached through a single shared
 * instance. Its methods read TTC stops, direction labels and route shapes. Each query method opens
 * the readable database and walks a cursor from first to last row. It builds plain model objects
 * and closes the cursor when the walk completes. Any exception is swallowed, so callers always get
 * a list back, possibly empty or holding only the rows read before the failure.
 */
package com.mellavio.myttc.old.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.model.DirectionItem;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.SQL_AssetHelper.SQLiteAssetHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The database version comes from an integer resource rather than a constant.
 */
public class StopDatabase extends SQLiteAssetHelper {
    private static StopDatabase instance;

    public StopDatabase(Context context) {
        super(context, "myttc_db", null, context.getResources().getInteger(R.integer.myttc_db_version));
        l();
    }
    /**
     * Maps one cursor row to a TTC Stop and expects the cursor to be positioned on a row that has
     * all the columns it reads.
     */
    private Stop readStop(Cursor rs, String direction) {
        Stop stop = new Stop();
        stop.setAgency("ttc");
        stop.setStop_code(rs.getString(rs.getColumnIndex("stop_code")));
        stop.setStop_id(rs.getString(rs.getColumnIndex("stop_id")));
        stop.setTowards(rs.getString(rs.getColumnIndex("towards")));
        stop.setStop_name(rs.getString(rs.getColumnIndex("title")));
        stop.setRoute(rs.getString(rs.getColumnIndex("route")));
        // Rows whose towards column is the empty string take the caller's direction, so a stop
        // stored as shared by every direction reports the one that was asked for.
        if("".equals(stop.getTowards()))
            stop.setTowards(direction);
        // Coordinates are stored scaled by one million, so a stored 43653226 becomes 43.653226
        // degrees.
        stop.setStop_lat(rs.getDouble(rs.getColumnIndex("lat")) / 1E6);
        stop.setStop_lon(rs.getDouble(rs.getColumnIndex("lon")) / 1E6);
        return stop;
    }
    /**
     * Synchronized lazy creation keeps one helper per process, and only the first call's Context
     * is used to build it; later contexts are ignored.
     */
    public static synchronized StopDatabase getInstance(Context context){
        if(instance == null){
            instance = new StopDatabase(context);
        }
        return instance;
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<CommonModel> getStopsForRoute(String routeNo, String direction) {
        List<CommonModel> commonList = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Matching towards = '' as well as the given direction pulls in stops stored for every
            // direction; readStop then relabels them with that direction.
            Cursor rs = db.rawQuery("select * from tbl_stop where route = ? and (towards = ? or towards = '')", new String[]{routeNo, direction});
            if (rs.moveToFirst()) {
                do {
                    commonList.add(new CommonModel(readStop(rs, direction), CommonModel.Stop));
                } while (rs.moveToNext());
            }
            rs.close();
        } catch (Exception e) {

        }
        return commonList;
    }

    public List<String> getTowardsForRoute(String route) {
        List<String> commonList = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The leading true makes the query DISTINCT and "towards" is the ORDER BY, so each
            // label appears once in sorted order.
            Cursor rs = db.query(true,"tbl_direction", new String[]{"towards"}, "route=?", new String[]{route}, null, null, "towards", null);
            if (rs.moveToFirst()) {
                do {
                    commonList.add(rs.getString(rs.getColumnIndex("towards")));
                } while (rs.moveToNext());
            }
            rs.close();
        } catch (Exception e) {

        }
        return commonList;
    }

    public List<DirectionItem> getDirectionItems(String route) {
        List<DirectionItem> directionItems = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // This query has no DISTINCT and no ORDER BY, so one item is made per tbl_direction
            // row, repeats included, in whatever order the database returns them.
            Cursor rs = db.query("tbl_direction", new String[]{"towards","title"}, "route=?", new String[]{route}, null, null, null, null);
            if (rs.moveToFirst()) {
                do {
                    DirectionItem d = new DirectionItem();
                    d.setTowards(rs.getString(rs.getColumnIndex("towards")));
                    d.setTitle(rs.getString(rs.getColumnIndex("title")));
                    directionItems.add(d);
                } while (rs.moveToNext());
            }
            rs.close();
        } catch (Exception e) {

        }
        return directionItems;
    }

    /**
     * Builds one polyline per tbl_path row of the route by running a second query on tbl_point for
     * that path's id. A path with no points still adds an empty list, so the result has exactly
     * one entry per path row.
     */
    public List<List<LatLng>> getRoutePaths(String route) {
        List<List<LatLng>> paths = new ArrayList<List<LatLng>>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor rs = db.query("tbl_path", new String[]{"id"}, "route=?", new String[]{route}, null, null, null);
            if (rs.moveToFirst()) {
                do {
                    String id = rs.getString(rs.getColumnIndex("id"));
                    SQLiteDatabase db1 = getReadableDatabase();
                    Cursor rs1 = db1.query("tbl_point", new String[]{"lat", "lon"}, "Path=?", new String[]{id}, null, null, null);
                    List<LatLng> path = new ArrayList<LatLng>();
                    if (rs1.moveToFirst()) {
                        do {
                            // Unlike stop coordinates, point coordinates are used as stored with
                            // no 1E6 division.
                            double lat = rs1.getDouble(rs1.getColumnIndex("lat"));
                            double lon = rs1.getDouble(rs1.getColumnIndex("lon"));
                            path.add(new LatLng(lat, lon));
                        } while (rs1.moveToNext());
                    }
                    rs1.close();
                    paths.add(path);
                } while (rs.moveToNext());
            }
            rs.close();
        } catch (Exception e) {

        }
        return paths;
    }
}
