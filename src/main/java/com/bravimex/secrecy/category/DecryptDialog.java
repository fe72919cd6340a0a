/*
 * Dialog that asks where decrypted files should go, offering the original path or a custom path in
 * a list whose clicks go to DialogItemClickListener. On creation it asks the callback whether the
 * default path is usable, builds the list, and then registers a receiver on the host activity for
 * storage mount and unmount broadcasts. The receiver is unregistered by whichever of dismiss or
 * onStop runs first. Setting the field to null afterwards stops the other one from unregistering
 * it a second time.
 */
package com.bravimex.secrecy.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.R;

import java.util.ArrayList;

public class DecryptDialog extends AlertDialog {
    private View contentView;
    PathListAdapter pathAdapter;
    private ListView pathListView;
    PathSelectCallback pathOptions;
    ArrayList<Integer> pathOptionLabels;
    boolean defaultPathEnabled;
    Activity hostActivity;

    public DecryptDialog(Activity context, PathSelectCallback callback) {
        super(context);
        this.hostActivity = context;
        this.pathOptions = callback;

        // Labels are string resource ids in list order: the original path first, the custom path
        // second.
        this.pathOptionLabels = new ArrayList<Integer>();
        this.pathOptionLabels.add(R.string.decrypt_to_origin_path);
        this.pathOptionLabels.add(R.string.decrypt_to_custom_path);
    }

    protected BroadcastReceiver mediaReceiver = new DecryptMediaReceiver(this);

    protected void registerMediaReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount broadcasts carry a file: URI, so without this scheme the filter would match none
        // of them.
        intentFilter.addDataScheme("file");
        this.hostActivity.registerReceiver(this.mediaReceiver, intentFilter);
    }

    @Override
    public void dismiss() {
        AppLog.info("DecryptDialog", "dismiss");
        super.dismiss();
        if (mediaReceiver != null) {
            this.hostActivity.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info("DecryptDialog", "onCreate");
        this.setTitle(R.string.decrypt_dialog_title);
        // Queried only when the dialog is created, and stored before the list adapter is built.
        defaultPathEnabled = this.pathOptions.isAvailable();
        this.contentView = getLayoutInflater().inflate(R.layout.decrypt_dialog_view, null);
        this.setView(this.contentView);
        this.pathAdapter = new PathListAdapter(this, this.hostActivity, R.layout.decrypt_select_path_item);
        this.pathListView = (ListView)contentView.findViewById(R.id.dialog_listview);
        this.pathListView.setAdapter(this.pathAdapter);
        this.pathListView.setOnItemClickListener(new DialogItemClickListener(this));
        super.onCreate(savedInstanceState);
        registerMediaReceiver();
    }

    @Override
    protected void onStop() {
        AppLog.info("DecryptDialog", "onStop");
        if (mediaReceiver != null) {

            this.hostActivity.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        super.onStop();
    }
}
