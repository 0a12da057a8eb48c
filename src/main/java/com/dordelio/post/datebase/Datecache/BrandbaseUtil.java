/*
 * Keeps a brand list in its own SQLite file and searches it by substring. Insert swaps the whole
 * table inside one transaction, and queryByname sorts by the auto-increment _id, so results follow
 * the order of the list last passed to Insert. The helper opens the database on first use and
 * CloseDB releases it. The schema is version 1, and its upgrade step is empty.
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
 * 品牌本地缓存（SQLite）：MainDateCachesUtil 写入服务器下发的整份品牌列表，品牌选择页按输入搜索
 */
public class BrandbaseUtil {
	private static final String DB_NAME = "brand_cache.db";
	private static final String TABLE = "brand";

	/**
	 * Created from the application context, so the helper keeps no reference to the caller's
	 * Activity.
	 */
	private BrandOpenHelper helper;

	public BrandbaseUtil(Context context) {
		helper = new BrandOpenHelper(context.getApplicationContext());
	}

	/**
	 * 用 list 替换缓存中的全部品牌
	 */
	public void Insert(List<BrandInfo> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share the transaction: if any step throws, endTransaction
			// runs without setTransactionSuccessful and the old rows are kept.
			db.delete(TABLE, null, null);
			for (BrandInfo info : list) {
				ContentValues values = new ContentValues();
				values.put("brand_id", info.getBrand_id());
				values.put("brand_name", info.getBrand_name());
				values.put("brand_alias", info.getBrand_alias());
				values.put("brand_search", info.getBrand_search());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 名称、别名或昵称中含有 name 的品牌，按服务器下发的顺序
	 */
	public List<BrandInfo> queryByname(String name) {
		List<BrandInfo> list = new ArrayList<BrandInfo>();
		// The same pattern is bound to all three placeholders, so "ab" matches a brand whose name,
		// alias or search text contains "ab"; an empty name matches every row.
		String like = "%" + name + "%";
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT brand_id, brand_name, brand_alias FROM " + TABLE
						+ " WHERE brand_name LIKE ? OR brand_alias LIKE ? OR brand_search LIKE ? ORDER BY _id",
				new String[]{like, like, like});
		// The cursor is closed in finally, so an error while reading rows does not leave it open.
		try {
			while (cursor.moveToNext()) {
				BrandInfo info = new BrandInfo();
				info.setBrand_id(cursor.getString(0));
				info.setBrand_name(cursor.getString(1));
				info.setBrand_alias(cursor.getString(2));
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

	private static class BrandOpenHelper extends SQLiteOpenHelper {
		BrandOpenHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id records insertion order, which queryByname sorts on.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, brand_id TEXT, brand_name TEXT, brand_alias TEXT, brand_search TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
