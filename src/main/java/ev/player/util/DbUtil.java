/*
 * Manages the SQLite database PlayerDB, which holds one cache table keyed by a unique jsonId.
 * SaveDecode stores the decoder choice under key 99, and GetAuth reads the JSON stored under key
 * 101. Both methods open the database and close it again, and swallow any exception.
 */
package ev.player.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbUtil extends SQLiteOpenHelper {
	private static final String name = "PlayerDB";// 数据库名称
	private static final int version = 3;// 数据库版本
	public boolean debug = false;// 调试模式
	public SQLiteDatabase db;// 数据库资源
	/* 缓存数据定义 */
	public String DECODE_FUN = "99";// 硬解代码
	public String AUTHJSONID = "101";// 鉴权返回服务器数据

	public DbUtil(Context context) {
		super(context, name, null, version);
	}

	public SQLiteDatabase getDb() {
		return getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 创建缓存表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "cachelist (id integer primary key autoincrement, jsonId INTEGER UNIQUE, json text)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade only reruns CREATE TABLE IF NOT EXISTS, so existing rows survive a version
		// change.
		onCreate(db);
	}

	public void SaveDecode(int di) {
		try {
			db = getReadableDatabase();
			// Because jsonId is UNIQUE, REPLACE swaps out any previous row for key 99, so only the
			// latest decoder value is kept.
			db.execSQL("REPLACE INTO cachelist"
					+ "(jsonId,json) "
					+ "values(?,?)",
					new Object[] { String.valueOf(DECODE_FUN),
							String.valueOf(di) });
			db.close();
		} catch (Exception e) {

		}
		return;
	}

	public String GetAuth() {
		try {
			db = getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from cachelist where jsonId = ?",
					new String[] { AUTHJSONID });
			if (cursor.moveToFirst()) {
				// Column 2 is json, since the table's columns are id, jsonId and json, in that
				// order.
				String json = cursor.getString(2);
				if (debug)
					Log.d("鉴权缓存", "获取鉴权缓存成功");
				db.close();
				return json;
			} else {
				if (debug)
					Log.d("鉴权缓存", "获取鉴权缓存失败");
				db.close();
			}
		} catch (Exception e) {
		}
		// Returns null both when no row has key 101 and when any exception occurs.
		return null;
	}
}
