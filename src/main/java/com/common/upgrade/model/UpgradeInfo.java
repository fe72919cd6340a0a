/*
 * Filled by read from one JSON object of the server's version list; VersionParser makes one per
 * element. The flags stay the strings the server sent. The two lists are only appended to and
 * never cleared, so a second call to read adds its titles and texts after the first call's. A
 * record can also carry only a version, through setVersion, or only an error text.
 */
package com.common.upgrade.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A version the update server offers, or the error of the check (getErrorMessage).
 */
public class UpgradeInfo {
    private String forceUpgrade;
    private String userSelected;
    private String updateAvailable;
    private String needUpdate;
    private String notAsk;
    private String version;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String fileName;
    /**
     * Set only through setMessage and returned by getErrorMessage; read never touches it.
     */
    private String message;
    private boolean googlePlayDownload;
    private final List<LocalizedText> descriptionList = new ArrayList<LocalizedText>();
    private final List<LocalizedTitle> titleList = new ArrayList<LocalizedTitle>();

    /** Fills this from the server's answer for one version. */
    public void read(JSONObject json) {
        // A missing forceUpgrade becomes "0", while the other missing strings become null.
        forceUpgrade = json.optString("forceUpgrade", "0");
        userSelected = json.optString("userSelected", null);
        updateAvailable = json.optString("updateAvailable", null);
        needUpdate = json.optString("needUpdate", null);
        notAsk = json.optString("notAsk", null);
        version = json.optString("version", null);
        appName = json.optString("appName", null);
        packageName = json.optString("packageName", null);
        downloadUrl = json.optString("downloadUrl", null);
        fileName = json.optString("fileName", null);
        // False when the key is missing.
        googlePlayDownload = json.optBoolean("googlePlayDownload", false);
        JSONArray titles = json.optJSONArray("title");
        // The null check sits in the loop condition, so without a "title" array the list stays
        // empty.
        for (int i = 0; titles != null && i < titles.length(); i++) {
            JSONObject title = titles.optJSONObject(i);
            // optString without a default gives "" for a missing locale or title.
            titleList.add(new LocalizedTitle(title.optString("locale"), title.optString("title")));
        }
        JSONArray texts = json.optJSONArray("description");
        // Same loop for "description": entries are kept in array order, and without the array the
        // list stays empty.
        for (int i = 0; texts != null && i < texts.length(); i++) {
            JSONObject text = texts.optJSONObject(i);
            descriptionList.add(new LocalizedText(text.optString("locale"), text.optString("text")));
        }
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public String getUserSelected() {
        return userSelected;
    }

    public String getUpdateAvailable() {
        return updateAvailable;
    }

    public String getNeedUpdate() {
        return needUpdate;
    }

    public String getNotAsk() {
        return notAsk;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Lets a record carry only a version, as DownloadCompleteReceiver builds one.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isGooglePlayDownload() {
        return googlePlayDownload;
    }

    public List<LocalizedText> getDescriptionList() {
        return descriptionList;
    }

    public List<LocalizedTitle> getTitleList() {
        return titleList;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNumStr(String numStr) {
    }
}
