/*
 * Stores the given report time under "lastReportTime" in the "pcc_statistic" preferences and
 * stamps latestSaveTime; PccStatistic queues it on the single executor.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import android.content.SharedPreferences;
import android.content.Context;

public final class SaveReportTimeTask implements Runnable {
    public final PccStatistic statistic;

    public final long reportTime;

    public SaveReportTimeTask(PccStatistic statistic, long reportTime) {
        this.statistic = statistic;
        this.reportTime = reportTime;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The next PccStatistic constructor reads this value to decide whether a day has passed.
        SharedPreferences.Editor edit = this.statistic.context.getSharedPreferences("pcc_statistic", Context.MODE_PRIVATE).edit();
        edit.putLong("lastReportTime", this.reportTime);
        edit.putLong("latestSaveTime", System.currentTimeMillis());
        edit.apply();
    }
}
