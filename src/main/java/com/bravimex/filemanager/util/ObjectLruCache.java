/*
 * LRU cache of at most maxSize entries whose removal hook does nothing, so evicted or replaced
 * values get no cleanup.
 */
package com.bravimex.filemanager.util;

import android.util.LruCache;

public class ObjectLruCache<K, V> extends LruCache<K, V> {

	public ObjectLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {

	}

}
