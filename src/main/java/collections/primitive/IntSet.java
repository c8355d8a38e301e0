/*
 * Holds a set of distinct int values in an open-addressed table, where occupied flags mark used
 * slots and keys holds each value. A value is found by starting at its non-negative value modulo
 * capacity and stepping by probeStep. add rejects duplicates and rehashes into a larger table when
 * size reaches three quarters of capacity. Values can only be dropped all at once with clear.
 */
package collections.primitive;

import java.io.Serializable;

public final class IntSet implements Serializable {
	private int capacity;
	private int probeStep;
	private int threshold;
	private int size;
	private boolean[] occupied;
	private int[] keys;

	public IntSet() {
		this(10);
	}

	public IntSet(int elementCount) {
		allocate(elementCount);
	}

	private void allocate(int elementCount) {
		this.capacity = HashTableSizes.capacityFor(elementCount);
		this.probeStep = Math.max(1, HashTableSizes.probeStepFor(elementCount / 3));
		this.threshold = (int) (capacity * 0.75);
		clear();
		keys = new int[capacity];
	}

	private void rehash(int newSize) {
		int size = this.size;
		boolean[] occupied = this.occupied;
		int[] keys = this.keys;
		allocate(newSize);
		for (int i = 0; i < occupied.length; i++)
			if (occupied[i]) {
				int key = keys[i];
				int index = (key & 0x7fffffff) % capacity;
				while (this.occupied[index])
					index = (index + probeStep) % capacity;
				this.occupied[index] = true;
				this.keys[index] = key;
			}
		this.size = size;
	}

	public boolean contains(int key) {
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return true;
			index = (index + probeStep) % capacity;
		}
		return false;
	}

	/**
	 * Copies stored values, in slot order, into an array of exactly size elements.
	 */
	public int[] toArray() {
		int[] keys = new int[size];
		for (int i = 0, j = 0; i < occupied.length; i++)
			if (occupied[i])
				keys[j++] = this.keys[i];
		return keys;
	}

	/**
	 * Returns false without changing the set when the value is already present.
	 */
	public boolean add(int key) {
		if (size == threshold)
			rehash(capacity << 1);
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return false;
			index = (index + probeStep) % capacity;
		}
		occupied[index] = true;
		keys[index] = key;
		size++;
		return true;
	}

	public void clear() {
		size = 0;
		occupied = new boolean[capacity];
	}
}
