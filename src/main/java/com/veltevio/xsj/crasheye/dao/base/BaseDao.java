/*
 * Implements YoDao over one SQLite table. Subclasses convert between entities and ContentValues or
 * Cursor rows, and they supply the table name and key column that every statement here builds on.
 * Each operation is synchronized on the DAO instance. Every operation except delete(List) catches
 * any exception, prints it, and returns false, 0 or the rows read so far instead of throwing.
 */
package com.veltevio.xsj.crasheye.dao.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite DAO over one table. Subclasses map rows and entities and name the table and its key.
 */
public abstract class BaseDao<T, PK> implements YoDao<T, PK> {

    /**
     * Every statement here reads this field; this class never assigns it, so a subclass must.
     */
    protected String mTableName;
    /**
     * Key column used for ordering in findAll and for matching in delete(T); it is set through
     * setPrimaryKey.
     */
    private String mPrimaryKey;
    private SQLiteOpenHelper mSQLiteOpenHelper;

    public BaseDao(SQLiteOpenHelper sqLiteOpenHelper) {
        mSQLiteOpenHelper = sqLiteOpenHelper;
    }

    protected void setPrimaryKey(String primaryKey) {
        mPrimaryKey = primaryKey;
    }

    public abstract T cursorToObject(Cursor cursor, String[] returnColumns);

    public abstract ContentValues objectToValues(T entity);

    public abstract PK getPK(T entity);

    public abstract T setPK(T entity, PK pk);

    public abstract Class<?> getPKClass();

    public abstract String getTableName();

    public abstract String getCreateTableSql();

    public abstract void onCreateTable(SQLiteDatabase db);

    public abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    @SuppressWarnings("unchecked")
    public synchronized boolean save(T entity) {
        try {
            // insert returns the new row id, or -1 when SQLite rejects the row.
            long id = mSQLiteOpenHelper.getWritableDatabase().insert(mTableName, null, objectToValues(entity));
            if (id == -1) {
                return false;
            }
            // Writes the generated id back through setPK, cast to PK, so the entity carries its
            // key after the save; for example, id 42 becomes Long 42.
            setPK(entity, (PK) Long.valueOf(id));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized List<T> findAll() {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Selects every column of every row, ordered by the key column.
            cursor = mSQLiteOpenHelper.getReadableDatabase().query(mTableName, null, null, null, null, null, mPrimaryKey);
            while (cursor.moveToNext()) {
                // Passes the cursor's own column names, so cursorToObject sees every column of the
                // row.
                result.add(cursorToObject(cursor, cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public synchronized int delete(T entity) {
        try {
            // Matches the key as a bound string argument; the count is 0 when no row has that key.
            return mSQLiteOpenHelper.getWritableDatabase().delete(mTableName, mPrimaryKey + " = ?",
                    new String[]{String.valueOf(getPK(entity))});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes all of them in one transaction.
     */
    @Override
    public synchronized int delete(List<T> entities) {
        int count = 0;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        // Each delete(entity) below runs inside this transaction, and endTransaction commits them
        // together once setTransactionSuccessful has been reached.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                // delete(T) is synchronized on the same instance, and Java locks are reentrant, so
                // this nested call does not block. Its counts add up, so three matched entities
                // give 3.
                count += delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public synchronized int deleteAll() {
        try {
            // A null where clause deletes every row; the return value is the number of rows
            // removed.
            return mSQLiteOpenHelper.getWritableDatabase().delete(mTableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
