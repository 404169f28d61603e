/*
 * Orders two Comparables with null first: the same reference, including two nulls, gives 0, and
 * otherwise compareTo decides.
 */
package util.order;

public abstract class NullSafeComparator {

	public static int compareNullSafe(Comparable first, Comparable second) {
		if (first == second)
			return 0;
		if (first == null)
			return -1;
		if (second == null)
			return 1;
		return first.compareTo(second);
	}
}
