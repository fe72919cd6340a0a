/*
 * Opens a local file in another app as the type the user picks from a dialog list. The click index
 * selects a MIME type, which goes into a view intent for the file's path. If starting the activity
 * throws, an error dialog is shown instead and no analytics event is logged.
 */
package com.bravimex.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bravimex.filemanager.statistics.AnalyticsTracker;

import java.io.File;

final class FileOpenListener implements DialogInterface.OnClickListener {
    final String filePath;
    final boolean fromEncryptBox;
    final Context context;
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Index 0 to 3 map to text, audio, video and image; any other index keeps this wildcard
        // type, so which = 5 lets any viewer app offer itself.
        String type = "*/*";
        switch (which) {
            case 0:
                type = "text/plain";
                break;
            case 1:
                type = "audio/*";
                break;
            case 2:
                type = "video/*";
                break;
            case 3:
                type = "image/*";
                break;
            default:
                break;
        }
        final Intent intent = new Intent();
        // Needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(this.filePath)), type);
        // The receiving app can read this extra to know the file came from the encrypt box.
        if (this.fromEncryptBox) {
            intent.putExtra("sourcefrom", "EncryptBox");
        }
        try {
            // Logging happens only after startActivity returns without throwing.
            this.context.startActivity(intent);
            // Track file open operation
            AnalyticsTracker.logFileOperation(context, "file_open");
        } catch (Exception e) {
            // Catches any exception, for example when no installed app handles the chosen type.
            new AlertDialog.Builder(this.context)
                    .setMessage(R.string.msg_unable_open_file)
                    .setPositiveButton(R.string.confirm, null).create()
                    .show();
        }
    }
    
    FileOpenListener(final String filePath, final boolean fromEncryptBox, final Context context) {
        this.filePath = filePath;
        this.fromEncryptBox = fromEncryptBox;
        this.context = context;
    }
}
