/*
 * Shows toasts through one shared Toast: the first call creates it with the application context,
 * and later calls only replace its text and show it again. The duration argument takes effect only
 * on that first call.
 */
package com.bravimex.filemanager.dialog;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;

    public static void showToastResource(Context context, int id, int duration) {
        // The string is resolved through the application context's resources.
        Context appContext = context.getApplicationContext();
        showToast(context, appContext.getResources().getString(id), duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            toast.setText(text);
        }

        toast.show();
    }

}
