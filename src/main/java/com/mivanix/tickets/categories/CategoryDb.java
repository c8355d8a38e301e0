/*
 * Reads ad categories from the local "categories" table, with optional "?" placeholders bound to
 * arguments. Each row becomes a models.Category. The caller calls open, then select, then close;
 * select needs open first, since db is only assigned there.
 */
package com.mivanix.tickets.categories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanix.tickets.db.Database;
import com.mivanix.tickets.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad categories table.
 */
public class CategoryDb {
    private Database helper;
    private SQLiteDatabase db;

    public CategoryDb(Context context) {
        helper = new Database(context);
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Rows matching the where clause ("" = all), with its "?" bound to args in order.
     */
    public List<Category> select(String where, String... args) {
        List<Category> list = new ArrayList<>();
        // Column order here fixes the cursor indexes below: 0 id_cat, 1 name, 2 parent, 3 image, 4
        // blog_id. With no args, null is passed so SQLite expects no placeholders. For example,
        // select("parent = ?", "3") returns the children of category 3.
        Cursor cursor = db.query(Database.TABLE_CATEGORIES, new String[]{"id_cat", "name", "parent", "image", "blog_id"},
                where.equals("") ? null : where, args.length == 0 ? null : args, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new Category(cursor.getInt(0), text(cursor, 1), cursor.getInt(2), text(cursor, 3), text(cursor, 4)));
        }
        cursor.close();
        return list;
    }

    /**
     * A NULL text column becomes "" instead of null, so Category's string getters need no null
     * checks.
     */
    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }
}
