/*
 * Turns system broadcasts into service calls. A close-system-dialogs broadcast whose reason extra
 * is the home-key value goes to onHomeKeyPressed, and screen on and off go to the matching
 * handlers.
 */
package com.bravimex.secrecy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravimex.filemanager.AppLog;

class SystemReceiver extends BroadcastReceiver
{
    final EncryptFileService service;
    /**
     * Extra key and reason values checked on ACTION_CLOSE_SYSTEM_DIALOGS. TextUtils.equals accepts
     * null, so a missing reason matches neither value.
     */
    String reasonKey = "reason";
    String homeKeyValue = "homekey";
    String recentAppsValue = "recentapps";

    SystemReceiver(EncryptFileService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        AppLog.info("EncryptFileService", "mSystemReceiver, action:" + action);

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
        {
            String reason = intent.getStringExtra(reasonKey);
            // The home-key reason locks through the service. The recent-apps reason is matched but
            // takes no action, and any other reason is ignored.
            if (TextUtils.equals(reason, homeKeyValue))
            {
                // 按Home键
                service.onHomeKeyPressed();
            }
            else if (TextUtils.equals(reason, recentAppsValue))
            {
                // 最近任务：不处理
            }
        }
        else if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            service.onScreenOn();
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            service.onScreenOff();
        }
    }
}
