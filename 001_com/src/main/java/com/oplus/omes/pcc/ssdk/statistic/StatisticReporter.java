/*
 * Sends statistic events through OplusTrack.onCommon after adding the SDK version and the host
 * app's version name to the params. Any exception is turned into false, which PccStatistic uses to
 * decide whether to reset.
 */
package com.oplus.omes.pcc.ssdk.statistic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;

public abstract class StatisticReporter {
    /**
     * PccStatistic's constructor sets this, and reportError uses it.
     */
    public static Context context;

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String LOG_TAG = "Std_Mask";

    /**
     * The caller's params map is changed in place, with sdkVer and appVer added to it.
     */
    public static boolean reportEvent(Context context, String pageId, HashMap<String, String> params) {
        try {
            params.put("sdkVer", "1.2.0.2.alpha");
            String version;
            synchronized (StatisticReporter.class) {
                try {
                    // An unknown package gives an empty appVer instead of failing the event.
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("pcc-sdk", e.getMessage());
                    version = "";
                }
            }
            params.put("appVer", version);
            new Gson().toJson(params);
            return OplusTrack.onCommon(context, APP_ID, LOG_TAG, pageId, params);
        } catch (Exception e) {
            Log.e("pcc-sdk", e.getMessage());
            return false;
        }
    }
}
