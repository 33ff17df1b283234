/*
 * Maps Session objects to rows of the SQLite session table and back for the generic BaseDao.
 * objectToValues and cursorToObject convert in each direction, getPK and setPK read and write the
 * _id key, and onCreateTable runs the CREATE TABLE statement.
 */
package com.veltevio.xsj.crasheye.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltevio.xsj.crasheye.dao.SessionDao;
import com.veltevio.xsj.crasheye.dao.base.BaseDao;
import com.veltevio.xsj.crasheye.session.Session;

public class SessionDaoImpl extends BaseDao<Session, Long> implements SessionDao {
	
	public static final String TABLE_NAME = "session";
	
	public static final String 
	COLUMN__ID = "_id"
	,  	 COLUMN_SESSION_ID = "session_id"
	,	 COLUMN_JSON = "json"
	,	 COLUMN_TYPE = "type"
	,	 COLUMN_CREATED_AT = "created_at";
	
    /**
     * The _id INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts without it get an id
     * assigned.
     */
    private static final String CREATE_TABLE_SQL =
    		" CREATE TABLE `" + TABLE_NAME + "` ("
			+ "`_id`\tINTEGER PRIMARY KEY" + "\t\t\t,"
			+ "`session_id`\tTEXT" + "\t\t\t,"
			+ "`json`\tTEXT" + "\t\t\t,"
			+ "`type`\tINTEGER" + "\t\t\t,"
			+ "`created_at`\tINTEGER" + "\t\t\t"
			+ ");";
    /**
     * These positions follow the CREATE TABLE column order; cursorToObject reads by position and
     * ignores returnColumns, so cursors must select every column in that order.
     */
    private static final int
		INDEX__ID = 0
		,		   INDEX_SESSION_ID = 1
		,		   INDEX_JSON = 2
		,		   INDEX_TYPE = 3
		, 	INDEX_CREATED_AT = 4;
    
	public SessionDaoImpl() {
		this(null);
	}
	
	public SessionDaoImpl(SQLiteOpenHelper sqLiteOpenHelper) {
		super(sqLiteOpenHelper);
		setPrimaryKey(COLUMN__ID);
		mTableName = TABLE_NAME;
	}
	
	@Override
	public Session cursorToObject(Cursor cursor, String[] returnColumns) {
		Session entity = new Session();
		entity.set_id(cursor.getLong(INDEX__ID));
		entity.setSessionId(cursor.getString(INDEX_SESSION_ID));
		entity.setJson(cursor.getString(INDEX_JSON));
		entity.setType(cursor.getInt(INDEX_TYPE));
		entity.setCreatedAt(cursor.getLong(INDEX_CREATED_AT));
		return entity;
	}
	
	@Override
	public ContentValues objectToValues(Session entity) {
		ContentValues values = new ContentValues();
		// _id is left out so the database picks the key on insert.
		values.put(COLUMN_SESSION_ID, entity.getSessionId());
		values.put(COLUMN_JSON, entity.getJson());
		values.put(COLUMN_TYPE, entity.getType());
		values.put(COLUMN_CREATED_AT, entity.getCreatedAt());
		return values;
	}

	@Override
	public Long getPK(Session entity) {
		return entity.get_id();
	}

	@Override
	public Session setPK(Session entity, Long pk) {
		// A null key leaves the entity's existing id unchanged.
		if (pk != null)
			entity.set_id(pk);
		return entity;
	}

	@Override
	public Class<?> getPKClass() {
		return long.class;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		db.execSQL(getCreateTableSql());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored sessions; this method does not recreate the
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
	}

}
