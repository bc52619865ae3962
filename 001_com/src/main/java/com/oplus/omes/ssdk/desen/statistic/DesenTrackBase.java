/*
 * Base for tracking components, with a shared static context and a static reportEvent that adds
 * SDK and app version fields to an event map and sends it through OplusTrack.onCommon under the
 * "Std_Mask" category.
 */
package com.oplus.omes.ssdk.desen.statistic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oplus.statistics.OplusTrack;

import java.util.HashMap;

public abstract class DesenTrackBase {
  public static Context appContext;
  
  public abstract void handleConfig(JsonObject config);
  
  public abstract void init(Context context);
  
  public void onAttach(Context context) {}
  
  public static boolean reportEvent(Context context, String event, HashMap map) {
      try {
          // The caller's map is changed in place, so sdkVer and appVer stay in it after the call.
          map.put("sdkVer", "1.2.0.2");

          String appVersion;
          synchronized (DesenTrackBase.class) {
              try {
                  PackageManager packageManager = context.getPackageManager();
                  PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                  appVersion = packageInfo.versionName;
              } catch (PackageManager.NameNotFoundException e) {
                  Log.e("pcc-desen-sdk", e.getMessage());
                  appVersion = "";
              }
          }
          map.put("appVer", appVersion);
          new Gson().toJson(map);
          return OplusTrack.onCommon(context, "YOUR_APP_ID", "Std_Mask", event, map);
      } catch (Exception e) {
          Log.e("pcc-desen-sdk", "desensitize track report error: " + e);
          return false;
      }
  }
}
