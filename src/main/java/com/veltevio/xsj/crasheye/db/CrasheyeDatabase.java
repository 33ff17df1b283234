/*
 * Keeps one process-wide SQLiteOpenHelper for the crasheye.db file, created lazily on the first
 * getInstance call and reused after that. Creating and upgrading the schema are both handed to
 * SessionDaoImpl.
 */
package com.veltevio.xsj.crasheye.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltevio.xsj.crasheye.dao.impl.SessionDaoImpl;

public class CrasheyeDatabase {

	private static final String DATABASE_NAME = "crasheye.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already created at an older
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
	 * other threads.
	 */
	private static volatile CrasheyeDatabase sInstance = null;

	private MySQLiteOpenHelper mSqliteOpenHelper = null;


	/**
	 * Only the Context from the first successful call is kept; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static CrasheyeDatabase getInstance(Context context) {

		if (sInstance == null) {
			synchronized (CrasheyeDatabase.class) {
				if (sInstance == null) {
					sInstance = new CrasheyeDatabase(context);
				}
			}
		}

		return sInstance;
	}

	private CrasheyeDatabase(Context context) {
		mSqliteOpenHelper = new MySQLiteOpenHelper(context);
	}


	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return mSqliteOpenHelper;
	}


	public static SQLiteOpenHelper getOpenHelper(Context context) {
		return getInstance(context).getSQLiteOpenHelper();
	}



	private class MySQLiteOpenHelper extends SQLiteOpenHelper {


		public MySQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A throwaway DAO is built only to run its table creation on the database the helper
			// hands in.
			new SessionDaoImpl(null).onCreateTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			new SessionDaoImpl(null).onUpgradeTable(db, oldVersion, newVersion);
			// Tables are created again after the DAO's upgrade step, so an upgraded database ends
			// with the schema that onCreate builds.
			onCreate(db);

		}

	}

}
