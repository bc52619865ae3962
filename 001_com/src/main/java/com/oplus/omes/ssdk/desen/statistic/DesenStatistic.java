/*
 * Keeps desensitize and restore counters for one business, stored in the SharedPreferences file
 * "desen_pcc_statistic", and reports them once more than a day has passed since the last report.
 * The constructor loads the counters, stores a starting report time on first use, and, when
 * 86400000 ms have passed, sends counters plus per-type totals as event E_1003 through
 * DesenTrackBase.reportEvent. After a successful report it zeroes and saves everything. Most
 * writes are queued as SaveCounterTask or SaveReportTimeTask on the shared background executor.
 * Counter fields are public and are not synchronized in the code shown.
 */
package com.oplus.omes.ssdk.desen.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.omes.ssdk.desen.util.BackgroundExecutorHolder;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;

public final class DesenStatistic {
  public int desenFailCount;
  
  public int desenReqCount;
  
  public static DesenStatistic instance;
  
  public int restoreFailCount;
  
  public int restoreReqCount;
  
  public int restoreSenseCount;

  public int senseCount;
  
  public final String bizRegion;

  public final String bizName;

  public final Context context;
  
  public long lastReportTime;
  
  /**
   * Holds the value read at construction and is not updated by later saves.
   */
  public final long latestSaveTime;
  
  public DesenStatistic(Context context, String bizName, String bizRegion) {
    this.context = context;
    this.bizName = bizName;
    this.bizRegion = bizRegion;
    // The static context is shared with every other user of DesenTrackBase, so the latest
    // instance's context wins.
    DesenTrackBase.appContext = context;
    try {
      // A tracking init failure is only logged, so construction still goes on to load and maybe
      // report.
      OplusTrack.init(context);
    } catch (Exception e) {
      Log.e("pcc-desen-sdk", "desensitize track init error: " + e);
    }
    SharedPreferences sharedPreferences = this.context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE);
    this.desenReqCount = sharedPreferences.getInt("desenReqCount", 0);
    this.desenFailCount = sharedPreferences.getInt("desenFailCount", 0);
    this.senseCount = sharedPreferences.getInt("senseCount", 0);
    this.restoreReqCount = sharedPreferences.getInt("restoreReqCount", 0);
    this.restoreFailCount = sharedPreferences.getInt("restoreFailCount", 0);
    this.restoreSenseCount = sharedPreferences.getInt("restoreSenseCount", 0);
    this.lastReportTime = sharedPreferences.getLong("lastReportTime", 0L);
    // A stored 0 means no report time has been saved yet. Using now as the start means the first
    // report waits a full day instead of firing at once.
    if (this.lastReportTime == 0L) {
      long firstTime = System.currentTimeMillis();
      this.lastReportTime = firstTime;
      BackgroundExecutorHolder.getInstance().executor.execute(new SaveReportTimeTask(this, firstTime));
    } 
    this.latestSaveTime = sharedPreferences.getLong("latestSaveTime", 0L);
    long now = System.currentTimeMillis();
    long lastTime = this.lastReportTime;
    Log.i("pcc-desen-sdk", "delta:" + (now - lastTime) + "ms interval:" + 86400000 + "ms");
    // 距上次上报超过一天时上报统计数据
    if (now - this.lastReportTime > 86400000L) {
      HashMap<Object, Object> hashMap = new HashMap<>();
      hashMap.put("bizName", this.bizName);
      // The config version comes from a separate preferences file and defaults to 0 when it was
      // never synced.
      int syncVersion = this.context.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_version", 0);
      hashMap.put("configVersion", String.valueOf(syncVersion));
      hashMap.put("desenReqCount", String.valueOf(this.desenReqCount));
      hashMap.put("senseCount", String.valueOf(this.senseCount));
      hashMap.put("restoreReqCount", String.valueOf(this.restoreReqCount));
      hashMap.put("restoreFailCount", String.valueOf(this.restoreFailCount));
      hashMap.put("restoreSenseCount", String.valueOf(this.restoreSenseCount));
      hashMap.put("desenFailCount", String.valueOf(this.desenFailCount));
      Gson gson = new Gson();
      // Per-type totals are stored as JSON. They are parsed as HashMap<String, Long> and sent as a
      // JSON string, and a missing entry is sent as an empty object.
      String dataTypeJson = this.context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).getString("desenDataType", null);
      hashMap.put("desenDataType", gson.toJson(dataTypeJson == null ? new HashMap<Object, Object>()
          : (HashMap) (new Gson()).fromJson(dataTypeJson, (new PccDesenStatistic$3()).getType())));
      hashMap.put("lastReportTime", String.valueOf(this.lastReportTime));
      hashMap.put("latestSaveTime", String.valueOf(this.latestSaveTime));
      hashMap.put("bizRegion", this.bizRegion);
      hashMap.put("reportTime", String.valueOf(now));
      // If the report fails, the counters and lastReportTime are left alone, so the next
      // construction after the interval tries again with the totals still building up.
      if (!DesenTrackBase.reportEvent(this.context, "E_1003", hashMap)) {
        Log.e("pcc-desen-sdk", "dcs report failed");
      } else {
        this.desenReqCount = 0;
        this.senseCount = 0;
        this.desenFailCount = 0;
        this.restoreReqCount = 0;
        this.restoreFailCount = 0;
        this.restoreSenseCount = 0;
        // Each zero is written by a background task, which also refreshes latestSaveTime.
        saveCount(this.desenReqCount, "desenReqCount");
        saveCount(this.senseCount, "senseCount");
        saveCount(this.restoreReqCount, "restoreReqCount");
        saveCount(this.restoreFailCount, "restoreFailCount");
        saveCount(this.restoreSenseCount, "restoreSenseCount");
        saveCount(this.desenFailCount, "desenFailCount");
        HashMap<Object, Object> emptyTypes = new HashMap<>();
        String json = (new Gson()).toJson(emptyTypes);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("desen_pcc_statistic", Context.MODE_PRIVATE).edit();
        editor.putString("desenDataType", json);
        editor.putLong("latestSaveTime", System.currentTimeMillis());
        editor.apply();
        // For example, with lastReportTime 1000 and now 86401001, the gap is 86400001 ms, which
        // exceeds the interval; the next report then needs a further full day after now.
        this.lastReportTime = now;
        BackgroundExecutorHolder.getInstance().executor.execute(new SaveReportTimeTask(this, now));
      } 
    } 
  }
  
  /**
   * Queues the write on the shared executor so the preferences update happens off the calling
   * thread.
   */
  public final void saveCount(int count, String key) {
    BackgroundExecutorHolder.getInstance().executor.execute(new SaveCounterTask(this, key, count));
  }
}
