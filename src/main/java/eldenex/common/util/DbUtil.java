/*
 * Caches JSON strings in the SQLite table JsonList, keyed by the unique jsonId column. Two fixed
 * ids are used, "100" for the global list and "101" for auth data. Each save replaces the row for
 * its id, so an id holds at most one row. Each read returns that row's json or null. Every method
 * opens the database into the public db field and closes it before returning. Exceptions are
 * swallowed, so a failed save is silent and a failed read gives null.
 */
package eldenex.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbUtil extends SQLiteOpenHelper {
    public SQLiteDatabase db;
    private static final String name = "EldenexCache";
    /**
     * Raising this value triggers onUpgrade, which discards every cached row.
     */
    private static final int version = 3;
    public boolean debug = false;
    public String AllListJSONID = "100";
    public String AUTHJSONID = "101";

    public DbUtil(Context context) {
        super(context, name, null, version);
    }

    public SQLiteDatabase getDb() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on jsonId is what lets REPLACE overwrite the earlier row for the
        // same id.
        db.execSQL("CREATE TABLE IF NOT EXISTS JsonList (id integer primary key autoincrement, " +
                "jsonId INTEGER UNIQUE, json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table instead of migrating it, so cached auth and list data must be fetched
        // again.
        db.execSQL("DROP TABLE IF EXISTS JsonList");
        onCreate(db);
    }

    /**
     * 保存鉴权
     */
    public void SaveAuth(String json) {
        try {
            db = getReadableDatabase();
            // REPLACE deletes the row that conflicts on jsonId and inserts a new one, so the
            // autoincrement id changes on each save.
            db.execSQL("REPLACE INTO JsonList(jsonId,json) values(?,?)", new Object[]{AUTHJSONID, json});
            if (debug) {
                // The debug read-back logs columns by position: 0 is id, 1 is jsonId and 2 is
                // json, following the order in onCreate.
                Cursor cursor = db.rawQuery("select * from JsonList where jsonId = ?",
                        new String[]{AUTHJSONID});
                cursor.moveToFirst();
                Log.d("鉴权Row(id)", cursor.getInt(0) + "");
                Log.d("鉴权Row(jsonid)", cursor.getInt(1) + "");
                Log.d("鉴权Row(json)", "" + cursor.getString(2));
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * 获取鉴权
     */
    public String GetAuth() {
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from JsonList where jsonId = ?",
                    new String[]{AUTHJSONID});
            String json;
            if (cursor.moveToFirst()) {
                // Index 2 is the json column, following the table's column order.
                json = cursor.getString(2);
                if (debug) {
                    Log.d("鉴权缓存", "获取鉴权缓存成功:" + json);
                }
                db.close();
                return json;
            }
            if (debug) {
                Log.d("鉴权缓存", "获取鉴权缓存失败");
            }
            db.close();
        } catch (Exception e) {
        }
        // Reached when no row matches or when any step throws.
        return null;
    }

    /**
     * 保存全局
     */
    public void SaveAllList(String json) {
        try {
            db = getReadableDatabase();
            // Uses the same replace-by-jsonId pattern as SaveAuth, with the global-list id.
            db.execSQL("REPLACE INTO JsonList(jsonId,json) values(?,?)", new Object[]{AllListJSONID, json});
            if (debug) {
                Cursor cursor = db.rawQuery("select * from JsonList where jsonId = ?",
                        new String[]{AllListJSONID});
                cursor.moveToFirst();
                Log.d("Row(id)", cursor.getInt(0) + "");
                Log.d("Row(jsonid)", cursor.getInt(1) + "");
                Log.d("Row(json)", "" + cursor.getString(2));
            }
            db.close();
        } catch (Exception e) {
        }

    }

    /**
     * 获取全局
     */
    public String GetAllList() {
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from JsonList where jsonId = ?", new String[]{AllListJSONID});
            String json;
            if (cursor.moveToFirst()) {
                // Looks up the json column by name instead of by position; it is the same column.
                json = cursor.getString(cursor.getColumnIndex("json"));
                if (debug) {
                    Log.d("全局缓存", "获取全局缓存成功:" + json);
                }
                db.close();
                return json;
            }
            if (debug) {
                Log.d("全局缓存", "获取全局缓存失败");
            }
            db.close();
        } catch (Exception e) {
        }
        // Reached when no row matches or when any step throws.
        return null;
    }
}
