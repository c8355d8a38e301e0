/*
 * Reads state names from the local "states" table for the state filter. The caller calls open,
 * then query, then close; query needs open first, since db is only assigned there.
 */
package com.mivanix.tickets.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanix.tickets.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the states table.
 */
public class FilterDb {
    private Database helper;
    private SQLiteDatabase db;

    public FilterDb(Context context) {
        helper = new Database(context);
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    public List<State> query(String where) {
        List<State> list = new ArrayList<>();
        // Only the name column is read, so State objects carry no id. An empty where returns all
        // rows, and other text is used as raw SQL with no bound arguments. A NULL name becomes "".
        Cursor cursor = db.query(Database.TABLE_STATES, new String[]{"name"},
                where.equals("") ? null : where, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new State(cursor.isNull(0) ? "" : cursor.getString(0)));
        }
        cursor.close();
        return list;
    }
}
