/*
 * Loads encrypted-file thumbnails into ImageViews without blocking, caching decoded bitmaps in
 * memory by row id. loadIcon either shows a cached bitmap, or records the view in pendingViews and
 * posts message 1 to this loader's handler, which starts IconLoadThread once and asks it to load.
 * That thread decodes each pending id into memoryCache and posts message 2. On message 2,
 * dispatchLoaded sets bitmaps on the waiting views and schedules another pass while any remain.
 * pause stops scheduling and message handling; resume restarts it if views are waiting.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.secrecy.provider.EncryptFileProvider;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class EncryptFileIconLoader implements Handler.Callback {
    protected final Context context;
    protected final LruCache<Long, Bitmap> memoryCache;
    /**
     * Maps each view to the id it wants. A view keeps only its latest id, so a recycled view
     * replaces its older request. IconLoadThread also reads this map, hence the concurrent type.
     */
    protected final ConcurrentHashMap<ImageView, Long> pendingViews = new ConcurrentHashMap<>();
    final Handler handler = new Handler(this);
    protected boolean paused;
    private IconLoadThread loaderThread;
    protected boolean asListIcon;

    public EncryptFileIconLoader(Context context) {
        this.context = context;
        // Cache budget in kilobytes: one sixth of the maximum heap, capped at 20480 KB. For
        // example, a 64 MB heap gives 65536 / 6 = 10922 KB.
        int defaultValue = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 6;
        if (defaultValue > 20480) {
            defaultValue = 20480;
        }

        AppLog.info("EncryptFileIconLoader", "EncryptFileIconLoader, cacheSize:" + defaultValue);
        this.memoryCache = new IconCache(this, defaultValue);
    }

    private void scheduleLoad() {
        // Skipped when a load request is already queued, so repeated loadIcon calls collapse into
        // one pass. Nothing is posted while paused.
        if (!this.handler.hasMessages(1) && !this.paused) {
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the handler's thread after a load pass. Each view whose bitmap is now cached gets it
     * and leaves pendingViews; any view still waiting triggers another pass.
     */
    private void dispatchLoaded() {
        Iterator<ImageView> it = this.pendingViews.keySet().iterator();

        while (it.hasNext()) {
            ImageView view = it.next();
            long key = this.pendingViews.get(view);
            Bitmap bitmap = this.memoryCache.get(key);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                it.remove();
            }
        }
        if (!this.pendingViews.isEmpty()) {
            this.scheduleLoad();
        }
    }

    /**
     * Reads the first thumbnails row for this image_id and decodes its _data blob. In list mode it
     * scales the result to 96x96, recycling the full bitmap. Returns null when there is no row or
     * decoding throws.
     */
    public Bitmap loadThumbnail(long imageId) {
        Bitmap bitmap = null;
        Cursor cursor = this.context.getContentResolver().query(EncryptFileProvider.thumbnailsUri(), null, "image_id=" + imageId, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] pixels = cursor.getBlob(cursor.getColumnIndex("_data"));
                    bitmap = BitmapFactory.decodeByteArray(pixels, 0, pixels.length);
                    if (this.asListIcon) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            cursor.close();
        }

        return bitmap;
    }

    /**
     * Stops the worker thread and empties both pendingViews and the cache. The next load request
     * starts a new thread.
     */
    public void release() {
        if (this.loaderThread != null) {
            this.loaderThread.quit();
            this.loaderThread = null;
        }

        this.pendingViews.clear();
        this.memoryCache.evictAll();
    }

    public void cancelLoad(ImageView icon) {
        this.pendingViews.remove(icon);
    }

    public void setAsListIcon(boolean asListIcon) {
        this.asListIcon = asListIcon;

        // On Lollipop and later, list mode shrinks the cache to 10240 KB if it was larger. Nothing
        // here grows it back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.asListIcon
                && this.memoryCache.maxSize() > 10240) {
            this.memoryCache.resize(10240);
        }

        AppLog.info("EncryptFileIconLoader", "setAsListIcon, asListIcon:" + asListIcon + ", maxSize:" + this.memoryCache.maxSize());
    }

    /**
     * Returns true when the bitmap was already cached and shown. False means the view is queued
     * and will be filled later.
     */
    public boolean loadIcon(ImageView iconView, Long id) {
        boolean loaded = true;
        Bitmap cachedBitmap = this.memoryCache.get(id);
        if (cachedBitmap == null) {
            this.pendingViews.put(iconView, id);
            scheduleLoad();
            loaded = false;
        } else {
            iconView.setImageBitmap(cachedBitmap);
            this.pendingViews.remove(iconView);
        }

        return loaded;
    }

    public void resume() {
        this.paused = false;
        if (!this.pendingViews.isEmpty()) {
            this.scheduleLoad();
        }
    }

    public void pause() {
        this.paused = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // While paused, messages are swallowed without effect. resume posts a new load request if
        // views are waiting.
        if (this.paused) {
            return true;
        }

        switch (msg.what) {
            case 1:
                // The worker thread is created on the first load request and reused after that.
                if (this.loaderThread == null) {
                    this.loaderThread = new IconLoadThread(this);
                    this.loaderThread.start();
                }

                this.loaderThread.requestLoad();
                return true;
            case 2:
                this.dispatchLoaded();
                return true;
            default:
                return false;
        }
    }
}
