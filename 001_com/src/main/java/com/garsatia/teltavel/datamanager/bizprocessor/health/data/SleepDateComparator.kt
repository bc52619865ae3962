/*
 * Orders SleepData by date descending, since compareValues gets o2 before o1.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import java.util.Comparator

/**
 * 睡眠数据比较器，用于按日期降序排序
 */
class SleepDateComparator : Comparator<SleepData> {
    override fun compare(o1: SleepData, o2: SleepData): Int {
        return compareValues(o2.date, o1.date)
    }
}
