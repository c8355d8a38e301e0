/*
 * Maps int keys to object values in parallel occupied, keys and values arrays, using open
 * addressing from the key's non-negative value modulo capacity with steps of probeStep. put
 * doubles the table before inserting once size hits the threshold. remove2 deletes an entry and
 * then reinserts the rest of its probe chain, so later lookups don't stop early at the freed slot.
 * Iterators and array views walk slots in index order, not insertion order.
 */
package collections.primitive;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntObjectMap<E> implements Serializable {
	private int capacity;
	private int probeStep;
	private int threshold;
	private int size;
	private boolean[] occupied;
	private int[] keys;
	private E[] values;

	public IntObjectMap() {
		this(10);
	}

	public IntObjectMap(int elementCount) {
		allocate(elementCount);
	}

	private void allocate(int elementCount) {
		capacity = HashTableSizes.capacityFor(elementCount);
		probeStep = Math.max(1, HashTableSizes.probeStepFor(elementCount / 3));
		threshold = (int) (capacity * 0.75);
		clear();
		keys = new int[capacity];
		values = (E[]) new Object[capacity];
	}

	/**
	 * The old arrays and size are kept in locals because allocate replaces every field and clear
	 * resets size to 0. The old arrays hold no duplicate keys, so each entry only needs a free
	 * slot in the new arrays and no key comparison.
	 */
	private void rehash(int newSize) {
		int size = this.size;
		boolean[] occupied = this.occupied;
		int[] keys = this.keys;
		E[] values = this.values;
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

	public void clear() {
		size = 0;
		occupied = new boolean[capacity];
	}

	public boolean containsKey(int key) {
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return true;
			index = (index + probeStep) % capacity;
		}
		return false;
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value; containsKey
	 * tells the two apart.
	 */
	public E get(int key) {
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return values[index];
			index = (index + probeStep) % capacity;
		}
		return null;
	}

	public int[] keys() {
		int[] keys = new int[size];
		for (int i = 0, j = 0; i < occupied.length; i++)
			if (occupied[i])
				keys[j++] = this.keys[i];
		return keys;
	}

	public Object[] valuesArray() {
		Object[] values = new Object[size];
		for (int i = 0, j = 0; i < occupied.length; i++)
			if (occupied[i])
				values[j++] = this.values[i];
		return values;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public IntIterator keyIterator() {
		return new IntIterator() {
			int count = 0;
			int index = -1;

			@Override
			public boolean hasNext() {
				// Compares against the map's current size while next skips free slots, so a full
				// pass returns size keys.
				return count < size;
			}

			@Override
			public int next() throws NoSuchElementException {
				while (++index < occupied.length) {
					if (occupied[index]) {
						count++;
						return keys[index];
					}
				}
				throw new NoSuchElementException();
			}
		};
	}

	/**
	 * Returns the value previously stored for the key, or null when the key is new. The growth
	 * check runs before the search, so replacing an existing key can still trigger a rehash.
	 */
	public E put(int key, E value) {
		if (size == threshold)
			rehash(capacity << 1);
		int index = (key & 0x7fffffff) % capacity;
		while (occupied[index]) {
			if (keys[index] == key) {
				E old = values[index];
				values[index] = value;
				return old;
			}
			index = (index + probeStep) % capacity;
		}
		occupied[index] = true;
		keys[index] = key;
		values[index] = value;
		size++;
		return null;
	}

	public E remove2(int key) {
		int index = (key & 0x7fffffff) % capacity;
		while (true) {
			if (!occupied[index])
				return null;
			if (keys[index] == key)
				break;
			index = (index + probeStep) % capacity;
		}

		// Example with capacity 13 and probeStep 3: keys 1 and 14 both start at slot 1, so 14 sits
		// at slot 4. Removing 1 frees slot 1, and the loop below moves 14 back to slot 1.
		E oldValue = values[index];
		occupied[index] = false;
		size--;

		// Following entries of the probe chain are reinserted so lookups keep finding them.
		for (int next = (index + probeStep) % capacity;; next = (next + probeStep) % capacity) {
			if (!occupied[next])
				break;

			// Recompute index for this key, shift it and remove from old slot.
			key = keys[next];
			occupied[next] = false;
			index = (key & 0x7fffffff) % capacity;
			while (occupied[index])
				index = (index + probeStep) % capacity;
			occupied[index] = true;
			keys[index] = key;
			values[index] = values[next];
		}
		return oldValue;
	}

	public int size() {
		return size;
	}

	public Iterator<E> valueIterator() {
		return new Iterator<E>() {
			int count = 0;
			int index = -1;

			@Override
			public boolean hasNext() {
				return count < size;
			}

			@Override
			public E next() throws NoSuchElementException {
				while (++index < occupied.length) {
					if (occupied[index]) {
						count++;
						return values[index];
					}
				}
				throw new NoSuchElementException();
			}

			@Override
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException();
			}
		};
	}
}
