/*
 * Generic LruCache subclass that adds nothing beyond a constructor passing maxSize through
 * unchanged.
 */
package com.sytevio;

import android.util.LruCache;

/**
 * In-memory cache that drops the least recently used entry once more than maxSize entries are held
 * (each entry counts as one).
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}
}
