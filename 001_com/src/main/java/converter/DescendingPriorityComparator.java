/*
 * Sorts BizViewData items by getPriority in descending order.
 */
package converter;

import com.garsatia.teltavel.foundation.model.BizViewData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 按照优先级降序排列
public final class DescendingPriorityComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // o2's priority goes first, which reverses the natural order. Equal priorities return 0,
        // so a stable sort keeps their input order.
        return ComparisonsKt.compareValues(
            ((BizViewData) o2).getPriority(),
            ((BizViewData) o1).getPriority());
    }
}
