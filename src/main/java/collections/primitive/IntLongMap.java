/*
 * Stores int keys mapped to long values in open-addressed parallel arrays, where the occupied
 * flags mark used slots and keys and values hold the entry at the same index. Lookup and insertion
 * start at the key's non-negative value modulo capacity and step forward by probeStep until they
 * find a matching key or a free slot. put grows the table once size reaches three quarters of
 * capacity, and rehash reinserts every entry using the new capacity and step.
 */
package collections.primitive;

import java.io.Serializable;
import java.util.NoSuchElementException;

public final class IntLongMap implements Serializable {
	/**
	 * Shared exception thrown by get2 for an absent key; it is created once when the class loads,
	 * not at each throw.
	 */
	private static NoSuchElementException NO_SUCH_ELEMENT = new NoSuchElementException(
			"This is static exception, there is no"
					+ " stack trace available. It is thrown by get() method.");
	private int capacity;
	private int probeStep;
	private int threshold;
	private int size;
	private boolean[] occupied;
	private int[] keys;
	private long[] values;

	public IntLongMap() {
		this(10);
	}

	public IntLongMap(int elementCount) {
		allocate(elementCount);
	}

	private void allocate(int elementCount) {
		capacity = HashTableSizes.capacityFor(elementCount);
		probeStep = Math.max(1, HashTableSizes.probeStepFor(elementCount / 3));
		// Growth point: for example, capacity 13 gives (int) 9.75 = 9 entries before put rehashes.
		threshold = (int) (capacity * 0.75);
		clear();
		keys = new int[capacity];
		values = new long[capacity];
	}

	private void rehash(int newSize) {
		int size = this.size;
		boolean[] occupied = this.occupied;
		int[] keys = this.keys;
		long[] values = this.values;
		allocate(newSize);
		for (int i = 0; i < occupied.length; i++)
			if (occupied[i]) {
				int key = keys[i];
				int index = (key & 0x7fffffff) % capacity;
				while (this.occupied[index])
					index = (index + probeStep) % capacity;
				this.occupied[index] = true;
				this.keys[index] = key;
				this.values[index] = values[i];
			}
		this.size = size;
	}

	public int[] keys() {
		int[] keys = new int[size];
		for (int i = 0, j = 0; i < occupied.length; i++)
			if (occupied[i])
				keys[j++] = this.keys[i];
		return keys;
	}

	public boolean put(int key, long value) {
		if (size == threshold)
			rehash(capacity << 1);
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (this.keys[index] == key) {
				values[index] = value;
				return true;
			}
			index = (index + probeStep) % capacity;
		}
		occupied[index] = true;
		keys[index] = key;
		values[index] = value;
		size++;
		return false;
	}

	public void clear() {
		size = 0;
		occupied = new boolean[capacity];
	}

	public long get2(int key) {
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return values[index];
			index = (index + probeStep) % capacity;
		}

		throw NO_SUCH_ELEMENT;
	}

}
