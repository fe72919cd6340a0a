/*
 * Fires the one-second debounce of scheduleReload: clears the fragment's timer reference, then
 * posts MSG_RELOAD_CATEGORY_INFO, which makes the handler run onSdCardCheck.
 */
package com.bravimex.filemanager;

import android.os.Message;

import java.util.TimerTask;

class ReloadTimerTask extends TimerTask {
    final CategoryFragment fragment;
    ReloadTimerTask(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.reloadTimer = null;
        
        Message msg = new Message();
        msg.what = CategoryFragment.MSG_RELOAD_CATEGORY_INFO;
        fragment.messageHandler.sendMessage(msg);
    }
}
