package com.bravimex.filemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.bravimex.filemanager.statistics.AnalyticsTracker;
import com.bravimex.filemanager.usbotg.USBReceiver;
import com.bravimex.secrecy.task.AbstractEncryptTask;

import java.util.ArrayList;

/**
 * The application: holds the encrypt box's unlock token, the box's open activities, the running
 * encrypt task and a file operation left pending by the file manager.
 */
public class FileManagerApplication extends Application {
    private static FileManagerApplication instance;
    /**
     * Both statics are null until attachBaseContext runs.
     */
    private static Context appContext;

    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private String token;
    private AbstractEncryptTask encryptTask;
    private FileOperation pendingOperation;

    public static FileManagerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before anything reads FileManagerConfig, whose static block needs the context.
        instance = this;
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver for the process: it keeps the USB drive's detection poll in its fields.
        IntentFilter usb = new IntentFilter();
        usb.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usb.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usb.addAction("com.tinno.action.ACTION_MEDIA_UNMOUNTED");
        // Registered on the application and never unregistered, so it lasts as long as the
        // process.
        registerReceiver(new USBReceiver(), usb);
        AnalyticsTracker.getInstance(this);
        AnalyticsTracker.initialize();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isTokenValid() {
        // Any token set counts as valid; nothing here expires it.
        return token != null;
    }

    public void addActivity(Activity activity) {
        // Each activity is held once, in the order added; the last one counts as the top.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public int getActivityCount() {
        return activities.size();
    }

    public Activity getTopActivity() {
        // Null when no activity is registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivities() {
        // Finishes from a copy, so removeActivity calls during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Emptied at once, without waiting for each activity to be destroyed.
        activities.clear();
    }

    public AbstractEncryptTask getEncryptTask() {
        return encryptTask;
    }

    public void setEncryptTask(AbstractEncryptTask task) {
        this.encryptTask = task;
    }

    /** A file operation the file manager left under way; the encrypt box waits for it. */
    public void saveFileOperation(FileOperation operation) {
        pendingOperation = operation;
    }

    public FileOperation getPendingOperation() {
        // An operation of type none counts as nothing pending.
        return pendingOperation == null || pendingOperation.getOperationType() == FileOperationType.none
                ? null : pendingOperation;
    }
}
