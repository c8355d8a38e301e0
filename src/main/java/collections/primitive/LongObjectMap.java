/*
 * Maps long keys to object values with parallel occupied, keys and values arrays and open
 * addressing: a key starts at hash(key) modulo capacity and probes forward by probeStep. put grows
 * the table when size reaches the threshold, rehashing every entry into new arrays. The key, value
 * and entry iterators and toArray walk slots in index order, and each iterator's hasNext reads the
 * map's current size.
 */
package collections.primitive;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongObjectMap<E> implements Serializable {
	private int capacity;
	private int probeStep;
	private int threshold;
	private int size;
	private boolean[] occupied;
	private long[] keys;
	private E[] values;

	public LongObjectMap() {
		this(10);
	}

	public LongObjectMap(int elementCount) {
		allocate(elementCount);
	}

	private void allocate(int elementCount) {
		capacity = HashTableSizes.capacityFor(elementCount);
		probeStep = Math.max(1, HashTableSizes.probeStepFor(elementCount / 3));
		threshold = (int) (capacity * 0.75);
		clear();
		keys = new long[capacity];
		values = (E[]) new Object[capacity];
	}

	private void rehash(int newSize) {
		int size = this.size;
		boolean[] occupied = this.occupied;
		long[] keys = this.keys;
		E[] values = this.values;
		allocate(newSize);
		for (int i = 0; i < occupied.length; i++)
			if (occupied[i]) {
				long key = keys[i];
				int index = hash(key) % capacity;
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

	public boolean containsKey(long key) {
		int index = hash(key) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return true;
			index = (index + probeStep) % capacity;
		}
		return false;
	}

	/**
	 * Each Entry keeps only its slot index, so getKey and getValue read the map's arrays at the
	 * time they are called rather than copying the pair during iteration.
	 */
	public Iterator<Entry<E>> entryIterator() {
		return new Iterator<Entry<E>>() {
			int count = 0;
			int index = -1;

			@Override
			public Entry<E> next() throws NoSuchElementException {
				while (++index < occupied.length) {
					if (occupied[index]) {
						count++;
						final int slot = index;
						return new Entry<E>() {
							@Override
							public long getKey() {
								return keys[slot];
							}

							@Override
							public E getValue() {
								return values[slot];
							}
						};
					}
				}
				throw new NoSuchElementException();
			}

			@Override
			public boolean hasNext() {
				return count < size;
			}

			@Override
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException();
			}
		};
	}

	public E get(long key) {
		int index = hash(key) % capacity;
		while (occupied[index]) {
			if (keys[index] == key)
				return values[index];
			index = (index + probeStep) % capacity;
		}
		return null;
	}

	/**
	 * Follows the Collection.toArray contract: an array shorter than size is replaced by a new one
	 * of the same component type, and a longer one gets null right after the last value. The cast
	 * to T is unchecked, so a component type that doesn't fit the values fails with
	 * ArrayStoreException on the store.
	 */
	public <T> T[] toArray(T[] array) {
		if (array.length < size)
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
		for (int i = 0, j = 0; i < occupied.length; i++)
			if (occupied[i])
				array[j++] = (T) values[i];
		if (array.length > size)
			array[size] = null;
		return array;
	}

	public LongIterator keyIterator() {
		return new LongIterator() {
			int count = 0;
			int index = -1;

			@Override
			public boolean hasNext() {
				return count < size;
			}

			@Override
			public long next() throws NoSuchElementException {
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
	 * Returns the replaced value, or null for a new key. The threshold check runs before the
	 * search, so a replacement may still rehash.
	 */
	public E put(long key, E value) {
		if (size == threshold)
			rehash(capacity << 1);
		int index = hash(key) % capacity;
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

	public interface Entry<E> {
		long getKey();

		E getValue();
	}

	// Keeps the low 31 bits so the result is never negative.
	private int hash(long key) {
		// Keys that differ only above bit 30 get the same hash: 5 and 0x100000005L both yield 5
		// and share a start slot. The full long comparison in each probe loop then tells them
		// apart.
		return (int) (key & 0x7fffffffL);
	}
}
