/*
 * Full-screen viewer for encrypted pictures, built from a Gallery, top and bottom controls for
 * closing, deleting and decrypting, and a cursor that LoadCursorTask fills off the UI thread.
 * onCreate must build the controls first, then the adapter and gallery, and only then read the
 * start index, because loading needs the adapter to exist. currentIndex is shared state:
 * ItemSelectedListener writes it, and every delete and decrypt action reads it. After each such
 * action, handleOperationResult either finishes the activity or reloads the cursor.
 */
package com.bravimex.secrecy.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.SystemProperties;
import com.bravimex.cloudfile.ui.CloudPhotoControls;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.category.DecryptDialog;
import com.bravimex.secrecy.category.EncryptFileIconAdapter;
import com.bravimex.secrecy.crypt.EncryptFile;
import com.bravimex.secrecy.selector.EncryptActivityBase;

import java.io.File;

public class EncryptGalleryActivity extends EncryptActivityBase {
	
	private EncryptFileIconAdapter iconAdapter;
	
	/**
	 * Package-visible so the listener classes can read the current file and the item count.
	 */
	GalleryAdapter adapter;
	
	private ViewGroup topControls;
	
	private ViewGroup bottomControls;
	
	Gallery gallery;
	
	CloudPhotoControls controls;
	
	/**
	 * Position of the picture on screen. It starts from the intent's first_index extra and then
	 * follows the gallery selection.
	 */
	int currentIndex;
	
	private View.OnClickListener clickListener = new ControlClickListener(
			this);
	
	/**
	 * Restores the current file to targetFolderPath plus its own file name, or passes null to
	 * restore when no folder was chosen. A non-null returned path counts as success.
	 */
	void decryptTo(String targetFolderPath) {
		FileItem fi = adapter.getFileItem(currentIndex);
		String targetPathWithFileName = null;
		if (targetFolderPath != null) {
			targetPathWithFileName = targetFolderPath 
					+ File.separator + FileUtils.getFileName(fi.filePath);
		}
		String restoredPath = new EncryptFile(
				this.getApplication(), fi.filePath, false).restore(
						targetPathWithFileName);
		
		Toast.makeText(this, restoredPath != null 
				? R.string.operation_success
				: R.string.decrypt_failed, Toast.LENGTH_SHORT).show();
		
		handleOperationResult(restoredPath != null);
	}
	
	/**
	 * Compares the window's width with the full display width. The result is true only in portrait
	 * when the two differ, for example a 540-pixel-wide window on a 1080-pixel display.
	 */
	private boolean isSplitWindowLandscape(Activity aty) {
        DisplayMetrics realDm = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getRealMetrics(realDm);
        float realDmWidth = realDm.widthPixels;
        
        DisplayMetrics dm = aty.getResources().getDisplayMetrics();
        float dmWidth = dm.widthPixels;
        // True in portrait orientation when the window is not as wide as the display
        if (dmWidth != realDmWidth
        		&& aty.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        
        return false;
    }
	
	private boolean isUscreenSupported() {
		return SystemProperties.get("ro.feature.support_uscreen", "0").equals("1");
	}
	
	/**
	 * Starts a background reload when there is no cursor yet or when force is set. Otherwise the
	 * existing cursor is reused and only the selection is restored.
	 */
	private void loadImages(boolean force) {
		if (adapter.getCursor() == null
				|| force == true) {
			new LoadCursorTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			gallery.setSelection(currentIndex);
		}
	}
	
	/**
	 * Uses the item count from before any reload, so with one item left the screen closes whatever
	 * the outcome. On success, if the last item was shown the index steps back (5 items at index 4
	 * becomes index 3) so the selection stays in range if the reloaded list is one shorter. On
	 * failure nothing is reloaded.
	 */
	final void handleOperationResult(boolean success) {
		if (adapter.getCount() == 1) {
			finish();
		} else if (success) {
			if (currentIndex + 1 == adapter.getCount()) {
				currentIndex--;
			}
			loadImages(true);
		}
	}
	
	private void initControls() {
		topControls = (ViewGroup)
				findViewById(R.id.cloudphoto_top_controls);
		
		bottomControls = (ViewGroup)
				findViewById(R.id.cloudphoto_bottom_controls);
		
		controls = new CloudPhotoControls(this,
				topControls, bottomControls);
		
		TextView ttitle = (TextView)
				topControls.findViewById(R.id.cloudphoto_top_title);
		
		TextView tcount = (TextView)
				topControls.findViewById(R.id.cloudphoto_top_count);
		
		ImageButton ibdelete = (ImageButton)
				bottomControls.findViewById(R.id.cloudphoto_bottom_control_delete_img);
		
		ImageButton ibdownload = (ImageButton)
				bottomControls.findViewById(R.id.cloudphoto_bottom_control_download_img);
		
		TextView tdownload=(TextView)
				bottomControls.findViewById(R.id.bottom_control_download_text);
		// The download button is reused for decryption, so its label here and its icon below are
		// replaced.
		tdownload.setText(R.string.operation_decrypt);
		
		
		ttitle.setOnClickListener(clickListener);
		tcount.setOnClickListener(clickListener);
		ibdelete.setOnClickListener(clickListener);
		ibdownload.setOnClickListener(clickListener);
		
		ibdownload.setImageResource(R.drawable.control_decrypt_white);
	}
	
	private void initGallery() {
		iconAdapter = new EncryptFileIconAdapter(
				getApplicationContext());
		
		iconAdapter.setListIconMode(true);
		
		// The adapter starts with no cursor, so the first loadImages call sees null and triggers
		// the initial load.
		adapter = new GalleryAdapter(
				this, null,
				iconAdapter);
		
		gallery = (Gallery)
				findViewById(R.id.cloud_image_gallery);
		
		gallery.setAdapter(adapter);
		
		gallery.setOnItemSelectedListener(new ItemSelectedListener(this));
		
		gallery.setOnItemClickListener(new ItemClickListener(this));
	}
	
	@SuppressLint("DefaultLocale")
	final void updateTitle() {
		FileItem fi = adapter.getFileItem(currentIndex);
		
		String title = FileUtils.getFileName(fi.filePath);
		
		TextView ttitle = (TextView)
				findViewById(R.id.cloudphoto_top_title);
		
		ttitle.setText(title);
		
		// Shows a one-based position; for example, index 2 of 10 items reads 3/10.
		String count = String.format("%d/%d",
				currentIndex + 1, adapter.getCount());
		
		TextView tcount = (TextView)
				findViewById(R.id.cloudphoto_top_count);
		
		tcount.setText(count);
	}
	
	private void initFromIntent() {
		Intent intent = getIntent();
		
		currentIndex = intent.getIntExtra(
				"first_index", 0);
		
		loadImages(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Request code 1 is the folder picker started by FileSelectCallback.selectFolder, and the
		// returned URI's path becomes the target folder. A null intent does nothing.
		if (data != null) {
			Uri uri = data.getData();
			
			switch (requestCode) {
			case 1:
				decryptTo(uri.getPath());
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cloud_image_view);
		
		initControls();
		
		initGallery();
		
		initFromIntent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the adapter's cursor and releases the icon adapter. iconAdapter is set to null
		// afterwards, so a repeated call skips the release.
		closeCursor();
		if (iconAdapter != null) {
			iconAdapter.release();
			iconAdapter = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		View uscreenHeight = findViewById(R.id.uscreen_height);
		// The uscreen_height view is shown only when the system property reports support and the
		// window is not in the portrait split case checked above.
		if (isUscreenSupported() && !isSplitWindowLandscape(this)) {
			uscreenHeight.setVisibility(View.VISIBLE);
		} else {
			uscreenHeight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The negative button's listener does nothing, and AlertDialog closes the dialog on either
	 * button.
	 */
	final void showDeleteConfirm() {
		new AlertDialog.Builder(this)
			.setMessage(getString(
					R.string.operation_delete_confirm_message))
			.setPositiveButton(R.string.confirm,
					new DeleteConfirmListener(this))
			.setNegativeButton(R.string.cancel,
					new CancelDialogListener(this))
			.create().show();
	}
	
	final void showFolderPicker() {
		new DecryptDialog(this,
				new FileSelectCallback(this))
				.show();
	}

	@Override
	public void onTokenReady() {
		
	}

	/**
	 * Closes the cursor and clears the adapter's cache only when both the adapter and its cursor
	 * exist. The result is always true.
	 */
	public boolean closeCursor() {
		if (adapter != null
			&& adapter.getCursor() != null) {
			adapter.getCursor().close();
			adapter.clearCache();
		}
		
		return true;
	}

	@Override
	public void onMediaMounted() {
		
	}

	@Override
	public void onMediaUnmounted() {
		
	}

	@Override
	public void onMediaScanFinished() {
		
	}
}
