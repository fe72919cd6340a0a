/*
 * Sets up the file manager's home screen: three tab fragments built once and kept in tabs, shown
 * by a ViewPager and mirrored by action bar tabs whose positions match the page indices. It lets
 * the current tab handle back first and, on resume, brings a running encrypt-box task's progress
 * onto this screen. It also offers helpers for the progress dialog, search and the upgrade check.
 */
package com.bravimex.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;

import com.app.startup.AppBootstrap;
import com.bravimex.filemanager.search.FileManagerSearchActivity;
import com.bravimex.filemanager.ui.TabPagerAdapter;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.AbstractEncryptTask;
import com.bravimex.secrecy.task.DecryptTask;
import com.bravimex.secrecy.task.DeleteTask;
import com.common.upgrade.UpgradeHelper;

import java.util.ArrayList;

/**
 * The file manager's launcher: its tabs (category home, operation, FTP server) over a ViewPager.
 */
public class FileExplorerTabActivity extends Activity implements ActionBar.TabListener {
    ActionMode mActionMode;
    ProgressDialog mProgressDialog;
    UpgradeHelper mUpgradeHelper;
    Dialog mDialog;
    AbstractEncryptTask mEncryptTask;
    boolean mExiting;
    Handler mHandler = new MessageHandler(this);
    private final ArrayList<Fragment> tabs = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private boolean searchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage volumes are set up before the tabs and the pager are created.
        StorageManager.getInstance().init(this);
        PermissionHelper.requestPermissions(this, PermissionHelper.MY_REQUEST_STORAGE);

        // Every tab exists before the pager shows one: the category tab reads the operation tab.
        tabs.add(new CategoryFragment());
        // The order of adds must match FileUtils.TAB_CATEGORY (0) and TAB_OPERATION (1), because
        // both tabs and the pager are indexed by them; the FTP tab takes index 2.
        tabs.add(new OperationFragment());
        tabs.add(new ServerControlFragment());
        TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(), this);
        adapter.addFragment(tabs.get(FileUtils.TAB_CATEGORY), getString(R.string.tab_category), FileUtils.TAB_CATEGORY);
        adapter.addFragment(tabs.get(FileUtils.TAB_OPERATION), getString(R.string.tab_operation), FileUtils.TAB_OPERATION);
        adapter.addFragment(tabs.get(2), getString(R.string.tab_ftp), 2);
        // The pager is built in code, so it has no id until one is set; Android saves and restores
        // view state by id.
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.tab_pager);
        setContentView(viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // One action bar tab is added per page, in the same order, so a tab's position is its page
        // index.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(this));
        }
        // Message 3 is sent at once and message 1 a second later; MessageHandler decides what each
        // one does.
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openSearch sets this flag before leaving for the search screen, so coming back here ends
        // search mode.
        searchMode = false;
        // A box task still under way shows its progress and outcome here, as in the box's home.
        AbstractEncryptTask task = FileManagerApplication.getInstance().getEncryptTask();
        // Attaches only once per activity instance, and only when the application holds a running
        // task.
        if (mEncryptTask == null && task != null) {
            mEncryptTask = task;
            // The kind reported follows the task's class: a DecryptTask reports as decrypt, a
            // DeleteTask as delete, and any other task as encrypt.
            task.setListener(new CryptoProgressListener(this, task instanceof DecryptTask ? FileOperation.decrypt
                    : task instanceof DeleteTask ? FileOperation.delete : FileOperation.encrypt));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Works because tab positions equal page indices.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /** The current tab handles back first. */
    @Override
    public void onBackPressed() {
        Fragment current = tabs.get(viewPager.getCurrentItem());
        // The system default runs when the tab does not implement BackPressHandler or reports that
        // it did not handle back.
        if (!(current instanceof BackPressHandler) || !((BackPressHandler) current).onBackPressed()) {
            super.onBackPressed();
        }
    }

    public Fragment getTabFragment(int index) {
        // Null for an index past the last tab.
        return index < tabs.size() ? tabs.get(index) : null;
    }

    public StorageManager getStorageManager() {
        return StorageManager.getInstance();
    }

    boolean isSearchMode() {
        return searchMode;
    }

    boolean isEncryptBoxEnabled() {
        return EncryptTool.isEncryptSupported(this);
    }

    /** Reloads the category home and the operation tab. */
    void refreshAll() {
        ((CategoryFragment) tabs.get(FileUtils.TAB_CATEGORY)).reloadAll();
        ((OperationController) tabs.get(FileUtils.TAB_OPERATION)).refresh();
    }

    void openSearch(String path) {
        searchMode = true;
        // The folder to search in goes in the search_path extra.
        startActivity(new Intent(this, FileManagerSearchActivity.class).putExtra("search_path", path));
    }

    /** Shows a progress dialog with the message; false once the screen is gone. */
    boolean showProgressDialog(String message) {
        // A destroyed activity cannot show a dialog, so callers get false instead.
        if (isDestroyed()) {
            return false;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until dismissProgressDialog is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        return true;
    }

    void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so a second dismiss does nothing.
            mProgressDialog = null;
        }
    }

    /** The open dialog was confirmed: it is done with. */
    void onDialogConfirmed() {
        if (mDialog != null) {
            // Only the dialog is closed; the reference in mDialog is kept.
            mDialog.dismiss();
        }
    }

    /** Work put off until the home has shown: the daily check for a new version. */
    void onDelayedStart() {
        mUpgradeHelper = AppBootstrap.createUpdater(getApplication()).getUpgradeHelper(this);
        // The bootstrap may return no helper, in which case no check runs.
        if (mUpgradeHelper != null) {
            mUpgradeHelper.checkInBackground(new UpgradeCallback(this));
        }
    }
}
