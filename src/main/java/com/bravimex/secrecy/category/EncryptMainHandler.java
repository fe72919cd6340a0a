/*
 * Handler created with the activity that redraws the category grid when it receives message code
 * 100; it ignores every other message.
 */
package com.bravimex.secrecy.category;

import android.os.Handler;
import android.os.Message;

class EncryptMainHandler extends Handler {
    final EncryptMainActivity activity;

    EncryptMainHandler(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 100:
                this.activity.categoryAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
