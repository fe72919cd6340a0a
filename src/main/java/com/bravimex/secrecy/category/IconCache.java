/*
 * LRU bitmap cache for EncryptFileIconLoader whose capacity is counted in kilobytes, not in
 * entries.
 */
package com.bravimex.secrecy.category;

import android.graphics.Bitmap;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.util.ObjectLruCache;

class IconCache extends ObjectLruCache<Long, Bitmap> {
    final EncryptFileIconLoader loader;

    IconCache(EncryptFileIconLoader loader, int capacity) {
        super(capacity);
        this.loader = loader;
    }

    // Entry size in kilobytes, rounded
    protected int computeSize(Long id, Bitmap bitmap) {
        // Adding 512 rounds to the nearest kilobyte. A 96x96 ARGB bitmap of 36864 bytes gives
        // (36864 + 512) / 1024 = 36.
        int bitmapSize = (bitmap.getByteCount() + 512) / 1024;
        AppLog.info("MyLruCache", "EncryptFileIconLoader, sizeOf:" + bitmapSize);
        return bitmapSize;
    }

    @Override
    protected int sizeOf(Long key, Bitmap value) {
        return computeSize(key, value);
    }
}
