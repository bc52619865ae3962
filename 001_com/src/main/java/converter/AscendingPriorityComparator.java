/*
 * Orders NormalBizItemV2 objects by their priority field, lowest first, using Kotlin's
 * compareValues.
 */
package converter;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 按照优先级升序排列
public final class AscendingPriorityComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // Any element of another type makes the cast throw ClassCastException during sorting.
        return ComparisonsKt.compareValues(
            ((NormalBizItemV2) o1).priority,
            ((NormalBizItemV2) o2).priority);
    }
}
