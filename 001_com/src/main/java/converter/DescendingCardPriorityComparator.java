/*
 * Orders TopBizCardModelV2 cards by getPriority, with the highest first.
 */
package converter;

import com.garsatia.teltavel.main.data.TopBizCardModelV2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 按照优先级降序排列
public final class DescendingCardPriorityComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // Passing o2 before o1 reverses compareValues, so priorities 1, 5, 3 sort to 5, 3, 1.
        return ComparisonsKt.compareValues(
            ((TopBizCardModelV2) o2).getPriority(),
            ((TopBizCardModelV2) o1).getPriority());
    }
}
