/*
 * Folds one recognition's text length and three cost figures into running totals for a length
 * bucket. Each bucket is stored by PccStatistic as a map under "funcCost" plus the bucket number.
 * The first record for a bucket fills the map, and each later record adds to every total and
 * raises count by one. PccStatistic reports these maps and clears them after a successful report.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import android.util.Log;

import java.util.HashMap;

public final class FuncCostRecordTask implements Runnable {
    public final PccStatistic statistic;

    public final int textLength;

    /**
     * The three cost figures are added as given to the bucket totals; nothing here fixes their
     * unit.
     */
    public final long wordCost;

    public final long ruleCost;

    public final long pluginCost;

    public FuncCostRecordTask(PccStatistic statistic, int textLength, long wordCost, long ruleCost, long pluginCost) {
        this.statistic = statistic;
        this.textLength = textLength;
        this.wordCost = wordCost;
        this.ruleCost = ruleCost;
        this.pluginCost = pluginCost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PccStatistic pccStatistic = this.statistic;
        int length = this.textLength;
        // Lengths outside 0..100000 are logged and dropped. Example: 25000 gives bucket
        // 25000/10000+3 = 5, and 100000 gives 12.
        if (length <= 100000 && length >= 0) {
            // buckets: [0,100) -> 1, [100,1000) -> 2, [1000,10000) -> 3, then one per 10000 characters
            int bucket;
            if (length < 100) {
                bucket = 1;
            } else if (length < 1000) {
                bucket = 2;
            } else if (length < 10000) {
                bucket = 3;
            } else {
                // Exactly 100000 is counted in bucket 12, because the report loop
                // reads buckets 1 through 12 only.
                bucket = Math.min(length / 10000 + 3, 12);
            }
            // Load or save failures, such as malformed stored JSON, are caught and logged, so a
            // broken bucket never escapes the executor thread.
            try {
                // The keys funcCost1 through funcCost12 are the same ones PccStatistic reads,
                // reports and resets.
                String key = "funcCost" + bucket;
                HashMap<String, Long> costMap = pccStatistic.loadMap(key);
                // An empty map means nothing was recorded since the last reset, so each total is
                // seeded with this call's values and count 1.
                if (costMap.isEmpty()) {
                    costMap.put("count", 1L);
                    costMap.put("length", (long) length);
                    costMap.put("wordCost", this.wordCost);
                    costMap.put("ruleCost", this.ruleCost);
                    costMap.put("pluginCost", this.pluginCost);
                } else {
                    // A missing entry counts as zero, so a map without "count" ends at count 1
                    // after this call instead of failing on unboxing.
                    long count = costMap.get("count") == null ? 0L : costMap.get("count");
                    long totalLength = costMap.get("length") == null ? 0L : costMap.get("length");
                    long totalWordCost = costMap.get("wordCost") == null ? 0L : costMap.get("wordCost");
                    long totalRuleCost = costMap.get("ruleCost") == null ? 0L : costMap.get("ruleCost");
                    long totalPluginCost = costMap.get("pluginCost") == null ? 0L : costMap.get("pluginCost");
                    costMap.put("count", count + 1L);
                    // The int length is widened to long before adding, so totals can exceed the
                    // int range without wrapping.
                    costMap.put("length", length + totalLength);
                    costMap.put("wordCost", this.wordCost + totalWordCost);
                    costMap.put("ruleCost", this.ruleCost + totalRuleCost);
                    costMap.put("pluginCost", this.pluginCost + totalPluginCost);
                }
                pccStatistic.saveMap(key, costMap);
            } catch (Exception e) {
                Log.e("pcc-sdk", e.getMessage());
            }
        } else {
            Log.e("pcc-sdk", "textLength error:" + length);
        }
    }
}
