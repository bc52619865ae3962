/*
 * Adds count to the per-key tally in PccStatistic's "dataType" map: it loads the map, inserts or
 * increments the entry, then writes the whole map back.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import java.util.HashMap;

public final class DataTypeCountTask implements Runnable {
    public final PccStatistic statistic;

    public final String key;

    public final int count;

    public DataTypeCountTask(PccStatistic statistic, String key, int count) {
        this.statistic = statistic;
        this.key = key;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PccStatistic pccStatistic = this.statistic;
        HashMap loadMap = pccStatistic.loadMap("dataType");
        String key = this.key;
        // A new key starts at count; an existing one goes through AddIntFunction, so a stored 4
        // plus count 2 gives 6.
        if (!loadMap.containsKey(key)) {
            loadMap.put(key, Long.valueOf(this.count));
        } else {
            loadMap.compute(key, new AddIntFunction(this.count));
        }
        pccStatistic.saveMap("dataType", loadMap);
    }
}
