/*
 * Sorts Triples by their Integer third value, highest first, because o2 is compared to o1; a null
 * third sorts last.
 */
package app.health.manager;

import java.util.Comparator;

import kotlin.Triple;

import kotlin.comparisons.ComparisonsKt;

public final class TripleScoreComparator<T> implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		return ComparisonsKt.compareValues((Integer) ((Triple<Object, Object, ? extends Object>) o2).getThird(), (Integer) ((Triple<Object, Object, ? extends Object>) o1).getThird());
	}

}
