package com.welronix.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * A table whose values are weakly held: a value that nothing else references can be garbage
 * collected, after which get returns null for its key, so a cache built on this table can reload
 * it. Keys are held strongly until their value is collected. All methods are synchronized.
 */
public class WeakHashtable<K, V> {
	private final Hashtable<K, ValueReference<K, V>> table = new Hashtable<K, ValueReference<K, V>>();
	private final ReferenceQueue<V> collected = new ReferenceQueue<V>();

	// A weak reference to a value that remembers its key, so the entry can be removed once the
	// value has been collected.
	private static class ValueReference<K, V> extends WeakReference<V> {
		final K key;

		ValueReference(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	/**
	 * Returns the value for the key, or null if there is none or it has been collected.
	 */
	public synchronized V get(K key) {
		removeCollected();
		ValueReference<K, V> ref = table.get(key);
		return ref != null ? ref.get() : null;
	}

	/**
	 * Stores the value for the key and returns the previous value, or null. A null value removes
	 * the key.
	 */
	public synchronized V put(K key, V value) {
		removeCollected();
		ValueReference<K, V> old;
		if (value == null) {
			old = table.remove(key);
		} else {
			old = table.put(key, new ValueReference<K, V>(key, value, collected));
		}
		return old != null ? old.get() : null;
	}

	// Drops the entries whose values have been collected. An entry is removed only if it still
	// holds the collected reference, not a newer value put under the same key.
	@SuppressWarnings("unchecked")
	private void removeCollected() {
		ValueReference<K, V> ref;
		while ((ref = (ValueReference<K, V>) collected.poll()) != null) {
			if (table.get(ref.key) == ref) {
				table.remove(ref.key);
			}
		}
	}
}
