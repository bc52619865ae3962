/*
 * Checks that EntryComparator orders BizSummary values by score, highest first.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BizSummary
import com.garsatia.teltavel.foundation.model.BriefBizType
import org.junit.Assert.assertEquals
import org.junit.Test

class EntryComparatorTest {

    @Test
    fun summariesAreOrderedByScoreHighestFirst() {
        // Scores 1.0, 3.0 and 2.0 go in unsorted, and each summary's name carries its score.
        val summaries = listOf(1.0, 3.0, 2.0).map { BizSummary("s$it", BriefBizType.WEATHER, null, null, it) }
        // The unchecked cast lets the comparator be passed to sortedWith as a
        // Comparator<BizSummary>.
        @Suppress("UNCHECKED_CAST")
        val sorted = summaries.sortedWith(EntryComparator<BizSummary>() as Comparator<BizSummary>)
        assertEquals(listOf(3.0, 2.0, 1.0), sorted.map { it.score })
    }
}
