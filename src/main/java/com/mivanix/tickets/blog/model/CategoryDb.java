/*
 * Reads blog categories from the local "blog_categories" table into Category objects holding an id
 * and a name. The caller calls open, then getCategories as often as needed, then close;
 * getCategories needs open first, since db is only assigned there.
 */
package com.mivanix.tickets.blog.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanix.tickets.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the blog categories table.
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
     * An empty where returns every row, and any other string is passed to SQLite as raw SQL with
     * no bound arguments. A NULL name becomes "", and the table's parent column is not read.
     */
    public List<Category> getCategories(String where) {
        List<Category> list = new ArrayList<>();
        Cursor cursor = db.query(Database.TABLE_BLOG_CATEGORIES, new String[]{"id", "name"},
                where.equals("") ? null : where, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new Category(cursor.getInt(0), cursor.isNull(1) ? "" : cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}
