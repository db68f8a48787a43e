/*
 * Holds one open SQLiteDatabase and passes the tables' query, insert and delete calls straight
 * through to it.
 */
package com.tencent.grobot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The calls the tables make on an open database.
 */
public class SQLiteDatabaseWrapper {
    private final SQLiteDatabase db;

    public SQLiteDatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase could not insert the row.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Closes the database itself, so any other holder of the same SQLiteDatabase instance loses it
     * too.
     */
    public void close() {
        db.close();
    }
}
