/*
 * Keeps one city's transit data in an SQLite file: agencies, their routes and each route's
 * directions in linked tables, plus each direction's stops and path shapes as JSON text. saveCity
 * drops and recreates every table through createTables and refills them in one transaction. It
 * writes the generated row ids back onto the Agency and Route objects so that child rows can point
 * at them. Readers map rows into the model classes through cursorToAgency and cursorToRoute, and
 * the name-list queries build their IN clauses from parseNameList and placeholders. Several
 * methods reach the database through the static instance rather than this object, so getInstance
 * has to run before them.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import java.util.ArrayList;
import java.util.List;

public class TransitDatabase2 extends SQLiteOpenHelper {
    /**
     * Set only by getInstance. saveCity, getAgencyByName, getAllAgencies, getAgenciesByNames,
     * getFirstAgencyName and getRoutesByAgencyNames open the database through it, so before
     * getInstance runs, their NullPointerException is caught and they report false or null.
     */
    private static TransitDatabase2 instance;
    private static String databaseName = "transitDB";
    /**
     * Passed to the helper as the schema version; getStatus returns it once the file has been
     * opened.
     */
    private static int databaseVersion = 1;

    /**
     * Left empty, so opening a new file creates no tables. They come from createTables, which
     * saveCity calls on each save, and queries on a fresh file fail until then.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Also empty, so raising databaseVersion keeps the old tables as they are; saveCity rebuilds
     * them anyway.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    public TransitDatabase2(Context context) {
        super(context,databaseName,null,databaseVersion);

    }

    /**
     * Chooses the constructor by column count, so one mapper serves rows of different width. A
     * select * on tbl_agency as createTables defines it gives 10 columns and lands in the last
     * branch, where the tenth column becomes true only for the value 1. A 9-column row gets the
     * same fields without that flag, and a 7-column row passes 0 and null for the eighth and ninth
     * arguments.
     */
    private Agency cursorToAgency(Cursor cursor) {

        Agency agency;

        if(cursor.getColumnCount() == 7)
            agency = new Agency(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), 0, null);
        else if(cursor.getColumnCount() == 9)
            agency = new Agency(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8));
        else
            agency = new Agency(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3),cursor.getString(4),cursor.getString(5), cursor.getInt(6),cursor.getInt(7),
                cursor.getString(8),cursor.getInt(9) == 1);
        return agency;
    }

    /**
     * Reads nine columns by position. These match r.* of tbl_route (id, short and long name,
     * color, text color, type, agency_id) followed by a.name and a.datasource, the layout that
     * ROUTE_WITH_AGENCY and getRoutesByAgencyNames select.
     */
    private Route cursorToRoute(Cursor cursor) {
        Route route = new Route(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getInt(5),
                cursor.getInt(6),cursor.getString(7),cursor.getInt(8));
        return route;
    }

    /**
     * Splits a list of quoted names into raw strings that callers bind as query arguments. Commas
     * and whitespace between names are skipped, and each name starts with a single or double quote
     * and ends at the same quote. For example 'St. John''s', "Metro" yields St. John's and Metro.
     * Any other character outside quotes, or a missing closing quote, throws
     * IllegalArgumentException, and an empty or blank string yields an empty array.
     */
    private static String[] parseNameList(String names) {
        List<String> values = new ArrayList<>();
        int i = 0;
        int n = names.length();
        while (i < n) {
            char ch = names.charAt(i);
            if (Character.isWhitespace(ch) || ch == ',') {
                i++;
                continue;
            }
            if (ch != '\'' && ch != '"')
                throw new IllegalArgumentException("Unexpected character in name list");
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= n)
                    throw new IllegalArgumentException("Unterminated name in name list");
                char d = names.charAt(i++);
                // Only the opening quote character is special here; the other kind is copied as
                // ordinary text, so "it's" keeps its apostrophe.
                if (d == ch) {
                    if (i < n && names.charAt(i) == ch) {
                        sb.append(ch);
                        i++;
                    } else {
                        break;
                    }
                } else {
                    sb.append(d);
                }
            }
            values.add(sb.toString());
        }
        return values.toArray(new String[0]);
    }

    /**
     * Builds the IN list with one ? per bound value: 3 gives ?,?,? and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Synchronized so concurrent first calls create only one helper; later calls return that same
     * object and ignore their context argument.
     */
    public static synchronized TransitDatabase2 getInstance(Context context) {
        if (instance == null) {
            instance = new TransitDatabase2(context);
        }
        return instance;
    }

    /**
     * Recreates the tables and stores the city's agencies, routes and directions.
     * @param c - the city object to be added to the DB
     * @param raildbIncluded - whether type 0 routes are inserted right after type 1 routes
     * @return boolean  - true if the city routes are saved successfully to the DB
     */
    public boolean saveCity(City c, boolean raildbIncluded) {
        SQLiteDatabase db = null;
        try {
            // Uses the static instance, so getInstance must have run first; otherwise the
            // NullPointerException is caught and false is returned.
            db = instance.getWritableDatabase();
            // The drops and creates in createTables and all the inserts below share this one
            // transaction, so an exception that reaches the catch rolls back the dropped tables as
            // well as the new rows.
            db.beginTransaction();

            // Each save drops every table, stops and shapes included, so only this city's data
            // remains afterwards.
            createTables(db);

            SQLiteStatement stmnt = db.compileStatement("insert into tbl_agency (name,friendlyName,color,text_color,title,datasource,customTransitAlert,twitterId,routeServiceAlert) values (?,?,?,?,?,?,?,?,?);");
            for (Agency a : c.getAgencies()) {
                stmnt.bindString(1, a.getName());
                stmnt.bindString(2, a.getFriendlyName());
                stmnt.bindString(3, a.getColor());
                stmnt.bindString(4, a.getTextColor());
                stmnt.bindString(5, a.getTitle());
                stmnt.bindLong(6, a.getDatasource());

                // bindString rejects null, so a missing twitter id is stored as an empty string,
                // and the caller's object is changed too. A null in any other bound text field
                // throws, and the save returns false.
                if(a.getTwitterId() == null)
                    a.setTwitterId("");
                else if(a.getTwitterId().length()  == 0)
                    a.setTwitterId("");
                stmnt.bindLong(7, a.getCustomTransitAlert());
                stmnt.bindString(8, a.getTwitterId());
                stmnt.bindLong(9,a.isRouteServiceAlert() ? 1:0);
                // The returned row id becomes the agency's id. The route inserts bind it as
                // agency_id, which is why all agencies are inserted before any route.
                int id = (int)stmnt.executeInsert();
                a.setId(id);
                stmnt.clearBindings();
            }
            for (Agency a : c.getAgencies()) {
                // An agency without routes keeps its row but adds nothing to the route or
                // direction tables.
                if (a.getRoutes() == null || a.getRoutes().size() <= 0)
                    continue;

                // Compiled once per agency and reused for every route group below; clearBindings
                // after each insert drops the previous route's values.
                SQLiteStatement stmnt2 = db.compileStatement("insert into tbl_route (route_short_name , route_long_name , route_color , route_text_color , route_type , agency_id ) values (?,?,?,?,?,?)");
                for (Route r : a.getRoutes()) {

                    // Routes with no directions are never stored. Type 1 routes go first in both
                    // branches, so they receive the lowest route ids of this agency.
                    if(r.getRoute_type() != 1 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                    stmnt2.bindString(1, r.getRoute_short_name());
                    stmnt2.bindString(2, r.getRoute_long_name());
                    stmnt2.bindString(3, r.getRoute_color());
                    stmnt2.bindString(4, r.getRoute_text_color());
                    stmnt2.bindLong(5, r.getRoute_type());
                    stmnt2.bindLong(6, a.getId());
                    int id = (int)stmnt2.executeInsert();
                    r.setId(id);
                    stmnt2.clearBindings();
                }

                // Both branches store each route that has directions exactly once and differ only
                // in order. With the flag the order is type 1, 0, 2, then all other types; without
                // it, type 1, 2, then every other type, 0 included. Routes listed as types 3, 0,
                // 1, 2 are therefore inserted as 1, 0, 2, 3 with the flag and as 1, 2, 3, 0
                // without it.
                if(raildbIncluded) {
                    for (Route r : a.getRoutes() ) {
                        if(r.getRoute_type() != 0 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                        stmnt2.bindString(1, r.getRoute_short_name());
                        stmnt2.bindString(2, r.getRoute_long_name());
                        stmnt2.bindString(3, r.getRoute_color());
                        stmnt2.bindString(4, r.getRoute_text_color());
                        stmnt2.bindLong(5, r.getRoute_type());
                        stmnt2.bindLong(6, a.getId());
                        int id = (int)stmnt2.executeInsert();
                        r.setId(id);
                        stmnt2.clearBindings();
                    }
                    for (Route r : a.getRoutes()) {
                        if(r.getRoute_type() != 2 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                        stmnt2.bindString(1, r.getRoute_short_name());
                        stmnt2.bindString(2, r.getRoute_long_name());
                        stmnt2.bindString(3, r.getRoute_color());
                        stmnt2.bindString(4, r.getRoute_text_color());
                        stmnt2.bindLong(5, r.getRoute_type());
                        stmnt2.bindLong(6, a.getId());
                        int id = (int) stmnt2.executeInsert();
                        r.setId(id);
                        stmnt2.clearBindings();
                    }
                    for (Route r : a.getRoutes() ) {
                        if(r.getRoute_type() == 1 || r.getRoute_type() == 2 || r.getRoute_type() == 0 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                        stmnt2.bindString(1, r.getRoute_short_name());
                        stmnt2.bindString(2, r.getRoute_long_name());
                        stmnt2.bindString(3, r.getRoute_color());
                        stmnt2.bindString(4, r.getRoute_text_color());
                        stmnt2.bindLong(5, r.getRoute_type());
                        stmnt2.bindLong(6, a.getId());
                        int id = (int) stmnt2.executeInsert();
                        r.setId(id);
                        stmnt2.clearBindings();
                    }
                }
                else {
                    for (Route r : a.getRoutes() ) {
                        if(r.getRoute_type() != 2 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                        stmnt2.bindString(1, r.getRoute_short_name());
                        stmnt2.bindString(2, r.getRoute_long_name());
                        stmnt2.bindString(3, r.getRoute_color());
                        stmnt2.bindString(4, r.getRoute_text_color());
                        stmnt2.bindLong(5, r.getRoute_type());
                        stmnt2.bindLong(6, a.getId());
                        int id = (int)stmnt2.executeInsert();
                        r.setId(id);
                        stmnt2.clearBindings();
                    }
                    for (Route r : a.getRoutes() ) {
                        // Takes type 0 together with every type other than 1 and 2, keeping their
                        // order in the agency's list.
                        if(r.getRoute_type() == 1 || r.getRoute_type() == 2 || r.getDirections() == null || r.getDirections().size() <= 0) continue;

                        stmnt2.bindString(1, r.getRoute_short_name());
                        stmnt2.bindString(2, r.getRoute_long_name());
                        stmnt2.bindString(3, r.getRoute_color());
                        stmnt2.bindString(4, r.getRoute_text_color());
                        stmnt2.bindLong(5, r.getRoute_type());
                        stmnt2.bindLong(6, a.getId());
                        int id = (int)stmnt2.executeInsert();
                        r.setId(id);
                        stmnt2.clearBindings();
                    }
                }

                // Directions go in only after all of this agency's routes, because each one binds
                // r.getId(), which the inserts above set. The skip rule here matches theirs, so
                // every direction inserted belongs to a stored route.
                stmnt2 = db.compileStatement("insert into tbl_direction (direction_id, trip_head_sign, route_id ) values (?,?,?)");
                for (Route r : a.getRoutes()) {
                    if(r.getDirections() == null || r.getDirections().size() <= 0) continue;

                    for (Direction d : r.getDirections()) {
                        stmnt2.bindLong(1, d.getDirection_id());
                        stmnt2.bindString(2, d.getTrip_head_sign());
                        stmnt2.bindLong(3, r.getId());
                        stmnt2.executeInsert();
                        stmnt2.clearBindings();
                    }
                }
            }
            // The transaction is ended here as well because the catch only ends one that is still
            // open.
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
        catch(Exception e){
            // roll back so the connection is not left inside an open transaction
            if (db != null && db.inTransaction())
                db.endTransaction();
            // False covers every exception, from a failed open to bad input, and the data from
            // before the call stays in place.
            return false;
        }
    }

    /**
     * Drops and recreates all five tables and the three indexes. Errors are caught and ignored
     * here, so inside saveCity a problem shows up only when a later insert fails.
     */
    public void createTables(SQLiteDatabase db) {
        try {

            db.execSQL("DROP TABLE IF EXISTS tbl_agency;");
            db.execSQL("DROP TABLE IF EXISTS tbl_route;");
            db.execSQL("DROP TABLE IF EXISTS tbl_direction;");
            db.execSQL("DROP TABLE IF EXISTS tbl_stop;");
            db.execSQL("DROP TABLE IF EXISTS tbl_shape;");

            // id INTEGER PRIMARY KEY aliases the row id, which is what executeInsert returns and
            // saveCity stores on the model objects.
            db.execSQL(" create table tbl_agency (id INTEGER PRIMARY KEY, name TEXT, " +
                    "friendlyName TEXT,color TEXT,text_color TEXT, title TEXT, datasource INTEGER, customTransitAlert INTEGER, twitterId TEXT, routeServiceAlert INTEGER)");
            db.execSQL("create table tbl_route (id INTEGER PRIMARY KEY, route_short_name TEXT, route_long_name TEXT, " +
                    "route_color TEXT, route_text_color TEXT, route_type INTEGER, agency_id INTEGER)");
            db.execSQL("create table tbl_direction (id INTEGER PRIMARY KEY,direction_id INTEGER, trip_head_sign TEXT, route_id INTEGER)");
            // Stops and shapes each hold one JSON text per direction_id, written by
            // saveStopAndPath and read back by readJson.
            db.execSQL("create table tbl_stop (id INTEGER PRIMARY KEY,json TEXT, direction_id INTEGER)");
            db.execSQL("create table tbl_shape (id INTEGER PRIMARY KEY, json TEXT, direction_id INTEGER)");


            db.execSQL("DROP INDEX IF EXISTS agency_index;");
            db.execSQL("DROP INDEX IF EXISTS route_index;");
            db.execSQL("DROP INDEX IF EXISTS direction_index;");

            // The indexes match the lookups: agencies by name, routes by agency and short name,
            // directions by route.
            db.execSQL("create index agency_index on tbl_agency(name)");
            db.execSQL("create index route_index on tbl_route(agency_id,route_short_name)");
            db.execSQL("create index direction_index on tbl_direction(route_id)");

        } catch (Exception e) {
        }
    }

    public Agency getAgencyByName(String name) {
        SQLiteDatabase db = null;

        try {
            db = instance.getReadableDatabase();

            // Only the first matching row is used, since names are not unique in the schema;
            // saveAgencies relies on this lookup to skip names already stored.
            Cursor c = db.rawQuery("select * from tbl_agency where name=?",new String[]{name});
            Agency a = null;
            if(c.moveToFirst()) {
                a = cursorToAgency(c);
            }
            c.close();
            return a;
        }
        catch(Exception e) {
            // Null stands both for no such agency and for any failure, including an unset
            // instance.
            return null;
        }

    }

    public List<Agency> getAllAgencies() {
        List<Agency> agencies;

        SQLiteDatabase db = null;

        try {
            db = instance.getReadableDatabase();

            Cursor c = db.rawQuery("select * from tbl_agency order by id",null);
            agencies = new ArrayList<>();
            if(c.moveToFirst()) {
                do {
                    agencies.add(cursorToAgency(c));
                }
                while(c.moveToNext());
            }
            c.close();
        }
        catch(Exception e) {
            // Null signals a failure, while a table with no rows gives an empty list.
            return null;
        }
        return agencies;
    }

    public List<Agency> getAgenciesByNames(String names) {
        List<Agency> agencies;

        SQLiteDatabase db = null;

        try {
            db = instance.getReadableDatabase();

            // parseNameList throws on a malformed list, which the catch turns into null; each
            // parsed name is bound as an argument rather than written into the SQL text.
            String[] nameArgs = parseNameList(names);
            Cursor c = db.rawQuery("select * from tbl_agency where name in (" + placeholders(nameArgs.length) + ") order by id",nameArgs);
            agencies = new ArrayList<>();
            if(c.moveToFirst()) {
                do {
                    agencies.add(cursorToAgency(c));
                }
                while(c.moveToNext());
            }
            c.close();
        }
        catch(Exception e) {
            return null;
        }
        return agencies;
    }

    public String getFirstAgencyName() {
        SQLiteDatabase db = null;

        try {
            db = instance.getReadableDatabase();

            Cursor c = db.rawQuery("select name from tbl_agency order by id",null);

            // Gives the name with the lowest id. On an empty table moveToFirst is false and
            // getString throws, so the catch returns null.
            c.moveToFirst();
            String name = c.getString(0);

            return name;
        }
        catch(Exception e) {
            return null;
        }
    }

    public List<CommonModel> getRoutesByAgencyNames(String names) {

        SQLiteDatabase db = null;

        try {
            db = instance.getReadableDatabase();
            List<CommonModel> entries = new ArrayList<>();

            String[] nameArgs = parseNameList(names);
            // Each row carries the route's nine columns in the order cursorToRoute reads: r.*
            // followed by the agency's name and datasource.
            Cursor c = db.rawQuery("select r.*,a.name,a.datasource as agency from tbl_route as r inner join tbl_agency as a on r.agency_id = a.id where a.name in (" + placeholders(nameArgs.length) +") order by id",nameArgs);
            String agencyName = "";
            if(c.moveToFirst()) {
                do {
                    Route r = cursorToRoute(c);
                    // a header entry precedes the routes of each agency
                    if(!agencyName.equals(r.getAgency())) {
                        agencyName = r.getAgency();
                        // Looks the agency up again for its title; if that lookup returns null,
                        // the dereference throws and the whole method returns null.
                        CommonModel common = new CommonModel(getAgencyByName(agencyName).getTitle(),CommonModel.Header);
                        entries.add(common);
                    }
                    // A second cursorToRoute on the same row builds the Route kept in the entry,
                    // separate from the one used for the comparison.
                    CommonModel common = new CommonModel(cursorToRoute(c),CommonModel.Route);
                    entries.add(common);
                } while(c.moveToNext());
            }
            c.close();
            return entries;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Yields the nine-column row layout that cursorToRoute reads.
     */
    private static final String ROUTE_WITH_AGENCY = "select r.*,a.name,a.datasource as agency from tbl_route as r inner join tbl_agency as a on r.agency_id = a.id";

    /** A route by its short name and agency name; null when the city has no such route. */
    public Route getRoute(String route, String agency) {
        // Unlike the methods above, this opens the database through this object and lets
        // exceptions reach the caller; the cursor is closed in finally either way.
        Cursor cursor = getReadableDatabase().rawQuery(ROUTE_WITH_AGENCY + " where r.route_short_name = ? and a.name = ?", new String[]{route, agency});
        try {
            return cursor.moveToFirst() ? cursorToRoute(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<Direction> getDirections(int routeId) {
        List<Direction> directions = new ArrayList<>();
        // Columns are selected by name so the Direction constructor gets id, direction_id,
        // trip_head_sign and route_id in that order, and ordering by id keeps the order in which
        // saveCity inserted them.
        Cursor cursor = getReadableDatabase().rawQuery("select id, direction_id, trip_head_sign, route_id from tbl_direction where route_id = ? order by id", new String[]{String.valueOf(routeId)});
        try {
            // Starting before the first row, moveToNext visits every row and leaves the list empty
            // when none match.
            while (cursor.moveToNext())
                directions.add(new Direction(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
        } finally {
            cursor.close();
        }
        return directions;
    }

    public List<Direction> getDirections(String route, String agency) {
        Route r = getRoute(route, agency);
        // An unknown route gives an empty list, not null.
        return r == null ? new ArrayList<Direction>() : getDirections(r.getId());
    }

    /** Keeps a direction's stops and path (as JSON), replacing what was kept for it before. */
    public void saveStopAndPath(StopAndPath path, int directionId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(directionId)};
        Gson gson = new Gson();
        // If an insert throws, the deletes are rolled back too, since finally ends the transaction
        // without setTransactionSuccessful having run.
        db.beginTransaction();
        try {
            db.delete("tbl_stop", "direction_id = ?", id);
            db.delete("tbl_shape", "direction_id = ?", id);
            // Only the stops and shapes lists are serialised, each as one JSON text in its own
            // table.
            db.execSQL("insert into tbl_stop (json, direction_id) values (?, ?)", new Object[]{gson.toJson(path.getStops()), directionId});
            db.execSQL("insert into tbl_shape (json, direction_id) values (?, ?)", new Object[]{gson.toJson(path.getShapes()), directionId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stops kept for a direction, as stop rows (type 6); empty when none are kept. */
    public List<CommonModel> getStops(int directionId) {
        List<CommonModel> rows = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic type List<Stop>, so Gson builds Stop
        // objects rather than maps.
        List<Stop> stops = readJson("tbl_stop", directionId, new TypeToken<List<Stop>>() {
        }.getType());
        // readJson gives null when no row is kept for this direction, which becomes an empty list
        // here.
        if (stops != null)
            for (Stop stop : stops)
                rows.add(new CommonModel(stop, CommonModel.Stop));
        return rows;
    }

    public List<Shape> getShapes(int directionId) {
        List<Shape> shapes = readJson("tbl_shape", directionId, new TypeToken<List<Shape>>() {
        }.getType());
        // A direction with no kept shapes gives an empty list rather than null.
        return shapes == null ? new ArrayList<Shape>() : shapes;
    }

    private <T> T readJson(String table, int directionId, Type type) {
        // The table name is joined into the SQL text, and the callers here pass only tbl_stop or
        // tbl_shape; the direction id is bound. If a direction has more than one row, only the
        // first is read.
        Cursor cursor = getReadableDatabase().rawQuery("select json from " + table + " where direction_id = ?", new String[]{String.valueOf(directionId)});
        try {
            return cursor.moveToFirst() ? new Gson().<T>fromJson(cursor.getString(0), type) : null;
        } finally {
            cursor.close();
        }
    }

    /** The version of this store; a store written by an older version reads its agencies anew. */
    public int getStatus() {
        return getReadableDatabase().getVersion();
    }

    public void clearAgencies() {
        // Removes every agency row but leaves routes, directions, stops and shapes untouched.
        getWritableDatabase().delete("tbl_agency", null, null);
    }

    /** Adds the agencies that are not kept yet (by name), as saveCity writes them. */
    public void saveAgencies(List<Agency> agencies) {
        SQLiteDatabase db = getWritableDatabase();
        for (Agency a : agencies) {
            // The name check goes through getAgencyByName and so through the static instance. No
            // transaction is opened, so each insert commits on its own, and a failure part way
            // keeps the agencies already added. Unlike saveCity, this does not write the generated
            // ids back onto the objects.
            if (getAgencyByName(a.getName()) != null)
                continue;
            db.execSQL("insert into tbl_agency (name,friendlyName,color,text_color,title,datasource,customTransitAlert,twitterId,routeServiceAlert) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{a.getName(), a.getFriendlyName(), a.getColor(), a.getTextColor(), a.getTitle(), a.getDatasource(),
                            a.getCustomTransitAlert(), a.getTwitterId() == null ? "" : a.getTwitterId(), a.isRouteServiceAlert() ? 1 : 0});
        }
    }
}
