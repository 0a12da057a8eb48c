/*
 * Stores a model list in its own SQLite file, separate from the brand cache, and finds models
 * whose name contains given text. Insert replaces all rows inside one transaction, and queryByname
 * orders by the auto-increment _id, so matches come back in insertion order. The database opens on
 * the first read or write, and CloseDB closes it.
 */
package com.dordelio.post.datebase.Datecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 型号本地缓存（SQLite）：MainDateCachesUtil 写入服务器下发的整份型号列表，型号选择页按输入搜索
 */
public class ModebaseUtil {
	private static final String DB_NAME = "mode_cache.db";
	private static final String TABLE = "mode";

	private ModeOpenHelper helper;

	public ModebaseUtil(Context context) {
		// Uses the application context, so no Activity is held by the helper.
		helper = new ModeOpenHelper(context.getApplicationContext());
	}

	/**
	 * 用 list 替换缓存中的全部型号
	 */
	public void Insert(List<ModeInfo> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Clearing and refilling happen in one transaction, so a failure partway through rolls
			// back and leaves the previous models in place.
			db.delete(TABLE, null, null);
			for (ModeInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("mode_id", info.getMode_id());
				values.put("mode_name", info.getMode_name());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 名称中含有 name 的型号，按服务器下发的顺序
	 */
	public List<ModeInfo> queryByname(String name) {
		List<ModeInfo> list = new ArrayList<ModeInfo>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT mode_id, mode_name FROM " + TABLE + " WHERE mode_name LIKE ? ORDER BY _id",
				new String[]{"%" + name + "%"});
		try {
			while (cursor.moveToNext()) {
				ModeInfo info = new ModeInfo();
				info.setMode_id(cursor.getString(0));
				info.setMode_name(cursor.getString(1));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 关闭数据库；可重复调用，之后再查询会重新打开
	 */
	public void CloseDB() {
		helper.close();
	}

	private static class ModeOpenHelper extends SQLiteOpenHelper {
		ModeOpenHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id keeps insertion order for the ORDER BY in queryByname.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mode_id TEXT, mode_name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
