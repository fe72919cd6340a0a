package com.common.upgrade.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public final class DialogUtil {
    /** The installed version's number, which the update server compares with its own. */
    public static int getNumStr(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** How often the update dialog has been shown (setting update_show_times). */
    public static int getShowTimes(Context context) {
        return PreferenceUtil.prefs(context).getInt("update_show_times", 0);
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
