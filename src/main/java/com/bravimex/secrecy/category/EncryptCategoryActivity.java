/*
 * Shows the encrypted files of one category and lets the user encrypt, decrypt, delete and open
 * them. The bottom bar shows Add outside action mode and Delete/Decrypt inside it. Add opens a
 * file selector, and its result (request 1) starts an EncryptTask. Delete and Decrypt first copy
 * the chosen paths into the static pendingPaths and open a confirm or destination dialog;
 * doDecrypt later starts a DecryptTask on those paths. Tapping a non-image file decrypts it to a
 * temporary path for an outside viewer, and the next onResume re-encrypts it. onCreate gives a
 * task kept by the application a new listener bound to this activity.
 */
package com.bravimex.secrecy.category;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Files;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.bravimex.cloudfile.widget.BottomActionBarListener;
import com.bravimex.cloudfile.widget.BottomBarItem;
import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.MimeTypes;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.gallery.EncryptGalleryActivity;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.AbstractEncryptTask;
import com.bravimex.secrecy.task.DecryptTask;
import com.bravimex.secrecy.task.EncryptTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class EncryptCategoryActivity extends FileCategoryActivityBase {
	/**
	 * Static, so all instances share it and it outlives a recreated activity in the same process.
	 * doDelete and chooseDecryptDestination replace its contents, and doDecrypt passes it to the
	 * DecryptTask.
	 */
	static ArrayList<String> pendingPaths = new ArrayList<String>();

	/**
	 * getSelectedFiles refills this with the selected items, in the same order as the path list it
	 * returns.
	 */
	ArrayList<EncryptFileItem> fileItems = new ArrayList<EncryptFileItem>();
	/**
	 * Set when an encrypt or decrypt task starts here, or in onCreate to the task the application
	 * still holds.
	 */
	AbstractEncryptTask currentTask = null;
	ProgressDialog progressDialog;
	/**
	 * Cleared when an activity result arrives without data.
	 */
	boolean resultPending = false;

	// 底部操作菜单监听器
	private BottomActionBarListener bottomBarListener = new ToolbarItemListener(this);

	// 解密后的加密文件名目录绝对路径
	private String decryptedPath = null;
	// 用户当前点击的已加密的文件
	private EncryptFileItem clickedFileItem = null;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy.
     */
    private EncryptShutdownReceiver shutdownReceiver = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The bar is cleared before items go in under ids 2, 3 and 4, which onPrepareOptionsMenu
		// looks up by the same ids.
		bottomBar.clearItems();
		bottomBar.setNormalDisplayCount(getResources().getInteger(R.integer.bottom_bar_normal_item_count));
		bottomBar.setBottomActionBarListener(bottomBarListener);

		updateBottomBar(2, R.string.operation_add_files,
				R.drawable.operation_button_add);
		updateBottomBar(3,
				R.string.operation_delete, R.drawable.operation_button_delete);
		updateBottomBar(4,
				R.string.operation_decrypt,
				R.drawable.operation_button_restore);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules a menu refresh 300 ms later on the bottom bar, then re-encrypts any file left
        // decrypted by the last viewer launch.
        bottomBar.postDelayed(new MenuRefreshRunnable(this), 300);
        // 清理存储在解密目录下的临时文件
        clearDecryptedFile();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		BottomBarItem addItem = bottomBar
				.findItem(2);
		BottomBarItem deleteItem = bottomBar
				.findItem(3);
		BottomBarItem decryptItem = bottomBar
				.findItem(4);

		// Outside action mode only Add shows. Inside it, Delete and Decrypt show and are enabled
		// only when at least one item is selected: with 0 selected both stay visible but disabled.
		if (getActionMode() == null) {
			if (addItem != null) {
				addItem.setVisible(true);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
			if (decryptItem != null) {
				decryptItem.setVisible(false);
			}
		} else {

			boolean enableItems = selectionManager
					.getSelectedCount() != 0;

			if (addItem != null) {
				addItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(true);
				deleteItem.setEnabled(enableItems);
			}
			if (decryptItem != null) {
				decryptItem.setVisible(true);
				decryptItem.setEnabled(enableItems);
			}
		}
		// Applies the visibility and enabled changes to the bar.
		bottomBar.updateItems();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean consumed = false;
		if (getActionMode() == null) {
			// The list position is reduced by one before indexing the adapter, so list position 0
			// never maps to an item and returns unconsumed.
			position -= 1;
			if (position < 0 || position >= adapter.getCount()) {
				return consumed;
			}
			FileItem f = adapter.getFileItem(position);
			if (f == null) {
				AppLog.error("FileCategoryActivityBase", "onItemClick, FileInfo is null");
				return consumed;
			}

			// A long click only selects outside action mode; during action mode it is not
			// consumed.
			f.selected = true;
			selectionManager.select(f, view);
			adapter.notifyDataSetChanged();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same one-row offset as in onItemLongClick.
		position -= 1;
		
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		EncryptFileItem fileItem = (EncryptFileItem) adapter.getFileItem(position);
		
		// In action mode a tap toggles the item's selection instead of opening it.
		if (getActionMode() != null) {
			if (fileItem == null) {
				AppLog.error("FileCategoryActivityBase", "onItemClick, FileInfo is null");
			} else if (fileItem.selected) {
				selectionManager.deselect(fileItem, view);
			} else {
				selectionManager.select(fileItem, view);
			}
		} else {
			// 如果当前点击的是图片，则显示图片浏览界面，否则解密后打开文件
			if (fileItem.mediaType == Files.FileColumns.MEDIA_TYPE_IMAGE) {
				openGallery(fileItem, position);
			} else {
				viewEncryptedFile(fileItem);
			}
		}
	}

	private void openGallery(EncryptFileItem fileItem, int position) {
		Intent intent = new Intent(this, EncryptGalleryActivity.class);
		// The gallery gets the shifted adapter position and the item's database id.
		intent.putExtra("first_index", position);
		intent.putExtra("view_id", fileItem.dbId);
		startActivity(intent);
	}
	
	/**
	 * 将指定文件解密后用相对应的系统工具打开
	 * @param fileItem
	 */
	private void viewEncryptedFile(EncryptFileItem fileItem) {
		// Both fields are kept so clearDecryptedFile can re-encrypt this copy on the next onResume
		// or after a failed launch.
		clickedFileItem = fileItem;
		decryptedPath = EncryptTool.getDecryptedPath(this, fileItem.dbId);

		// A null decrypted path means nothing is opened and no error is shown.
		if (decryptedPath != null) {
			try {
				if (fileItem.mimeType == null || fileItem.mimeType.length() == 0) {
					fileItem.mimeType = MimeTypes.getMimeType(fileItem.filePath);
				}

				if (fileItem.mimeType == null || fileItem.mimeType.equals("*/*")) {
					MimeTypes.openFile(this, decryptedPath, true);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(decryptedPath));

					intent.setDataAndType(uri, fileItem.mimeType);
					intent.putExtra("sourcefrom", "EncryptBox");
					AppLog.debug("FileCategoryActivityBase", "viewEncryptFile, uri:" + uri + ", mimeType:" + fileItem.mimeType);
					startActivity(intent);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				// On failure the decrypted copy is re-encrypted at once rather than at the next
				// onResume, then an error dialog is shown.
				clearDecryptedFile();
				new AlertDialog.Builder(EncryptCategoryActivity.this).setMessage(R.string.msg_unable_open_file)
				.setPositiveButton(R.string.confirm, null).create().show();
			}
		}
	}

	/**
	 * Works on pendingPaths as filled by chooseDecryptDestination, so that call must come first.
	 */
	void doDecrypt(String destDir) {
		DecryptTask task = new DecryptTask(this, pendingPaths,
				new EncryptCategoryTaskListener(this, FileOperation.decrypt), destDir);
		currentTask = task;
		task.start();
	}

	/**
	 * Only stores the paths and asks for confirmation; the delete itself is left to the dialog's
	 * confirm listener. Always returns true.
	 */
	boolean doDelete(ArrayList<String> paths) {
		// add to pending, and commit it via callback
		pendingPaths.clear();
		pendingPaths.addAll(paths);
		Dialog dialog = new AlertDialog.Builder(EncryptCategoryActivity.this)
				.setMessage(getString(R.string.operation_delete_confirm_message))
				.setPositiveButton(R.string.confirm, new DeleteConfirmListener(
						this))
				.setNegativeButton(R.string.cancel, new CancelDeleteListener(
						this)).create();

		dialog.show();
		this.setCustomDialog(dialog);

		return true;
	}

	void showMessageDialog(int messageId) {
		new AlertDialog.Builder(this).setTitle(R.string.encrypt_box)
				.setMessage(getString(messageId)).setCancelable(false)
				.setPositiveButton(R.string.confirm, new NoOpClickListener(this))
				.create().show();
	}

	// add to pending, and let the user choose the decrypt destination
	boolean chooseDecryptDestination(ArrayList<String> paths) {
		pendingPaths.clear();
		pendingPaths.addAll(paths);
		DecryptDialog dialog = new DecryptDialog(this,
				new EncryptPathCallback(this));
		dialog.show();
		this.setCustomDialog(dialog);

		return true;
	}

	/**
	 * Returns false and leaves progressDialog unchanged when the activity is already destroyed.
	 * Otherwise it shows a new indeterminate dialog that cannot be cancelled.
	 */
	Boolean showProgressDialog(String message) {
		Boolean shown;
		if (!isDestroyed()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			shown = true;
		} else {
			shown = false;
		}
		return shown;
	}

	/**
	 * open the file selector to pick files to encrypt
	 * 
	 * @return true/false
	 */
	final boolean doEncrypt() {
		boolean result = true;

		Intent intent = new Intent("com.bravimex.filemanager.selectfile");
		
		intent.setPackage(getPackageName());
		// Picture, Music and Video ask the selector for their category type, and Other asks for
		// other files. Any other category returns false without launching.
		if (category == FileCategory.Picture ||
			category == FileCategory.Music ||
		    category == FileCategory.Video) {
			intent.setType("category/" + category);
		} else if(category == FileCategory.Other){
			intent.setType("files/SelectOtherFiles");
		} else {
			return false;
		}
		intent.putExtra("need_token", true);
		intent.putExtra("withoutUsbOTG", true);
		// 如果用户本次未曾在相应的类之下添加文件，并且当前U盘存在，添加提示信息
		if (!EncryptTool.isWithoutUsbPrompted(this, category.toString()) &&
		     StorageManager.getInstance().getUsbOtgPath() != null) {
			// 记录用户在本类别下添加文件的操作
			EncryptTool.setWithoutUsbPrompted(this, category.toString(), true);
			intent.putExtra("withoutUsbPrompt", getString(R.string.encrypt_without_usb_otg));
		}
		
		// Request code 1 is matched in onActivityResult to start the EncryptTask.
		startActivityForResult(intent, 1);

		return result;
	}

	final ArrayList<String> getSelectedFiles() {
		HashSet<FileItem> selectedItems = selectionManager.getSelectedItems();
		ArrayList<String> filePaths = new ArrayList<String>();

		// Null entries in the selection are skipped. HashSet order is unspecified, so the path
		// order is arbitrary but matches fileItems.
		fileItems.clear();

		for (FileItem item : selectedItems) {
			if (item != null) {
				filePaths.add(item.filePath);
				fileItems.add((EncryptFileItem) item);
			}
		}

		return filePaths;
	}

    @Override
    protected void initAdapter() {
        // Builds the title loader, then the icon loader, then the cursor adapter, which is handed
        // that icon loader.
        categoryTitleHelper = new EncryptCategoryLoader(this, false);
    	thumbnailLoader = new EncryptFileIconAdapter(this);
        ((EncryptFileIconAdapter) thumbnailLoader).setAsListIcon(true);
    	adapter = new EncryptFileCursorAdapter(this, null, thumbnailLoader);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a cancelled selector, only clears resultPending.
		if (data == null) {
			resultPending = false;
			return;
		}
		
		switch (requestCode) {
		case 1:
			// The selector returns a file that lists the chosen paths. If that list reads as null,
			// no task starts.
			ArrayList<String> filesList = EncryptTool.readPathsFromFile(data.getStringExtra("files_list"));
			if (filesList != null) {
				currentTask = new EncryptTask(this, filesList,
						new EncryptCategoryTaskListener(this, FileOperation.encrypt));
				currentTask.start();
			}
			break;

		case 2:
			// Request 2 carries the decrypt destination directory as the path of the data URI.
			String path = data.getData().getPath();
			if (path != null) {
				this.doDecrypt(path);
			}
			break;

		default:
			break;
		}
	}

	private void clearDecryptedFile() {
		// Runs only when a file was opened for viewing. Both fields are then cleared, so each
		// decrypted copy is re-encrypted once.
		if (decryptedPath != null &&
		    clickedFileItem != null) {
			EncryptTool.reencryptDecrypted(this, clickedFileItem.dbId);
			decryptedPath = null;
			clickedFileItem = null;
		}
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		// The receiver is registered before the running task is re-attached.
		registerShutdownReceiver();
		restoreTask();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }
        // Any progress dialog is dismissed and dropped when the activity is destroyed.
        dismissProgress();
    }
    
	private void registerShutdownReceiver() {
        // 注册关机事件接收器
        shutdownReceiver = new EncryptShutdownReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);
	}
	
	private void dismissProgress() {
		if (progressDialog != null) {
			AppLog.debug(AppLog.TAG, "EncryptCategoryActivity...mProgressDialog is not null.");
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore if is't not shown.
			}
		}
		progressDialog = null;
	}

	@Override
	public boolean alwaysShowsCheckBoxes() {
		// Checkboxes are not shown all the time in this list.
		return false;
	}

	/**
	 * Mount, unmount and scan events need no handling here.
	 */
	@Override
	public void onMediaMounted() {}

	@Override
	public void onMediaUnmounted() {}

	@Override
	public void onMediaScanFinished() {}
	
    private void restoreTask() {
		// The application holds the running encrypt or decrypt task across activity instances. If
		// its listener is an EncryptCategoryTaskListener, it is swapped for a new one bound to
		// this activity with the same operation. setListener then publishes the current progress
		// at once.
		if (FileManagerApplication.getInstance().getEncryptTask() != null) {
			AppLog.debug(AppLog.TAG, "EncryptCategoryActivity ...onCreate...EncryptTask is not null!");
			currentTask = FileManagerApplication.getInstance().getEncryptTask();
			if (currentTask.getListener() instanceof EncryptCategoryTaskListener) {
				EncryptCategoryTaskListener listener = (EncryptCategoryTaskListener) currentTask.getListener();
				listener = new EncryptCategoryTaskListener(this, listener.operation);
				currentTask.setListener(listener);
			}
		}
    }
}
