/*
 * Stores a transit app's user data in one SQLite database behind a process-wide helper: favorite
 * stops, recent stops, saved and recent routes, scheduled arrivals and saved addresses. onCreate
 * builds nothing, so tables come from createTables and from a few readers that create a table when
 * a query fails; createTables should therefore run before the other methods. Most writes go
 * through rawQuery with bound string arguments, and the cursor is then stepped so SQLite actually
 * runs the statement. Most methods catch every exception and report failure as false, null or an
 * empty list. New rows take max(sort_order)+1, and the update...SortOrder methods renumber rows 1,
 * 2, 3 in the order of a given list.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.SavedAddress;

import java.util.ArrayList;
import java.util.List;

import app.transit.data.store.api.TransitStore;

public class TransitDatabase extends SQLiteOpenHelper implements TransitStore {
    /**
     * Shared helper handed out by getInstance. saveRoute and updateFavoriteTitle reach the
     * database through this field rather than through this, so they expect the object to have come
     * from getInstance.
     */
    private static TransitDatabase instance;

    public TransitDatabase(Context context, String dbName) {
        // The schema version is fixed at 1 and no cursor factory is used; since onCreate and
        // onUpgrade do nothing, the layout of each table is set only by the CREATE and ALTER
        // statements in this class.
        super(context, dbName, null, 1);
    }

    /**
     * The first call builds the helper with the given name; later calls return that same object
     * and ignore their context and dbName. synchronized keeps two threads from each building one.
     */
    public static synchronized TransitStore getInstance(Context context, String dbName) {
        if (instance == null) {
            instance = new TransitDatabase(context, dbName);
        }
        return instance;
    }

    /**
     * A newly created database file stays empty here; tables appear when createTables or a
     * self-repairing reader runs.
     */
    @Override
    public void onCreate(SQLiteDatabase changeDb) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase changeDb, int oldVersion, int newVersion) {
    }

    @Override
    public void saveRecentStop(Stop stop) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            Cursor cursor;
            // A stop without a stop code is matched on the tag column, which holds the stop id;
            // otherwise it is matched on the stopid column, which holds the code. Route and agency
            // must match in both cases.
            if (stop.getStop_code() == null || stop.getStop_code().length() <= 0) {
                cursor = database.query("recent_stops", new String[]{"id"}, "tag=? and route=? and agency=?", new String[]{stop.getStop_id(), stop.getRoute(), stop.getAgency()}, null, null, null, null);
            } else {
                cursor = database.query("recent_stops", new String[]{"id"}, "stopid=? and route=? and agency=?", new String[]{stop.getStop_code(), stop.getRoute(), stop.getAgency()}, null, null, null, null);
            }
            // A matching row means the stop is already in the recent list, so nothing is inserted
            // and there are no duplicates.
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();
            // Android's rawQuery rejects a null bind argument, so null code and towards become ""
            // first; this also changes the caller's Stop object.
            if (stop.getStop_code() == null) {
                stop.setStop_code("");
            }
            if (stop.getTowards() == null) {
                stop.setTowards("");
            }
            // Latitude and longitude are stored as text, and mode and source as decimal strings of
            // their ints. The moveToNext below is what runs the insert; any failure on the way is
            // dropped silently.
            cursor = getWritableDatabase().rawQuery("insert into recent_stops (tag,title,lat,lon,stopid,towards,route,agency,mode,source) values (?,?,?,?,?,?,?,?,?,?)", new String[]{stop.getStop_id(), stop.getTitle(), String.valueOf(stop.getStop_lat()), String.valueOf(stop.getStop_lon()), stop.getStop_code(), stop.getTowards(), stop.getRoute(), stop.getAgency(), String.valueOf(stop.getRouteType()), String.valueOf(stop.getDataSource())});
            cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
        }
    }


    @Override
    public void updateScheduledSortOrder(List<CommonModel> commonModels) {
        // Only scheduled-arrival items take a number, so headers and other rows in the list do not
        // use up positions; for [Header, A, B], A gets 1 and B gets 2. Rows are found by the
        // stop's id, and exceptions reach the caller.
        int sortOrder = 1;
        for (CommonModel commonModel : commonModels) {
            if (commonModel.getType() == CommonModel.Saved_ScheduledArrival) {
                Cursor cursor = getWritableDatabase().rawQuery("update scheduled_arrival set sort_order = ? where id = ?", new String[]{String.valueOf(sortOrder), String.valueOf(commonModel.getStop().getId())});
                cursor.moveToNext();
                cursor.close();
                sortOrder++;
            }
        }
    }


    @Override
    public void updateRouteSortOrder(List<CommonModel> commonModels) {
        // Same renumbering as for scheduled arrivals, counting only Route items and matching rows
        // by the route's id.
        int sortOrder = 1;
        for (CommonModel commonModel : commonModels) {
            if (commonModel.getType() == CommonModel.Route) {
                Cursor cursor = getWritableDatabase().rawQuery("update routes set sort_order = ? where id = ?", new String[]{String.valueOf(sortOrder), String.valueOf(commonModel.getRoute().getId())});
                cursor.moveToNext();
                cursor.close();
                sortOrder++;
            }
        }
    }

    @Override
    public boolean addFavorite(Stop stop, String title) {
        try {
            // On an empty table max() gives NULL, which getInt reads as 0, so the first favorite
            // gets sort order 1. With existing orders 1 to 3 the new row gets 4 and sorts last.
            Cursor cursor = getReadableDatabase().rawQuery("select max(sort_order) from favorites", null);
            cursor.moveToNext();
            int sortOrer = cursor.getInt(0);
            cursor.close();

            sortOrer++;

            // Nulls are replaced before binding, as in saveRecentStop. The title argument is
            // stored instead of the stop's own title.
            if (stop.getTowards() == null) {
                stop.setTowards("");
            }
            if (stop.getStop_code() == null) {
                stop.setStop_code("");
            }

            cursor = getWritableDatabase().rawQuery("insert into favorites (tag,title,lat,lon,stopid,towards,route,sort_order,agency,mode,source) values (?,?,?,?,?,?,?,?,?,?,?)", new String[]{stop.getStop_id(), title, String.valueOf(stop.getStop_lat()), String.valueOf(stop.getStop_lon()), stop.getStop_code(), stop.getTowards(), stop.getRoute(), sortOrer + "", stop.getAgency(), String.valueOf(stop.getRouteType()), String.valueOf(stop.getDataSource())});
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public boolean addScheduledArrival(Stop stop) {
        try {
            // Works like addFavorite: the new row takes max(sort_order)+1 in scheduled_arrival and
            // stores the stop's own title. It returns false if any step throws.
            Cursor cursor = getReadableDatabase().rawQuery("select max(sort_order) from scheduled_arrival", null);
            cursor.moveToNext();
            int sortOrer = cursor.getInt(0);
            cursor.close();

            sortOrer++;

            if (stop.getTowards() == null) {
                stop.setTowards("");
            }
            if (stop.getStop_code() == null) {
                stop.setStop_code("");
            }

            cursor = getWritableDatabase().rawQuery("insert into scheduled_arrival (tag,title,lat,lon,stopid,towards,route,sort_order,agency,mode,source) values (?,?,?,?,?,?,?,?,?,?,?)", new String[]{stop.getStop_id(), stop.getTitle(), String.valueOf(stop.getStop_lat()), String.valueOf(stop.getStop_lon()), stop.getStop_code(), stop.getTowards(), stop.getRoute(), sortOrer + "", stop.getAgency(), String.valueOf(stop.getRouteType()), String.valueOf(stop.getDataSource())});
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public void createTables() {
        try {
            SQLiteDatabase database = getWritableDatabase();
            // Every statement uses IF NOT EXISTS, so calling this again changes nothing. Readers
            // take columns by position, so the column order here matters; in favorites and
            // scheduled_arrival, index 8 is sort_order and 9 is agency. If one statement throws,
            // the later ones are skipped and the error is ignored.
            database.execSQL("CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER);");
            database.execSQL("CREATE TABLE IF NOT EXISTS recent_stops (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT, stopid TEXT,towards TEXT, route TEXT, agency TEXT,mode INTEGER, source INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS saved_address (id INTEGER PRIMARY KEY, type INTEGER, address TEXT, lat TEXT, lon TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER)");
        } catch (Exception e) {
        } finally {
        }
    }


    @Override
    public boolean deleteScheduledArrival(Stop stop) {
        try {
            // A row is deleted only when code, route, tag and agency all match. A null stop code
            // cannot be bound, so the call returns false. It returns true even when no row
            // matched.
            Cursor cursor = getWritableDatabase().rawQuery("delete from scheduled_arrival where stopid=? and route=? and tag=? and agency=?", new String[]{stop.getStop_code(), stop.getRoute(), stop.getStop_id(), stop.getAgency()});
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public List<CommonModel> getSavedAddresses(int type, int order) {
        try {
            List<CommonModel> addressModels = new ArrayList<>();
            // The type is inlined as an int. Rows come newest first by id, at most 20, and order
            // is passed to CommonModel as the item type rather than used in SQL.
            Cursor cursor = getReadableDatabase().rawQuery("select * from saved_address where type = " + type + " order by id desc LIMIT 20", null);
            if (cursor.moveToFirst()) {
                do {
                    // lat and lon are stored as text, and getDouble turns them back into numbers.
                    addressModels.add(new CommonModel(new SavedAddress(cursor.getInt(0), type, cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4)), order));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return addressModels;
        } catch (Exception e) {
            try {
                // When the query fails, for example because the table is missing, the table and an
                // index on type are created and null is returned; the next call can then read
                // rows. If the index already exists, that error is ignored too.
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS saved_address (id INTEGER PRIMARY KEY, type INTEGER, address TEXT, lat TEXT, lon TEXT)");
                getWritableDatabase().execSQL("create index saved_address_type on saved_address(type)");
            } catch (Exception ex) {
            }
        } finally {
        }
        return null;
    }


    @Override
    public boolean isFavorite(Stop stop, String route) {
        try {
            Cursor cursor;
            // Same matching rule as saveRecentStop, except that the route argument is used in
            // place of the stop's own route.
            if (stop.getStop_code() == null || stop.getStop_code().length() <= 0) {
                cursor = getReadableDatabase().rawQuery("select id from favorites where tag=? and route=? and agency=?", new String[]{stop.getStop_id(), route, stop.getAgency()});
            } else {
                cursor = getReadableDatabase().rawQuery("select id from favorites where stopid=? and route=? and agency=?", new String[]{stop.getStop_code(), route, stop.getAgency()});
            }
            if (cursor.getCount() > 0) {
                return true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
        }
        return false;

    }


    @Override
    public boolean saveRoute(Route route, boolean isRecent) {
        // isRecent chooses between the routes and recent_routes tables; recent_routes is created
        // on demand before it is used.
        String str = "routes";
        try {
            if (isRecent) {
                str = "recent_routes";
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            }
            // A route already stored with the same agency and tag is not added again, and the call
            // returns false for that case as well as for errors.
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + str + " where agency=? and tag=?", new String[]{route.getAgency(), route.getTag()});
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();
            if (count != 0) {
                return false;
            }

            if (isRecent) {
                // The new row gets max(sort_order)+1, or 1 on an empty table; in recent_routes
                // this makes the highest value the most recently saved route, which
                // getRecentRoutes relies on.
                cursor = instance.getReadableDatabase().rawQuery("select max(sort_order) from recent_routes", null);
            } else {
                cursor = instance.getReadableDatabase().rawQuery("select max(sort_order) from routes", null);
            }
            cursor.moveToNext();
            int sortOrer = cursor.getInt(0);
            cursor.close();

            cursor = getWritableDatabase().rawQuery("insert into " + str + " (tag,title,color,opposite_color,agency,mode,source,sort_order) values (?,?,?,?,?,?,?,?)", new String[]{route.getTag(), route.getTitle(), route.getColor(), route.getOpposite_color(), route.getAgency(), String.valueOf(route.getRoute_type()), String.valueOf(route.getDatasource()), sortOrer + 1 + ""});
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    public List<CommonModel> getRoutes(String title) {
        try {
            List<CommonModel> models = new ArrayList<>();
            Route route;
            Cursor cursor = getReadableDatabase().rawQuery("select * from routes", null);
            if (cursor.moveToFirst()) {
                // older databases lack the sort_order column
                if (cursor.getColumnCount() == 8) {
                    getWritableDatabase().execSQL("ALTER TABLE routes ADD COLUMN sort_order INTEGER");
                    getWritableDatabase().execSQL("UPDATE routes set sort_order = 0");
                }
                // The cursor was opened before the ALTER, so it still reports 8 columns. On that
                // first call every row is read unsorted with sort order 0; later calls see 9
                // columns and take the sorted branch.
                if (cursor.getColumnCount() == 8) {
                    do {
                        route = new Route(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), 0, false);
                        models.add(new CommonModel(route, CommonModel.Route));
                    } while (cursor.moveToNext());
                } else {
                    // The table is re-read in sort_order order. moveToFirst cannot fail here
                    // because the first query already found rows. An empty table gives an empty
                    // list, and an exception gives null.
                    cursor = getReadableDatabase().rawQuery("select * from routes order by sort_order", null);
                    cursor.moveToFirst();
                    do {
                        route = new Route(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), false);
                        models.add(new CommonModel(route, CommonModel.Route));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            return models;
        } catch (Exception e) {
            return null;
        } finally {
        }
    }


    @Override
    public boolean isScheduledArrival(Stop stop) {
        try {
            Cursor cursor;
            // Unlike isFavorite, only a null stop code switches to matching on tag; an empty code
            // is matched against the stopid column.
            if (stop.getStop_code() == null) {
                cursor = getReadableDatabase().rawQuery("select id from scheduled_arrival where tag=? and route=? and agency=?", new String[]{stop.getStop_id(), stop.getRoute(), stop.getAgency()});
            } else {
                cursor = getReadableDatabase().rawQuery("select id from scheduled_arrival where stopid=? and route=? and agency=?", new String[]{stop.getStop_code(), stop.getRoute(), stop.getAgency()});
            }
            if (cursor.getCount() > 0) {
                return true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
        }
        return false;
    }


    @Override
    public void updateFavoriteSortOrder(List<CommonModel> commonModels) {
        // Renumbers favorites from 1 in list order, skipping items of other types and matching
        // rows by the stop's id.
        int sortOrder = 1;
        for (CommonModel commonModel : commonModels) {
            if (commonModel.getType() == CommonModel.Favorite) {
                Cursor cursor = getWritableDatabase().rawQuery("update favorites set sort_order = ? where id = ?", new String[]{String.valueOf(sortOrder), String.valueOf(commonModel.getStop().getId())});
                cursor.moveToNext();
                cursor.close();
                sortOrder++;
            }
        }
    }


    public List<CommonModel> getScheduledArrivals() {
        try {
            List<CommonModel> models = new ArrayList<>();
            Stop stop;
            Cursor cursor = getReadableDatabase().rawQuery("select * from scheduled_arrival  order by sort_order", null);
            if (cursor.moveToFirst()) {
                do {
                    // Indexes follow the scheduled_arrival layout in createTables: index 8 is
                    // sort_order, and indexes 9 to 11 are agency, mode and source.
                    stop = new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getInt(10), cursor.getInt(11));
                    models.add(new CommonModel(stop, CommonModel.Saved_ScheduledArrival));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (models.size() > 0) {
                // The "Full Schedule" header is added only when at least one arrival exists, so an
                // empty table gives an empty list with no header.
                models.add(0, new CommonModel("Full Schedule", CommonModel.Header));
            }
            return models;
        } catch (Exception e) {
            try {
                // This recovery CREATE has no IF NOT EXISTS, so if the table already exists the
                // error is ignored; either way this call returns null.
                getWritableDatabase().execSQL("CREATE TABLE scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER)");
            } catch (Exception ex) {
            }
        } finally {
        }
        return null;
    }


    @Override
    public boolean deleteFavorite(Stop stop, String title) {
        try {
            // The second argument is matched against the route column; code, tag and agency come
            // from the stop.
            Cursor cursor = getWritableDatabase().rawQuery("delete from favorites where stopid=? and route=? and tag=? and agency=?", new String[]{stop.getStop_code(), title, stop.getStop_id(), stop.getAgency()});
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public boolean saveAddress(String title, double latitude, double longitude, int type) {
        try {
            // An address with the same text and type counts as a duplicate. For duplicates and for
            // errors the method returns false.
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from saved_address where address=? and type=" + type, new String[]{title});
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();
            if (count == 0) {
                cursor = getWritableDatabase().rawQuery("insert into saved_address (type,address,lat,lon) values (?,?,?,?)", new String[]{String.valueOf(type), title, String.valueOf(latitude), String.valueOf(longitude)});
                cursor.moveToNext();
                cursor.close();

                // keep only the latest 20 addresses of this type
                if (type == 22) {
                    // Keeps the 20 rows of this type with the highest ids, the same 20 that
                    // getSavedAddresses returns.
                    getWritableDatabase().execSQL("DELETE FROM saved_address WHERE type = " + type + " and id NOT IN ( SELECT id FROM saved_address where type = " + type + "  ORDER BY id DESC LIMIT 20)");
                }

                return true;
            }
        } catch (Exception e) {
        } finally {
        }
        return false;
    }


    @Override
    public boolean deleteScheduledArrivalById(int id) {
        try {
            // The id is inlined as an int. The result is true even when no row had that id.
            Cursor cursor = getWritableDatabase().rawQuery("delete from scheduled_arrival where id=" + id, null);
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public List<CommonModel> getRecentRoutes(String title) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            List<CommonModel> models = new ArrayList<>();
            String str = "recent_routes";
            String selectQuery = "select * from " + str + " ORDER BY sort_order DESC";

            // This first query only counts rows. Above 4, only the 4 highest sort orders are kept;
            // with orders 1 to 5, the row with order 1 is deleted.
            int count = database.rawQuery(selectQuery, null).getCount();
            if (count > 4) {
                database.execSQL("DELETE FROM recent_routes WHERE id NOT IN ( SELECT id FROM recent_routes ORDER BY sort_order DESC LIMIT 4)");
            }
            Cursor cursor = database.rawQuery(selectQuery, null);
            // On an empty table moveToFirst fails and getInt throws, so the catch prints the trace
            // and the method returns null rather than an empty list.
            cursor.moveToFirst();
            Route route;
            do {
                route = new Route(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), true);
                models.add(new CommonModel(route, CommonModel.Route));
            }
            while (cursor.moveToNext());
            cursor.close();
            return models;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return null;
    }


    @Override
    public boolean updateFavoriteTitle(Stop stop, String customTitle) {
        // The row must match both the stop's id and its agency. endTransaction commits only if
        // setTransactionSuccessful was reached. The result is true whenever nothing throws, even
        // if no row changed.
        SQLiteDatabase database = instance.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("title", customTitle);
            database.update("favorites", values, "agency = ? AND id=" + stop.getId(), new String[]{stop.getAgency()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    @Override
    public List<CommonModel> getFavoritesList(String recentTitle) {
        try {
            List<CommonModel> models = new ArrayList();
            Stop stop;
            Cursor cursor = getReadableDatabase().rawQuery("select * from favorites order by sort_order", null);
            if (cursor.moveToFirst()) {
                do {
                    stop = new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getInt(10), cursor.getInt(11));
                    models.add(new CommonModel(stop, CommonModel.Favorite));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (models.size() > 0) {
                models.add(0, new CommonModel("Stops", CommonModel.Header));
                models.add(new CommonModel("Footer", CommonModel.Footer));
            }

            // recentTitle is passed on to getRoutes. A null from getRoutes or getScheduledArrivals
            // skips that section rather than failing the whole list.
            List<CommonModel> routeModels = getRoutes(recentTitle);
            if (routeModels != null && routeModels.size() > 0) {
                models.add(new CommonModel("Routes", CommonModel.Header));
                models.addAll(routeModels);
            }

            List<CommonModel> scheduledModels = getScheduledArrivals();
            if (scheduledModels != null && scheduledModels.size() > 0) {
                models.addAll(scheduledModels);
            }

            return models;
        } catch (Exception e) {
            return null;
        } finally {
        }


    }


    @Override
    public boolean deleteFavoriteById(int id) {
        try {
            // Deletes by the row id of the favorite, inlined as an int; true even when no row
            // matched.
            Cursor cursor = getWritableDatabase().rawQuery("delete from favorites where id=" + id, null);
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public boolean deleteRouteById(int id) {
        try {
            // Removes a saved route from the routes table only; rows in recent_routes are
            // untouched.
            Cursor cursor = getWritableDatabase().rawQuery("delete from routes where id=" + id, null);
            cursor.moveToNext();
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        }
    }


    @Override
    public List<CommonModel> getRecentStops() {
        List<CommonModel> models = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select * from recent_stops order by id desc", null);
            Stop stop;
            // More than 10 rows trims the table to the 10 highest ids, the newest, and re-queries
            // it.
            if (cursor.getCount() > 10) {
                database.execSQL("DELETE FROM recent_stops WHERE id NOT IN ( SELECT id FROM recent_stops ORDER BY id DESC LIMIT 10)");
                cursor = database.rawQuery("select * from recent_stops order by id desc", null);
            }
            if (cursor.moveToFirst()) {
                do {
                    // recent_stops has no sort_order column, so 0 is passed for it and agency,
                    // mode and source sit at indexes 8 to 10. Errors leave the list empty or
                    // partial rather than returning null.
                    stop = new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), 0, cursor.getString(8), cursor.getInt(9), cursor.getInt(10));
                    models.add(new CommonModel(stop, CommonModel.Recent));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
        }
        return models;
    }

    @Override
    public SavedAddress getAddress(int id) {
        // Returns null when no row has the id. The cursor is closed in finally, and exceptions
        // reach the caller.
        Cursor cursor = getReadableDatabase().rawQuery("select * from saved_address where id = ?", new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst())
                return new SavedAddress(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4));
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean updateAddress(SavedAddress address) {
        ContentValues values = new ContentValues();
        values.put("type", address.getType());
        values.put("address", address.getTitle());
        values.put("lat", String.valueOf(address.getLat()));
        values.put("lon", String.valueOf(address.getLon()));
        // lat and lon are written as text, like the other saved_address rows. The result is true
        // when at least one row with that id changed.
        return getWritableDatabase().update("saved_address", values, "id = ?", new String[]{String.valueOf(address.getId())}) > 0;
    }

    @Override
    public boolean deleteSavedAddress(int id) {
        // True only when a row with this id existed and was deleted.
        return getWritableDatabase().delete("saved_address", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** The id of the saved route with this route's agency and tag, 0 when it is not saved. */
    @Override
    public int getSavedRouteId(Route route) {
        Cursor cursor = getReadableDatabase().rawQuery("select id from routes where agency = ? and tag = ?", new String[]{route.getAgency(), route.getTag()});
        try {
            // Only the routes table is searched, not recent_routes. If several rows matched, the
            // first one returned would be used, but saveRoute's duplicate check keeps it to one.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
