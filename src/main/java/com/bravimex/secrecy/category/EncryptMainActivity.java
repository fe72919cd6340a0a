/*
 * Main screen of the encrypt box: a grid of four file categories that also drives encrypt, decrypt
 * and delete tasks and their progress dialog. onCreate checks the user, encryption support and
 * internal storage, then builds the title and the grid. When the base class reports a token
 * through onTokenReady, categories are loaded and either a first-run data migration or the
 * encryption of files named in the launching intent starts. A running task is stored in the
 * application object, so a recreated activity can reattach to it in onResume through a new
 * EncryptTaskListener.
 */
package com.bravimex.secrecy.category;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.FileManagerConfig;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.provider.EncryptDbAccess;
import com.bravimex.secrecy.selector.EncryptActivityBase;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.AbstractEncryptTask;
import com.bravimex.secrecy.task.DecryptTask;
import com.bravimex.secrecy.task.EncryptTask;
import com.bravimex.secrecy.task.DeleteTask;
import com.bravimex.secrecy.task.TaskListener;
import com.bravimex.secrecy.task.TaskProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptMainActivity extends EncryptActivityBase {
    // Browsing category type.
    FileCategory[] categories;
    private GridView categoryGrid;
    EncryptCategoryLoader categoryProvider;
    CategoryAdapter categoryAdapter;

    private TextView titleView;

    private final String filesDirName = "files";
    private final String thumbnailsDirName = "thumbnails";
    /**
     * Saved and restored with the instance state so files from the same intent are not encrypted
     * twice after recreation; onNewIntent resets it.
     */
    boolean hasParsedIntent = false;//whether has parsed the seleced files from the launching intent
    /**
     * The task this instance is driving. EncryptTaskListener clears it on finish, and
     * showEncryptProgress fills it from the application after recreation.
     */
    AbstractEncryptTask encryptTask = null;
    /**
     * Shared with EncryptTaskListener, which creates, updates and dismisses it; null means no
     * dialog is showing.
     */
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    public EncryptMainActivity() {
        // This order is the grid order; CategoryAdapter reads this array directly for its count
        // and items.
        categories = new FileCategory[] { FileCategory.Picture, FileCategory.Music, FileCategory.Video, FileCategory.Other };
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new EncryptMainHandler(this);

    Boolean showProgressDialog(String message) {
        // Returns false without creating a dialog once the activity is destroyed, so callers can
        // skip further work on the dialog field.
        if (!this.isDestroyed()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            return true;
        } else {
            return false;
        }
    }

    String getProgressMessage(TaskProgress progress, FileOperation operation) {
        StringBuilder msg = new StringBuilder();
        // Only encrypt, decrypt and delete produce text; any other operation returns null.
        // Example: encrypt with 3 of 10 done gives the encrypting string followed by (3/10).
        switch (operation) {

            case encrypt:
                msg.append(this.getString(R.string.encrypting));
                break;

            case decrypt:
                msg.append(this.getString(R.string.decrypting));
                break;

            case delete:
                msg.append(this.getString(R.string.operation_delete));
                break;

            default:
                return null;
        }

        msg.append("(").append(progress.getDone());
        msg.append("/").append(progress.getTotal()).append(")");
        return msg.toString();
    }

    /*
     * encryptDb: the encrypt db, used to look up the thumbnail row
     * cursor: the row to copy
     * encryptValues: the info of files will be push to encrypt db
     * encryptThumbnailValues: the info of files will be push to encrypt db's
     * thumbnail table
     * @return path
     */

    final String copyCursorRow(EncryptDbAccess encryptDb, Cursor cursor, ContentValues encryptValues, ContentValues encryptThumbnailValues) {
        // Walks every column of the current cursor row. The _id column is not copied; instead it
        // selects the thumbnail row whose image_id equals it. encrypt_path is replaced by a new
        // location under internal storage, and every other non-null column is copied with its own
        // type. Returns the original encrypt_path value, or null when the row has no such column.
        String internalPath = StorageManager.getInstance().getInternalPath();
        String path = null;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);
            if (columnName.equals("_id")) {
                int columnValue = cursor.getInt(cursor.getColumnIndex(columnName));
                Cursor thumbnailCursor = encryptDb.query("thumbnails", "image_id=" + columnValue);
                if (thumbnailCursor != null) {
                    // Only the first matching thumbnail row is used; with no match the thumbnail
                    // values stay empty.
                    if (thumbnailCursor.moveToFirst()) { // generate value for thumbnail db
                        encryptThumbnailValues.put("_data", thumbnailCursor.getBlob(thumbnailCursor.getColumnIndex("_data")));
                        encryptThumbnailValues.put("kind", thumbnailCursor.getInt(thumbnailCursor.getColumnIndex("kind")));
                        encryptThumbnailValues.put("width", thumbnailCursor.getInt(thumbnailCursor.getColumnIndex("width")));
                        encryptThumbnailValues.put("height", thumbnailCursor.getInt(thumbnailCursor.getColumnIndex("height")));
                    }
                    thumbnailCursor.close();
                }
            } else if (columnName.equals("encrypt_path")) {
                String filePath = cursor.getString(cursor.getColumnIndex(columnName));
                // Example: internal path P and encoded name H give P/.tnmyfs/files2/H as the
                // stored path.
                String hex = FileUtils.encodeFileName(filePath);
                StringBuilder builder = new StringBuilder();
                path = filePath;
                builder.append(internalPath).append(File.separator).append(".tnmyfs/files2");
                builder.append(File.separator).append(hex);
                encryptValues.put(columnName, builder.toString()); // DB content is absolute path
            } else {
                switch (cursor.getType(i)) {
                    // Null columns are left out of the values rather than stored as null.
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        encryptValues.put(columnName, cursor.getLong(cursor.getColumnIndex(columnName)));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        encryptValues.put(columnName, cursor.getFloat(cursor.getColumnIndex(columnName)));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        encryptValues.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        encryptValues.put(columnName, cursor.getBlob(cursor.getColumnIndex(columnName)));
                        break;
                }
            }
        }

        return path;
    }

    void showErrorDialog(int messageId) {
        try {
            // The dialog cannot be cancelled, so the only way out is the confirm button, which
            // finishes the activity through ExitClickListener. Any exception thrown while building
            // or showing it is printed and ignored.
            new AlertDialog.Builder(this).setTitle(R.string.encrypt_box).setMessage(this.getString(messageId)).setCancelable(false)
                    .setPositiveButton(R.string.confirm, new ExitClickListener(this)).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitlePanel() {
        View title = findViewById(R.id.title_panel);
        titleView = (TextView) title.findViewById(R.id.title_tv);
        titleView.setText(R.string.encrypt_box);
        titleView.setOnClickListener(new BackClickListener(this));
        if (FileManagerConfig.isNewStyle()) {
            title.setBackgroundResource(R.drawable.tinno_title_bg_holo_light2);
            titleView.setTextColor(getResources().getColor(R.color.tab_bar_title_focus_color2));
            Drawable dr = getResources().getDrawable(R.drawable.title_panel_back2);
            // setCompoundDrawables uses the drawable's current bounds, so they have to be set
            // first or the icon would not be drawn.
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            titleView.setCompoundDrawables(dr, null, null, null);
        } else {
            title.setBackgroundResource(R.drawable.tinno_title_bg_holo_light);
            titleView.setTextColor(getResources().getColor(R.color.tab_bar_title_focus_color));
            Drawable dr = getResources().getDrawable(R.drawable.title_panel_back);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            titleView.setCompoundDrawables(dr, null, null, null);

        }
    }

    private void initCategoryGrid() {
        // Use a grid adapter to show the items.
        categoryAdapter = new CategoryAdapter(this, this);
        categoryGrid = (GridView)findViewById(R.id.category_buttons_grid);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new GridItemClickListener(this));
    }

    final void handleIntentFiles() {
        // Runs at most once per intent. The flag is set before any work starts, so a repeat call
        // for the same intent does nothing even when this call starts no task.
        if (this.hasParsedIntent) return;
        this.hasParsedIntent = true;
        Intent intent = this.getIntent();
        ArrayList<String> srcPathList = new ArrayList<String>();
        // The extra names a file that lists the paths to encrypt; EncryptTool.readPathsFromFile
        // reads it below.
        String encryptFileListPath = intent.getStringExtra("encrypt_files");
        // Less than 1 MB free: refuse to encrypt.
        if ((encryptFileListPath != null) && (encryptFileListPath.length() > 0) && (FileUtils.getPhoneStorageInfo().freeSpace < 1048576L)) {
            this.showErrorDialog(R.string.encrypt_error_no_space);
        } else {
            // The space check applies only when the extra is present. A null or empty path list
            // from the reader starts nothing.
            srcPathList = EncryptTool.readPathsFromFile(encryptFileListPath);
            if ((srcPathList != null) && (srcPathList.size() > 0)) {
                // finishOnComplete is true, so on success or cancel the activity closes instead of
                // reloading categories.
                encryptTask = new EncryptTask(this, srcPathList, new EncryptTaskListener(this, true, FileOperation.encrypt));
                encryptTask.start();
            }
        }
    }

    private EncryptMainShutdownReceiver shutdownReceiver = null;

    private void registerShutdownReceiver() {
        // Unregistered in onDestroy; a non-null field means a registration exists.
        shutdownReceiver = new EncryptMainShutdownReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        this.registerReceiver(shutdownReceiver, filter);
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            // Exceptions from dismissing are swallowed and the field is cleared in every case, so
            // the next EncryptTaskListener.onProgress shows a fresh dialog.
            AppLog.debug(AppLog.TAG, "EncryptMainActivity...mProgressDialog is not null.");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        progressDialog = null;
    }

    private void showEncryptProgress() {
        // The application holds the running task across activity instances. When this instance has
        // no task of its own, it adopts that one and installs a new listener bound to this
        // activity. If the old listener was an EncryptTaskListener, its finish flag and operation
        // are kept. Otherwise the operation comes from the task class (decrypt, delete, else
        // encrypt), and the activity will not finish on completion.
        if (FileManagerApplication.getInstance().getEncryptTask() != null) {
            AppLog.debug("EncryptMainActivity", "EncryptMainActivity ...showEncryptProgress...APPLICATION EncryptTask is not null!");
            if (encryptTask == null) {
                encryptTask = FileManagerApplication.getInstance().getEncryptTask();
                TaskListener listener = encryptTask.getListener();
                boolean needFinish = listener instanceof EncryptTaskListener;
                FileOperation operationType = FileOperation.encrypt;
                AppLog.debug("EncryptMainActivity", "EncryptMainActivity ...showEncryptProgress...oldListener instanceof EncryptMainTaskListener ? " + needFinish);
                if (!needFinish) {
                    if (encryptTask instanceof DecryptTask) {
                        operationType = FileOperation.decrypt;
                    } else if (encryptTask instanceof DeleteTask) {
                        operationType = FileOperation.delete;
                    }
                    AppLog.debug("EncryptMainActivity", "EncryptMainActivity ...showEncryptProgress...oldListener OperationType\uff1a " + operationType);
                } else {
                    needFinish = ((EncryptTaskListener)listener).finishOnComplete;
                    operationType = ((EncryptTaskListener)listener).operationType;
                }
                EncryptTaskListener newListener = new EncryptTaskListener(this, needFinish, operationType);
                encryptTask.setListener(newListener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void loadCategories() {
        // Runs on the thread-pool executor, so loading can overlap with other AsyncTasks such as
        // the data migration instead of queueing behind them.
        new LoadCategoriesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Creates the destination's parent directories if needed, then renames.
     */
    public boolean renameFile(String fromPath, String toPath) {
        File oldFile = new File(fromPath);
        File newFile = new File(toPath);
        File parentFile = newFile.getParentFile();
        // The mkdirs result is not checked; a failure there shows up only as renameTo returning
        // false.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return oldFile.renameTo(newFile);
    }

    @Override
    public void onTokenReady() {
        this.loadCategories();
        // The FIRST preference defaults to true, so a first run starts data migration instead of
        // handling intent files here; categories load in both cases.
        if (preferences.getBoolean("FIRST", true)) {
            this.startDataMigration();
        } else {
            this.handleIntentFiles();
        }
    }

    @SuppressWarnings("unchecked")
    public void startDataMigration() {
        new MigrateDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("EncryptMainActivity", "AppID:com.bravimex.filemanager, ApeAppVersion:803056");
        AppLog.info("EncryptMainActivity", "onCreate, android.version:" + Build.VERSION.SDK_INT);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The checks run in order, and each failing one shows a toast and finishes: a non-host
        // user on Android 6.0 or older, then unsupported encryption, then a missing internal
        // storage path.
        if (!FileUtils.isHostUser(getApplicationContext()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Toast.makeText(this, this.getString(R.string.only_host_can_use), Toast.LENGTH_LONG).show();
            this.finish();
        } else if (!EncryptTool.isEncryptSupported(getApplicationContext())) {
            Toast.makeText(this, "Encrypt manager is not exist!!!", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            StorageManager sm = StorageManager.getInstance();
            // The storage manager is re-initialised after process recreation or when it has no
            // volumes yet, so getInternalPath below is meaningful.
            if ((savedInstanceState != null) || (sm.getMountCount() == 0)) {
                StorageManager.getInstance().init(this.getApplication());
            }
            if (StorageManager.getInstance().getInternalPath() == null) {
                Toast.makeText(this, this.getString(R.string.phone_storage_invalid), Toast.LENGTH_LONG).show();
                this.finish();
            } else {
                this.setContentView(R.layout.file_explorer_encrypt_main);
                // The status bar colour resource differs from Android 8.0 onward; the content
                // background colour is the same in both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FileUtils.setStatusBarColors(EncryptMainActivity.this, R.id.category_page, this.getResources().getColor(R.color.status_bar_bg), this.getResources().getColor(R.color.content_background));
                } else {
                    FileUtils.setStatusBarColors(EncryptMainActivity.this, R.id.category_page, this.getResources().getColor(R.color.status_bar_bg_color), this.getResources().getColor(R.color.content_background));
                }
                // categoryProvider and preferences are created only on this path, before the grid
                // whose adapter reads the provider is set up.
                categoryProvider = new EncryptCategoryLoader(this, false);

                preferences = this.getSharedPreferences("EncryptMainActivity", Context.MODE_PRIVATE);

                initTitlePanel();
                initCategoryGrid();
                this.registerShutdownReceiver();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("EncryptMainActivity", "EncryptMainActivity onDestroy");
        // The session token is kept only when the next top activity belongs to com.bravimex.secrecy.
        // Leaving the package forces a new token check. getRunningTasks reports only limited data
        // to third-party apps on newer Android.
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String topClassName = "";
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                topClassName = runningTasks.get(0).topActivity.getClassName();
            }
        } catch (IndexOutOfBoundsException e) {
            AppLog.debug("EncryptMainActivity", "EncryptMainActivity onDestroy IndexOutOfBoundsException");
        }
        AppLog.debug("EncryptMainActivity", "EncryptMainActivity onDestroy, topClassName:" + topClassName);
        // An empty class name, which is what remains when no task info comes back, also clears the
        // token.
        if (topClassName == null || !topClassName.startsWith("com.bravimex.secrecy.")) {
            app.setToken(null);
        }
        // Release the shutdown receiver and the progress dialog so neither outlives the activity,
        // then remove this activity from the application.
        if (shutdownReceiver != null) {
            this.unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }
        this.dismissProgressDialog();
        app.removeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("EncryptMainActivity", "EncryptMainActivity onNewIntent");
        // setIntent makes handleIntentFiles read the new intent. Clearing the token and the parsed
        // flag below sends the new files through the token check and parsing again.
        this.setIntent(intent);

        if (!FileUtils.isHostUser(getApplicationContext()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Toast.makeText(this, this.getString(R.string.only_host_can_use), Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            app.setToken(null);
            this.hasParsedIntent = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key defaults to true, which treats the intent as already handled so nothing is
        // encrypted again.
        this.hasParsedIntent = savedInstanceState.getBoolean("has_parse_intent", true);
    }

    @Override
    protected void onResume() {
        AppLog.info("EncryptMainActivity", "onResume");
        super.onResume();
        // Categories reload here only with a valid token, and onTokenReady also loads them.
        // Reattaching to a running task happens in either case.
        if (app.isTokenValid()) {
            this.loadCategories();
        }
        this.showEncryptProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onRestoreInstanceState reads back.
        outState.putBoolean("has_parse_intent", this.hasParsedIntent);
        super.onSaveInstanceState(outState);
    }

}
