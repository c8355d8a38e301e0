/*
 * Holds the SQLite file "tickets.db" with three tables: ad categories, states and blog categories.
 * The CategoryDb and FilterDb readers query it. replaceRows refills one whole table from a
 * start-up JSON array, inside one transaction. The table-name constants are shared by the schema,
 * the readers and replaceRows, so a name changed here changes it everywhere.
 */
package com.mivanix.tickets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local copy of the start-up tables: ad categories, states and blog categories.
 */
public class Database extends SQLiteOpenHelper {
    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_STATES = "states";
    public static final String TABLE_BLOG_CATEGORIES = "blog_categories";

    public Database(Context context) {
        // Version 1. Raising it runs onUpgrade on devices that already have the file.
        super(context, "tickets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (id_cat INTEGER, name TEXT, parent INTEGER, image TEXT, blog_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATES + " (id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BLOG_CATEGORIES + " (id INTEGER, name TEXT, parent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt empty, so after an upgrade the data is gone until
        // replaceRows fills it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOG_CATEGORIES);
        onCreate(db);
    }

    /**
     * Replaces all rows of one of the three tables with the rows of a start-up JSON array
     * (categories {"id","name","parent","image","blog_id"}, states {"id","name"}, blog categories
     * {"id","name","parent"}). A null array leaves the table as it is.
     */
    public static void replaceRows(Context context, String table, JSONArray rows) {
        if (rows == null)
            return;
        String[] keys;
        String[] columns;
        // keys are the JSON names and columns the table columns, paired by index. Only the ad
        // category id differs: JSON "id" goes to column "id_cat". An unknown table throws before
        // the database is opened.
        if (table.equals(TABLE_CATEGORIES)) {
            keys = new String[]{"id", "name", "parent", "image", "blog_id"};
            columns = new String[]{"id_cat", "name", "parent", "image", "blog_id"};
        } else if (table.equals(TABLE_STATES)) {
            keys = new String[]{"id", "name"};
            columns = keys;
        } else if (table.equals(TABLE_BLOG_CATEGORIES)) {
            keys = new String[]{"id", "name", "parent"};
            columns = keys;
        } else {
            throw new IllegalArgumentException("unknown table " + table);
        }
        Database helper = new Database(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and all inserts commit together. If anything throws, endTransaction runs
        // without setTransactionSuccessful, the work is rolled back, and the old rows stay.
        db.beginTransaction();
        try {
            // An empty but non-null array still clears the table.
            db.delete(table, null, null);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the batch.
                if (row == null)
                    continue;
                ContentValues values = new ContentValues();
                for (int k = 0; k < keys.length; k++) {
                    if (row.isNull(keys[k]))
                        values.putNull(columns[k]);
                    else
                        values.put(columns[k], row.optString(keys[k]));
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }
}
