/*
 * Keeps a list of trace upload tasks as '#'-joined JSON strings in pushInfo, mirrored to
 * PreferenceStore under cacheKey. Each method reloads that string from preferences when the field
 * is empty. Entries are written by toJson and read back by parseTraceConfig, and additions,
 * removals and upload marks rebuild or append the string and persist it at once. build drops
 * expired tasks through removeExpiredTasks and hands eligible ones to logger.upload, while
 * selectLatestConfig pushes one chosen task into the logger's traceConfigHolder. Lookups match
 * entries by trace id only.
 */
package com.heytap.log.config;

import android.text.TextUtils;

import com.heytap.log.Logger;
import com.heytap.log.dto.TraceConfigDto;
import com.heytap.log.util.PreferenceStore;

import java.util.ArrayList;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * selectLatestConfig, markUploaded and addConfig hold the instance lock while they change
 * pushInfo; build, removeExpiredTasks, removeByTraceId, removeMissingTasks and the lookups read or
 * replace it without holding the lock.
 */
public final class MultiConfigManager2 {
    private static final String TAG = "NearX-HLog_MultiConfigManager";

    /** Time after a task's end time beyond which the stored task is dropped. */
    public long expiryDelayMs;
    /** Time of the last upload check. */
    public long lastCheckTime;
    /**
     * Supplies debug logging, the business name compared against stored tasks, the upload call and
     * the traceConfigHolder, and it is also used when JSON handling fails, so it must be set
     * before any method here runs.
     */
    public Logger logger;
    /** Stored push tasks as JSON strings joined by '#'. */
    public String pushInfo;
    /** Preference key under which {@link #pushInfo} is persisted. */
    public String cacheKey;

    public final void build() {
        long currentTimeMillis = System.currentTimeMillis();
        // Checks closer than 15000 ms after the previous one are ignored, e.g. with lastCheckTime at
        // 100000 a call at 110000 returns early and lastCheckTime is left unchanged.
        long j = lastCheckTime + 15000L;
        Logger logger = this.logger;
        if (currentTimeMillis < j) {
            logger.logDebug(TAG, "检查是否需要上传太频繁,忽略");
            return;
        }
        // The time is recorded before any work, so a call that finds nothing to upload still
        // starts a new 15000 ms window.
        this.lastCheckTime = currentTimeMillis;
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            logger.logDebug(TAG, "checkAllPushTask existPushInfo : " + this.pushInfo);
            // Expired entries are pruned first; this can replace pushInfo, which is why the split
            // below reads the field only afterwards.
            removeExpiredTasks();
            // Stored strings start with '#', e.g. '#{a}#{b}' splits into '', '{a}' and '{b}'; the
            // empty piece yields null from parseTraceConfig and is skipped.
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                for (String traceConfig : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(traceConfig);
                    if (parseTraceConfig != null) {
                        // Tasks already flagged isUpload 1, or with source 1, are only logged here
                        // and never uploaded.
                        if (parseTraceConfig.getIsUpload() != 1 && parseTraceConfig.getSource() != 1) {
                            // Only tasks of this logger's business, compared ignoring case, whose
                            // end time has already passed are uploaded; a task still running is
                            // left for a later check.
                            if (logger.config.business.equalsIgnoreCase(parseTraceConfig.getBusiness())
                                    && System.currentTimeMillis() > parseTraceConfig.getEndTime()) {
                                String str = "innerMultiUpload userTraceConfigDto : " + parseTraceConfig;
                                logger.logPrinter.log(3, "Logger", str);
                                if (System.currentTimeMillis() >= parseTraceConfig.getEndTime() - 60000L) {
                                    String message = "start to upload log," + parseTraceConfig.getTraceId();
                                    logger.logPrinter.log(3, "Logger", message);
                                    logger.logInfo("Logger", "uploading , configDto:" + parseTraceConfig);
                                    // The trace id is passed as a string, and the fifth argument
                                    // is true exactly when force is 0; this method does not change
                                    // the task's isUpload flag.
                                    logger.upload(logger.config.business, "" + parseTraceConfig.getTraceId(),
                                            parseTraceConfig.getBeginTime(), parseTraceConfig.getEndTime(),
                                            parseTraceConfig.getForce() == 0, logger.config.uploadExtra, null);
                                }
                            }
                        } else {
                            logger.logDebug(TAG, "checkAllPushTask dto 已经上传或者kit任务 : "
                                    + parseTraceConfig.getTraceId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every stored task whose endTime lies more than expiryDelayMs ms in the past, e.g. with expiryDelayMs
     * 86400000 a task that ended 25 hours ago is removed.
     */
    public final void removeExpiredTasks() {
        boolean empty = TextUtils.isEmpty(this.pushInfo);
        String key = this.cacheKey;
        if (empty) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(key, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            // The loop walks this array, which was split from pushInfo before any removal. Entries
            // after a removed one are therefore still checked, even though removeByTraceId
            // replaces pushInfo.
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                for (String configStr : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(configStr);
                    if (parseTraceConfig != null
                            && System.currentTimeMillis() - parseTraceConfig.getEndTime() > this.expiryDelayMs) {
                        removeByTraceId(parseTraceConfig.getTraceId());
                        // removeByTraceId has already persisted the rebuilt string; this writes
                        // the same value under the same key again.
                        PreferenceStore.getInstance().putString(key, this.pushInfo);
                    }
                }
            }
        }
    }

    /**
     * Wraps the task's fields as {"action":"enable_log_upload","content":{...}}, the shape
     * parseTraceConfig accepts. It returns "" for null or on JSONException, and every caller here
     * skips an empty result.
     */
    public final String toJson(TraceConfigDto traceConfigDto) {
        if (traceConfigDto == null) {
            return "";
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("action", "enable_log_upload");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("business", traceConfigDto.getBusiness());
            jSONObject2.put("traceId", traceConfigDto.getTraceId());
            jSONObject2.put("imei", traceConfigDto.getImei());
            jSONObject2.put("openId", traceConfigDto.getOpenId());
            // registrationId is always written empty, and parseTraceConfig does not read it back.
            jSONObject2.put("registrationId", "");
            jSONObject2.put("beginTime", traceConfigDto.getBeginTime());
            jSONObject2.put("endTime", traceConfigDto.getEndTime());
            jSONObject2.put("force", traceConfigDto.getForce());
            jSONObject2.put("tracePkg", traceConfigDto.getTracePkg());
            jSONObject2.put("level", traceConfigDto.getLevel());
            jSONObject2.put("console", traceConfigDto.getConsole());
            jSONObject2.put("maxLogSize", traceConfigDto.getMaxLogSize());
            jSONObject2.put("configurationChecks", traceConfigDto.getConfigurationChecks());
            jSONObject2.put("maxLogInCache", traceConfigDto.getMaxLogInCache());
            jSONObject2.put("nearxTraceSimpleRate", traceConfigDto.getNearxTraceSimpleRate());
            jSONObject2.put("keyWords", traceConfigDto.getKeyWords());
            jSONObject2.put("source", traceConfigDto.getSource());
            // isUpload and source are written out so that rebuilding the list through toJson keeps
            // upload marks and the source value that build filters on.
            jSONObject2.put("isUpload", traceConfigDto.getIsUpload());
            jSONObject.put("content", jSONObject2);
            return jSONObject.toString();
        } catch (JSONException e) {
            this.logger.getSimpleLog().e(TAG, e.toString());
            return "";
        }
    }

    /**
     * Rebuilds pushInfo from every parsable task except those with trace id traceId, and persists the
     * result.
     */
    public final void removeByTraceId(long traceId) {
        boolean empty = TextUtils.isEmpty(this.pushInfo);
        // Starts empty so each kept entry is added as '#' + json; removing the only stored task
        // leaves both pushInfo and the stored preference as ''.
        String rebuilt = "";
        String key = this.cacheKey;
        if (empty) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(key, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            ArrayList<TraceConfigDto> arrayList = new ArrayList<>();
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                Logger logger = this.logger;
                for (String str : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(str);
                    // Every entry with the id is dropped, not only the first. Entries that fail to
                    // parse are dropped as well, since neither branch keeps them.
                    if (parseTraceConfig != null && traceId == parseTraceConfig.getTraceId()) {
                        logger.logDebug(TAG, "删除指定info 信息 : " + str);
                        logger.logDebug(TAG, "删除指定traceid 信息 : " + traceId);
                        logger.logDebug(TAG, "删除指定existPushInfo 信息 : " + this.pushInfo);
                    } else if (parseTraceConfig != null) {
                        logger.logDebug(TAG, "不需要删除指定info 信息 : " + str);
                        arrayList.add(parseTraceConfig);
                    }
                }
                if (arrayList.size() >= 0) {
                    logger.logDebug(TAG, "不需要删除指定info 信息 : " + arrayList);
                    for (TraceConfigDto traceConfigDto : arrayList) {
                        if (traceConfigDto != null) {
                            String json = toJson(traceConfigDto);
                            if (!TextUtils.isEmpty(json)) {
                                rebuilt = rebuilt + "#" + json;
                            }
                        }
                    }
                    // pushInfo is replaced even when no id matched, so afterwards it holds only
                    // the re-serialised, '#'-prefixed form of the entries that parsed.
                    this.pushInfo = rebuilt;
                    logger.logDebug(TAG, "删除后existPushInfo 信息 : " + this.pushInfo);
                    PreferenceStore.getInstance().putString(key, this.pushInfo);
                }
            }
        }
    }

    /**
     * Hands the chosen task to traceConfigHolder.update, or null when none qualifies. When nothing
     * is stored in the field or in preferences, the holder is not updated at all.
     */
    public final synchronized void selectLatestConfig() {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                // For example, stored effective, not yet uploaded tasks of this business with ids
                // 5 and 9 leave the loop holding id 9: id 5 is taken while nothing is chosen, and
                // 9 > 5 replaces it.
                TraceConfigDto traceConfigDto = null;
                for (String configStr : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(configStr);
                    // Pick the effective, not yet uploaded task with the highest trace id.
                    if (parseTraceConfig != null && parseTraceConfig.getIsUpload() != 1
                            && (traceConfigDto == null && parseTraceConfig.isEffective()
                            || parseTraceConfig.isEffective()
                            && parseTraceConfig.getTraceId() > traceConfigDto.getTraceId()
                            && this.logger.config.business.equalsIgnoreCase(parseTraceConfig.getBusiness()))) {
                        traceConfigDto = parseTraceConfig;
                    }
                }
                // The holder is given null when no entry passed the filter above.
                if (traceConfigDto != null && traceConfigDto.isEffective()) {
                    this.logger.traceConfigHolder.update(traceConfigDto);
                } else {
                    this.logger.traceConfigHolder.update(null);
                }
            }
        }
    }

    /**
     * Returns the first stored task with trace id traceId, or null.
     */
    public final TraceConfigDto findByTraceId(long traceId) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                for (String str : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(str);
                    if (parseTraceConfig != null && traceId == parseTraceConfig.getTraceId()) {
                        return parseTraceConfig;
                    }
                }
            }
        }
        // Also returned when neither the field nor the preference holds any entry.
        return null;
    }

    /**
     * Membership is tested by trace id alone, ignoring every other field; traceConfigDto must be
     * non-null whenever at least one stored entry parses, since it is read inside the loop.
     */
    public final boolean containsConfig(TraceConfigDto traceConfigDto) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                for (String configStr : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(configStr);
                    if (parseTraceConfig != null && traceConfigDto.getTraceId() == parseTraceConfig.getTraceId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false only when a task with trace id traceId is stored and isUpload is not 0; an unknown
     * id returns true.
     */
    public final boolean isAvailableTraceId(long traceId) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] split = this.pushInfo.split("#");
            if (split.length > 0) {
                for (String entry : split) {
                    TraceConfigDto parseTraceConfig = parseTraceConfig(entry);
                    if (parseTraceConfig != null && traceId == parseTraceConfig.getTraceId()) {
                        String str = "traceId " + parseTraceConfig.getTraceId() + " have already exsited in local !";
                        Logger logger = this.logger;
                        logger.logDebug(TAG, str);
                        // Only the first entry with the id decides the result, e.g. isUpload 1
                        // gives false and isUpload 0 gives true.
                        if (parseTraceConfig.getIsUpload() != 0) {
                            logger.logDebug(TAG, "traceId " + parseTraceConfig.getTraceId()
                                    + " have already uploaded in local !");
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public final void markUploaded(long traceId) {
        // The lookup runs before the lock is taken; if the id is not stored, nothing is rewritten
        // or persisted.
        TraceConfigDto findByTraceId = findByTraceId(traceId);
        synchronized (this) {
            if (findByTraceId != null) {
                if (TextUtils.isEmpty(this.pushInfo)) {
                    this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
                }
                if (!TextUtils.isEmpty(this.pushInfo)) {
                    ArrayList<TraceConfigDto> arrayList = new ArrayList<>();
                    String[] split = this.pushInfo.split("#");
                    if (split.length > 0) {
                        for (String configStr : split) {
                            TraceConfigDto parseTraceConfig = parseTraceConfig(configStr);
                            // Every entry with the id gets isUpload 1, and all parsable entries
                            // are kept, so the rewritten list differs only in that flag and in
                            // dropping entries that fail to parse.
                            if (parseTraceConfig != null && findByTraceId.getTraceId() == parseTraceConfig.getTraceId()) {
                                parseTraceConfig.setIsUpload(1);
                            }
                            if (parseTraceConfig != null) {
                                arrayList.add(parseTraceConfig);
                            }
                        }
                        if (arrayList.size() > 0) {
                            String str = "";
                            for (TraceConfigDto traceConfigDto : arrayList) {
                                if (traceConfigDto != null) {
                                    String json = toJson(traceConfigDto);
                                    if (!TextUtils.isEmpty(json)) {
                                        str = str + "#" + json;
                                    }
                                }
                            }
                            // Like removeByTraceId, the rebuilt string starts with '#', so the
                            // next split again yields an empty first piece.
                            this.pushInfo = str;
                            PreferenceStore.getInstance().putString(this.cacheKey, this.pushInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats the given list as the set of trace ids to keep. Every stored task whose id is absent
     * from it is removed through removeByTraceId, which rewrites and persists pushInfo on each
     * removal. For example, a list with id 7 against stored ids 7 and 8 removes 8. An empty list
     * returns at once and removes nothing, and the list itself must be non-null.
     */
    public final void removeMissingTasks(ArrayList<TraceConfigDto> arrayList) {
        if (arrayList.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
        }
        String[] split;
        ArrayList<TraceConfigDto> arrayList2;
        // Stored entries are parsed into a separate list first, so the removals below, which
        // replace pushInfo, do not change what is being walked.
        if (!TextUtils.isEmpty(this.pushInfo) && (split = this.pushInfo.split("#")).length > 0) {
            arrayList2 = new ArrayList<>();
            for (String configStr : split) {
                TraceConfigDto parseTraceConfig = parseTraceConfig(configStr);
                if (parseTraceConfig != null) {
                    arrayList2.add(parseTraceConfig);
                }
            }
        } else {
            arrayList2 = null;
        }
        if (arrayList2 != null && arrayList2.size() > 0) {
            // Remove every stored task whose trace id is not in the given list.
            outer:
            for (TraceConfigDto traceConfigDto : arrayList2) {
                if (traceConfigDto != null) {
                    long r = traceConfigDto.getTraceId();
                    for (TraceConfigDto traceConfigDto2 : arrayList) {
                        if (traceConfigDto2 != null && r == traceConfigDto2.getTraceId()) {
                            continue outer;
                        }
                    }
                    // Only the id is passed, so every stored entry sharing it goes in one call.
                    removeByTraceId(r);
                }
            }
        }
    }

    /**
     * Returns null for an empty string, for invalid JSON and for a JSON text whose action is not
     * enable_log_upload (case ignored). This lets every caller skip the empty piece before the
     * first '#' and any foreign entry.
     */
    public final TraceConfigDto parseTraceConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (!"enable_log_upload".equalsIgnoreCase(jSONObject.optString("action"))) {
                return null;
            }
            JSONObject optJSONObject = jSONObject.optJSONObject("content");
            TraceConfigDto traceConfigDto = new TraceConfigDto();
            traceConfigDto.setBusiness(optJSONObject.optString("business"));
            // The trace id is read as a long, as toJson stores it.
            traceConfigDto.setTraceId(optJSONObject.optLong("traceId"));
            traceConfigDto.setImei(optJSONObject.optString("imei"));
            traceConfigDto.setOpenId(optJSONObject.optString("openId"));
            // Missing numeric fields read as 0 and missing strings as "", so a partial entry still
            // yields a task rather than null.
            traceConfigDto.setBeginTime(optJSONObject.optLong("beginTime"));
            traceConfigDto.setEndTime(optJSONObject.optLong("endTime"));
            traceConfigDto.setForce(optJSONObject.optInt("force"));
            traceConfigDto.setTracePkg(optJSONObject.optString("tracePkg"));
            traceConfigDto.setLevel(optJSONObject.optInt("level"));
            traceConfigDto.setConsole(optJSONObject.optInt("console"));
            traceConfigDto.setMaxLogSize(optJSONObject.optInt("maxLogSize"));
            traceConfigDto.setConfigurationChecks(optJSONObject.optInt("configurationChecks"));
            traceConfigDto.setMaxLogInCache(optJSONObject.optInt("maxLogInCache"));
            traceConfigDto.setNearxTraceSimpleRate(optJSONObject.optInt("nearxTraceSimpleRate"));
            traceConfigDto.setKeyWords(optJSONObject.optString("keyWords"));
            // A missing isUpload or source reads as 0, which makes the task eligible for build's
            // upload filter and for selectLatestConfig.
            traceConfigDto.setIsUpload(optJSONObject.optInt("isUpload", 0));
            traceConfigDto.setSource(optJSONObject.optInt("source", 0));
            return traceConfigDto;
        } catch (JSONException e) {
            this.logger.getSimpleLog().e(TAG, e.toString());
            return null;
        }
    }

    /**
     * The check outside the lock skips a duplicate without locking. It is repeated under the lock
     * on the re-parsed json, so two concurrent addConfig calls for one trace id append it only
     * once. Nothing is stored when toJson returns "".
     */
    public final void addConfig(TraceConfigDto traceConfigDto) {
        if (!containsConfig(traceConfigDto)) {
            String json = toJson(traceConfigDto);
            if (!TextUtils.isEmpty(json)) {
                synchronized (this) {
                    if (!TextUtils.isEmpty(json) && !containsConfig(parseTraceConfig(json))) {
                        // When nothing was stored before, pushInfo becomes '#' + json, the same
                        // leading-'#' form that the rebuilding methods produce.
                        if (TextUtils.isEmpty(this.pushInfo)) {
                            this.pushInfo = PreferenceStore.getInstance().preferences.getString(this.cacheKey, "");
                        }
                        // The new entry is appended and persisted at once, so a restart keeps it.
                        this.pushInfo = this.pushInfo + "#" + json;
                        PreferenceStore.getInstance().putString(this.cacheKey, this.pushInfo);
                    }
                }
            }
        }
    }
}
