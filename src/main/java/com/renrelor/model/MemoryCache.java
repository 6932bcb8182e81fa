package com.renrelor.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache bounded by the total of sizeOf over its entries. get creates a missing
 * value through create; getCached only looks up.
 */
public class MemoryCache<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	private int size;

	public MemoryCache(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Value for a key that is not cached, or null.
	 */
	protected V create(K key) {
		return null;
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	public final synchronized V get(K key) {
		V value = map.get(key);
		if (value == null) {
			value = create(key);
			if (value != null) {
				put(key, value);
			}
		}
		return value;
	}

	public final synchronized V getCached(K key) {
		return map.get(key);
	}

	public final synchronized V put(K key, V value) {
		size += sizeOf(key, value);
		V previous = map.put(key, value);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		trimToSize();
		return previous;
	}

	public final synchronized V remove(K key) {
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		return previous;
	}

	private void trimToSize() {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			size -= sizeOf(eldest.getKey(), eldest.getValue());
			it.remove();
		}
	}
}
