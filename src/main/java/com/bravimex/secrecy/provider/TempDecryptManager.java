package com.bravimex.secrecy.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.secrecy.media.CryptHeader;

import java.util.ArrayList;

/**
 * Single shared access point to the tempDecrypt table, which maps a CryptHeader onto rows of
 * file_id, decrypt_path and owner.
 */
public class TempDecryptManager
{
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
	 * synchronized makes sure only one instance, and so only one helper and open database, is made
	 * across threads.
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
		// Uses the application context so the singleton does not keep an activity alive;
		// DatabaseContext decides where the file is opened.
		DatabaseContext DBContext = new DatabaseContext(context.getApplicationContext());
		dbHelper = new EncryptFileDatabaseHelper(DBContext);
		// The database is opened once here and never closed; every method below shares this
		// connection.
		database = dbHelper.getWritableDatabase();
	}
	
	private ContentValues toContentValues(CryptHeader header)
	{
		ContentValues values = new ContentValues();
		// the header's date-modified field carries the file id, its file type the owner
		values.put("file_id", header.getDateModified());
		values.put("decrypt_path", header.getFilePath());
		values.put("owner", header.getFileType());
		return values;
	}
	
	public int deleteByFileId(long fileId)
	{
		// The id is joined into the SQL text; being a long it can only hold digits and a sign.
		final String selection = "file_id" + "=" +fileId;
		// Returns how many rows were removed; 0 when no row has this file id.
		return database.delete("tempDecrypt", selection, null);
	}
	
	public long insert(CryptHeader header)
    {
		ContentValues initialValues = toContentValues(header);

        // Returns the new row id, or -1 if the insert failed.
        long rowId = database.insert("tempDecrypt", null, initialValues);
        return rowId;
    }
	
	/**
	 * Fills each CryptHeader in the same field mapping as toContentValues: source id from _id,
	 * date modified from file_id, type from owner. Gives an empty list when nothing matches.
	 */
	public ArrayList<CryptHeader> query(String sel, String[] selArgs, String orderBy)
    {
        ArrayList<CryptHeader> theList = new ArrayList<CryptHeader>();
        Cursor cur = database.query("tempDecrypt", projection, sel, selArgs,
                null, null, orderBy);
        if (cur != null) {
            while (cur.moveToNext()) {
                CryptHeader header = new CryptHeader();
                // Column indexes 0 to 3 follow the order of projection, so that array and these
                // reads must change together.
                header.setSourceId(cur.getLong(0));
                header.setDateModified(cur.getLong(1));
                header.setFilePath(cur.getString(2));
                header.setFileType(cur.getInt(3));
                theList.add(header);
            }
            cur.close();
        }
        return theList;
    }
	
	public int update(CryptHeader header)
    {
		ContentValues value = toContentValues(header);
        // Rows are matched by the header's source id, which query fills from _id.
        final String selection = "_id" + "=" + header.getSourceId();

        return database.update("tempDecrypt", value, selection,
                null);
    }
	
	public CryptHeader findByFileId(long id)
    {
        final String where = "file_id" + "=" + id;
        ArrayList<CryptHeader> list = query(where, null, null);
        // When several rows share a file id, whichever the cursor returns first is used, since no
        // order is given.
        return (list.size() > 0) ? list.get(0) : null;
    }
}
