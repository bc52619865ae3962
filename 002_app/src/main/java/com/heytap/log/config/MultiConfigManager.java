/*
 * Keeps a per-business list of log-upload tasks in a preference string, stored under a key built
 * from the business key, with entries joined by "#" and each entry a JSON object whose action is
 * enable_log_upload and whose content holds the task fields. Most methods reload the string from
 * the store when the in-memory copy is empty, split it on "#", parse each piece with parseTask and
 * skip pieces that do not parse. Methods that change entries rebuild the string from toJson output
 * and write it back. Tasks arriving from push, from a batch or found on a periodic check are
 * compared by traceId. Tasks whose end time has passed are handed to the logger for upload, and
 * the active task with the highest traceId is chosen as the logger's current task.
 */
package com.heytap.log.config;

import android.text.TextUtils;

import com.heytap.log.Logger;
import com.heytap.log.dto.LogUploadConfig;
import com.heytap.log.uploader.Uploader;
import com.heytap.log.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiConfigManager {

    /**
     * Age limit for finished tasks, counted from their end time. The default of 7 days is
     * 604,800,000 ms, but the constructor always replaces it with the configured number of days.
     */
    private long expireMillis = 7 * 24 * 60 * 60 * 1000L;
    private Logger logger;
    /**
     * Wall-clock time of the last checkAllPushTasks run that passed the throttle; 0 lets the first
     * call through.
     */
    private long lastCheckTime = 0;
    /**
     * In-memory copy of the stored "#"-joined task string. It may start with "#", which yields an
     * empty first piece that parseTask turns into null.
     */
    private String pushInfo;
    private String businessKey;

    private String storageKey;

    /**
     * When true, the next refreshCurrentTask rereads the store even if the cached string is not
     * empty; that method then resets it to false.
     */
    private boolean needRefresh = false;

    public MultiConfigManager(Logger logger, String businessKey) {
        this.logger = logger;
        // A configured 3 days gives 3 * 86,400,000 = 259,200,000 ms. The 24L literal makes the
        // product long before the larger factors are applied.
        this.expireMillis = logger.getConfig().getExpireDays() * 24L * 60 * 60 * 1000;
        this.businessKey = businessKey;
        this.storageKey = "opush-nx-dto-" + businessKey;

        // Picks a current task for the logger from whatever is already stored, before any push
        // arrives.
        this.refreshLatestTask();
    }

    /**
     * Adds one serialized task to the in-memory string only. Nothing is written to the store here,
     * so callers must call save afterwards, as handleOPushTask and addBatch do.
     */
    public synchronized void appendPushInfo(String pushInfo) {
        if (TextUtils.isEmpty(pushInfo)) {
            return;
        }
        LogUploadConfig dto = parseTask(pushInfo);
        if (this.containsTask(dto)) {
            return;
        }
        // Loads the stored entries first so that appending does not replace tasks written by an
        // earlier session.
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }

        // When the store was empty this gives "#{json}", so the string keeps its leading
        // separator.
        this.pushInfo += ("#" + pushInfo);
    }

    /**
     * Scans stored tasks and asks the logger to upload those whose end time has passed. Calls are
     * throttled to one every 15 seconds: after a check at 100,000 ms, a call at 110,000 is ignored
     * because 110,000 < 115,000.
     */
    public void checkAllPushTasks() {
        long now = System.currentTimeMillis();
        if (now < lastCheckTime + 15 * 1000) {
            logger.logInfo("NearX-HLog_MultiConfigManager", "检查是否需要上传太频繁,忽略");
            return;
        }

        lastCheckTime = now;
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            logger.logInfo("NearX-HLog_MultiConfigManager", "checkAllPushTask existPushInfo : " + this.pushInfo);
            // Expired entries are pruned before the scan. The split below uses the string as it is
            // after that pruning.
            this.removeExpired();
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        // Tasks already marked uploaded and tasks with source 1 are not uploaded
                        // from here.
                        if (dto.getIsUpload() == 1 || dto.getSource() == 1) {
                            logger.logInfo("NearX-HLog_MultiConfigManager", "checkAllPushTask dto 已经上传或者kit任务 : " + dto.getTraceId());
                            continue;
                        }

                        if (!logger.getConfig().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
                            continue;
                        }

                        // Only tasks whose window has closed are uploaded. A task still running is
                        // left for a later check.
                        if (System.currentTimeMillis() > dto.getEndTime()) {
                            this.logger.uploadPushTask(dto, false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Handles a raw task JSON received by push, without the action wrapper. Tasks for another
     * business are dropped. Otherwise the task is stored if its traceId is new, persisted, and the
     * current task is re-chosen.
     */
    public void handleOPushTask(String pushInfo) {
        LogUploadConfig dto = parseOPushTask(pushInfo);

        if (dto == null) {
            return;
        }

        if (!this.logger.getConfig().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
            logger.logInfo("NearX-HLog_MultiConfigManager", "opush business is not equal to local business !");
            return;
        }

        logger.logInfo("NearX-HLog_MultiConfigManager", "checkOPushPushTask dto : " + dto.toString());

        // addIfAbsent changes only memory, so save must follow before refreshCurrentTask, which
        // may reread the store.
        this.addIfAbsent(dto);
        this.save();
        refreshCurrentTask(0);

        // Uploads immediately only when the task's window has already ended. A force value of 0 is
        // passed as true and any other value as false. The callbacks only log, and only when a
        // simple log exists.
        if (System.currentTimeMillis() > dto.getEndTime()) {
            logger.uploadLog(this.logger.getConfig().getBusiness(), dto.getTraceId() + "", dto.getBeginTime(), dto.getEndTime(), dto.getForce() == 0,
                    "", new Uploader.UploaderCallback() {
                        @Override
                        public void onUploaderSuccess() {
                            if (logger.getSimpleLog() != null)
                                logger.logInfo("NearX-HLog_MultiConfigManager", "push log successfully with remote push config !");
                        }

                        @Override
                        public void onUploaderFailed(String sourcePath) {
                            if (logger.getSimpleLog() != null)
                                logger.logInfo("NearX-HLog_MultiConfigManager", "push log failure with remote push config !");
                        }
                    });
        }
    }

    /**
     * Deletes every task whose end time lies more than expireMillis in the past, persisting after
     * each removal. With the 7-day default, a task that ended 8 days ago is removed and one that
     * ended 6 days ago stays.
     */
    public void removeExpired() {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null && System.currentTimeMillis() - dto.getEndTime() > this.expireMillis) {
                        this.removeByTraceId(dto.getTraceId());
                        PreferenceStore.getInstance().putString(storageKey, this.pushInfo);
                    }
                }
            }
        }
    }

    /**
     * Serializes a task into the same wrapped form that parseTask reads. It returns "" for a null
     * task or a JSON error, and callers skip empty results.
     */
    public String toJson(LogUploadConfig task) {
        if (task == null) {
            return "";
        }

        JSONObject taskObj = new JSONObject();
        try {
            taskObj.put("action", "enable_log_upload");

            JSONObject dtoObj = new JSONObject();
            dtoObj.put("business", task.getBusiness());
            dtoObj.put("traceId", task.getTraceId());
            dtoObj.put("imei", task.getImei());
            dtoObj.put("openId", task.getOpenId());
            // registrationId is always written as an empty string, and parseTask does not read it
            // back.
            dtoObj.put("registrationId", "");
            dtoObj.put("beginTime", task.getBeginTime());
            dtoObj.put("endTime", task.getEndTime());
            dtoObj.put("force", task.getForce());
            dtoObj.put("tracePkg", task.getTracePkg());

            dtoObj.put("level", task.getLevel());
            dtoObj.put("console", task.getConsole());

            dtoObj.put("maxLogSize", task.getMaxLogSize());
            dtoObj.put("configurationChecks", task.getConfigurationChecks());

            dtoObj.put("maxLogInCache", task.getMaxLogInCache());
            dtoObj.put("nearxTraceSimpleRate", task.getNearxTraceSimpleRate());

            dtoObj.put("keyWords", task.getKeyWords());

            dtoObj.put("source", task.getSource());

            //用来标记日志是否上传成功
            dtoObj.put("isUpload", task.getIsUpload());

            taskObj.put("content", dtoObj);

            return taskObj.toString();
        } catch (JSONException e) {
            logger.getSimpleLog().e("NearX-HLog_MultiConfigManager", e.toString());
        }

        return "";
    }

    /**
     * Writes the empty string straight to the store, because save never writes an empty string.
     */
    public void clear() {
        PreferenceStore.getInstance().putString(storageKey, "");
        this.pushInfo = "";
    }

    /**
     * Rebuilds the stored string without entries matching traceId and persists it. Pieces that
     * fail to parse are dropped as well, since only parsed tasks are written back.
     */
    public void removeByTraceId(long traceId) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            List<LogUploadConfig> taskList = new ArrayList<>();
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null && traceId == dto.getTraceId()) {
                        logger.logInfo("NearX-HLog_MultiConfigManager", "删除指定info 信息 : " + info);
                        logger.logInfo("NearX-HLog_MultiConfigManager", "删除指定traceid 信息 : " + traceId);
                        logger.logInfo("NearX-HLog_MultiConfigManager", "删除指定existPushInfo 信息 : " + this.pushInfo);
                        continue;
                    }

                    if (dto != null) {
                        logger.logInfo("NearX-HLog_MultiConfigManager", "不需要删除指定info 信息 : " + info);
                        taskList.add(dto);
                    }
                }

                // If every entry was removed, tempString stays "", so the store is set to an empty
                // string.
                if (taskList.size() >= 0) {
                    logger.logInfo("NearX-HLog_MultiConfigManager", "不需要删除指定info 信息 : " + taskList);
                    String tempString = "";
                    for (LogUploadConfig dto : taskList) {
                        if (dto != null) {
                            String itemJson = toJson(dto);
                            if (!TextUtils.isEmpty(itemJson))
                                tempString = tempString
                                        + "#"
                                        + itemJson;
                        }
                    }
                    this.pushInfo = tempString;
                    logger.logInfo("NearX-HLog_MultiConfigManager", "删除后existPushInfo 信息 : " + this.pushInfo);
                    PreferenceStore.getInstance().putString(storageKey, this.pushInfo);
                }

            }
        }
    }


    /**
     * Sets the logger's current task to a stored task with the highest traceId. Activity and
     * upload state are not checked. The first parsed task is taken whatever its business, and
     * later ones replace it only when both higher and of this business. An empty store leaves the
     * current task unchanged.
     */
    public void refreshLatestTask() {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                LogUploadConfig maxTraceIdDto = null;
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (maxTraceIdDto == null || (dto.getTraceId() > maxTraceIdDto.getTraceId()
                                && logger.getConfig().getBusiness().equalsIgnoreCase(dto.getBusiness()))) {
                            maxTraceIdDto = dto;
                        }
                    }
                }

                if (maxTraceIdDto != null) {
                    this.logger.getTaskManager().setCurrentTask(maxTraceIdDto);
                }
            }
        }
    }


    /**
     * Re-chooses the current task among stored tasks that are active and not yet uploaded. The
     * taskId argument is not read.
     */
    public synchronized void refreshCurrentTask(long taskId) {
        if (TextUtils.isEmpty(this.pushInfo) || needRefresh) {
            needRefresh = false;
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }

        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                LogUploadConfig maxTraceIdDto = null;
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {

                        if (dto.getIsUpload() == 1){
                            continue;
                        }

                        // The first active task is accepted whatever its business. After that, an
                        // active task replaces it only with a higher traceId and a business
                        // matching the logger's, compared ignoring case.
                        if ((maxTraceIdDto == null && dto.isActive())
                                || (dto.isActive() && dto.getTraceId() > maxTraceIdDto.getTraceId()
                                && logger.getConfig().getBusiness().equalsIgnoreCase(dto.getBusiness()))) {
                            maxTraceIdDto = dto;
                        }
                    }
                }

                // With no active candidate the current task is cleared to null. With an empty
                // store nothing is set.
                if (maxTraceIdDto != null && maxTraceIdDto.isActive()) {
                    this.logger.getTaskManager().setCurrentTask(maxTraceIdDto);
                } else {
                    this.logger.getTaskManager().setCurrentTask(null);
                }

            }
        }
    }


    /**
     * Returns the first stored task with this traceId, or null when none matches or the store is
     * empty.
     */
    public LogUploadConfig findTask(long traceId) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (traceId == dto.getTraceId()) {
                            return dto;
                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers must check for
     * null.
     */
    public List<LogUploadConfig> getAll() {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                List<LogUploadConfig> tasks = new ArrayList<>();
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        tasks.add(dto);
                    }
                }

                return tasks;
            }
        }

        return null;
    }

    /**
     * Matches by traceId alone; other fields are not compared.
     */
    public boolean containsTask(LogUploadConfig task) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }

        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (task.getTraceId() == dto.getTraceId()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * True only for a stored task whose source is not 1.
     */
    public boolean isPending(long pushTaskId) {
        LogUploadConfig existTask = findTask(pushTaskId);
        if (existTask != null && existTask.getSource() != 1) {
            return true;
        }

        return false;
    }

    /**
     * Answers false only for a stored task with this traceId whose isUpload is non-zero. Unknown
     * ids and an empty store give true.
     */
    public boolean canUpload(long pushTaskId) {
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (pushTaskId == dto.getTraceId()) {
                            logger.logInfo("NearX-HLog_MultiConfigManager", "traceId " + dto.getTraceId()
                                    + " have already exsited in local !");
                            if (dto.getIsUpload() != 0) {
                                logger.logInfo("NearX-HLog_MultiConfigManager", "traceId " + dto.getTraceId()
                                        + " have already uploaded in local !");
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * When the id is not found, findTask gives null and markUploaded returns without change.
     */
    public void markUploadedById(long pushTaskId) {
        LogUploadConfig existTask = findTask(pushTaskId);
        this.markUploaded(existTask);
    }

    /**
     * Sets isUpload to 1 on every entry matching the task's traceId, then rewrites and persists
     * the whole string. Unparsable pieces are dropped in the rewrite.
     */
    public synchronized void markUploaded(LogUploadConfig task) {
        if (task == null) {
            return;
        }
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(this.pushInfo)) {
            List<LogUploadConfig> taskList = new ArrayList<>();
            String[] splits = this.pushInfo.split("#");
            if (splits.length > 0) {
                for (String info : splits) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null && task.getTraceId() == dto.getTraceId()) {
                        dto.setIsUpload(1);
                    }

                    if (dto != null) {
                        taskList.add(dto);
                    }
                }

                // When no piece parses, the cached string and the store are left as they were.
                if (taskList.size() > 0) {
                    String tempString = "";
                    for (LogUploadConfig dto : taskList) {
                        if (dto != null) {
                            String itemJson = toJson(dto);
                            if (!TextUtils.isEmpty(itemJson))
                                tempString = tempString
                                        + "#"
                                        + itemJson;
                        }
                    }
                    this.pushInfo = tempString;
                    PreferenceStore.getInstance().putString(storageKey, this.pushInfo);
                }
            }
        }
    }

    /**
     * Deletes local tasks whose traceId is absent from the remote list. A null or empty remote
     * list deletes nothing. Each deletion rewrites the store, so n missing tasks cause n writes.
     */
    public void removeMissing(List<LogUploadConfig> remoteTasks) {
        if (remoteTasks == null || remoteTasks.size() == 0) {
            return;
        }
        List<LogUploadConfig> localTasks = this.getAll();
        if (localTasks != null && localTasks.size() > 0) {
            for (LogUploadConfig localTask : localTasks) {
                if (localTask == null) {
                    continue;
                }

                boolean found = false;
                for (LogUploadConfig remoteTask : remoteTasks) {
                    if (remoteTask == null) {
                        continue;
                    }
                    if (localTask.getTraceId() == remoteTask.getTraceId()) {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    removeByTraceId(localTask.getTraceId());
            }
        }
    }

    /**
     * Reads one stored entry. It returns null for empty input and for an action other than
     * enable_log_upload, ignoring case. On a JSON error it logs and returns null. Missing numeric
     * fields become 0.
     */
    public LogUploadConfig parseTask(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        LogUploadConfig target = null;
        try {
            JSONObject taskObj = new JSONObject(info);
            String action = taskObj.optString("action");
            // Entries with another action are ignored by every reader, since they all go through
            // this check.
            if (!"enable_log_upload".equalsIgnoreCase(action)) {
                return target;
            }

            JSONObject dtoObj = taskObj.optJSONObject("content");

            target = new LogUploadConfig();
            target.setBusiness(dtoObj.optString("business"));
            // traceId is read as a long, matching how traceIds are compared elsewhere.
            target.setTraceId(dtoObj.optLong("traceId"));
            target.setImei(dtoObj.optString("imei"));
            target.setOpenId(dtoObj.optString("openId"));

            target.setBeginTime(dtoObj.optLong("beginTime"));
            target.setEndTime(dtoObj.optLong("endTime"));
            target.setForce(dtoObj.optInt("force"));
            target.setTracePkg(dtoObj.optString("tracePkg"));
            target.setLevel(dtoObj.optInt("level"));
            target.setConsole(dtoObj.optInt("console"));

            target.setMaxLogSize(dtoObj.optInt("maxLogSize"));
            target.setConfigurationChecks(dtoObj.optInt("configurationChecks"));

            target.setMaxLogInCache(dtoObj.optInt("maxLogInCache"));
            target.setNearxTraceSimpleRate(dtoObj.optInt("nearxTraceSimpleRate"));

            target.setKeyWords(dtoObj.optString("keyWords"));

            // Defaults of 0 mean a task stored without these keys counts as not uploaded and not
            // of source 1.
            target.setIsUpload(dtoObj.optInt("isUpload", 0));
            target.setSource(dtoObj.optInt("source", 0));

        } catch (JSONException e) {
            logger.getSimpleLog().e("NearX-HLog_MultiConfigManager", e.toString());
        }

        return target;
    }

    /**
     * Reads a push payload that has the task fields at top level instead of under content. It
     * returns null for empty input or invalid JSON.
     */
    public LogUploadConfig parseOPushTask(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        LogUploadConfig target = null;
        try {
            JSONObject dtoObj = new JSONObject(info);

            target = new LogUploadConfig();
            target.setBusiness(dtoObj.optString("business"));
            target.setTraceId(dtoObj.optLong("traceId"));
            target.setImei(dtoObj.optString("imei"));
            target.setOpenId(dtoObj.optString("openId"));

            target.setBeginTime(dtoObj.optLong("beginTime"));
            target.setEndTime(dtoObj.optLong("endTime"));
            target.setForce(dtoObj.optInt("force"));
            target.setTracePkg(dtoObj.optString("tracePkg"));
            target.setLevel(dtoObj.optInt("level"));
            target.setConsole(dtoObj.optInt("console"));

            target.setMaxLogSize(dtoObj.optInt("maxLogSize"));
            target.setConfigurationChecks(dtoObj.optInt("configurationChecks"));

            target.setMaxLogInCache(dtoObj.optInt("maxLogInCache"));
            target.setNearxTraceSimpleRate(dtoObj.optInt("nearxTraceSimpleRate"));

            target.setKeyWords(dtoObj.optString("keyWords"));

            target.setIsUpload(dtoObj.optInt("isUpload", 0));
            // Source is fixed at 2, overriding any value in the payload, so push tasks stay
            // eligible for checkAllPushTasks and isPending.
            target.setSource(2);

        } catch (JSONException e) {
            logger.getSimpleLog().e("NearX-HLog_MultiConfigManager", e.toString());
        }

        return target;
    }

    /**
     * Persists the cached string only when it is not empty.
     */
    public void save() {
        if (!TextUtils.isEmpty(this.pushInfo)) {
            PreferenceStore.getInstance().putString(storageKey, this.pushInfo);
        }
    }

    /**
     * Replaces the cache with the stored value, dropping appended but unsaved entries. It always
     * returns true.
     */
    public boolean reload() {
        this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        return true;
    }

    /**
     * Serializes and appends the task when its traceId is not stored yet. The change stays in
     * memory until save.
     */
    public void addIfAbsent(LogUploadConfig config) {
        if (!this.containsTask(config)) {
            this.addPushInfo(toJson(config));
        }
    }

    public void addPushInfo(String pushInfo) {
        if (!TextUtils.isEmpty(pushInfo)) {
            this.appendPushInfo(pushInfo);
        }
    }

    /**
     * Adds each non-null task with source reset to 0, skipping traceIds already stored, then
     * persists once at the end.
     */
    public void addBatch(List<LogUploadConfig> tasks) {
        if (tasks == null || tasks.size() < 1) {
            return;
        }

        for (LogUploadConfig task : tasks) {
            if (task != null) {
                // This overwrites the caller's object, so the task's source is 0 after the call.
                task.setSource(0);
                this.addIfAbsent(task);
            }
        }
        this.save();
    }
}
