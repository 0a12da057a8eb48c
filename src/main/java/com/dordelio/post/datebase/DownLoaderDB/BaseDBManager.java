/*
 * Base class for database managers that holds the app context, the database file name and a fixed
 * schema version of 1. Subclasses supply the SQLiteOpenHelper and the opened database through the
 * two abstract methods.
 */
package com.dordelio.post.datebase.DownLoaderDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 数据库管理基类
 * 
 */
public abstract class BaseDBManager
{
        /**
         * Debug LOG TAG
         */
        protected static final String TAG = BaseDBManager.class.getName();

        /**
         * 数据库版本号 修改数据库时，递增即可
         */
        private int version = 1;

        /**
         * 当前操作的数据库名称
         */
        protected String databaseName;

        /**
         * 上下文对象
         */
        protected Context mContext = null;

        /**
         * 构造函数 数据库管理基类
         * 
         * @param context
         *                上下文对象
         * @param dbName
         *                数据库名称
         */
        public BaseDBManager(Context context, String dbName)
        {
                // 保存上下文
                mContext = context;
                // 保存数据库名称
                if (TextUtils.isEmpty(dbName))
                {
                        // TextUtils.isEmpty is true for both null and "", so either one falls back
                        // to this default file name.
                        this.databaseName = "easy_file_downloader.db";
                }
                else
                {
                        this.databaseName = dbName;
                }
        }

        /**
         * 获取数据库名称
         * 
         * @return 数据库名称
         */
        public String getDatabaseName()
        {
                return databaseName;
        }

        /**
         * 取得数据库版本号
         * 
         * @return 数据库版本号
         */
        public int getVersion()
        {
                return version;
        }

        /**
         * Subclasses return the database to work on, usually opened through the helper from
         * getSQLiteOpenHelper.
         */
        protected abstract SQLiteDatabase openDatabase();

        protected abstract SQLiteOpenHelper getSQLiteOpenHelper();

}
