/*
 * Bound Android service that serves encrypted-file requests through EncryptFileServiceBinder and
 * clears the application token when the user leaves a vault screen. onCreate caches the context
 * and application, sets the chip platform, and registers StorageReceiver for media events and
 * SystemReceiver for home-key and screen events. Those receivers call back into this class or
 * straight into `listeners`, the list the binder fills through addListener. The lock handlers read
 * the foreground tasks from ActivityManager, clear the token when a vault activity is involved,
 * and report the outcome to every listener. collectFilePaths is a static breadth-first walk whose
 * per-path mapping comes from a PathResolver.
 */
package com.bravimex.secrecy.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.secrecy.task.CleanFilesTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EncryptFileService extends Service
{
    private FileManagerApplication fileManagerApp;
    /**
     * Starts as MTK and keeps that value when the hardware string matches neither pattern in
     * detectPlatform.
     */
    private ChipPlatform platform = ChipPlatform.MTK;
    /**
     * Set to this service in onCreate. The binder and the resolvers reach the service context
     * through this field, so it is null before onCreate.
     */
    Context context;
    /**
     * Non-null while a clean task exists. The binder creates one only when this is null, and
     * CleanTaskListener resets it when the task finishes.
     */
    CleanFilesTask cleanTask;
    /**
     * Filled by the binder's addListener, which skips duplicates. Both receivers and the lock
     * handlers iterate over it.
     */
    ArrayList<ServiceStateListener> listeners
                        = new ArrayList<ServiceStateListener>();
    /**
     * Created once per service so that onDestroy unregisters the same instances that onCreate
     * registered.
     */
    protected BroadcastReceiver storageReceiver = new StorageReceiver(this);
    protected BroadcastReceiver systemReceiver = new SystemReceiver(this);

    /**
     * Returns null when either argument is null or the path does not exist. A plain file gives a
     * list holding its resolved encrypted path, or an empty list if the resolver returns null. A
     * directory is walked breadth-first: files go through resolveEncryptedPath, subdirectories
     * through resolveSourcePath, and null results are dropped. Example: for A holding file f and
     * folder B, where B holds file g, the queue goes [A], then [B], then empty, and the results
     * come out in the order f, B, g.
     */
    public static ArrayList<String> collectFilePaths(String path,
                                                     PathResolver resolver)
    {
        ArrayList<String> paths;
        
        if (path == null || resolver == null)
        {
            return null;
        }

        File file = new File(path);
        if (!file.exists())
        {
            return null;
        }

        if (!file.isDirectory())
        {
            paths = new ArrayList<String>();
            String realPath = resolver.resolveEncryptedPath(
                file.getAbsolutePath()
            );
            if (realPath != null)
            {
                paths.add(realPath);
            }
            return paths;
        }

        paths = new ArrayList<String>();
        LinkedList<File> list = new LinkedList<File>();
        list.offer(file);
        // poll returns null once the queue is empty, which ends the walk. `file` is reused as the
        // directory now being expanded.
        while ((file = list.poll()) != null)
        {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or a non-readable directory. That one
            // directory is skipped and the walk goes on.
            if (files == null)
            {
                // unreadable directory
                continue;
            }
            for (File subFile : files)
            {
                if (!subFile.isDirectory())
                {
                    String realPath = resolver.resolveEncryptedPath(
                        subFile.getAbsolutePath()
                    );
                    if (realPath != null)
                    {
                        paths.add(realPath);
                    }
                }
                else
                {
                    String sourcePath = resolver.resolveSourcePath(
                        subFile.getAbsolutePath()
                    );
                    if (sourcePath != null)
                    {
                        paths.add(sourcePath);
                    }

                    // A directory is queued after its own entry is added, so each parent comes
                    // before its contents in the result.
                    list.offer(subFile);
                }
            }
        }

        return paths;
    }

    /**
     * Matches substrings of the lower-cased Build.HARDWARE. The "mt" test runs first, so a name
     * containing both patterns gives MTK.
     */
    private void detectPlatform()
    {
        String hardware = Build.HARDWARE.toLowerCase();
        if (hardware.contains("mt"))
        {
            platform = ChipPlatform.MTK;
        }
        else if (hardware.contains("qc"))
        {
            platform = ChipPlatform.QUALCOMM;
        }
    }

    /**
     * Media broadcasts carry a file: URI. A filter without the file data scheme would not match
     * them.
     */
    protected void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        registerReceiver(storageReceiver, filter);

        // A fresh filter without a data scheme is used because these system intents carry no data
        // URI.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(systemReceiver, filter);
    }

    /**
     * Acts only while the token is valid. It clears the token when a vault activity is on top, or
     * sits just behind a launcher. Each listener then learns whether that happened.
     */
    public void onHomeKeyPressed()
    {
        AppLog.debug("EncryptFileService", "homeKeyPressed");

        if (fileManagerApp.isTokenValid())
        {
            boolean res = false;
            if (isEncryptBoxTop() || isEncryptBoxSecond())
            {
                fileManagerApp.setToken(null);
                res = true;
            }
            for (ServiceStateListener listener : listeners)
            {
                listener.onHomeKeyPressed(res);
            }
        }
    }

    public void onScreenOn()
    {
        AppLog.debug("EncryptFileService", "screenOn");
    }

    /**
     * Unlike the home-key path, only the top-activity test is used here.
     */
    public void onScreenOff()
    {
        AppLog.debug("EncryptFileService", "screenOff");

        if (fileManagerApp.isTokenValid())
        {
            boolean res = false;
            if (isEncryptBoxTop())
            {
                fileManagerApp.setToken(null);
                res = true;
            }

            for (ServiceStateListener listener : listeners)
            {
                listener.onScreenOff(res);
            }
        }
    }

    /**
     * Reads the top activity of the most recent task. It returns true only for a class in the
     * secrecy package other than the encrypted gallery. With no task, the name stays "" and the
     * result is false.
     */
    public boolean isEncryptBoxTop()
    {
        ActivityManager am = (ActivityManager) getApplicationContext()
                                        .getSystemService(Context.ACTIVITY_SERVICE);
        String topClassName = "";
        try
        {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (null != taskInfo && taskInfo.size() > 0)
            {
    	        ComponentName ct = (taskInfo.get(0).topActivity);
    	        topClassName = ct.getClassName();
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // The name stays "", so the method reports false.
            AppLog.debug("EncryptFileService", "isEncryptBoxTop isEncryptBoxTop IndexOutOfBoundsException");
        }
        AppLog.debug("EncryptFileService", "isEncryptBoxTop, topClassName:" + topClassName);
        return topClassName != null && topClassName.startsWith("com.bravimex.secrecy.") && !"com.bravimex.secrecy.gallery.EncryptGalleryActivity".equals(topClassName);
    }

    /**
     * True only when a launcher class, matched by "launcher" in either case of its first letter,
     * is on top and the second task's top activity is a vault class other than the gallery. It
     * queries two tasks for the second entry and one task for the top.
     */
    public boolean isEncryptBoxSecond()
    {
        boolean launcherTop = false;
        boolean boxSecond = false;
        ActivityManager am = (ActivityManager) getApplicationContext()
                                        .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(2);
        String topClassName = "";
        try
        {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (null != taskInfo && taskInfo.size() > 0)
            {
                ComponentName ct = (taskInfo.get(0).topActivity);
                topClassName = ct.getClassName();
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            AppLog.debug("EncryptFileService", "isEncryptBoxTop isEncryptBoxTop IndexOutOfBoundsException");
        }
        if (topClassName != null && (topClassName.contains("launcher") || topClassName.contains("Launcher")))
        { // is launcher top
            launcherTop = true;
        }
        // With fewer than two tasks, boxSecond stays false and the method returns false.
        if (taskInfoList != null && taskInfoList.size() >= 2)
        { // is encrypt box second
    	    ComponentName ct = (taskInfoList.get(1).topActivity);
    	    String mSecondClassName = ct.getClassName();
            boxSecond = (mSecondClassName != null && mSecondClassName.startsWith("com.bravimex.secrecy.") 
                            && !"com.bravimex.secrecy.gallery.EncryptGalleryActivity".equals(mSecondClassName));
            AppLog.debug("EncryptFileService", "isEncryptBoxSecond, secondClassName:" + mSecondClassName);
        }
        return launcherTop && boxSecond;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder that wraps this service.
        return new EncryptFileServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // context and fileManagerApp are set before registerReceivers. The handlers dereference
        // fileManagerApp as soon as a broadcast arrives.
        context = this;
        fileManagerApp = (FileManagerApplication) getApplication();

        detectPlatform();

        registerReceivers();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Both receivers were registered in onCreate, so each unregister call has a matching
        // registration.
        unregisterReceiver(storageReceiver);
        unregisterReceiver(systemReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If a vault activity is in front, the default handling applies. Otherwise the service
        // stops itself.
        if (isEncryptBoxTop())
        {
            return super.onStartCommand(intent, flags, startId);
        }

        AppLog.info("EncryptFileService", "onStartCommand, before stopSelf.");
        stopSelf();
        return START_STICKY;
    }
}
