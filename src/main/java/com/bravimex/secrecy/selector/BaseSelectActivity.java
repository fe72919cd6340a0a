/*
 * Base screen for picking files to hand back to the caller for encryption. In onCreate it builds
 * the shared list layout, the title bar and the navigation strip, and it owns the selection state
 * through one SelectionManager. Subclasses supply the list contents through getItem, getItemCount
 * and notifyDataChanged, and SelectionManager calls these back to select all items or refresh
 * rows. Action modes started here are CustomActionMode instances kept in actionMode, and
 * finishActionMode ends one and clears the selection together. The last step,
 * encryptSelectedFiles, writes the chosen paths to a file and returns its location as the activity
 * result before finishing.
 */
package com.bravimex.secrecy.selector;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.cloudfile.widget.BottomActionBar;
import com.bravimex.cloudfile.widget.NavigationScrollView;
import com.bravimex.filemanager.ActionModeHost;
import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileManagerConfig;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.filemanager.ui.CustomActionMode;
import com.bravimex.secrecy.EncryptTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashSet;

public abstract class BaseSelectActivity extends EncryptActivityBase implements ActionModeHost {

	protected static final String TAG = BaseSelectActivity.class.getName();
	protected View navigationBar;
	protected BottomActionBar bottomBar;
	private Context appContext;
    protected FileIconLoader thumbnailLoader;
    protected SelectionManager selectionManager;
	protected ListView listView;
	protected TextView titleView;
	protected NavigationScrollView navigationView;
	public PullToRefreshListView refreshListView;
	public TextView emptyTextView;
	protected ActionMode.Callback actionModeCallback;
	protected ActionMode actionMode;

	/**
	 * Created when the fields are initialised, before onCreate, and attached to the list in
	 * onCreate. It pauses thumbnailLoader while the list scrolls and resumes it when scrolling
	 * stops.
	 */
	protected AbsListView.OnScrollListener scrollListener = new ScrollStateListener(this);
	/**
	 * An iconId of zero or less leaves the button without an icon. Nothing happens until onCreate
	 * has found bottomBar.
	 */
	public void updateBottomBar(int itemId, int stringId, int iconId) {
        if (null != bottomBar) {
            Drawable icon = null;
            if (iconId > 0) {
                icon = getResources().getDrawable(iconId);
            }

            bottomBar.setActionButton(getString(stringId), icon, itemId);
        }
    }

    @Override
    public void onTokenReady() {
    }
    /**
     * A null message shows no dialog, so callers can pass an optional intent extra straight
     * through.
     */
    protected void showMessageDialog(String message){
    	if (message == null ){
    		return;
    	}
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.cloud_kindly_prompt_title);
         builder.setMessage(message);
         builder.setPositiveButton(R.string.confirm, null);
         AlertDialog dialog = builder.create();
         dialog.show();
    }
    public abstract FileItem getItem(int position);
    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }
    /**
     * Looks the view up on each call, so it does nothing when the layout has no empty_view.
     */
    public void setEmptyViewVisible(boolean visible) {
      
        View empty = findViewById(R.id.empty_view);
        if (null != empty) {              
        empty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public View getActionModeView() {
        return findViewById(R.id.myos_action_mode_view);
    }
    public abstract int getItemCount();
    
    public abstract void notifyDataChanged();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();
		
		ActionBar actionBar = this.getActionBar();
		if(null != actionBar){
		actionBar.hide();
		}
	
		AppLog.info(TAG, "onCreate");

		StorageManager sm = StorageManager.getInstance();
		// Initialises the StorageManager singleton when the activity is being restored or no
		// storage is yet counted as mounted, so later mount queries have data.
		if (savedInstanceState != null || sm.getMountCount() == 0 ) {
			StorageManager.getInstance().init(getApplication());
		}

        if (!FileUtils.isSdCardAvailable()) {
            finish();
        }
		setContentView(R.layout.file_explorer_encrypt_list);
		
		// The status-bar colour resource depends on whether the device runs Android O or later.
		FileUtils.setStatusBarColors(this, R.id.file_browse_frame, 
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getResources().getColor(R.color.status_bar_bg) : getResources().getColor(R.color.status_bar_bg_color),
				getResources().getColor(R.color.navigation_bar_color));
		View titlePanel = findViewById(R.id.title_panel);
		titleView = (TextView) titlePanel.findViewById(R.id.title_tv);
		// Tapping the title finishes the activity, so the title acts as its back button.
		titleView.setOnClickListener(new FinishClickListener(this));

		if (FileManagerConfig.isNewStyle()) {
			titlePanel.setBackgroundResource(R.drawable.tinno_title_bg_holo_light2);
			titleView.setTextColor(getResources().getColor(R.color.tab_bar_title_focus_color2));
			Drawable drawable = getResources().getDrawable(R.drawable.title_panel_back2);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
		} else {
			titlePanel.setBackgroundResource(R.drawable.tinno_title_bg_holo_light);
			titleView.setTextColor(getResources().getColor(R.color.tab_bar_title_focus_color));
			Drawable drawable = getResources().getDrawable(R.drawable.title_panel_back);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
		}

		navigationBar = findViewById(R.id.navigation_bar);
		navigationBar.findViewById(R.id.current_path_view).setVisibility(View.GONE);
		navigationView = (NavigationScrollView)findViewById(R.id.navigation_bar_scroll_view);

        refreshListView = (PullToRefreshListView) findViewById(R.id.file_path_list);
        // Only pulling down from the top of the list triggers a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshListView.getRefreshableView();

        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnScrollListener(scrollListener);

        // Created here so the subclass's onCreate, which runs after this one, can rely on it.
        selectionManager = new SelectionManager(this);
        
        bottomBar = (BottomActionBar) findViewById(R.id.bottom_aciton_bar);
        emptyTextView = (TextView) findViewById(R.id.empty_view_text);
        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The loader is released and set to null, so the null check in ScrollStateListener stops
		// it being used after destruction.
		if (thumbnailLoader != null) {
			thumbnailLoader.release();
			thumbnailLoader = null;
		}
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	/**
	 * Returns true only when an action mode was open, and onBackPressed uses that to consume the
	 * back press. The selection is cleared after the mode is finished.
	 */
	public boolean finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			selectionManager.clearSelection();
			return true;
		} else {
			return false;
		}
	}
	

    @Override
    public ActionMode startActionMode(ActionMode.Callback a) {
    	actionModeCallback = a;
        CustomActionMode actionMode = new CustomActionMode(this, a);
        setActionMode(actionMode);
        actionMode.reloadMenu();
        return actionMode;
    }

	public void encryptSelectedFiles() {
		// With nothing selected the call does nothing and the activity stays open.
		if (selectionManager.getSelectedCount() < 1) {
			return;
		}

		// When phone storage has less than 1 MiB (1048576 bytes) free, an error dialog is shown
		// instead and nothing is returned.
		if (FileUtils.getPhoneStorageInfo().freeSpace < 1048576L) {
			AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.encrypt_error_no_space)
                .setPositiveButton(R.string.confirm, null)
                .create();
			dialog.show();
		} else {
			HashSet<FileItem> selectedItems = selectionManager.getSelectedItems();
	        try {
	        	// The selected paths are written to a file, and that file's path becomes both the
	        	// result's data URI and its files_list extra. If the URI cannot be parsed, the
	        	// error is printed and the activity stays open without a result.
	        	String filePathListSaveFile=  EncryptTool.saveFilePathSet(appContext, selectedItems);
	            Intent resultIntent = Intent.parseUri(
	                    Uri.fromFile(new File(filePathListSaveFile)).toString(), 0);
	            resultIntent.putExtra("files_list", filePathListSaveFile);
	            setResult(Activity.RESULT_OK, resultIntent);
	            finish();
	        } catch (URISyntaxException e) {
	            e.printStackTrace();
	        }
		}
	}
}
