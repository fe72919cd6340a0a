/*
 * Moves each row of the files table, together with its thumbnail, to a new row through
 * EncryptDbAccess while a progress dialog is shown. The activity's copyCursorRow fills the new
 * values for each row. After a successful insert, the stored file and its _crypt companion are
 * renamed to the new encrypt_path. The thumbnail is then inserted again under the new row id, and
 * the old file and thumbnail rows are deleted. Finally the FIRST preference is set to false.
 */
package com.bravimex.secrecy.category;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bravimex.filemanager.R;
import com.bravimex.secrecy.provider.EncryptDbAccess;

class MigrateDataTask extends AsyncTask {
    private ProgressDialog progressDialog;
    final EncryptMainActivity activity;

    MigrateDataTask(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        EncryptDbAccess oldDbAccess = new EncryptDbAccess(this.activity);
        Cursor cursor = oldDbAccess.query("files", null);
        ContentValues row = new ContentValues();
        ContentValues thumbnail = new ContentValues();
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                row.clear();
                thumbnail.clear();
                String originPath = this.activity.copyCursorRow(oldDbAccess, cursor, row, thumbnail);
                // When copyCursorRow leaves the row empty, this entry is skipped and its old rows
                // and files stay in place.
                if (row.size() != 0) {
                    long rowId = oldDbAccess.insert("files", row);
                    // -1 means the insert failed; the old rows and files are then left untouched.
                    if (rowId != -1L) {
                        String encryptPath = row.getAsString("encrypt_path");
                        this.activity.renameFile(originPath, encryptPath);
                        this.activity.renameFile(originPath + "_crypt", encryptPath + "_crypt");
                        // Links the copied thumbnail to the new row id, because the old id is
                        // deleted next.
                        thumbnail.put("image_id", rowId);
                        oldDbAccess.insert("thumbnails", thumbnail);
                        // Column 0 holds the old row's id, used to delete both it and its
                        // thumbnail.
                        String id = cursor.getString(0);
                        oldDbAccess.delete("files", "_id", id);
                        oldDbAccess.delete("thumbnails", "image_id", id);
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        this.activity.preferencesEditor = this.activity.preferences.edit();
        this.activity.preferencesEditor.putBoolean("FIRST", false);
        // commit writes the flag synchronously before the task returns.
        this.activity.preferencesEditor.commit();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pending intent files and the category counts wait until migration finishes.
        activity.handleIntentFiles();
        if (activity.app.isTokenValid()) {
            this.activity.loadCategories();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancelable, so the user cannot leave until the migration ends and
        // onPostExecute dismisses it.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.files_loading));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
}
