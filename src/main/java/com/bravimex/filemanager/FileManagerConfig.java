/*
 * Holds the file manager's settings as static fields, filled once when the class is first used.
 * The static block calls initConfig, which picks one of two sources. If
 * /system/etc/FileManagerConfigs.xml exists, loadSystemConfig streams it through parseConfigXml.
 * Otherwise a ConfigReader built on /etc/NewFileManagerConfigs.xml supplies the platform, the
 * readPreferences values and the loadSuffixConfig lists. Each source overwrites only the fields it
 * names, so the field initializers act as defaults; the rest of the class is static getters read
 * after loading.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.bravimex.config.ConfigReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileManagerConfig {
    /**
     * Created by every initConfig call on both branches, though only the branch without a system
     * file reads from it; getConfigStore hands it out.
     */
    private static ConfigReader configStore;

    private static boolean haveCloud = false;

    private static boolean encryptBoxEntry = false;

    private static boolean useSystemThumb = true;

    private static boolean simpleFilemanager = false;

    private static boolean ftpHasCharset = true;

    private static String usbStorageName = "USB Storage";

    private static String sdCardName = "SD Card";

    private static String phoneStorageName = "Phone Storage";

    private static String platform = "";

    private static String sortType = "name";

    /**
     * -1 survives only when the system XML is used and lacks flash_total_size, because
     * readPreferences defaults the key to "0" and both loaders store 0 for text that is not a
     * number.
     */
    private static long flashTotalSize = -1;

    private static boolean showUsbOtgSdk23 = true;

    private static boolean haveEncrypt = true;

    private static boolean supportOfficeFile = false;

    private static UiStyle uiStyle = UiStyle.style2;

    /**
     * Defaults, replaced as a whole by any non-empty list from either source.
     */
    private static String[] audioSuffixes = new String[]{"mp3", "m4a", "3gpp", "mpga", "wav", "imy", "aac", "ape", "flac", "mid", "midi", "amr","awb", "ogg", "wma"};

    private static String[] videoSuffixes = new String[]{"mp4", "avi", "mpeg", "mov", "m4v", "mkv", "3gp", "3g2", "3gpp2", "flv", "f4v", "fla", "divx", "wmv"};

    private static String[] pictureSuffixes = new String[]{"jpg", "jpeg", "gif", "png", "bmp", "wbmp"};

    private static String[] txtSuffixes = new String[]{"txt", "xml", "lrc", "vcf", "vcs", "epub", "chm"};

    /**
     * Fixed list with no config key; getTextFileSuffixes adds it only when supportOfficeFile is
     * true.
     */
    private static String[] officeSuffixes = new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"};

    private static boolean haveFileAlias = false;

    private static boolean showIntegerFlashTotalSize = false;

    // 在所有字段默认值赋值之后再加载配置
    static {
        // Moving this block above the field declarations would let their initializers run
        // afterwards and reset every loaded value.
        initConfig(FileManagerApplication.getAppContext());
    }

    /**
     * 从配置存储读取配置项
     */
    private static void readPreferences() {
        // 是否有云盘
        haveCloud = configStore.getBoolean("is_have_cloud", haveCloud);

        // UI 风格
        setUiStyle(configStore.getString("ui_style", uiStyle.toString()));

        // 是否显示加密盒入口
        encryptBoxEntry = configStore.getBoolean("is_encrypt_box_entry_in_fm", encryptBoxEntry);

        // Every getBoolean/getString call here passes the current field as its default, so a
        // missing key keeps the initializer value.
        useSystemThumb = configStore.getBoolean("is_use_system_thumb", useSystemThumb);

        // 是否为简易文件管理器
        simpleFilemanager = configStore.getBoolean("is_simple_filemanager", simpleFilemanager);

        // ftp编码
        ftpHasCharset = configStore.getBoolean("ftp_has_charset",ftpHasCharset);

        // ftp 本地目录名称替换
        usbStorageName = configStore.getString("ftp_usb_storage_name", usbStorageName);
        sdCardName = configStore.getString("ftp_sd_card_name", sdCardName);
        phoneStorageName = configStore.getString("ftp_phone_storage_name", phoneStorageName);

        // 排序类型
        sortType = configStore.getString("file_sort_type", sortType);

        // The key defaults to "0", so an absent entry yields 0 rather than the field's -1; for
        // example "32" gives 32, while "32GB" throws and falls back to 0.
        String flashSize = configStore.getString("flash_total_size", "0");
        try {
            flashTotalSize = Long.valueOf(flashSize);
        } catch (Exception e) {
            flashTotalSize = 0;
        }

        //show usb otg in sdk >= 23
        showUsbOtgSdk23 = configStore.getBoolean("is_show_usbotg_sdk23", showUsbOtgSdk23);

        haveEncrypt = configStore.getBoolean("is_have_encrypt", haveEncrypt);
        haveFileAlias = configStore.getBoolean("is_have_file_alias", haveFileAlias); // 是否显示文件别名

        showIntegerFlashTotalSize = configStore.getBoolean("is_show_integer_flash_total_size", showIntegerFlashTotalSize);
    }

    /**
     * A missing file is simply skipped. Any read or parse error is swallowed, so tags handled
     * before the error keep their new values and later ones keep defaults. The stream is closed in
     * finally on every path.
     */
    public static void loadSystemConfig() {
        File sys_xml = new File("/system/etc/FileManagerConfigs.xml");
        FileInputStream fis = null;
        try {
            if (sys_xml.exists()) {
                fis = new FileInputStream(sys_xml);
                parseConfigXml(fis);
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException i) {
                    i.printStackTrace();
                }
            }
        }
    }

    public static void initConfig(Context context) {
        // Built before the branch, so getConfigStore is non-null whichever source is used.
        configStore = new ConfigReader(context, "/etc/NewFileManagerConfigs.xml");

        // The system file wins outright: readPreferences and loadSuffixConfig are not run, and
        // platform stays "" unless the XML has a platform tag, so isSprd then returns false.
        if (hasSystemConfigFile()) {
            AppLog.info(AppLog.TAG, "mobile system configuration is loaded!");
            loadSystemConfig();
        } else {
			AppLog.info(AppLog.TAG, "apk inner configuration is loaded!");
			
            AppLog.info(AppLog.TAG, "from where file : " + configStore.getValue("from_where_file"));
            // Qualcomm is checked first, then MTK; anything else is treated as SPRD.
            if (configStore.isQualcomm()) { // QUALCOMM system
                platform = "QUALCOMM";
            } else if (configStore.isMtk()) { // MTK system
                platform = "MTK";
            } else { // SPRD system
                platform = "SPRD";
            }
            // Runs after platform is set; suffix lists and office support load last, in
            // loadSuffixConfig.
            readPreferences();
            loadSuffixConfig();
        }
    }

    /**
     * Walks the pull parser's events and acts only on start tags, matching names
     * case-insensitively and ignoring unknown tags. nextText reads the element's text and leaves
     * the parser on its end tag, which the next() call below then passes. Booleans are true only
     * for the exact text "true", so "True" or "1" gives false. Parser and I/O errors propagate to
     * the caller.
     */
    public static void parseConfigXml(InputStream input) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("is_have_cloud".equalsIgnoreCase(parser.getName())) {
                        haveCloud = "true".equals(parser.nextText());
                    } else if ("is_myos2_ui".equalsIgnoreCase(parser.getName())) {
                        // 是否MyOs2的UI
                        uiStyle = "true".equals(parser.nextText()) ? UiStyle.style2 : UiStyle.style1;
                    } else if ("ui_style".equalsIgnoreCase(parser.getName())) {
                        // Tags apply in document order, so whichever of is_myos2_ui (true gives
                        // style2, anything else style1) and ui_style comes later decides uiStyle.
                        setUiStyle(parser.nextText());
                    } else if("is_encrypt_box_entry_in_fm".equalsIgnoreCase(parser.getName())) {
                        encryptBoxEntry = "true".equals(parser.nextText());
                    } else if("is_use_system_thumb".equalsIgnoreCase(parser.getName())) {
                        useSystemThumb = "true".equals(parser.nextText());
                    } else if ("is_simple_filemanager".equalsIgnoreCase(parser.getName())) {
                        simpleFilemanager = "true".equals(parser.nextText());
                    } else if("ftp_usb_storage_name".equalsIgnoreCase(parser.getName())) {
                        usbStorageName = parser.nextText();
                    } else if("ftp_sd_card_name".equalsIgnoreCase(parser.getName())) {
                        sdCardName = parser.nextText();
                    } else if("ftp_phone_storage_name".equalsIgnoreCase(parser.getName())) {
                        phoneStorageName = parser.nextText();
                    } else if("ftp_has_charset".equalsIgnoreCase(parser.getName())) {
                        ftpHasCharset = "true".equals(parser.nextText());
                    } else if("platform".equalsIgnoreCase(parser.getName())) {
                        platform = parser.nextText();
                    } else if("file_sort_type".equalsIgnoreCase(parser.getName())) {
                        sortType = parser.nextText();
                    } else if("flash_total_size".equalsIgnoreCase(parser.getName())) {
                        // Same fallback as readPreferences: non-numeric text stores 0.
                        String flashSize = parser.nextText();
                        try {
                            flashTotalSize = Long.valueOf(flashSize);
                        } catch (Exception e) {
                            flashTotalSize = 0;
                        }
                    } else if("is_show_usbotg_sdk23".equalsIgnoreCase(parser.getName())) {
                        showUsbOtgSdk23 = "true".equals(parser.nextText());
                    } else if("is_have_encrypt".equalsIgnoreCase(parser.getName())) {
                        haveEncrypt = "true".equals(parser.nextText());
                    } else if("audio_suffix".equalsIgnoreCase(parser.getName())) {
                        String suffixText = parser.nextText();
                        // Splits on commas without trimming, so "mp3, wav" gives "mp3" and " wav";
                        // empty text keeps the current list. The other suffix tags follow the same
                        // rule.
                        if(suffixText != null && suffixText.length() > 0){
                            audioSuffixes = suffixText.split(",");
                        }
                    } else if("video_suffix".equalsIgnoreCase(parser.getName())) {
                        String suffixText = parser.nextText();
                        if(suffixText != null && suffixText.length() > 0){
                            videoSuffixes = suffixText.split(",");
                        }
                    } else if("picture_suffix".equalsIgnoreCase(parser.getName())) {
                        String suffixText = parser.nextText();
                        if(suffixText != null && suffixText.length() > 0){
                            pictureSuffixes = suffixText.split(",");
                        }
                    } else if("txt_suffix".equalsIgnoreCase(parser.getName())) {
                        String suffixText = parser.nextText();
                        if(suffixText != null && suffixText.length() > 0){
                            txtSuffixes = suffixText.split(",");
                        }
                    } else if("is_support_office_file".equalsIgnoreCase(parser.getName())) {
                        supportOfficeFile = "true".equals(parser.nextText());
                    } else if("is_have_file_alias".equalsIgnoreCase(parser.getName())) {
                        haveFileAlias = "true".equals(parser.nextText());
                    } else if("is_show_integer_flash_total_size".equalsIgnoreCase(parser.getName())) {
                        showIntegerFlashTotalSize = "true".equals(parser.nextText());
                    }

                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Lowercases with the English locale so matching does not depend on the device locale, then
     * compares against the enum names. For example "Style3" selects style3, while any unknown text
     * falls back to style2. Expects non-null input, since toLowerCase is called on it.
     */
    private static void setUiStyle(String styleStr) {
        styleStr = styleStr.toLowerCase(Locale.ENGLISH);
        AppLog.infoWithDefaultTag("parseUiStyle, styleStr:" + styleStr);
        if (UiStyle.style1.toString().equals(styleStr)) {
            uiStyle = UiStyle.style1;
        } else if (UiStyle.style2.toString().equals(styleStr)) {
            uiStyle = UiStyle.style2;
        } else if (UiStyle.style3.toString().equals(styleStr)) {
            uiStyle = UiStyle.style3;
        } else {
            uiStyle = UiStyle.style2;
        }
    }

    public static boolean isHaveCloud() {
        return haveCloud;
    }

    public static boolean isNewStyle() {
        // style2 and style3 both count as the new style; only style1 returns false.
        return UiStyle.style2.equals(uiStyle) || UiStyle.style3.equals(uiStyle);
    }

    public static boolean isStyle3() {
        return UiStyle.style3.equals(uiStyle);
    }

    public static boolean isSimpleFilemanager() {
        return simpleFilemanager;
    }

    public static String getUsbStorageName() {
        return usbStorageName;
    }

    public static String getSdCardName() {
        return sdCardName;
    }

    public static String getPhoneStorageName() {
        return phoneStorageName;
    }

    public static boolean isFtpHasCharset() {
        return ftpHasCharset;
    }

    public static boolean isSprd()
    {
        // Case-insensitive, so a platform tag of "sprd" also matches.
        return "SPRD".equalsIgnoreCase(platform);
    }

    public static boolean isEncryptBoxEntry() {
        return encryptBoxEntry;
    }

    public static String getSortType() {
        return sortType;
    }

    public static long getFlashTotalSize() {
        return flashTotalSize;
    }

    public static boolean isUsbOtgShown() {
        // Below API 23 (M) USB OTG always shows; from 23 up it depends on is_show_usbotg_sdk23.
        return showUsbOtgSdk23 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isHaveEncrypt() {
        return haveEncrypt;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public static String[] getAudioSuffixes() {
        return audioSuffixes;
    }

    public static String[] getVideoSuffixes() {
        return videoSuffixes;
    }

    public static String[] getPictureSuffixes() {
        return pictureSuffixes;
    }

    public static String[] getTxtSuffixes() {
        return txtSuffixes;
    }

    public static boolean isSupportOfficeFile() {
        return supportOfficeFile;
    }

    public static boolean isHaveFileAlias() {
        return haveFileAlias;
    }

    public static List<String> getTextFileSuffixes() {
        // Builds a fresh list on each call; with the default lists and office support on, it holds
        // 7 text plus 7 office suffixes, 14 entries.
        List<String> list = new ArrayList<String>(Arrays.asList(txtSuffixes));
        if (isSupportOfficeFile()) {
            list.addAll(Arrays.asList(officeSuffixes));
        }

        return list;
    }

    public static ConfigReader getConfigStore() {
        return configStore;
    }

    public static boolean isShowIntegerFlashTotalSize() {
        return showIntegerFlashTotalSize;
    }

    private static boolean hasSystemConfigFile() {
        // Any exception from the existence check counts as no system file, which sends initConfig
        // down the bundled-config branch.
        boolean exist = false;
        try {
            File sys_xml = new File("/system/etc/FileManagerConfigs.xml");
            exist = sys_xml.exists();
        }catch (Exception e){
        }
        return exist;
    }

    private static void loadSuffixConfig() {
        AppLog.info(AppLog.TAG, "init file suffix by jar start!");
        String[] value = configStore.getStringArray("audio_suffix");
        // A null or empty array leaves the default list in place; the same rule holds for each
        // category below.
        if (null != value && value.length > 0) {
            AppLog.info(AppLog.TAG, "use assets config AudioSuffix!");
            audioSuffixes = value;
        }

        value = configStore.getStringArray("video_suffix");
        if (null != value && value.length > 0) {
            AppLog.info(AppLog.TAG, "use assets config Videouffix!");
            videoSuffixes = value;
        }

        value = configStore.getStringArray("picture_suffix");
        if (null != value && value.length > 0) {
            AppLog.info(AppLog.TAG, "use assets config PictureSuffix!");
            pictureSuffixes = value;
        }

        value = configStore.getStringArray("txt_suffix");
        if (null != value && value.length > 0) {
            AppLog.info(AppLog.TAG, "use assets config TxtSuffix!");
            txtSuffixes = value;
        }
        // On this branch office support is read only here; the system XML path sets it through the
        // is_support_office_file tag.
        supportOfficeFile = configStore.getBoolean("is_support_office_file", supportOfficeFile);
    }


}
