package com.tencent.grobot.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of a SqliteHelper database: its name and creation SQL, and the SQL that brings it from
 * one database version to another (with hooks before and after).
 */
public interface IBaseTable {
    void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    String tableName();

    String createTableSQL();

    String[] getAlterSQL(int oldVersion, int newVersion);

    int tableVersion();

    SqliteHelper getHelper();
}
