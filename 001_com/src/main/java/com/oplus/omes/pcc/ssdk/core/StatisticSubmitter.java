/*
 * Takes one type-to-count entry, as Map.forEach over the counts would pass it. It then hands a
 * DataTypeCountTask for that entry to the shared single executor, so the reporting runs off the
 * caller's thread.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.statistic.DataTypeCountTask;
import com.oplus.omes.pcc.ssdk.statistic.PccStatistic;
import com.oplus.omes.pcc.ssdk.util.SingleExecutor;

import java.util.function.BiConsumer;

public final class StatisticSubmitter implements BiConsumer {
    @Override
    public final void accept(Object key, Object value) {
        String type = (String) key;
        Integer count = (Integer) value;
        PccStatistic statistic = PccStatistic.instance;
        // Unboxes the count before the task is built, so a null count throws here, not inside the
        // task.
        int countValue = count;
        SingleExecutor singleExecutor = SingleExecutor.getInstance();
        DataTypeCountTask task = new DataTypeCountTask(statistic, type, countValue);
        singleExecutor.executor.execute(task);
    }
}
