/*
 * Builds and upgrades a database from the table classes a subclass lists. SQLiteOpenHelper calls
 * onCreate for a new database, and onUpgrade when the stored version is lower than the one given
 * to the constructor. Both calls build fresh table objects by reflection each time. Upgrades run
 * table by table in getTables order: each table's before hook, then its alter statements, then its
 * after hook. getWritableDatabaseWrapper wraps the opened database for callers.
 */
package com.tencent.grobot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database made of the IBaseTable classes getTables() lists (each built with its no-argument
 * constructor): created with their createTableSQL, upgraded with their getAlterSQL.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {

    /**
     * The version passed here is the one SQLiteOpenHelper compares with the stored version to
     * decide whether onUpgrade runs.
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public abstract int getDBVersion();

    public abstract Class<?>[] getTables();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created one after another in the order getTables lists them.
        for (IBaseTable table : tables()) {
            db.execSQL(table.createTableSQL());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IBaseTable table : tables()) {
            table.beforeTableAlter(oldVersion, newVersion, db);
            String[] sqls = table.getAlterSQL(oldVersion, newVersion);
            // A table with nothing to change between these two versions may return null, and only
            // its hooks then run.
            if (sqls != null) {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }
            table.afterTableAlter(oldVersion, newVersion, db);
        }
    }

    public synchronized SQLiteDatabaseWrapper getWritableDatabaseWrapper() {
        return new SQLiteDatabaseWrapper(getWritableDatabase());
    }

    private IBaseTable[] tables() {
        Class<?>[] classes = getTables();
        IBaseTable[] tables = new IBaseTable[classes.length];
        for (int i = 0; i < classes.length; i++) {
            try {
                // Each class needs an accessible no-argument constructor and must implement
                // IBaseTable. A reflection failure becomes an IllegalStateException naming the
                // class, which stops the create or upgrade part way.
                tables[i] = (IBaseTable) classes[i].getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("table " + classes[i].getName(), e);
            }
        }
        return tables;
    }
}
