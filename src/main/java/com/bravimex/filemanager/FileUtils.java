package com.bravimex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File, path, size and window helpers shared by the file manager and the encrypt box.
 */
public class FileUtils {
    /**
     * Index of the tab in FileExplorerTabActivity's pager and tab list.
     */
    public static final int TAB_CATEGORY = 0;
    public static final int TAB_OPERATION = 1;
    public static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The folder above the mounted volumes (/storage on a device); the pickers list the volumes
     * there instead of its contents.
     */
    public static String getStorageRootPath() {
        // With no mount known, the usual Android folder is assumed.
        List<String> mounts = StorageManager.getInstance().getMountedPaths();
        if (mounts.isEmpty()) {
            return "/storage";
        }
        // Starts at the first mount's parent and climbs until every mount lies below it. E.g.
        // /storage/emulated/0 and /storage/sdcard1 give /storage/emulated, then /storage. Climbing
        // stops at the file system root.
        File root = new File(mounts.get(0)).getParentFile();
        for (String mount : mounts) {
            while (root.getParentFile() != null && !mount.startsWith(root.getPath() + File.separator)) {
                root = root.getParentFile();
            }
        }
        return root.getPath();
    }

    public static String getDefaultPath() {
        String path = StorageManager.getInstance().getInternalPath();
        // Falls back to the platform's external storage folder when no internal path is known.
        return path != null ? path : Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Absolute path without a trailing separator. */
    public static String normalizePath(String path) {
        String normalized = new File(path).getAbsolutePath();
        // Keeps a lone "/" and strips other trailing separators: "/sdcard/Download/" gives
        // "/sdcard/Download". Relative paths are resolved against the working folder.
        while (normalized.length() > 1 && normalized.endsWith(File.separator)) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    public static String getFileName(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        // A name with no separator is returned whole.
        return index < 0 ? path : path.substring(index + 1);
    }

    /** The extension without its dot, lower-case, or "" when the name has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia".
        // Locale.ENGLISH keeps "I" lowering to "i" in every locale.
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.ENGLISH);
    }

    /** The path without the extension of its last component. */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot inside a folder name is left alone: "/a.b/c" stays as it is, while "/x/y.txt"
        // gives "/x/y".
        return dot <= path.lastIndexOf(File.separatorChar) ? path : path.substring(0, dot);
    }

    /** Hex MD5 of the path: a fixed, file-system-safe name for a stored file. */
    public static String encodeFileName(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so the name is always 32 characters.
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Without MD5 or UTF-8 the decimal hash code is used instead; it may start with "-".
            return String.valueOf(path.hashCode());
        }
    }

    /** Free and total bytes of the file system holding path, or null when it cannot be read. */
    public static SpaceInfo getSpaceInfo(String path) {
        try {
            StatFs stat = new StatFs(path);
            SpaceInfo info = new SpaceInfo();
            // getAvailableBytes counts only the space apps may use, which can be less than the
            // free blocks.
            info.freeSpace = stat.getAvailableBytes();
            info.totalSpace = stat.getTotalBytes();
            return info;
        } catch (Exception e) {
            // StatFs throws for a path it cannot read.
            return null;
        }
    }

    /** Space of the phone storage; all zero when it is missing. */
    public static SpaceInfo getPhoneStorageInfo() {
        String path = StorageManager.getInstance().getInternalPath();
        SpaceInfo info = path == null ? null : getSpaceInfo(path);
        return info != null ? info : new SpaceInfo();
    }

    public static long getTotalSize(String path) {
        SpaceInfo info = getSpaceInfo(path);
        return info == null ? 0 : info.totalSpace;
    }

    public static boolean isValidFile(String path) {
        return path != null && new File(path).exists();
    }

    /** The encrypt box keeps its store in .tnmyfs; it is never listed. */
    public static boolean shouldShowFile(String path) {
        // Any path with a component starting ".tnmyfs" matches, so everything inside the store is
        // hidden too.
        return !path.contains(File.separator + ".tnmyfs");
    }

    public static FileItem createFileItem(String path) {
        // No filter, and hidden files are included.
        return path == null ? null : createFileItem(new File(path), null, true);
    }

    /**
     * The item for file, or null when it does not exist or is hidden and hidden files are not
     * shown. A folder's childCount counts the entries filter and showHidden let through.
     */
    public static FileItem createFileItem(File file, FilenameFilter filter, boolean showHidden) {
        if (!file.exists() || (file.isHidden() && !showHidden)) {
            return null;
        }
        FileItem item = new FileItem();
        item.filePath = file.getAbsolutePath();
        item.fileName = file.getName();
        item.isDir = file.isDirectory();
        item.isHidden = file.isHidden();
        item.modifiedDate = file.lastModified();
        if (item.isDir) {
            // An unreadable folder lists as null and keeps a count of 0.
            File[] children = file.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    // Hidden children are counted only when hidden files are shown.
                    if (showHidden || !child.isHidden()) {
                        item.childCount++;
                    }
                }
            }
        } else {
            // Size is set only for files; folders keep 0.
            item.fileSize = file.length();
        }
        return item;
    }

    /** Copies src into dir under its own name; the copy's path, or null on failure. */
    public static String copyToCache(String src, String dir) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // A file of the same name already there is overwritten.
        File dest = new File(folder, getFileName(src));
        return copyFile(src, dest) ? dest.getAbsolutePath() : null;
    }

    /** Copies src to dest; on failure no partial dest is left. */
    public static boolean copyFile(String src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Copies in 64 KiB chunks.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            // Below 1 KiB the exact byte count is shown; negative sizes are shown the same way.
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is TB. E.g. 1536 gives "1.5
        // KB" and 3221225472 gives "3.0 GB"; larger values stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The decimal separator follows the device locale.
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        // Date and time in the user's chosen formats.
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    public static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        // A row without that view is left as it is.
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** User 0 owns the device; other users may not open the encrypt box on old releases. */
    public static boolean isHostUser(Context context) {
        // Android gives each user a uid range of 100000; e.g. uid 1010123 belongs to user 10.
        return android.os.Process.myUid() / 100000 == 0;
    }

    public static void initWindow(Activity activity, boolean drawSystemBars) {
        if (drawSystemBars) {
            // Needed for the window to draw its own bar colours, so that setStatusBarColor takes
            // effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /** Colours the status and navigation bars; the view given keeps its content below them. */
    public static void setStatusBarColors(Activity activity, int viewId, int statusColor, int navColor) {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navColor);
        View view = activity.findViewById(viewId);
        if (view != null) {
            // The view is padded by the bars' insets, so its content stays clear of them.
            view.setFitsSystemWindows(true);
        }
    }
}
