package collections.primitive;

/**
 * Table sizes for the open-addressing maps. Capacities are prime, so any probe step from 1 to
 * capacity - 1 visits every slot.
 */
final class HashTableSizes {
	private HashTableSizes() {
	}

	/**
	 * Smallest prime whose three quarters, rounded down, is at least elementCount and at least 1.
	 */
	static int capacityFor(int elementCount) {
		int capacity = Math.max(2, (int) Math.ceil(elementCount / 0.75));
		while (!isPrime(capacity))
			capacity++;
		return capacity;
	}

	/**
	 * Largest prime not above n, or 0 below 2. The callers pass a third of the element count, which
	 * stays below the capacity.
	 */
	static int probeStepFor(int n) {
		while (n >= 2 && !isPrime(n))
			n--;
		return n < 2 ? 0 : n;
	}

	private static boolean isPrime(int n) {
		for (int d = 2; d * d <= n; d++)
			if (n % d == 0)
				return false;
		return n >= 2;
	}
}
