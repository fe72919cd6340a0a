/*
 * Opens two databases at construction: the legacy helper's readable one, and a writable one from
 * EncryptFileDatabaseHelper placed through DatabaseContext. insert writes to the second, while
 * query and delete run on the legacy one.
 */
package com.bravimex.secrecy.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EncryptDbAccess {
	
	private SQLiteDatabase writeDb;
	private SQLiteDatabase readDb;
	private EncryptFileDatabaseHelper dbHelper;
	private LegacyEncryptFileDatabaseHelper legacyDbHelper;
	

	public EncryptDbAccess(Context context) {
		DatabaseContext dc = new DatabaseContext(context);
		legacyDbHelper = new LegacyEncryptFileDatabaseHelper(context);
		readDb = legacyDbHelper.getReadableDatabase();
		dbHelper = new EncryptFileDatabaseHelper(dc);
		writeDb = dbHelper.getWritableDatabase();
	}

	public long insert(String table, ContentValues values) {
		long rowId = writeDb.insert(table, null, values);

		return rowId;
	}

	public Cursor query(String table, String selection) {
		// Returns all columns of the rows matching selection, unsorted. The caller owns the cursor
		// and must close it.
		Cursor c = readDb.query(table, null, selection, null, null, null, null);

		return c;
	}

	public void delete(String table, String column, String value) {		
		// Deletes the rows where column equals value, with the value bound as a parameter.
		readDb.delete(table, column + "= ?", new String[] {value});
	}
}
