/*
 * Holds one writable handle to encrypt_file.db, opened through EncryptFileDatabaseHelper when the
 * singleton is first built. It turns TempDecryptRecord objects into tempDecrypt rows and back.
 * Updates match rows on _id, while deletes and lookups match on file_id. insert returns the new
 * _id, which query also reads back into each record.
 */
package com.bravimex.secrecy.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.secrecy.media.TempDecryptRecord;

import java.util.ArrayList;

/**
 * Single shared access point to the tempDecrypt table, which maps a TempDecryptRecord onto rows of
 * file_id, decrypt_path and owner.
 */
public class TempDecryptManager
{
	/**
	 * The column order here fixes the cursor indexes 0 to 3 that query reads.
	 */
	private static final String[] projection = {
			"_id",
			"file_id",
			"decrypt_path",
			"owner"
	};
	private SQLiteDatabase database;
	private EncryptFileDatabaseHelper dbHelper;
	private static TempDecryptManager instance = null;
	
	/**
	 * Synchronized so that concurrent first calls build a single instance; only the first caller's
	 * context is used.
	 */
	public static synchronized TempDecryptManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new TempDecryptManager(context);
		}
		return instance;
	}
	
	private TempDecryptManager(Context context)
	{
		// The application context is kept so the static instance holds no Activity. The database
		// is opened eagerly, which can run onCreate or onUpgrade on the calling thread.
		DatabaseContext DBContext = new DatabaseContext(context.getApplicationContext());
		dbHelper = new EncryptFileDatabaseHelper(DBContext);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * _id is not written, so insert lets SQLite assign it and update never changes it.
	 */
	private ContentValues toContentValues(TempDecryptRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("file_id", record.getFileId());
		values.put("decrypt_path", record.getFilePath());
		values.put("owner", record.getOwner());
		return values;
	}
	
	/**
	 * Deletes every row with this file_id and returns how many were removed, which is 0 if none
	 * matched.
	 */
	public int deleteByFileId(long fileId)
	{
		final String selection = "file_id" + "=" +fileId;
		return database.delete("tempDecrypt", selection, null);
	}
	
	public long insert(TempDecryptRecord record)
    {
		ContentValues initialValues = toContentValues(record);

        // Returns the new _id, or -1 if the insert failed.
        long rowId = database.insert("tempDecrypt", null, initialValues);
        return rowId;
    }
	
	/**
	 * Fills each TempDecryptRecord in the same field mapping as toContentValues: id from _id, file
	 * id from file_id, owner from owner. Gives an empty list when nothing matches.
	 */
	public ArrayList<TempDecryptRecord> query(String sel, String[] selArgs, String orderBy)
    {
        ArrayList<TempDecryptRecord> theList = new ArrayList<TempDecryptRecord>();
        Cursor cur = database.query("tempDecrypt", projection, sel, selArgs,
                null, null, orderBy);
        if (cur != null) {
            while (cur.moveToNext()) {
                TempDecryptRecord record = new TempDecryptRecord();
                record.setId(cur.getLong(0));
                record.setFileId(cur.getLong(1));
                record.setFilePath(cur.getString(2));
                record.setOwner(cur.getInt(3));
                theList.add(record);
            }
            cur.close();
        }
        return theList;
    }
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has the record's id.
	 */
	public int update(TempDecryptRecord record)
    {
		ContentValues value = toContentValues(record);
        // Rows are matched by the record's id, which query fills from _id.
        final String selection = "_id" + "=" + record.getId();

        return database.update("tempDecrypt", value, selection,
                null);
    }
	
	public TempDecryptRecord findByFileId(long id)
    {
        final String where = "file_id" + "=" + id;
        ArrayList<TempDecryptRecord> list = query(where, null, null);
        // When one file_id has several rows, there is no ORDER BY, so which row comes first is not
        // defined; returns null when there is no row.
        return (list.size() > 0) ? list.get(0) : null;
    }
}
