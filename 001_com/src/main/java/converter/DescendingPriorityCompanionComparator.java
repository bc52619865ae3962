/*
 * Sorts BizViewData items by getPriority, highest first, by the same rule as
 * DescendingPriorityComparator.
 */
package converter;

import com.garsatia.teltavel.foundation.model.BizViewData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 按照优先级降序排列
public final class DescendingPriorityCompanionComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // The arguments are swapped: for o1 at 2 and o2 at 7, compareValues(7, 2) is positive, so
        // 7 comes first.
        return ComparisonsKt.compareValues(
            ((BizViewData) o2).getPriority(),
            ((BizViewData) o1).getPriority());
    }
}
