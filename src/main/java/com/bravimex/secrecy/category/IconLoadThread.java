/*
 * Background looper thread that loads a thumbnail for each id in the loader's pendingViews into
 * the loader's memory cache. It then posts message 2 back to the loader's handler so
 * dispatchLoaded can apply the results.
 */
package com.bravimex.secrecy.category;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravimex.filemanager.AppLog;

import java.util.Iterator;

class IconLoadThread extends HandlerThread implements Handler.Callback {
    final EncryptFileIconLoader loader;
    private Handler handler;

    public IconLoadThread(EncryptFileIconLoader loader) {
        super("EncryptFileIconLoader");
        this.loader = loader;
    }

    public void requestLoad() {
        // The handler is made on first request because the thread's looper exists only after
        // start.
        if (this.handler == null && this.getLooper() != null) {
            this.handler = new Handler(this.getLooper(), this);
        }

        this.handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Iterator<Long> iterator = this.loader.pendingViews.values().iterator();

        while (iterator.hasNext()) {
            long id = iterator.next();
            Bitmap icon = this.loader.loadThumbnail(id);

            AppLog.info("EncryptFileIconLoader", "after loadFileThumbnail, id:" + id);
            if (icon != null) {
                this.loader.memoryCache.put(id, icon);
            } else {
                // An id with no thumbnail is removed from pendingViews, so its view stops waiting
                // and the load is not retried.
                iterator.remove();
            }
        }

        this.loader.handler.sendEmptyMessage(2);
        return true;
    }
}
