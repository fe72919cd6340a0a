package com.bravimex.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bravimex.filemanager.statistics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

/**
 * MIME types of files, and the intents that open or send them.
 */
public class MimeTypes {
    private static final String ANY = "*/*";

    /** The file's type by its extension, or "*&#47;*" when it is unknown. */
    public static String getMimeType(String path) {
        String ext = FileUtils.getExtension(path);
        // The app's own extension table is asked first, so it overrides the platform's
        // MimeTypeMap.
        String type = ExtensionConfig.getMimeType(ext);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type != null ? type : ANY;
    }

    /**
     * Opens the file in the app that shows its type. A file on the USB drive is opened from a
     * local copy; for an unknown type the user says what to open it as.
     */
    public static void openFile(Context context, String path, boolean fromEncryptBox) {
        StorageManager storage = StorageManager.getInstance();
        // USB drive files are handled before any type lookup, so they never reach the open-as
        // dialog.
        if (storage.getOtgHelper() != null && storage.isUnderUsbOtgPath(path)) {
            storage.getOtgHelper().openFile(context, path);
            return;
        }
        String type = getMimeType(path);
        if (ANY.equals(type)) {
            new AlertDialog.Builder(context).setTitle(R.string.open_as)
                    .setItems(R.array.open_as_types, new FileOpenListener(path, fromEncryptBox, context))
                    .show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        if (fromEncryptBox) {
            intent.putExtra("sourcefrom", "EncryptBox");
        }
        try {
            context.startActivity(intent);
            // This is logged only after the activity started.
            AnalyticsTracker.logOpenFile(context, type);
        } catch (Exception e) {
            new AlertDialog.Builder(context).setMessage(R.string.msg_unable_open_file)
                    .setPositiveButton(R.string.confirm, null).show();
        }
    }

    public static Intent createSendIntent(ArrayList<FileItem> files, Context context) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String type = null;
        for (FileItem item : files) {
            uris.add(Uri.fromFile(new File(item.filePath)));
            String itemType = getMimeType(item.filePath);
            type = type == null || type.equals(itemType) ? itemType : ANY;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type != null ? type : ANY);
        return intent;
    }
}
