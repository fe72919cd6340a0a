/*
 * Drives an app update flow around a version check and an update dialog. Background checks run on
 * a shared download executor, and their results come back through task callbacks as messages to an
 * UpgradeHandler on the main looper. Available updates are cached under a timestamp key, and a
 * later showUpgradeDialog call builds an optional or forced dialog from that cache. Confirming
 * opens the Play Store page or queues a download job with completion monitoring. Instances come
 * only from create, and the executor, status callback, pending result and appId are static, so
 * every instance shares them.
 */
package com.common.upgrade.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.common.upgrade.UpdateIds;
import com.common.upgrade.UpdateLayouts;
import com.common.upgrade.UpdateStrings;
import com.common.upgrade.callback.DownloadProgressListener;
import com.common.upgrade.callback.MessageListener;
import com.common.upgrade.callback.UpgradeInfoListener;
import com.common.upgrade.jwt.net.UrlScheme;
import com.common.upgrade.jwt.token.TokenConfig;
import com.common.upgrade.model.LocalizedText;
import com.common.upgrade.model.LocalizedTitle;
import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.network.NetworkUtil;
import com.common.upgrade.receiver.DownloadCompleteReceiver;
import com.common.upgrade.report.status.StatusCallback;
import com.common.upgrade.task.CheckVersionJob;
import com.common.upgrade.task.DownloadNewVersionJob;
import com.common.upgrade.util.DebugLog;
import com.common.upgrade.util.DialogUtil;
import com.common.upgrade.util.PermissionUtil;
import com.common.upgrade.util.PreferenceUtil;
import com.common.upgrade.util.StringUtil;
import com.common.upgrade.util.task.DownloadExecutor;
import com.common.upgrade.util.task.TaskCallback;
import com.common.upgrade.util.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpgradeManager {

    /**
     * Passed to CheckVersionJob; create leaves it null.
     */
    public String channel;
    UpgradeCallback upgradeCallback;
    /**
     * Maps the timestamp key given to onUpdateResult to the available UpgradeInfo. It is created
     * lazily by askForNewVersionBackground, and after each available result it is cleared to a
     * single entry.
     */
    Map<Long, UpgradeInfo> upgradeInfoCache;
    UpgradeInfoListener upgradeInfoListener;
    MessageListener messageListener;
    BooleanResultListener resultListener;
    private String productId;
    /**
     * Static, so each new instance overwrites the value every other instance sees.
     */
    public static String appId;
    Context context;
    ProgressDialog progressDialog;
    private DownloadProgressListener progressListener;
	/**
	 * Both flags go to every DownloadNewVersionJob, and silentDownload also goes to the completion
	 * receiver registration.
	 */
	private boolean mobileDataAllowed = true;
    private boolean silentDownload = false;

    /**
     * When set, version checks and download starts are reported to it, and the completion receiver
     * registers with it.
     */
    private static StatusCallback statusCallback;
    /**
     * Static and created only by the first instance's init; later instances reuse it.
     */
    private static DownloadExecutor downloadExecutor;
    private AlertDialog updateDialog;
    private AlertDialog forceUpdateDialog;


    /**
     * Last update-available TaskResult, stored by UpgradeCheckCallback.
     */
    static TaskResult<UpgradeInfo> pendingResult;

    private TaskCallback<UpgradeInfo> downloadCallback = new UpgradeCheckCallback(this);

    /**
     * UpgradeHandler on the main looper, built in init; every task callback reaches the manager
     * through its messages.
     */
    Handler handler;
    
    private UpgradeManager(Context context, String productId, String appId) {
        // Delegates with a null channel.
        this(context, productId, appId, null);
    }
    
    private UpgradeManager(Context context, String productId, String appId, String channel) {
        this.productId = productId;
        this.context = context;
        this.appId = appId;
        this.channel = channel;
        // init must run after context is set, since it takes the main looper and preferences from
        // it.
        init();
    }

    /** create UpgradeManager instance, null when productId or appId is empty */
    public static UpgradeManager create(Context context, String productId, String appId) {
        // The StringUtil emptiness check decides the outcome, so callers must test the returned
        // value for null.
        return (StringUtil.isEmpty(productId) || StringUtil.isEmpty(appId)) ? null : new UpgradeManager(context, productId, appId);
    }

    /**
     * Builds the dialog text as the new-version line with the localized title, a newline, then the
     * description framed by blank lines if it is not empty, then the ask-to-update line. For
     * example, description "Fixes" gives "<new line>\n\nFixes\n\n<ask line>", while no description
     * gives "<new line>\n<ask line>". A null info yields "".
     */
    private String buildUpdateMessage(Context context, UpgradeInfo info) {
        StringBuilder result = new StringBuilder();
        if (info != null) {
            result.append(context.getString(UpdateStrings.auto_update_check_new_version, getLocalizedTitle(info)));

            result.append("\n");
            String localizedDesc = getLocalizedDescription(info);
            if (!StringUtil.isEmpty(localizedDesc)) {
                result.append("\n");
                result.append(localizedDesc);
                result.append("\n\n");
            }

            result.append(context.getString(UpdateStrings.auto_update_ask_update));
        }

        return result.toString();
    }



    @SuppressLint("HandlerLeak")
    private void init() {

        // Only the first instance creates the executor.
        if (downloadExecutor == null) {
            downloadExecutor = new DownloadExecutor();
        }

        // Token settings are configured before any check can be started.
        configureAuth();
        // Handler initialize
        handler = new UpgradeHandler(this, context.getMainLooper());
    }

    private void configureAuth() {
        TokenConfig tokenConfig = TokenConfig.getInstance();
        // The token singleton receives the application context rather than the caller's context.
        tokenConfig.init(context.getApplicationContext());
        // The token service: setting upgrade_auth_url, else the vendor's own address.
        Uri auth = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("upgrade_auth_url", "https://service.vendor.example"));
        // Only an exact "http" scheme selects HTTP; anything else, including a missing scheme,
        // selects HTTPS. Only the scheme and the encoded authority are taken from the setting, so
        // any path or query in it is ignored.
        tokenConfig.setScheme("http".equals(auth.getScheme()) ? UrlScheme.HTTP : UrlScheme.HTTPS);
        tokenConfig.setAuthority(auth.getEncodedAuthority());
        tokenConfig.setPathWhitelist("uploadapk/auth/whitelist");
        tokenConfig.setPathUuid("uploadapk/auth/uuid");
    }

    void handleUpgradeInfo(UpgradeInfo upgradeInfo) {

        // Integer.valueOf throws NumberFormatException for a null or non-numeric value. Any value
        // other than 0 is handled as forced, and the dialog is shown only if it exists and
        // userSelected parses as true.
        int forceUpgrade = Integer.valueOf(upgradeInfo.getForceUpgrade());// 強制更新 1:強制, 0:不強制
        boolean isUserSelected = Boolean.parseBoolean(upgradeInfo.getUserSelected());
        String desc = getLocalizedDescription(upgradeInfo);
        if (forceUpgrade == 0) {// 處理非強制更新
            if (updateDialog != null) {
                // 設定更新訊息內容
                if (isUserSelected) {
                    updateDialog.setMessage(buildUpdateMessage(context, upgradeInfo));
                    updateDialog.show();
                }
            }
        } else {
            if (forceUpdateDialog != null) {
                if (isUserSelected) {
                    forceUpdateDialog.setMessage(buildUpdateMessage(context, upgradeInfo));
                    forceUpdateDialog.show();
                }
            }
        }
    }

    /** 直接跳轉至google play 下載 */
    final boolean jumpToGooglePlay(Context context, UpgradeInfo upgradeInfo) {
        DebugLog.getInstance().debug("UpgradeManager", "[jumpGpDownload]");
        boolean jumpGpResult = false;// 是否跳轉Google Play下載
        // A market details intent is built only when the info is marked for Play Store download
        // and its package name is not blank after trimming.
        if (context != null && upgradeInfo != null && upgradeInfo.isGooglePlayDownload()
                && !StringUtil.isEmpty(upgradeInfo.getPackageName())
                && !StringUtil.isEmpty(upgradeInfo.getPackageName().trim())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + upgradeInfo.getPackageName()));
            try {
                DebugLog.getInstance().debug("UpgradeManager", "[jumpGpDownload startActivity]");
                context.startActivity(intent);
                jumpGpResult = true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getInstance().error("UpgradeManager", "[jumpGpDownload error] : " + e.toString());
            }
        }
        // True only when startActivity did not throw; the confirm listeners then skip the in-app
        // download.
        return jumpGpResult;
    }

    private String getLocale() {
        // Locale.toString gives forms such as en_US. The lookups below match that whole string
        // first, then the part before the first underscore.
        return Locale.getDefault().toString();
    }

    /**
     * Picks the description for the device locale. An exact locale match is tried first, then the
     * language part, then the entry keyed "default", giving null when none of the three exist. A
     * null or empty list yields "". Duplicate locales keep the last text. For example, with locale
     * zh_TW and entries for zh and default, the zh text is returned.
     */
    private String getLocalizedDescription(UpgradeInfo upgradeInfo) {
        List<LocalizedText> descList = upgradeInfo.getDescriptionList();
        String result;
        if (descList != null && descList.size() != 0) {

            HashMap<String, String> descMap = new HashMap<String, String>();
            for (int i = 0; i < descList.size(); i++) {
                LocalizedText description = descList.get(i);
                descMap.put(description.getLocale(), description.getText());
            }
            if (descMap.get(getLocale()) != null) {
                result = descMap.get(getLocale());
            } else {
                String key = getLocale();
                // A locale with a script, such as zh_TW_#Hant, is also cut at the first
                // underscore, leaving zh.
                int separator = key.indexOf("_");
                if (separator >= 0) {
                    key = key.substring(0, separator);
                }
                if (descMap.get(key) != null) {
                    result = descMap.get(key);
                } else {
                    result = descMap.get("default");
                }
            }
        } else {
            result = "";
        }

        return result;
    }

    final String getUpdateFailedMessage() {
        // Text shown for handler code 2, when the check gave no result or reported no update.
        return context.getString(UpdateStrings.common_update_toast_message);
    }

    /**
     * Uses the same order as getLocalizedDescription (exact locale, language, then "default") over
     * title entries. A null or empty list yields "", and no match yields null, so a change to one
     * lookup should be made in both.
     */
    private String getLocalizedTitle(UpgradeInfo upgradeInfo) {
        List<LocalizedTitle> titleList = upgradeInfo.getTitleList();
        String result;
        if (titleList != null && titleList.size() != 0) {

            HashMap<String, String> titleMap = new HashMap<String, String>();
            for (int i = 0; i < titleList.size(); i++) {
                LocalizedTitle title = titleList.get(i);
                titleMap.put(title.getLocale(), title.getTitle());
            }
            if (titleMap.get(getLocale()) != null) {
                result = titleMap.get(getLocale());
            } else {
                String key = getLocale();
                int separator = key.indexOf("_");
                if (separator >= 0) {
                    key = key.substring(0, separator);
                }
                if (titleMap.get(key) != null) {
                    result = titleMap.get(key);
                } else {
                    result = titleMap.get("default");
                }
            }

        } else {
            result = "";
        }

        return result;
    }

    final String getUpdateErrorMessage() {
        // Text shown for handler code 6, when the check result carried an error message.
        return context.getString(UpdateStrings.common_update_toast_error_message);
    }

    /**
     * Queues a DownloadNewVersionJob with no task callback, then registers the download-complete
     * receiver, with the status callback when one is set. Without storage write permission, only a
     * log line is written and nothing is downloaded, registered or reported.
     */
    public void downloadNewVersion(UpgradeInfo upgradeInfo) {
        DebugLog.getInstance().info("UpgradeManager", "downloadNewVersion");
        // 下載前先檢查寫入權限
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadExecutor.execute(
                    new DownloadNewVersionJob(context, upgradeInfo, mobileDataAllowed, progressListener, silentDownload),
                    null, 1);

            // 進入狀態監視
            if (statusCallback != null) {
                // The status callback is told of the start right after the job is queued, using
                // the URL, file name and version from the info.
                statusCallback.onDownloadStart(true, upgradeInfo.getDownloadUrl(), upgradeInfo.getFileName(),
                        upgradeInfo.getVersion());
                
                DownloadCompleteReceiver.registerWithStatus(upgradeInfo, statusCallback, silentDownload);
            } else {
                DownloadCompleteReceiver.register(silentDownload);
            }

        } else {
            DebugLog.getInstance().info("UpgradeManager", "downloadNewVersion no storage permission !!");
        }
    }

    /**
     * Runs CheckVersionJob on the shared executor under a tag. Its result travels through
     * UpgradeBackgroundCallback and handler code 5 to the stored upgradeCallback. A null callback
     * skips the check after the status report. Without a network, the callback gets onError at
     * once and nothing is queued.
     */
    public void askForNewVersionBackground(UpgradeCallback callback) {
        DebugLog.getInstance().info("UpgradeManager", "askForNewVersionBackground");
        if (statusCallback != null) {
            statusCallback.onCheckVersion(productId);
        }

        if (callback != null) {
            if (upgradeInfoCache == null) {
                upgradeInfoCache = new HashMap<Long, UpgradeInfo>();
            }
            if (NetworkUtil.isNetworkAvailable(context)) {
                // The callback is stored on the instance, so a second check started before the
                // first completes also redirects the first result.
                this.upgradeCallback = callback;
                UpgradeBackgroundCallback backgroundCallback = new UpgradeBackgroundCallback(this);
                downloadExecutor.executeWithTag(new CheckVersionJob(context, productId, channel, statusCallback), backgroundCallback,
                        2, "askForNewVersionBackground");
            } else {
                // 网络没有连接成功
                callback.onError("Network is not connected !!");
            }
        }

    }
    
    // ------------------------  自動更新  --------------------------

    /**
     * Checks for a new version in the background, at most once per checkInterval.
     */
    public void askForNewVersionBackgroundDelaySelect(UpgradeCallback callback, CheckInterval checkInterval) {
        // A null interval does nothing at all, not even calling the callback.
        if(checkInterval != null) {
            DebugLog.getInstance().info("UpgradeManager", "askForNewVersionBackgroundDelaySelect : select delay time " + checkInterval.toString());
            // The threshold is stored as a string and compared with DialogUtil.getShowTimes. A
            // non-numeric value makes parseInt throw NumberFormatException, and an empty one
            // leaves the interval in force.
            String checkTime = PreferenceUtil.getDelayThreshold(this.context);
            boolean checkDelay = true;

            // below the stored threshold the interval is not applied
            if (!StringUtil.isEmpty(checkTime)) {
                int showTimes = DialogUtil.getShowTimes(this.context);
                if (showTimes < Integer.parseInt(checkTime)) {
                    checkDelay = false;
                }
            }
            DebugLog.getInstance().debug("UpgradeManager", "askForNewVersionBackgroundDelaySelect : checkDelay " + checkDelay);
            if (checkDelay) {
                long lastQueryTime = PreferenceUtil.getLastQueryTime(this.context);
                long currentTime = System.currentTimeMillis();
                long interval = checkInterval.getIntervalMillis();

                // Because of abs, a last time in the future is measured like one in the past. For
                // example, with ONE_DAY, a query 3 hours ago gives 10800000 < 86400000, so the
                // callback gets an error instead of a check.
                if (Math.abs((currentTime - lastQueryTime)) < interval) {
                    if (callback != null) {
                        callback.onError("request too frequency !!");
                    }
                } else {
                    askForNewVersionBackground(callback);
                }
            } else {
                askForNewVersionBackground(callback);
            }
        }
    }

    /**
     * Background check limited to once a day.
     */
    public void askForNewVersionBackgroundDelay(UpgradeCallback callback) {
        DebugLog.getInstance().info("UpgradeManager", "askForNewVersionBackgroundDelay");
        // The only difference from the select variant is the fixed ONE_DAY interval; the threshold
        // bypass still applies.
        askForNewVersionBackgroundDelaySelect(callback, CheckInterval.ONE_DAY);
    }

    public boolean showUpgradeDialog(Activity activity, long cacheKey) {
        // Theme 0 makes AlertDialog.Builder use the activity's default alert dialog theme.
        return showUpgradeDialogWithTheme(activity, cacheKey, 0);
    }

    /**
     * Looks up the cached info by the key from onUpdateResult and builds a new dialog each call.
     * It returns false for a missing cache, an unknown key such as -1, a null or finishing
     * activity, or a version the user chose to skip, and true otherwise.
     */
    public boolean showUpgradeDialogWithTheme(Activity activity, long cacheKey, int themeid) {
        boolean showUpgradeDialog = false;
        DebugLog.getInstance().debug("UpgradeManager", "showBackgroundUpgradeDialog : themeid == " + themeid);
        if (upgradeInfoCache != null && upgradeInfoCache.size() >= 1) {
            UpgradeInfo upgradeInfo = upgradeInfoCache.get(cacheKey);
            if (upgradeInfo != null) {
                final Activity ctx = activity;
                if (ctx != null && !ctx.isFinishing()) {

                    String version = PreferenceUtil.getIgnoredVersion(ctx);
                    // Only an exact match with the stored ignored version suppresses the dialog.
                    if (!StringUtil.isEmpty(version) && version.equals(upgradeInfo.getVersion())) {
                        // the user chose not to be reminded of this version
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeid);
    
                        String message = buildUpdateMessage(ctx, upgradeInfo);
    
                        builder.setMessage(message);
                        final UpgradeInfo info = upgradeInfo;
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // value; 0 selects the optional layout and 1 the forced one.
                        final int forceUpgrade = Integer.valueOf(info.getForceUpgrade()); // 強制更新 1:強制, 0:不強制
                        if (forceUpgrade == 0) {
                            // The optional update dialog is cancelable, carries a don't-remind
                            // checkbox from the update layout, confirms through
                            // UpdateConfirmListener, and declines by simply closing.
                            builder.setCancelable(true);
    
                            View view = LayoutInflater.from(ctx).inflate(UpdateLayouts.update_new_version_dialog, null);
                            CheckBox checkbox = (CheckBox) view.findViewById(UpdateIds.new_version_checkbox);
                            // The checkbox writes the ignored version on every toggle, before any
                            // button is pressed.
                            checkbox.setOnCheckedChangeListener(new RemindCheckedListener(this, activity, info));
    
                            builder.setView(view);
                            builder.setPositiveButton(android.R.string.yes, new UpdateConfirmListener(this, info, activity));
                            builder.setNegativeButton(android.R.string.no, new NoOpClickListener(this));
                            builder.show();
                        } else if (forceUpgrade == 1) {
                            // In the forced dialog, declining and back-press cancelling both
                            // finish the activity, and so does confirming when no info listener is
                            // set. Touches outside the dialog do not cancel it.
                            builder.setCancelable(true);
                            builder.setPositiveButton(android.R.string.yes, new ForceUpdateConfirmListener(this, info, activity));
                            builder.setNegativeButton(android.R.string.no, new FinishOnClickListener(this, activity));
                            builder.setOnCancelListener(new FinishOnCancelListener(this, activity));
                            
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        showUpgradeDialog = true;
                    }
                }
            }
        }
        return showUpgradeDialog;
    }
}
