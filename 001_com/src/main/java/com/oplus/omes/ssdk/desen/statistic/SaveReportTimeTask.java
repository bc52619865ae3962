/*
 * Stores a report timestamp as "lastReportTime" in "desen_pcc_statistic" together with
 * latestSaveTime. DesenStatistic queues it when it seeds the first report time and after each
 * successful report.
 */
package com.oplus.omes.ssdk.desen.statistic;

import android.content.Context;
import android.content.SharedPreferences;

public final class SaveReportTimeTask implements Runnable {
  public final DesenStatistic statistic;

  public final long time;
  
  public SaveReportTimeTask(DesenStatistic statistic, long time) {
    this.statistic = statistic;
    this.time = time;
  }
  
  @Override
  public final void run() {
    DesenStatistic desenStatistic = this.statistic;
    Context context = desenStatistic.context;
    SharedPreferences.Editor editor = context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).edit();
    // The time is the one DesenStatistic chose, not the time this task runs, so a delayed task
    // still records the real report moment.
    editor.putLong("lastReportTime", this.time);
    editor.putLong("latestSaveTime", System.currentTimeMillis());
    editor.apply();
  }
}
