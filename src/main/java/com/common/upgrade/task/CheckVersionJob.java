package com.common.upgrade.task;

import android.content.Context;

import com.common.upgrade.check.callback.StatusCallback;

public class CheckVersionJob extends AbstractCheckNewVersionJob {
    public CheckVersionJob(Context context, String searchKey, String numStr, StatusCallback listener) {
        super(context, searchKey, numStr, listener);
    }

    @Override
    public String getRequestUrl() {
        return "https://service.upgrade.example/uploadapk/jwt/APKCheckVersion";
    }


}
