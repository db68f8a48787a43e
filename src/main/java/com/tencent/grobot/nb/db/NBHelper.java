/*
 * Owns the one SQLite database file that holds the nb tables and hands it out through a
 * synchronized singleton that is created on first use. SqliteHelper reads the version and the
 * table classes from the overrides here, and NBDataTabel is the only table listed.
 */
package com.tencent.grobot.nb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.db.SqliteHelper;

public class NBHelper extends SqliteHelper {
    public static final String DB_NAME = "grobot_nb.db";
    public static final int DB_VERSION = 1;
    public static volatile NBHelper instance = null;

    /**
     * The context of the first caller builds the instance, and later contexts are ignored.
     */
    public synchronized static SqliteHelper get(Context context) {
        if (instance == null) {
            instance = new NBHelper(context, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    public NBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // This always opens DB_NAME with no cursor factory, whatever name and factory are passed
        // in.
        super(context, DB_NAME, null, version);
    }

    @Override
    public int getDBVersion() {
        return DB_VERSION;
    }

    public final static Class<?>[] TABLESS = new Class<?>[]
            {
                    NBDataTabel.class,
            };

    @Override
    public Class<?>[] getTables() {
        return TABLESS;
    }
}
