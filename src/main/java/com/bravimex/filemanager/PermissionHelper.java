/*
 * Checks and requests the two external storage permissions at runtime for three request types, and
 * each type's integer code doubles as the request code. getMissingPermissions maps a type to a
 * list of permission names. requestPermissions asks for that list, and needsPermission reports
 * whether any entry in it is still not granted. Below API 23 every check reports granted, nothing
 * is requested and nothing counts as permanently denied.
 */
package com.bravimex.filemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PermissionHelper {
    public static final int MY_REQUEST_STORAGE = 0;
    public static final int MY_REQUEST_MEDIA = 1;
    public static final int MY_REQUEST_SDCARD_WRITE = 2;
    private final static String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns 0, the value of PERMISSION_GRANTED, below API 23, so older systems are treated as
     * already granted.
     */
    private static int checkPermission(Context context, String permission) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            result = context.checkSelfPermission(permission);
        }
        return result;
    }

    /**
     * Sends no request when the list is empty; the type code comes back as the request code in the
     * activity's permission result.
     */
    public static void requestPermissions(Activity activity, int permissionType) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = getMissingPermissions(activity, permissionType);
            if (permissions != null && !permissions.isEmpty()) {
                String[] a = new String[permissions.size()];
                a = permissions.toArray(a);
                activity.requestPermissions(a, permissionType);
            }
        }
    }

    /**
     * True only when the system would not show a rationale and the permission is still not
     * granted.
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        final boolean denied;
        if (Build.VERSION.SDK_INT >= 23) {
            denied = !activity.shouldShowRequestPermissionRationale(permission) &&
                    checkPermission(activity, permission) != 0;
        } else {
            denied = false;
        }

        return denied;
    }

    public static boolean needsStoragePermission(Context context) {
        return hasMissingPermission(context, MY_REQUEST_STORAGE);
    }

    public static boolean needsPermission(Context context, int type) {
        return hasMissingPermission(context, type);
    }

    private static boolean hasMissingPermission(Context context, int permissionType) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = getMissingPermissions(context, permissionType);
            if (permissions != null && !permissions.isEmpty()) {
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The storage type lists only ungranted permissions. The media type lists both permissions,
     * and the SD card write type lists the write permission, whatever their state, so callers must
     * check grants themselves. Unknown types yield an empty list, never null.
     */
    private static List<String> getMissingPermissions(Context context, int permissionType) {
        List<String> permissions = new ArrayList<String>();
        switch (permissionType) {
            case MY_REQUEST_STORAGE: {
                for (String permission : storagePermissions) {
                    if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permission);
                    }
                }
                break;
            }
            case MY_REQUEST_MEDIA: {
                permissions.add(storagePermissions[0]);
                permissions.add(storagePermissions[1]);
                break;
            }
            case MY_REQUEST_SDCARD_WRITE: {
                permissions.add(storagePermissions[1]);
                break;
            }
            default:
                break;
        }
        return permissions;
    }
}
