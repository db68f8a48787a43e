/*
 * Stores timestamped text records, keyed by an account string, in one SQLite table that is opened
 * through the shared NBHelper database. The IBaseTable methods describe the table to that helper:
 * its name, its create statement and version 1, with no alter SQL and empty alter hooks. Callers
 * write batches with saveDatasToDB, read back the newest records before a cutoff with
 * getDatasFromDB, and remove records older than a cutoff with deleteData. The three data methods
 * are synchronized on the table instance, so calls on one instance run one at a time.
 */
package com.tencent.grobot.nb.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.db.IBaseTable;
import com.tencent.grobot.db.SQLiteDatabaseWrapper;
import com.tencent.grobot.db.SqliteHelper;
import com.tencent.grobot.nb.model.NBStoreModel;
import com.tencent.grobot.system.AppContexts;

import java.util.ArrayList;
import java.util.List;

/**
 * nb数据表管理
 */
public class NBDataTabel implements IBaseTable {
    public static final String TABLE_NAME = "nb_data_table";
    /**
     * Each row holds an autoincrement id, the record time, the account key passed in as logTag and
     * the record text.
     */
    public static final String SQL_CREATE =
            "CREATE TABLE if not exists " + TABLE_NAME + "(" + "_id " + "INTEGER PRIMARY KEY AUTOINCREMENT," + "timestamp INTEGER," + "accountinfo TEXT," + "data TEXT" + ");";

    public NBDataTabel() {
    }

    @Override
    public void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String createTableSQL() {
        return SQL_CREATE;
    }

    @Override
    public String[] getAlterSQL(int oldVersion, int newVersion) {
        // Null alter SQL goes with tableVersion 1, so no schema changes are defined.
        return null;
    }

    @Override
    public int tableVersion() {
        return 1;
    }

    @Override
    public SqliteHelper getHelper() {
        // Every data method gets its database through this helper, which is a single instance for
        // the whole process.
        return NBHelper.get(AppContexts.host());
    }

    /**
     * 读取该账号在指定时间戳之前最近的count条数据，按时间升序返回
     */
    public synchronized ArrayList<NBStoreModel> getDatasFromDB(String logTag, long currentTime,int count) {
        ArrayList<NBStoreModel> results = new ArrayList<>();
        SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
        Cursor cursor = null;
        try {
            // Sorting descending with a limit picks the newest count rows strictly older than
            // currentTime; for example, timestamps 10, 20, 30 and 40 with currentTime 35 and count
            // 2 give 30 and then 20.
            String sql = "select * from " + TABLE_NAME + " where accountinfo=? and timestamp" + "<? order by timestamp " + "desc limit ?";
            cursor = db.rawQuery(sql, new String[]{logTag, String.valueOf(currentTime), String.valueOf(count)});
            // Walking from the last row backward reverses that order, so the results come out
            // ascending, giving 20 and then 30 in the example.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    NBStoreModel storeModel = new NBStoreModel();
                    storeModel.timestamp = timeStamp;
                    storeModel.value = data;
                    results.add(storeModel);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            // A failed query is only printed, and the caller gets the rows collected so far, which
            // may be an empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return results;
    }

    /**
     * 存储
     */
    public synchronized int saveDatasToDB(String logTag, List<NBStoreModel> storeModelList) {
        int result = 0;
        SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();

        // Each model is inserted on its own, and the count leaves out inserts that return -1, so a
        // partial failure returns less than the list size and an empty list returns 0.
        for (NBStoreModel storeModel : storeModelList) {
            ContentValues values = new ContentValues();
            values.put("timestamp", storeModel.timestamp);
            values.put("accountinfo", logTag);
            values.put("data", storeModel.value);
            if (db.insert(TABLE_NAME, null, values) != -1) {
                result++;
            }
        }
        return result;
    }

    /**
     * 删除该账号在这个时间戳前的所有数据
     */
    public synchronized int deleteData(String logTag, long currentTime) {
        int result = 0;
        SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
        // The comparison is strict, so records stamped exactly at currentTime are kept; the result
        // is the number of rows deleted.
        result = db.delete(TABLE_NAME,"accountinfo=? and timestamp < ?",
                new String[]{logTag, String.valueOf(currentTime)});
        return result;
    }
}
