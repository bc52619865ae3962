package app.health.manager;

import java.util.Comparator;

import kotlin.Triple;

import util.CompareUtil;

public final class TripleScoreComparator<T> implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		// Casts both arguments to Triple and compares o2 before o1, so it sorts by the third
		// element in descending order. A non-Integer third element throws ClassCastException.
		return CompareUtil.compareValues((Integer) ((Triple<Object, Object, ? extends Object>) o2).f(), (Integer) ((Triple<Object, Object, ? extends Object>) o1).f());
	}

}
