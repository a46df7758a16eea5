/*
 * Declares a yes-or-no test over a pair of int keys.
 */
package app.core;

public interface PairPredicate {
	boolean test(int key1, int key2);
}
