/*
 * Exercises IntLongMap, IntSet, IntObjectMap and LongObjectMap from tiny initial capacities, so
 * each test passes through repeated growth. put and add results are checked for new and existing
 * keys, along with lookups, key arrays and iterators against java.util collections. IntObjectMap
 * also runs a long random mix of put and remove2 compared step by step with a HashMap, and must
 * survive Java serialization. LongObjectMap must keep apart keys that differ only above bit 31.
 */
package collections.primitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class PrimitiveCollectionsTest {

	/**
	 * Negative keys, pairs that are equal once the sign bit is masked (-1 and MAX_VALUE, MIN_VALUE
	 * and 0), and enough keys to grow a small table several times.
	 */
	private static int[] intKeys() {
		int[] keys = new int[300];
		for (int i = 0; i < keys.length; i++)
			keys[i] = (i - 150) * 7919;
		keys[0] = Integer.MIN_VALUE;
		keys[1] = Integer.MAX_VALUE;
		keys[2] = -1;
		return keys;
	}

	private static Set<Integer> setOf(int[] keys) {
		Set<Integer> set = new HashSet<>();
		for (int key : keys)
			assertTrue("duplicate " + key, set.add(key));
		return set;
	}

	@Test
	public void intLongMapKeepsEveryEntryThroughGrowth() {
		IntLongMap map = new IntLongMap(2);
		int[] keys = intKeys();
		for (int key : keys)
			assertFalse(map.put(key, key * 3L));
		assertTrue(map.put(keys[5], -7L));
		for (int key : keys)
			assertEquals(key == keys[5] ? -7L : key * 3L, map.get2(key));
		assertEquals(setOf(keys), setOf(map.keys()));
		// 1 is neither a multiple of 7919 nor one of the three extremes, so it is absent, and get2
		// must throw instead of returning a default.
		assertThrows(NoSuchElementException.class, () -> map.get2(1));
	}

	@Test
	public void intSetKeepsEveryKeyThroughGrowth() {
		IntSet set = new IntSet(2);
		int[] keys = intKeys();
		for (int key : keys)
			assertTrue(set.add(key));
		assertFalse(set.add(keys[7]));
		for (int key : keys)
			assertTrue(set.contains(key));
		assertFalse(set.contains(1));
		assertEquals(setOf(keys), setOf(set.toArray()));
	}

	@Test
	public void intObjectMapIteratesEveryKeyOnce() {
		IntObjectMap<String> map = new IntObjectMap<>(2);
		int[] keys = intKeys();
		for (int key : keys)
			assertNull(map.put(key, "v" + key));
		assertEquals("v" + keys[9], map.put(keys[9], "new"));
		assertEquals("new", map.get(keys[9]));
		List<Integer> iterated = new ArrayList<>();
		for (IntIterator it = map.keyIterator(); it.hasNext();)
			iterated.add(it.next());
		assertEquals(keys.length, iterated.size());
		assertEquals(setOf(keys), new HashSet<>(iterated));
		assertEquals(setOf(keys), setOf(map.keys()));
	}

	@Test
	public void intObjectMapRemoveKeepsProbeChainsFindable() {
		// Few random keys, so removals keep hitting probe chains that mix several home slots.
		IntObjectMap<Integer> map = new IntObjectMap<>(4);
		Map<Integer, Integer> reference = new HashMap<>();
		Random random = new Random(11);
		// 120 keys, 20000 steps, and about one in three is a removal, so chains are emptied and
		// refilled many times.
		int[] pool = random.ints(120).toArray();
		for (int i = 0; i < 20000; i++) {
			int key = pool[random.nextInt(pool.length)];
			if (random.nextInt(3) == 0)
				assertEquals(reference.remove(key), map.remove2(key));
			else
				assertEquals(reference.put(key, i), map.put(key, i));
			int probe = pool[random.nextInt(pool.length)];
			assertEquals(reference.get(probe), map.get(probe));
			assertEquals(reference.containsKey(probe), map.containsKey(probe));
			// Size is compared after every step, so a lost or doubled entry shows up at once.
			assertEquals(reference.size(), map.size());
		}
	}

	@Test
	public void intObjectMapSurvivesSerialization() throws IOException, ClassNotFoundException {
		IntObjectMap<String> map = new IntObjectMap<>();
		map.put(-4, "a");
		map.put(17, "b");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(map);
		IntObjectMap<String> copy = (IntObjectMap<String>) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("a", copy.get(-4));
		assertEquals("b", copy.get(17));
		assertEquals(2, copy.size());
	}

	@Test
	public void longObjectMapTellsApartKeysDifferingAboveBit31() {
		LongObjectMap<Long> map = new LongObjectMap<>(2);
		Set<Long> keys = new HashSet<>();
		// 5 low halves times 5 high halves give 25 distinct keys, because high and low bits never
		// overlap; 0x80000000L sets bit 31 only.
		for (long low : new long[] {0, 1, 5, 0x7fffffffL, 0x80000000L})
			for (long high : new long[] {0, 1L << 32, 1L << 40, Long.MIN_VALUE, -1L << 32})
				keys.add(low | high);
		for (long key : keys)
			assertNull(map.put(key, key));
		assertEquals(Long.valueOf(5), map.put(5, -5L));
		assertNull(map.get(6));
		// Bit 33 set alone is in none of the high halves, so this key differs from 5 only above
		// bit 31 and must be absent.
		assertFalse(map.containsKey(5 | 1L << 33));
		Set<Long> iterated = new HashSet<>();
		for (LongIterator it = map.keyIterator(); it.hasNext();) {
			long key = it.next();
			assertTrue(iterated.add(key));
			assertEquals(key == 5 ? -5L : key, (long) map.get(key));
		}
		assertEquals(keys, iterated);
	}

	@Test
	public void longObjectMapEntriesKeepTheirKeyAndValue() {
		LongObjectMap<String> map = new LongObjectMap<>();
		// Keys -3..3 are shifted into the upper 32 bits, so all 7 have zero low halves; the
		// arithmetic >> 32 below recovers each one, sign included.
		for (long key = -3; key < 4; key++)
			map.put(key << 32, "v" + key);
		List<LongObjectMap.Entry<String>> entries = new ArrayList<>();
		for (Iterator<LongObjectMap.Entry<String>> it = map.entryIterator(); it.hasNext();)
			entries.add(it.next());
		Set<Long> keys = new HashSet<>();
		for (LongObjectMap.Entry<String> entry : entries) {
			assertTrue(keys.add(entry.getKey()));
			assertEquals("v" + (entry.getKey() >> 32), entry.getValue());
		}
		assertEquals(7, keys.size());
	}
}
