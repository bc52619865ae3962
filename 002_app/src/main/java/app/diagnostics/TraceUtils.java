/*
 * Wraps span start, error, end and tag events into parameter maps and passes each to the client's
 * onUTrace with an event name and trace id. A static map separately tracks which trace ids are
 * active, through addTrace, isTraceActive and removeTrace, without touching the client.
 */
package app.diagnostics;

import app.ule.bridge.GallaVelClient;
import logging.DiagnosticLog;

import java.util.HashMap;
import java.util.Map;

public class TraceUtils {

  /**
   * Maps four known ule error strings to numeric code strings; unknown text gives an empty code,
   * and null throws NullPointerException from the string switch.
   */
  public static String getErrorCode(String errorInfo) {
    switch (errorInfo) {
      case "ule::ERR_BUNDLE_PATH_INVALID":
        return "9710001";
      case "ule::ERR_CONFIG_INVALID":
        return "9710002";
      case "ule::ERR_PAGE_NOFOUND":
        return "9710004";
      case "ule::ERR_PAGE_INVALID":
        return "9710005";
      default:
        return "";
    }
  }

  /**
   * Trace id to active flag, shared by all callers; the only writer, addTrace, stores true.
   */
  private static Map<String, Boolean> activeTraces = new HashMap<>();

  public static String startSpan(String traceId, String spanId, String spanName, GallaVelClient client) {
    Map<String, Object> options = new HashMap<>();
    options.put("spanId", spanId);
    options.put("spanName", spanName);
    return client.onUTrace("start", traceId, options);
  }

  public static void reportError(String traceId, String errorInfo, GallaVelClient client) {
    // An unrecognised errorInfo is still reported, with an empty errorCode.
    String errorCode = getErrorCode(errorInfo);
    Map<String, Object> params = new HashMap<>();
    params.put("errorInfo", errorInfo);
    params.put("errorCode", errorCode);
    client.onUTrace("error", traceId, params);
  }

  public static void endSpan(String traceId, String completionType, boolean crossDevice, GallaVelClient client) {
    Map<String, Object> params = new HashMap<>();
    params.put("completionType", completionType);
    params.put("crossDevice", crossDevice);
    client.onUTrace("end", traceId, params);
  }

  public static void addSpanTags(String traceId, Map<String, Object> attributes, GallaVelClient client) {
    Map<String, Object> params = new HashMap<>();
    params.put("tags", attributes);
    client.onUTrace("addSpanTags", traceId, params);
  }

  public static void addTraceTags(String traceId, Map<String, Object> resources, GallaVelClient client) {
    Map<String, Object> params = new HashMap<>();
    params.put("tags", resources);
    client.onUTrace("addTraceTags", traceId, params);
  }

  public static boolean isTraceActive(String traceId) {
    // Absent ids count as inactive rather than unboxing a null.
    return activeTraces.get(traceId) == null ? false : activeTraces.get(traceId);
  }

  public static void removeTrace(String traceId) {
    if (activeTraces.get(traceId) != null) {
      activeTraces.remove(traceId);
    }
    // Logs the remaining count whether or not the id was present.
    DiagnosticLog.log("ULETraceUtils", "removeTraceEnd, remain:" + activeTraces.size());
  }

  public static void addTrace(String traceId) {
    activeTraces.put(traceId, true);
  }

}
