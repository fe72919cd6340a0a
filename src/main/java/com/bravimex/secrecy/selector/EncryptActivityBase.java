/*
 * Base activity that keeps its screens behind a token checked by an external encrypt manager.
 * onCreate parses the intent, registers with the application, asks for media permissions or checks
 * the encrypt database, then binds two services. When the encrypt service connects,
 * EncryptServiceConnection either calls onTokenReady or requestToken. requestToken launches a
 * password activity, and onActivityResult stores the returned token and calls onTokenReady.
 * checkPending stops a second launch while a result is outstanding. While working is set, onPause
 * drops the token, failures only mark moveToBackPending, and onResume then asks for a token again
 * and moves the task to the back.
 */
package com.bravimex.secrecy.selector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.bravimex.encrypt.ipc.IEncryptService;
import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.PermissionHelper;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.category.EncryptMainActivity;
import com.bravimex.secrecy.provider.DatabaseContext;
import com.bravimex.secrecy.provider.EncryptFileDatabaseHelper;
import com.bravimex.secrecy.service.EncryptFileServiceBinder;
import com.bravimex.secrecy.service.ServiceStateListener;

public abstract class EncryptActivityBase extends Activity implements ServiceStateListener {

    public FileManagerApplication app;
    protected IEncryptService encryptService;
    protected EncryptFileServiceBinder fileService;
    /**
     * Overwritten in onCreate by parseIntent from the "need_token" extra, which defaults to false.
     */
    protected boolean needToken = true;
    /**
     * True when the encrypt manager app is not installed; it then selects the Settings package for
     * both the password activity and the AIDL service.
     */
    protected boolean useSettingsPackage = false;
    /**
     * Set after the password activity is launched and cleared when result 101 or 102 arrives;
     * while set, requestToken does nothing.
     */
    protected boolean checkPending = false;
    public boolean working = false;
    /**
     * Set instead of finishing when a token request fails during work; onResume consumes it.
     */
    protected boolean moveToBackPending = false;

    private DatabaseContext encryptDb;

    private ServiceConnection encryptServiceConn = new EncryptServiceConnection(this);
    private ServiceConnection encryptFileServiceConn = new EncryptFileServiceConnection(this);

    /**
     * Called once a token arrives from the password activity. It is also called right after the
     * encrypt service connects, when no token is needed or the stored one is still valid.
     */
    abstract public void onTokenReady();

    /**
     * Does nothing until the encrypt service is bound, while a check is pending, or while the
     * activity is finishing.
     */
    void requestToken() {
        if (encryptService == null || checkPending) {
            return;
        }
        boolean isFinishing = isFinishing();
        try {
            if (!isFinishing) {
                Intent checkPasswordIntent = new Intent();
                int requestCode = 0;
                // An initialized service leads to the setting action with request code 101;
                // otherwise the check action with code 102 is used. Both codes are handled the
                // same way in onActivityResult.
                if (encryptService.isInitialized()) {
                    if (useSettingsPackage) {
                        checkPasswordIntent.setPackage("com.android.settings");
                        checkPasswordIntent.setAction("action.settings.encryptmanager.setting.activity");
                    } else {
                        checkPasswordIntent.setPackage("com.bravimex.encryptmanager");
                        checkPasswordIntent.setAction("action.encryptmanager.setting.activity");
                    }
                    requestCode = 101;
                } else {
                    if (useSettingsPackage) {
                        checkPasswordIntent.setPackage("com.android.settings");
                        checkPasswordIntent.setAction("action.settings.encryptmanager.check.activity");
                    } else {
                        checkPasswordIntent.setPackage("com.bravimex.encryptmanager");
                        checkPasswordIntent.setAction("action.encryptmanager.check.activity");
                    }
                    requestCode = 102;
                }
                Bundle b = new Bundle();
                b.putInt("REQ_KEY", 1);
                checkPasswordIntent.putExtras(b);
                startActivityForResult(checkPasswordIntent, requestCode);
                // Marked pending only after the launch call returns, so only a 101 or 102 result
                // clears it.
                checkPending = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("MyActivityBase", "onActivityResult, requestCode: " + requestCode);
        switch (requestCode) {
        case 101:
        case 102:
            checkPending = false;
            AppLog.info("MyActivityBase", "onActivityResult, data:" + data);
            if (data == null) {
                if (working) {
                    moveToBackPending = true;
                }
                break;
            }
            Bundle b = data.getExtras();
            AppLog.info("MyActivityBase", "onActivityResult, bundle:" + b);
            if (b == null) {
                finishOrDefer();
                break;
            }
            String token = b.getString("RESULT_KEY");
            AppLog.info("MyActivityBase", "onActivityResult, token:" + token + ", mWorking:" + working);
            if (token != null) {
                app.setToken(token);
                onTokenReady();
            } else {
                finishOrDefer();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before parseIntent, which may store an intent token in it.
        app = (FileManagerApplication) getApplication();
        encryptDb = new DatabaseContext(this);
        parseIntent();
        boolean isMainActivity = this instanceof EncryptMainActivity;
        // With no registered activity, only the main encrypt activity may start; any other
        // finishes before it registers.
        if (app.getActivityCount() <= 0 && !isMainActivity) {
            finish();
            return;
        }

        app.addActivity(this);
        // Computed before bindServices, which reads it to pick the service package.
        useSettingsPackage = !EncryptTool.isEncryptManagerInstalled(this);

        /*Need check some permissions*/
        boolean needRequestPerms = PermissionHelper.needsPermission(this, PermissionHelper.MY_REQUEST_MEDIA);
        AppLog.info("MyActivityBase", "ActivityBase.onCreate, needRequestPerms:" + needRequestPerms);
        // When permissions are missing, the database check and binding wait for
        // onRequestPermissionsResult.
        if (needRequestPerms) {
            PermissionHelper.requestPermissions(this, PermissionHelper.MY_REQUEST_MEDIA);
        } else {
            if (checkEncryptDatabase()) {
                AppLog.info("MyActivityBase", "ActivityBase.onCreate, encrypt database is not exist, need finish.");
                // Returns before initWindow, since checkEncryptDatabase has already finished the
                // activities.
                return;
            } else {
                bindServices();
            }
        }
        FileUtils.initWindow(this, true);
    }

    // Returns true when the encrypt database is missing or unusable and the activity must not go on.
    private boolean checkEncryptDatabase() {
        boolean needFinish = true;
        // The first_check_db flag flips to false on the very first call and stays false. On a
        // fresh install the missing database is created and the call returns false. On any later
        // call a missing database is still created, but all activities are finished and the call
        // returns true. Any exception shows a toast, finishes all activities and returns true.
        SharedPreferences sharedPreferences = getSharedPreferences("MyActivityBase", Context.MODE_PRIVATE);
        boolean firstCheck = sharedPreferences.getBoolean("first_check_db", true);
        if (firstCheck) {
            sharedPreferences.edit().putBoolean("first_check_db", false).apply();
        }

        try {
            boolean isExist = encryptDb.hasDatabaseFile("encrypt_file.db");
            AppLog.debug("MyActivityBase", "checkEncryptDatabase, firstCheck:" + firstCheck + ", isExist:" + isExist);
            if (!isExist) {
                EncryptFileDatabaseHelper mDBHelper = new EncryptFileDatabaseHelper(encryptDb);
                mDBHelper.getWritableDatabase();
                mDBHelper.close();
                if (!firstCheck) {
                    app.finishAllActivities();
                    return needFinish;
                }
            }
            needFinish = false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplication(), R.string.no_permission_to_entry_fl, Toast.LENGTH_SHORT).show();
            app.finishAllActivities();
        }
        return needFinish;
    }

    /**
     * Package-private so DialogDismissListener can clear it.
     */
    Dialog dialog;

    /**
     * Installs a dismiss listener that nulls this field, replacing any listener set on the dialog
     * before.
     */
    public void setCustomDialog(Dialog dialog) {
        this.dialog = dialog;
        dialog.setOnDismissListener(new DialogDismissListener(this));
    }

    /**
     * Only a showing dialog is dismissed and forgotten. An exception from dismiss is logged, and
     * the reference is still cleared.
     */
    private void dismissCustomDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                AppLog.debug("MyActivityBase", "cancelCustomDialog, dialog:" + dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    @Override
    public void onHomeKeyPressed(boolean flag) {
        AppLog.debug("MyActivityBase", "homeKeyPress, isTokenClear:" + flag);
        if (needToken && Build.VERSION.SDK_INT >= 24 && this.equals(app.getTopActivity()) && isInMultiWindowMode()) {
            requestToken();
        }
    }

    @Override
    public void onScreenOff(boolean flag) {
        AppLog.debug("MyActivityBase", "screenOff, isTokenClear:" + flag);
    }

    /**
     * A missing extra means no token is needed. The intent's token is copied into the application
     * only when one is needed.
     */
    protected void parseIntent() {
        Intent i = getIntent();
        needToken = i.getBooleanExtra("need_token", false);
        if (needToken) {
            String iToken = i.getStringExtra("intent_token");
            if (iToken != null) {
                app.setToken(iToken);
            }
        }
    }

    /**
     * The results arrive through the two connection objects. If the encrypt service cannot be
     * bound, a toast is shown and finish is called, but the file service is still bound, in this
     * app's own package.
     */
    protected void bindServices() {
        Intent encryptIntent = new Intent("action.encryptmanager.action.AIDL_SERVICE");
        if (useSettingsPackage) {
            encryptIntent.setPackage("com.android.settings");
        } else {
            encryptIntent.setPackage("com.bravimex.encryptmanager");
        }
        if (!bindService(encryptIntent, encryptServiceConn, Context.BIND_AUTO_CREATE)) {
            Toast.makeText(this, "Cannot connect Fingerprint service!!!", Toast.LENGTH_LONG).show();
            finish();
        }

        Intent fileIntent = new Intent("com.bravimex.secrecy.EncryptFileService");
        fileIntent.setPackage(getPackageName());
        bindService(fileIntent, encryptFileServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * While working, the finish is postponed to the next onResume; otherwise finishAffinity closes
     * this activity and the ones below it in the task that share its affinity.
     */
    protected void finishOrDefer() {
        if (working) {
            moveToBackPending = true;
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.info("MyActivityBase", "ActivityBase.onDestroy, service:" + fileService);
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        dismissCustomDialog();
        super.onDestroy();
        app.removeActivity(this);
        // Each connection is unbound only while its reference is set. The file service listener is
        // removed before unbinding.
        if (fileService != null) {
            fileService.removeListener(this);
            fileService = null;
            unbindService(encryptFileServiceConn);
        }
        if (encryptService != null) {
            unbindService(encryptServiceConn);
            encryptService = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info("MyActivityBase", "onPause, mWorking:" + working);
        // Dropping the token while working makes the next onResume find it invalid and ask again
        // when needToken is set.
        if (working) {
            app.setToken(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.debug("MyActivityBase", "onRequestPermissionsResult, requestCode: " + requestCode);
        switch (requestCode) {
            case PermissionHelper.MY_REQUEST_MEDIA:
                // If permission is still missing, a toast is shown and the activity finishes. Once
                // granted, the flow follows onCreate's database check and binding, with the intent
                // parsed again first. Any other request code finishes the activity.
                if (PermissionHelper.needsPermission(this, PermissionHelper.MY_REQUEST_MEDIA)) {
                    Toast.makeText(this.getApplication(), R.string.no_permission_to_entry_fl, Toast.LENGTH_SHORT)
                            .show();
                    this.finish();
                } else {
                    if (checkEncryptDatabase()) {
                        AppLog.info("MyActivityBase", "ActivityBase.onCreate, encrypt database is not exist, need finish.");
                    } else {
                        parseIntent();
                        bindServices();
                    }
                }
                break;
            default:
                this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("MyActivityBase", "ActivityBase.onResume, mNeedToken:" + needToken + ", token:" + app.getToken());
        // The database is checked on every resume, so a database removed while paused finishes all
        // activities here.
        if (checkEncryptDatabase()) {
            AppLog.info("MyActivityBase", "ActivityBase.onResume, get encrypt database is not exist, need finish.");
        } else {
            // A deferred failure is retried with a new token request, and the task is sent to the
            // back meanwhile. Otherwise a token is requested only when needed and invalid. The
            // checkPending guard in requestToken prevents a second launch while a result is
            // outstanding.
            if (moveToBackPending) {
                moveToBackPending = false;
                requestToken();
                moveTaskToBack(true);
            } else if (!app.isTokenValid() && needToken) {
                requestToken();
            }
            if (fileService != null) {
            }
        }
    }

}
