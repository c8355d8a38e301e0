/*
 * Iterator over primitive int values, so elements are returned without boxing.
 */
package collections.primitive;

public interface IntIterator {
	boolean hasNext();

	int next();
}
