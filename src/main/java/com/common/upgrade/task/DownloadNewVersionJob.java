/*
 * Fetches an update package through the system DownloadManager, or installs it when the same
 * version is already on disk. run calls startDownload, which does nothing while a download for
 * this version is still active, and otherwise either enqueues a new download or starts
 * installation. The download id, version info, status and file location are shared with other code
 * through PreferenceUtil, and these checks rely on them. When a progress listener is given, a
 * DownloadProgressObserver is registered and reads this job's context, listener and observer
 * fields. Installing goes to a separate silent-install service when asked for and present, else to
 * the system package installer.
 */
package com.common.upgrade.task;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.common.upgrade.callback.DownloadProgressListener;
import com.common.upgrade.manager.UpgradeManager;
import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.util.DebugLog;
import com.common.upgrade.util.DownloadState;
import com.common.upgrade.util.PreferenceUtil;
import com.common.upgrade.util.job.Job;
import com.common.upgrade.util.job.JobContext;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadNewVersionJob implements Job {


    /**
     * context, progressListener and observer are package-private because DownloadProgressObserver
     * reads them through its owner.
     */
    Context context;
    /**
     * silent only picks the download notification's visibility; silentInstall chooses the install
     * route once the file exists.
     */
    private boolean silent ;
    DownloadProgressListener progressListener;
    private boolean silentInstall;
    DownloadProgressObserver observer;
    private UpgradeInfo versionInfo;
    /**
     * Set true in startDownload when downloading over mobile data is allowed.
     */
    private boolean mobileAllowed = false;

    public DownloadNewVersionJob(Context context, UpgradeInfo versionInfo,
                                 boolean silent,  DownloadProgressListener progressListener, boolean silentInstall) {
        this.context = context;
        this.versionInfo = versionInfo;
        this.silent = silent;
        this.progressListener = progressListener;
        this.silentInstall = silentInstall;
    }

    private void installApk(){
        DebugLog.getInstance().debug("DownloadNewVersionJob", "[system install]");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(PreferenceUtil.getApkUri(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // uri.getPath() turns the stored Uri back into a filesystem path for FileProvider.
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        new File(uri.getPath()));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        // FLAG_ACTIVITY_NEW_TASK is set on every branch because the context may not be an
        // Activity.
        context.startActivity(intent);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is unknown;
     * GET_UNINSTALLED_PACKAGES also counts a package whose data was kept after uninstall.
     */
    private boolean isSilentInstallInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when the version saved in preferences equals this job's version, the saved Uri is
     * non-blank, its path ends in ".apk" and that file exists; e.g. a saved Uri whose path ends
     * "/Download/app.apk" passes only while the file is still there.
     */
    private boolean isApkDownloaded(){
        PreferenceUtil sp = PreferenceUtil.getInstance(context);
        String appVersion = sp.getVersion();
        String path = PreferenceUtil.getApkUri(context);
        if(appVersion==null || appVersion.trim().length()==0 || !appVersion.equals(versionInfo.getVersion())
                || path==null || path.trim().length()==0)
            return false;
        String p = Uri.parse(path).getPath();
        if(p==null || !p.endsWith(".apk")) {
            return false;
        }
        File file = new File(p);
        return file.exists();
    }

    /**
     * True when the saved version matches and a saved id other than -1 finds a DownloadManager row
     * whose status is RUNNING, or is anything but FAILED while the saved status is still
     * DOWNLOADING. A missing row, a failed download or a different version returns false, which
     * lets startDownload begin again.
     */
    private boolean isDownloading(){
        PreferenceUtil sp = PreferenceUtil.getInstance(context);
        String appVersion = sp.getVersion();
        int status = PreferenceUtil.getDownloadStatus(context);
        if(appVersion==null || appVersion.trim().length()==0 || !appVersion.equals(versionInfo.getVersion())){
            return false;
        }
        long downloadId = PreferenceUtil.getDownloadId(context);
        if(downloadId!=-1){
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if(downloadManager != null) {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if(c!=null && c.moveToFirst()){
                    int col = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int downloadStatus = c.getInt(col);
                    c.close();
                    if(downloadStatus==DownloadManager.STATUS_FAILED)
                        return false;
                    if(downloadStatus==DownloadManager.STATUS_RUNNING || status==DownloadState.DOWNLOADING.intValue())
                        return true;
                }
                if(c!=null)
                    c.close();
            }
        }
        return false;
    }

    /**
     * Any exception is caught and printed, so the job returns null whether or not it succeeded and
     * failures do not reach the caller.
     */
    public Void startDownload(JobContext jobContext) {
        try {
            DebugLog.getInstance().debug("DownloadNewVersionJob", "DownloadNewVersionJob download is running");

            if(!isDownloading()){
                if(!isApkDownloaded()) {

                    // The current time in milliseconds gives each download its own file name in
                    // Downloads, so a new download does not reuse an earlier file's name.
                    final String appName = context.getPackageName() + System.currentTimeMillis() + ".apk";

                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Mobile data is allowed when there is no recommendation or it is above the
                    // fixed byte threshold; otherwise the request is limited to Wi-Fi.
                    Long maxBytes = DownloadManager.getRecommendedMaxBytesOverMobile(context);
                    if(maxBytes==null || maxBytes.longValue()>3145725L) {
                        // The maximum size of the file for which downloading over a mobile connection is recommended, or null if no recommendation.

                        mobileAllowed = true;
                    }

                    Uri uri = Uri.parse(versionInfo.getDownloadUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    if (!silent) {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    } else {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    }
                    request.setAllowedNetworkTypes(mobileAllowed?
                            (DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                            : DownloadManager.Request.NETWORK_WIFI );
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName);
                    request.setTitle(UpgradeManager.appId);
                    request.setMimeType("application/vnd.android.package-archive");
                    // Without a DownloadManager nothing is enqueued or saved, and the job ends
                    // quietly.
                    if(downloadManager!=null) {

                        // The old id is read before clearDownloadInfo runs, then the new id,
                        // version and DOWNLOADING status are saved, which is what isDownloading
                        // checks on the next run. Removing the old id makes DownloadManager cancel
                        // it and delete its file.
                        long downloadId = downloadManager.enqueue(request);
                        long oldDownloadId = PreferenceUtil.getDownloadId(context);
                        if(oldDownloadId != -1){
                            downloadManager.remove(oldDownloadId);
                        }
                        PreferenceUtil.clearDownloadInfo(context);
                        PreferenceUtil.saveDownloadId(context, downloadId);
                        PreferenceUtil.saveVersionInfo(context, versionInfo);
                        PreferenceUtil.saveDownloadStatus(context, DownloadState.DOWNLOADING.intValue());

                        // monitor the progress of downloading
                        if (progressListener != null) {
                            observer = new DownloadProgressObserver(DownloadNewVersionJob.this, null, downloadId);
                            context.getContentResolver().registerContentObserver(
                                    Uri.parse("content://downloads/"), true,
                                    observer
                            );
                        }
                    }

                }else{
                    // Reached when the same version's file already exists, so it is installed
                    // instead of downloaded again.
                    DebugLog.getInstance().debug("DownloadNewVersionJob", "[silent install apk exist]");
                    // With silentInstall set and the silent-install package present, the encoded
                    // file path is sent as the "path" extra to its service. If startService
                    // throws, the package is absent or silentInstall is false, the system
                    // installer is used.
                    if(silentInstall){
                        DebugLog.getInstance().debug("DownloadNewVersionJob","[need silent install]");
                        boolean installed = isSilentInstallInstalled(context);
                        if(installed){
                            DebugLog.getInstance().debug("DownloadNewVersionJob","[silent install app exist]");
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
                            intent.setPackage("com.bravimex.silentinstall");
                            DebugLog.getInstance().debug("DownloadNewVersionJob","[silent install path = ]" + Uri.parse(PreferenceUtil.getApkUri(context)).getEncodedPath());
                            intent.putExtra("path", Uri.parse(PreferenceUtil.getApkUri(context)).getEncodedPath());
                            try{
                                context.startService(intent);
                            }catch(Exception e){
                                DebugLog.getInstance().error("DownloadNewVersionJob","[silent install exception : ]" + e.getMessage());
                                e.printStackTrace();
                                installApk();
                            }
                        }else{
                            DebugLog.getInstance().debug("DownloadNewVersionJob","[silent install app not exist]");
                            installApk();
                        }
                    }else{
                        installApk();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Called by the job runner; always returns null.
     */
    @Override
    public Object run(JobContext jobContext) {
        return this.startDownload(jobContext);
    }
}
