/*
 * Orders BizSummary objects by the public score field, highest score first.
 */
package converter;

import com.garsatia.teltavel.foundation.model.BizSummary;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 按照分数降序排列
public final class DescendingScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // Swapped arguments reverse the order, so scores 3 and 8 come out as 8, 3.
        return ComparisonsKt.compareValues(
            ((BizSummary) o2).score,
            ((BizSummary) o1).score);
    }
}
