/*
 * Iterator over primitive long values, so elements are returned without boxing.
 */
package collections.primitive;

public interface LongIterator {
	boolean hasNext();

	long next();
}
