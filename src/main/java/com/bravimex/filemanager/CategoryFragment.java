/*
 * Drives the category tab of the file browser: a home page with a grid of file categories and a
 * storage capacity list, and a category page that lists the files of one chosen category in a
 * pull-to-refresh list. Grid cells and category buttons call selectCategory, which sets the
 * category on the title helper, points the FileBrowser at it and switches the visible page. The
 * FileBrowser calls back through FileOperationListener, and startCategoryLoad launches the
 * background RefreshFileListTask. ReloadCategoryTask, ReloadTimerTask and the pull listener post
 * MSG_ codes to messageHandler instead of touching views, and the handler checks isAdded first.
 * onCreateView must run before the other methods, since it builds rootView, fileBrowser,
 * fileListAdapter and categoryManager, which they all use.
 */
package com.bravimex.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravimex.cloudfile.widget.BottomActionBar;
import com.bravimex.filemanager.statistics.AnalyticsTracker;
import com.bravimex.filemanager.usbotg.UsbOtgManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class CategoryFragment extends Fragment implements BackPressHandler, FileOperationListener {
	// Log tag, also used by CategoryMessageHandler and CategoryScrollListener.
	final static String TAG = "CategoryActivityMyOS";
	FileBrowser fileBrowser;
	StorageManager storageManager;
	CategoryTitleHelper categoryManager;
	FileExplorerTabActivity activity;
    private OperationController operationController;
    FileIconLoader iconLoader;
	PullToRefreshListView pullToRefreshList;
	ListView fileListView;
	FileListAdapter fileListAdapter;
	BottomActionBar bottomActionBar;
	// Order of the grid cells: CategoryGridItemClickListener indexes this array by the clicked
	// position, so position 0 opens Picture and 5 opens Zip, and reordering it changes which
	// category a cell opens. Favorite is reachable only through its button.
	FileCategory[] categoryTypes = {
			FileCategory.Picture,
	    	FileCategory.Music, 
	    	FileCategory.Video, 
	    	FileCategory.Doc,
	    	FileCategory.Apk,
	    	FileCategory.Zip,
	    };
	
	// Maps layout button ids to their category. initCategoryGrid attaches buttonClickListener to
	// each id found in rootView, and CategoryButtonClickListener looks the clicked id up here. It
	// is static, so every instance shares it.
	static HashMap<Integer, FileCategory> categoryByViewId =
			new HashMap<Integer, FileCategory>();
	static {
		categoryByViewId.put(R.id.category_music, FileCategory.Music);
	    categoryByViewId.put(R.id.category_video, FileCategory.Video);
	    categoryByViewId.put(R.id.category_picture, FileCategory.Picture);
	    categoryByViewId.put(R.id.category_document, FileCategory.Doc);
	    categoryByViewId.put(R.id.category_zip, FileCategory.Zip);
	    categoryByViewId.put(R.id.category_apk, FileCategory.Apk);
	    categoryByViewId.put(R.id.category_favorite, FileCategory.Favorite);
	}

	// Codes for messageHandler: 100 runs onSdCardCheck, 101 redraws the grid counts, 102 scans
	// media changes, 103 reloads the file list and 104 recounts categories.
	final static int MSG_RELOAD_CATEGORY_INFO = 100;
	final static int MSG_UPDATE_CATEGORY_COUNT = 101;
	final static int MSG_SCAN_MEDIA_FOR_CHANGED = 102;
	final static int MSG_REFRESH_FILELIST_FOR_MEDIASCANNER = 103;
	final static int MSG_UPDATE_CATEGORY_COUNT_DELAY = 104;
	// Invalid until the first switchPage, so the first check with a card present moves to Home.
	private CategoryPage currentPage = CategoryPage.Invalid;
	// Page to restore once the SD card is available again.
	private CategoryPage savedPage = CategoryPage.Invalid;
	
	// Whether the activity should be refreshed when the home page is shown.
	private boolean pendingRefresh = false;
	
	private View rootView;
	private MediaScanReceiver mediaScanReceiver;
	private LinearLayout searchViewFrame;
	private ListView sdCapacityList;
	// If set, onBackPressed removes it from fileListView's queue.
	Runnable pendingRunnable;
	
	private ScrollView scrollView;
	// Computed once in onCreateView. On API 24 and up it selects the half-screen layouts and the
	// CategoryGridView.
	private boolean isHalfScreen;
	
	List<StorageItem> storageInfos = new ArrayList<StorageItem>();
	CategoryGridAdapter categoryGridAdapter;
	private AbsListView categoryGrid;
    SdCapacityAdapter sdCapacityAdapter;
    
    // The pending timer of scheduleReload; ReloadTimerTask clears it when it fires.
    Timer reloadTimer;
    
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
    		new CategoryRefreshListener(this);
    
    AbsListView.OnScrollListener scrollListener = new CategoryScrollListener(this);
	
	
	// Ids absent from the inflated layout are ignored.
	private void setViewVisibility(int viewId, boolean bVisible) {
		View v = rootView.findViewById(viewId);
		if (v != null) {
			v.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	// Does nothing when p is already current, so Home's pending refresh runs only on a real
	// change. Otherwise every page view is hidden first and only those of p are shown again.
	// Favorite and Invalid show no page view, and the bottom bar is visible on every page except
	// Home and NoSD.
	private void switchPage(CategoryPage p) {
		if (currentPage != p) {
			currentPage = p;

			setViewVisibility(R.id.file_path_list, false);
			setViewVisibility(R.id.navigation_bar, false);
			setViewVisibility(R.id.category_page, false);
			setViewVisibility(R.id.operation_bar, false);
			setViewVisibility(R.id.sd_not_available_page, false);
			setEmptyViewVisible(false);
			// In search mode the frame is hidden here and stays hidden. Outside search mode, the
			// Category, Home and NoSD cases each set its visibility.
			if(activity.isSearchMode())
				searchViewFrame.setVisibility(View.GONE);

			if(null != bottomActionBar) {
				if(p != CategoryPage.Home && p != CategoryPage.NoSD) {
					bottomActionBar.setVisibility(View.VISIBLE);
				} else {
					bottomActionBar.setVisibility(View.GONE);
				}
			}
			
			switch (p) {
			case Category:
				setViewVisibility(R.id.navigation_bar, true);
				setViewVisibility(R.id.file_path_list, true);
				// The empty view appears only if the adapter currently holds no rows.
				setEmptyViewVisible(fileListAdapter.getCount() == 0);
				if(!activity.isSearchMode())
					searchViewFrame.setVisibility(View.VISIBLE);
				break;
			case Home:
				setViewVisibility(R.id.category_page, true);
				// Resetting to All means that a later selectCategory of any real category counts
				// as a change and reloads the list.
				categoryManager.setCurrentCategory(FileCategory.All);
				
				// Cleared after use, so each setPendingRefresh(true) triggers one refreshAll.
				if(pendingRefresh) {
					activity.refreshAll();
					pendingRefresh = false;
				}
				
				if(!activity.isSearchMode())
					searchViewFrame.setVisibility(View.GONE);
				break;
			case NoSD:
				setViewVisibility(R.id.sd_not_available_page, true);
				setEmptyViewVisible(false);
				if(!activity.isSearchMode())
					searchViewFrame.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	// Receives the MSG_ codes above; see CategoryMessageHandler.
	Handler messageHandler = new CategoryMessageHandler(this);

	// Only a change of category resets the display path, built as the browser's prefix plus the
	// category's name string, and reloads the list. Selecting the same category again only
	// switches page. The two durations are only logged.
	void selectCategory(FileCategory fc) {
		
		long start = System.currentTimeMillis();
		if (categoryManager.getCurrentCategory() != fc) {
			categoryManager.setCurrentCategory(fc);
			fileBrowser.setDisplayPath(fileBrowser.getPathPrefix() + getString(categoryManager.getCategoryNameRes()));
			fileBrowser.refreshList();
		}
		
		long start1 = System.currentTimeMillis();
		AppLog.debug(TAG, "onCategorySelected, dur1:" + (start1 - start));
		if (fc == FileCategory.Favorite) {
			switchPage(CategoryPage.Favorite);
		} else {
			switchPage(CategoryPage.Category);
		}
		long start2 = System.currentTimeMillis();
		AppLog.debug(TAG, "onCategorySelected, dur2:" + (start2 - start1));
	}

	View.OnClickListener buttonClickListener = new CategoryButtonClickListener(this);

	// Hands the files to the operation tab's controller and moves the action bar to that tab; an
	// empty list does nothing.
	private void pasteFiles(ArrayList<FileItem> files) {
		if (files.size() == 0)
			return;
		operationController.copyFiles(files);
		activity.getActionBar().setSelectedNavigationItem(FileUtils.TAB_OPERATION);
	}

	// Whether the app window is smaller than the real display.
	private boolean isHalfScreen(Activity activity) {
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
	    float deviceVertical = dm.heightPixels;
	    float appVertical = activity.getResources().getDisplayMetrics().heightPixels;
	    
	    float deviceHorizontal = dm.widthPixels;
	    float appHorizontal = activity.getResources().getDisplayMetrics().widthPixels;
	    
	    // True in portrait when the app is narrower than the display, or when it keeps the full
	    // width but gets at most 70% of the height. On a 1080x2400 display, a 1080x1600 window
	    // gives 1600 <= 1680 and returns true, while a 1080x2000 window returns false.
	    return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && appHorizontal != deviceHorizontal) || (appVertical <= (deviceVertical*0.7) && appHorizontal == deviceHorizontal);
	}
	
	// Same flow as pasteFiles, but as a move.
	private void moveFiles(ArrayList<FileItem> files) {
		if (files.size() == 0)
			return;	
		operationController.moveFiles(files);
		activity.getActionBar().setSelectedNavigationItem(FileUtils.TAB_OPERATION);
	}

	// Files on the USB drive are sent from local copies; others straight to a chooser.
	private void sendFiles(ArrayList<FileItem> files) {
		// The send intent is built before the USB check, because its MIME type is logged on both
		// paths.
		Intent send = MimeTypes.createSendIntent(files, activity);
		AnalyticsTracker.logShareFile(activity, send.getType());
		UsbOtgManager otg = StorageManager.getInstance().getOtgHelper();
		if (otg == null || !otg.sendFiles(activity, files)) {
			startActivity(Intent.createChooser(send, getString(R.string.send_file)));
		}
	}

	void setEmptyViewVisible(boolean bVisible) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		if (emptyView != null)
			emptyView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}

	// Starts hidden; switchPage shows it only on the Category page outside search mode.
	private void initSearchView() {
		searchViewFrame = (LinearLayout) rootView.findViewById(R.id.search_view_frame);
		searchViewFrame.setOnClickListener(
				new SearchViewClickListener(this));
		searchViewFrame.setVisibility(View.GONE);
	}

	// The extra row and the favorite entry both follow the favorite feature flag, and either view
	// may be absent from the layout.
	private void updateExtraCategories() {
		View extraCategories = rootView.findViewById(R.id.extra_categories);
		View favoriteCategory = rootView.findViewById(R.id.category_favorite);
		int visibility = FeatureFlags.hasFavoriteFeature(activity)
				? View.VISIBLE : View.GONE;
		if (extraCategories != null){
			extraCategories.setVisibility(visibility);
		}
		if (favoriteCategory != null){
			favoriteCategory.setVisibility(visibility);
		}
	}

	// Registered here and unregistered in onDestroy. Because a data scheme is set, only intents
	// whose data is a file: URI match, and this applies to the two custom actions as well.
	private void registerMediaReceiver() {
		mediaScanReceiver = new MediaScanReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

		intentFilter.addAction("android.fileexplorer.scan.completed");
		intentFilter.addAction("fileexplorer.usbotg.changed");
		intentFilter.addDataScheme("file");
		activity.registerReceiver(mediaScanReceiver, intentFilter);
	}

	// The count runs on a pool thread; ReloadCategoryTask then posts MSG_UPDATE_CATEGORY_COUNT so
	// the grid redraws.
	final void reloadCategoryInfo() {
		ReloadCategoryTask task = new ReloadCategoryTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void refreshFileList() {
		fileBrowser.refreshList();
	}

	// Skipped while detached or while the browser is busy. With the card present, the page saved
	// when it went missing is restored, or Home is shown after Invalid or NoSD, and then
	// everything is reloaded. Without the card, the current page, unless it is NoSD already, is
	// remembered before NoSD is shown.
	final void onSdCardCheck() {
		if (!isAdded())
			return;
		if (fileBrowser.isBusy())
			return;
		if (FileUtils.isSdCardAvailable()) {
			if (savedPage != CategoryPage.Invalid) {
				switchPage(savedPage);
				savedPage = CategoryPage.Invalid;
			} else if (currentPage == CategoryPage.Invalid
					|| currentPage == CategoryPage.NoSD) {
				switchPage(CategoryPage.Home);
			}
			// With the card present, every check reloads counts, storage info and the list, even
			// when the page did not change.
			reloadAll();
			fileBrowser.reloadFileList();
			// Unlike the same logic in onResume, this also refreshes the operation controller.
			operationController.refresh();
		}
		else {
			if (currentPage != CategoryPage.NoSD) {
				savedPage = currentPage;
			}
			switchPage(CategoryPage.NoSD);
		}
	}

	// Under the same condition that picks the half-screen layout in onCreateView, the grid is cast
	// to CategoryGridView; otherwise it is a plain GridView. In both cases it is held as an
	// AbsListView, so the adapter and item listener work the same way.
	private void initCategoryGrid() {
		categoryGridAdapter = new CategoryGridAdapter(this, activity);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isHalfScreen) {
			categoryGrid = (CategoryGridView) rootView.findViewById(R.id.category_buttons_grid);
		} else {
			categoryGrid = (GridView) rootView.findViewById(R.id.category_buttons_grid);
		}
		
		categoryGrid.setAdapter(categoryGridAdapter);
		categoryGrid.setOnItemClickListener(new CategoryGridItemClickListener(this));
		for (int buttonId : categoryByViewId.keySet()) {
			View button = rootView.findViewById(buttonId);
			if (button != null) {
				button.setOnClickListener(buttonClickListener);
			}
		}
	}

	private void initSdCapacityList() {
		sdCapacityAdapter = new SdCapacityAdapter(this, activity);
		sdCapacityList = (ListView) rootView.findViewById(R.id.sd_capacity_info_list);
		sdCapacityList.setAdapter(sdCapacityAdapter);
	}
	
	// Only style 3 touches this view. When the box is enabled, its visibility also depends on the
	// entry setting, while the icon, label and click handler are set in either case.
	private void initEncryptBox() {
		if(FileManagerConfig.isStyle3()) {
			View encryptBoxView = rootView.findViewById(R.id.encrypt_box_view);
			if(activity.isEncryptBoxEnabled()) {
				encryptBoxView.setVisibility(FileManagerConfig.isEncryptBoxEntry() ? View.VISIBLE : View.GONE);
				((ImageView)encryptBoxView.findViewById(R.id.category_icon)).setImageResource(R.drawable.category3_icon_encrypt_normal);
				((TextView)encryptBoxView.findViewById(R.id.category_text)).setText(R.string.encrypt_box);
				encryptBoxView.setOnClickListener(new EncryptBoxClickListener(this));
			} else {
				encryptBoxView.setVisibility(View.GONE);
			}
		}
	}
	
	// Debounces reloads: each call cancels any pending timer and starts a new one-second timer.
	// For example, calls at 0 ms and 400 ms produce a single MSG_RELOAD_CATEGORY_INFO at about
	// 1400 ms.
	public synchronized void scheduleReload() {
		if (reloadTimer != null)
			reloadTimer.cancel();
		reloadTimer = new Timer();
		reloadTimer.schedule(new ReloadTimerTask(this), 1000);
	}

	// Only the Category and Favorite pages add menu items.
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (currentPage == CategoryPage.Category
				|| currentPage == CategoryPage.Favorite) {
			fileBrowser.createOptionsMenu(menu);
		}
	}
	
	// Home and Favorite are left unprepared.
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu == null || isHomePage()
				|| categoryManager.getCurrentCategory() == FileCategory.Favorite) { 
			return;
		}

		fileBrowser.prepareOptionsMenu(menu);
	}
	
	// Hands a pending file operation to the application object. Returns true only when an
	// operation of a type other than none was saved, and false when no application instance
	// exists.
	private boolean saveFileOperation() {
	    FileManagerApplication application = FileManagerApplication.getInstance();
	    if (application != null) {
	        FileOperation op = fileBrowser.getFileOperation();
	        AppLog.info(TAG, "saveFileOperation, operationType:" + op.getOperationType());
	        if (!op.getOperationType().equals(FileOperationType.none)) {
	            application.saveFileOperation(fileBrowser.getFileOperation());
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (FileExplorerTabActivity) getActivity();
		storageManager = activity.getStorageManager();
		operationController = (OperationController) activity.getTabFragment(FileUtils.TAB_OPERATION);
		
		// Computed before inflation, because it chooses the half-screen layout here and the grid
		// class in initCategoryGrid.
		isHalfScreen = isHalfScreen(activity);
		
		// Three style families, each with a half-screen variant that is used only on API 24 and
		// up.
		if(FileManagerConfig.isStyle3()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isHalfScreen) {
				rootView = inflater.inflate(R.layout.file_explorer_category_halfscreen_myos3, container, false);
			} else {
				rootView = inflater.inflate(R.layout.file_explorer_category_myos3, container, false);
			}
		} else if(FileManagerConfig.isNewStyle()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isHalfScreen) {
				rootView = inflater.inflate(R.layout.file_explorer_category_halfscreen_myos2, container, false);
			} else {
				rootView = inflater.inflate(R.layout.file_explorer_category_myos2, container, false);
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isHalfScreen) {
				rootView = inflater.inflate(R.layout.file_explorer_category_halfscreen_myos, container, false);
			} else {
				rootView = inflater.inflate(R.layout.file_explorer_category_myos, container, false);
			}
		}
		View view = rootView.findViewById(R.id.scrollView);
		if (view != null) {
			scrollView = (ScrollView)view;
			if(null != scrollView) {
				scrollView.smoothScrollTo(0, 0);
			}
		}
		updateExtraCategories();
		
		pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.file_path_list);
		pullToRefreshList.setOnRefreshListener(refreshListener);
		pullToRefreshList.setOnScrollListener(scrollListener);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		fileListView = (ListView) pullToRefreshList.getRefreshableView();
		fileListView.setEmptyView(rootView.findViewById(R.id.empty_view));
		// Reset so that the next onResume or SD check moves to Home.
		currentPage = CategoryPage.Invalid;
		fileBrowser = new FileBrowser(this);
		fileBrowser.setTabIndex(FileUtils.TAB_CATEGORY);
		fileBrowser.setCategoryMode(true);
		// Pick, get-content and one further custom action open the browser in Pick mode; any other
		// or empty action gives View mode.
		String action = activity.getIntent().getAction();
		if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PICK)
				|| action.equals(Intent.ACTION_GET_CONTENT)
				|| action.equals("com.mediatek.filemanager.ADD_FILE"))) {
			fileBrowser.setOpenMode(FileOpenMode.Pick);
		} else {
			fileBrowser.setOpenMode(FileOpenMode.View);
		}
		fileBrowser.setRootPath("/");
		iconLoader = new FileIconLoader(activity);
		// The adapter starts with no cursor; onSearchClosed and onMenuAction clear it again with
		// changeCursor(null).
		fileListAdapter = new FileListAdapter(activity, null, fileBrowser, iconLoader);
		fileListView.setAdapter(fileListAdapter);
		initSearchView();
		
		bottomActionBar = (BottomActionBar) rootView.findViewById(R.id.bottom_aciton_bar);
		
		// With a bottom bar, the browser builds its menu once here with a null Menu, and
		// setHasOptionsMenu keeps the framework menu off.
		if(null != bottomActionBar) {
			fileBrowser.createOptionsMenu((Menu) null);
		}
		
		// Must exist before the restore below, because selectCategory reads and sets the current
		// category on it.
		categoryManager = new CategoryTitleHelper(activity);
		initCategoryGrid();
		initEncryptBox();
		initSdCapacityList();
		registerMediaReceiver();
		
		// Restore the selected category type.
		if(null != savedInstanceState) {
			String categoryType = savedInstanceState.getString("saved_category_type", "");
			AppLog.debug(TAG, "onCreateView, savedCategory:" + categoryType);
			
			// All stands for the home page, so nothing is reselected. Any other saved name, such
			// as Music, reopens that category.
			if(!TextUtils.isEmpty(categoryType) && (!FileCategory.All.toString().equals(categoryType))) {
				selectCategory(FileCategory.valueOf(categoryType));
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppLog.info(TAG, "onResume()");
		
		if(isAdded() && !fileBrowser.isBusy() && !PermissionHelper.needsStoragePermission(activity)) {
			if (FileUtils.isSdCardAvailable()) {
				if (savedPage != CategoryPage.Invalid) {
					switchPage(savedPage);
					savedPage = CategoryPage.Invalid;
				} else if (currentPage == CategoryPage.Invalid || currentPage == CategoryPage.NoSD) {
					switchPage(CategoryPage.Home);
				}
				reloadAll();
				
				fileBrowser.reloadFileList();
			} else {
				if (currentPage != CategoryPage.NoSD) {
					savedPage = currentPage;
				}
				switchPage(CategoryPage.NoSD);
			}
			
			AnalyticsTracker.logUsedModule(getActivity(), "filemanager_main");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLog.info(TAG, "onSaveInstanceState, curViewPage:" + currentPage);
		// Stores the enum name, which onCreateView reads back with valueOf.
		outState.putString("saved_category_type", categoryManager.getCurrentCategory().toString());
	}

	@Override
	public void onDestroy() {
		AppLog.info(TAG, "onDestroy");

		if (fileListAdapter != null && fileListAdapter.getCursor() != null) {
			fileListAdapter.getCursor().close();
		}
		
		if(null != activity) {
			activity.unregisterReceiver(mediaScanReceiver);
		}
		
		if(null != reloadTimer) {
			reloadTimer.cancel();
		}
		
		if(null != iconLoader) {
			iconLoader.release();
			iconLoader = null;
		}
		messageHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
		
		saveFileOperation();
		
		fileBrowser.release();
		
		if (null != bottomActionBar) {
			bottomActionBar.release();
		}
	}

	
	// Runs category counts and storage capacity loading as two separate pool tasks, so their
	// completion order is not fixed.
	public void reloadAll() {
		reloadCategoryInfo();
		LoadStorageInfosTask task = new LoadStorageInfosTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onBackPressed() {
		if (pendingRunnable != null)
			fileListView.removeCallbacks(pendingRunnable);
		return !isHomePage()
				&& currentPage != CategoryPage.NoSD
				&& fileBrowser != null ? fileBrowser.onBackPressed()
				: false;
	}

	@Override
	public void onFileChosen(FileItem file) {
		try {
			Intent intent = Intent
					.parseUri(Uri.fromFile(new File(file.filePath))
							.toString(), 0);
			activity.setResult(Activity.RESULT_OK,
					intent);
			activity.finish();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileSelected(FileItem file) {
		refreshFileList();
	}

	@Override
	public int getFileCount() {
		return fileListAdapter.getCount();
	}

	@Override
	public Collection<FileItem> getSelectedFiles() {
		return fileListAdapter.getFiles();
	}
	
	@Override
	public void onRefreshEvent(SortSettings sortSettings) {
		refreshFileList();
	}

	@Override
	public void notifyListChanged() {
		runOnUiThread(new NotifyDataChangedRunnable(this));
	}

	@Override
	public Context getContext() {
		return activity;
	}

	public boolean isHomePage() {
		return currentPage == CategoryPage.Home;
	}
	
	@Override
	public ListView getListView() {
		return fileListView;
	}

	@Override
	public boolean isSelectionMode() {
		return false;
	}

	@Override
	public boolean onSearchClosed(String key) {
		fileListAdapter.changeCursor(null);
		switchPage(CategoryPage.Home);
		setHasOptionsMenu(false);
		return true;
	}
	
	@Override
	public boolean onMenuAction(int actionId) {
		switch (actionId) {
		case 104:
		case R.id.button_operation_copy:
			fileBrowser.prepareOperation();
			pasteFiles(fileBrowser.getSelectedFileList());
			fileBrowser.exitSelectionMode();
			return true;
		case 106:
		case R.id.button_operation_move:
			fileBrowser.prepareOperation();
			moveFiles(fileBrowser.getSelectedFileList());
			fileBrowser.exitSelectionMode();
			return true;
		case 107:
			sendFiles(fileBrowser.getSelectedFileList());
			fileBrowser.exitSelectionMode();
			return true;
		case 3:
			setHasOptionsMenu(false);
            switchPage(CategoryPage.Home);
            fileListAdapter.changeCursor(null);
            return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean isOperationCode(int opCode) {
		return opCode == 100
				|| opCode == 101
				|| opCode == 105
				|| opCode == 117;
	}
	
	@Override
	public FileItem getFileItem(int position) {
		return fileListAdapter.getFileItem(position);
	}
	
	@Override
	public FileIconLoader getIconLoader() {
		return iconLoader;
	}
	
	@Override
	public void onSearchClicked() {
		if (FileUtils.isSdCardAvailable()) {
			activity.openSearch(FileUtils.getDefaultPath());
		}
	}
	
	@Override
	public void onPageChanged() {
		
	}

	@Override
	public String getDefaultTitle(String tabTag) {
		return "";
	}
	
	@Override
	public String getTabTitle(String tabTag) {
		return getString(R.string.tab_category) + tabTag;
	}

	@Override
	public View findViewById(int viewId) {
		return rootView.findViewById(viewId);
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}
	
	@Override
	public void runOnUiThread(Runnable r) {
		activity.runOnUiThread(r);
	}
	
	@Override
	public boolean startCategoryLoad(String key, SortSettings sortSettings) {
		long start = System.currentTimeMillis();
		int oldCount = getFileCount();
		FileCategory category = categoryManager.getCurrentCategory();
		
		if (category == FileCategory.Favorite
				|| category == FileCategory.All
				|| !FileUtils.isSdCardAvailable()
				|| PermissionHelper.needsStoragePermission(activity)) {
			return false;
		}
		
		RefreshFileListTask task = new RefreshFileListTask(this, sortSettings, category, start, oldCount);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	// With a bottom action bar the menu items live there instead of the options menu.
	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		if (null != bottomActionBar) {
			// The framework menu stays off and the flag shows or hides the bar instead, so
			// onSearchClosed and code 3 in onMenuAction hide the bar on Home.
			super.setHasOptionsMenu(false);
			bottomActionBar.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
		} else {
			super.setHasOptionsMenu(hasMenu);
		}
	}
	
}
