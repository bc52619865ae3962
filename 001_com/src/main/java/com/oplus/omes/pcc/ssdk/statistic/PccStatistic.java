/*
 * Keeps usage counters and statistic maps in the "pcc_statistic" SharedPreferences file and
 * reports them once more than a day has passed since the last report. The constructor loads the
 * counters and checks the interval. When it is exceeded, the constructor sends one E_1001 event
 * built from the counters, the non-empty funcCost bucket maps and the dataType map. On success it
 * zeroes and saves everything and records the new report time. Counters and report time are
 * persisted by SingleExecutor tasks, and maps by saveMap, which the task classes also use.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.util.SingleExecutor;
import com.oplus.statistics.OplusTrack;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class PccStatistic {
    public final String bizName;
    public final String bizRegion;

    public final Context context;
    /**
     * In this class only failCount is incremented, by reportError; the others are read, reported
     * and reset here.
     */
    public int recognizeCount;
    public int senseCount;
    public int noneSenseCount;
    public int failCount;
    /**
     * Millis of the last successful report, or of the first construction when none was stored.
     */
    public long lastReportTime;

    /**
     * Read once at construction and sent with the report; it holds when a write last stamped
     * latestSaveTime.
     */
    public final long latestSaveTime;
    public static PccStatistic instance;

    private static final String RECOGNIZE_COUNT_KEY = "recCount";
    private static final String SENSE_COUNT_KEY = "senseCount";

    private static final String NOT_SENSE_COUNT_KEY = "noneSenseCount";
    private static final String FAIL_COUNT_KEY = "failCount";
    private static final String LAST_REPORT_TIME_KEY = "lastReportTime";
    private static final String LATEST_SAVE_TIME_KEY = "latestSaveTime";
    private static final String DATA_TYPE_KEY = "dataType";

    private static final String COST_PREF_KEY = "funcCost";
    private static final String SHARED_PREF_NAME = "pcc_statistic";

    /**
     * One day in milliseconds; the report fires only when strictly more than this has elapsed.
     */
    private static final long REPORT_INTERVAL_TIME = 86400000;

    public PccStatistic(Context context, String bizName, String bizRegion) {
        this.context = context;
        this.bizName = bizName;
        this.bizRegion = bizRegion;
        // The static context lets reportError send events through StatisticReporter.
        StatisticReporter.context = context;
        // An init failure is only logged, and construction continues without it.
        try {
            OplusTrack.init(context);
        } catch (Exception e) {
            Log.e("pcc-sdk", e.getMessage());
        }
        SharedPreferences sharePreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        recognizeCount = sharePreferences.getInt(RECOGNIZE_COUNT_KEY, 0);
        senseCount = sharePreferences.getInt(SENSE_COUNT_KEY, 0);
        noneSenseCount = sharePreferences.getInt(NOT_SENSE_COUNT_KEY, 0);
        failCount = sharePreferences.getInt(FAIL_COUNT_KEY, 0);
        lastReportTime = sharePreferences.getLong(LAST_REPORT_TIME_KEY, 0L);
        // On the first run now is stored asynchronously, so delta is near zero and no report goes
        // out until a day later.
        if (lastReportTime == 0L) {
            lastReportTime = System.currentTimeMillis();
            SingleExecutor.getInstance().executor.execute(new SaveReportTimeTask(this, lastReportTime));
        }
        latestSaveTime = sharePreferences.getLong(LATEST_SAVE_TIME_KEY, 0L);
        long now = System.currentTimeMillis();
        long deltaTime = now - lastReportTime;
        Log.i("pcc-sdk", "delta:" + deltaTime + "ms interval:" + REPORT_INTERVAL_TIME + "ms");
        if (deltaTime > REPORT_INTERVAL_TIME) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bizName", bizName);
            // The config version comes from a separate "dmask_config" file and is 0 when absent.
            params.put("configVersion", String.valueOf(context.getSharedPreferences("dmask_config", Context.MODE_PRIVATE).getInt("sync_version", 0)));
            params.put(RECOGNIZE_COUNT_KEY, String.valueOf(recognizeCount));
            params.put(SENSE_COUNT_KEY, String.valueOf(senseCount));
            params.put(NOT_SENSE_COUNT_KEY, String.valueOf(noneSenseCount));
            params.put(FAIL_COUNT_KEY, String.valueOf(failCount));
            // Buckets 1 to 12 match FuncCostRecordTask, and empty buckets are left out of the
            // event.
            for (int i = 1; i < 13; i++) {
                HashMap<String, Long> currentInterval = loadMap(COST_PREF_KEY + i);
                if (!currentInterval.isEmpty()) {
                    params.put(COST_PREF_KEY + i, new Gson().toJson(currentInterval));
                }
            }

            params.put(DATA_TYPE_KEY, new Gson().toJson(loadMap(DATA_TYPE_KEY)));
            params.put(LAST_REPORT_TIME_KEY, String.valueOf(lastReportTime));
            params.put(LATEST_SAVE_TIME_KEY, String.valueOf(latestSaveTime));
            params.put("bizRegion", bizRegion);
            params.put("reportTime", String.valueOf(now));

            // On failure nothing is reset, so counts keep growing and the report is tried again at
            // the next construction.
            boolean reportResult = StatisticReporter.reportEvent(context, "E_1001", params);
            if (reportResult) {
                recognizeCount = 0;
                senseCount = 0;
                noneSenseCount = 0;
                failCount = 0;
                // Counters are saved on the executor, while the saveMap calls below write from
                // this thread through apply.
                saveCount(recognizeCount, RECOGNIZE_COUNT_KEY);
                saveCount(senseCount, SENSE_COUNT_KEY);
                saveCount(noneSenseCount, NOT_SENSE_COUNT_KEY);
                saveCount(failCount, FAIL_COUNT_KEY);
                for (int i = 1; i < 13; i++) {
                    saveMap(COST_PREF_KEY + i, new HashMap<>());
                }
                saveMap(DATA_TYPE_KEY, new HashMap<>());
                lastReportTime = now;
                SingleExecutor.getInstance().executor.execute(new SaveReportTimeTask(this, lastReportTime));
            } else {
                Log.e("pcc-sdk", "dcs report failed");
            }
        }
    }

    /**
     * Returns a new empty map when the key is absent, otherwise the Gson-decoded HashMap<String,
     * Long>. Malformed JSON makes Gson throw.
     */
    public final HashMap<String, Long> loadMap(String key) {
        String json = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return new HashMap<String, Long>();
        }
        Type type = new StatisticMapTypeToken().getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Counts a failure, persists it and sends an E_1002 event. The detail is cut to 200
     * characters, so a 250-character value keeps its first 200, and short or empty values pass
     * unchanged.
     */
    public final void reportError(String itemName, String value) {
        failCount++;
        saveCount(failCount, FAIL_COUNT_KEY);
        value = ConfigUtils.isStringEmpty(value) || value.length() < 200 ? value : value.substring(0, 200);
        HashMap<String, String> params = new HashMap<>(4);
        params.put("errMsg", itemName);
        params.put("errDetail", value);
        StatisticReporter.reportEvent(StatisticReporter.context, "E_1002", params);
    }

    /**
     * Replaces the whole stored JSON under key and stamps latestSaveTime, so callers load, modify
     * and then save the full map.
     */
    public final void saveMap(String key, HashMap<String, Long> map) {
        String json = new Gson().toJson(map);
        SharedPreferences sharePreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString(key, new Gson().toJson(map));
        editor.putLong(LATEST_SAVE_TIME_KEY, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The write runs on SingleExecutor's executor, so the stored value may briefly lag the field.
     */
    public final void saveCount(int count, String key) {
        SingleExecutor.getInstance().executor.execute(new SaveCountTask(this, key, count));
    }
}
