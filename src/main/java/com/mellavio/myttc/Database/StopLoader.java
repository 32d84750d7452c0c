/*
 * Opens the app database read-only and turns every row of its stops table into a Stop. If the file
 * doesn't exist, an empty list is returned without opening anything. If the query fails, the rows
 * read so far are returned, and the database is closed in every case.
 */
package com.mellavio.myttc.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellavio.myttc.App;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stops an earlier version of the app kept in its own "stops" table of the app
 * database (the favourites' columns), so LauncherActivity can save them as favourites. Empty when
 * there is no such table.
 */
public class StopLoader {
    private final Context context;

    public StopLoader(Context context) {
        this.context = context;
    }

    public List<Stop> loadStops() {
        List<Stop> stops = new ArrayList<>();
        File file = context.getDatabasePath(App.dbName);
        if (!file.exists())
            return stops;
        // Read-only mode means loading cannot change the file the app itself uses.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor. The catch covers a missing stops table as well as
        // rows with fewer than twelve columns.
        try (Cursor cursor = db.rawQuery("select * from stops", null)) {
            // Columns are read by position from select *, so the table's column order must match
            // the Stop constructor's parameters.
            while (cursor.moveToNext())
                stops.add(new Stop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getInt(10), cursor.getInt(11)));
        } catch (RuntimeException noLegacyTable) {
            // a database without the old table has nothing to migrate
        } finally {
            db.close();
        }
        return stops;
    }
}
