/*
 * Keeps a business's log upload tasks as JSON strings joined by "#" in the pushInfo field, loaded
 * lazily from PreferenceStore under DTO_KEY_PRE plus businessKey. Most readers reload that cache
 * from storage when it is empty, split it on "#", parse each piece with parseTask and skip pieces
 * that do not parse. Tasks come in through appendPushInfo, addIfAbsent, addBatch or
 * handleOPushTask, and additions stay in memory until save writes them. checkAllPushTasks,
 * refreshCurrentTask and refreshLatestTask read the list to start uploads on the Logger or to set
 * the current task in its task holder.
 */
package com.heytap.log.config;

import android.text.TextUtils;

import com.heytap.log.Logger;
import com.heytap.log.dto.LogUploadConfig;
import com.heytap.log.uploader.LogUploader;
import com.heytap.log.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * manager to hold all log upload config information.
 */
public class MultiConfigManager {

    private static final String TAG = "NearX-HLog_MultiConfigManager";
    private static final String DTO_KEY_PRE = "opush-nx-dto-";
    /**
     * Throttle window for checkAllPushTasks: 15 * 1000 = 15000 ms, so checks closer together than
     * 15 seconds are ignored.
     */
    private static final long CHECK_INTERVAL = 15 * 1000;
    /**
     * 604800000 ms is 7 days; the constructor overwrites it from the settings, e.g. 3 expire days
     * gives 3 * 86400000 = 259200000 ms.
     */
    private long expireMillis = 604800000L;
    /**
     * Time of the last check that was not throttled; it starts at 0, so the first check always
     * runs.
     */
    private long lastCheckTime = 0;
    private Logger logger;
    private String pushInfo;
    private String businessKey;
    private String storageKey;
    /**
     * When true, refreshCurrentTask rereads the store even though the cache is not empty, then
     * resets the flag.
     */
    private boolean needRefresh = false;

    public MultiConfigManager(Logger logger, String businessKey) {
        this.logger = logger;
        expireMillis = logger.getSettings().getExpireDays() * 24L * 60 * 60 * 1000;
        this.businessKey = businessKey;
        this.storageKey = DTO_KEY_PRE + businessKey;
        // Loads the stored list at construction and sets the current task on the logger's task
        // holder before any push arrives.
        refreshLatestTask();
    }

    /**
     * Entries whose traceId is already stored are dropped, so repeated pushes of one task leave a
     * single entry.
     */
    public synchronized void appendPushInfo(String pushInfo) {
        if (TextUtils.isEmpty(pushInfo)) {
            return;
        }
        if (containsTask(parseTask(pushInfo))) {
            return;
        }
        // The stored string is loaded first so that the new entry is appended to the persisted
        // list and does not replace it.
        if (TextUtils.isEmpty(this.pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        // Every append adds a leading "#", so the string looks like "#{a}#{b}"; splitting gives an
        // empty first piece, which parseTask turns into null and callers skip.
        this.pushInfo = this.pushInfo + "#" + pushInfo;
    }

    public void checkAllPushTasks() {
        long currentCheckTime = System.currentTimeMillis();
        // Example: lastCheckTime 100000 and a call at 110000; 110000 < 115000, so the call only
        // logs and returns.
        if (currentCheckTime < lastCheckTime + CHECK_INTERVAL) {
            logger.log(TAG, "\u68c0\u67e5\u662f\u5426\u9700\u8981\u4e0a\u4f20\u592a\u9891\u7e41,\u5ffd\u7565");
            return;
        }
        // The timestamp is updated before the work, so a check that finds nothing still starts a
        // new 15 second window.
        lastCheckTime = currentCheckTime;
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            logger.log(TAG,"checkAllPushTask existPushInfo : " + pushInfo);
            //清理过期任务，放在这里提升性能
            removeExpired();
            // The split happens after removeExpired, so tasks dropped for age are not uploaded in
            // this pass.
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        // Tasks already uploaded and tasks with source 1 are only logged and never
                        // uploaded from here.
                        if (dto.getIsUpload() == 1 || dto.getSource() == 1) {
                            logger.log(TAG, "checkAllPushTask dto \u5df2\u7ecf\u4e0a\u4f20\u6216\u8005kit\u4efb\u52a1 : " + dto.getTraceId());
                        } else {
                            // Only tasks for the logger's own business whose endTime has passed
                            // are uploaded; a window still open is left for a later check.
                            if (logger.getSettings().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
                                long endTime = dto.getEndTime();
                                if (System.currentTimeMillis() <= endTime) {
                                    //未到上传时间，不操作
                                } else {
                                    // 需要立即上传
                                    logger.uploadByConfig(dto,false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a task pushed as flat JSON: it is parsed with source 2, checked against the local
     * business, stored and persisted, and then the current task is refreshed from the store.
     */
    public void handleOPushTask(String taskInfo) {
        LogUploadConfig dto = parseOPushTask(taskInfo);
        if (dto == null) {
            return;
        }
        if (!logger.getSettings().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
            logger.log(TAG,"opush business is not equal to local business !");
            return;
        }
        logger.log(TAG,"checkOPushPushTask dto : " + dto.toString());
        addIfAbsent(dto);
        save();
        refreshCurrentTask(0);

        long endTime = dto.getEndTime();
        // If the task's window has already ended its logs are uploaded at once; otherwise it waits
        // for checkAllPushTasks.
        if (System.currentTimeMillis() > endTime) {
            String traceId = "" + dto.getTraceId();
            // The boolean argument is true when force is 0; failures are only logged, and only
            // when a simple log is present.
            logger.upload(logger.getSettings().getBusiness(), traceId, dto.getBeginTime(), dto.getEndTime(), dto.getForce() == 0, "", new LogUploader.UploadCallback() {
                @Override
                public void onUploaderFailed(String msg) {
                    if (logger.getSimpleLog() != null) {
                        logger.log(TAG, "push log failure with remote push config !");
                    }
                }
            });
        }
    }

    /**
     * Age is measured from endTime: with 7 expire days, a task that ended 8 days ago is removed,
     * one that ended 6 days ago stays.
     */
    public void removeExpired() {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (System.currentTimeMillis() - dto.getEndTime() > expireMillis) {
                            //超过保留天数的任务直接删除,根据endTime遗弃
                            removeByTraceId(dto.getTraceId());
                            // The store is rewritten after each removal, not once at the end.
                            PreferenceStore.getInstance().putString(storageKey, pushInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the same action/content shape that parseTask reads, so a stored entry survives a
     * round trip; registrationId is always written as "", and a JSONException yields "".
     */
    public String toJson(LogUploadConfig dto) {
        if (dto == null) {
            return "";
        }
        JSONObject message = new JSONObject();
        try {
            message.put("action", "enable_log_upload");
            JSONObject content = new JSONObject();
            content.put("business", dto.getBusiness());
            content.put("traceId", dto.getTraceId());
            content.put("imei", dto.getImei());
            content.put("openId", dto.getOpenId());
            content.put("registrationId", "");
            content.put("beginTime", dto.getBeginTime());
            content.put("endTime", dto.getEndTime());
            content.put("force", dto.getForce());
            content.put("tracePkg", dto.getTracePkg());
            content.put("level", dto.getLevel());
            content.put("console", dto.getConsole());
            content.put("maxLogSize", dto.getMaxLogSize());
            content.put("configurationChecks", dto.getConfigurationChecks());
            content.put("maxLogInCache", dto.getMaxLogInCache());
            content.put("nearxTraceSimpleRate", dto.getNearxTraceSimpleRate());
            content.put("keyWords", dto.getKeyWords());
            content.put("source", dto.getSource());
            content.put("isUpload", dto.getIsUpload());
            message.put("content", content);
            return message.toString();
        } catch (JSONException e) {
            logger.getSimpleLog().e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Blanks both the store and the cache; save alone cannot do this because it skips an empty
     * cache.
     */
    public void clear() {
        PreferenceStore.getInstance().putString(storageKey, "");
        this.pushInfo = "";
    }

    /**
     * Rebuilds the list without the given traceId: entries are parsed, and each one kept is
     * written again through toJson, so pieces that do not parse are dropped as well; every entry
     * with that traceId goes.
     */
    public void removeByTraceId(long traceId) {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            List<LogUploadConfig> rataceIdList = new ArrayList<>();
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (traceId == dto.getTraceId()) {
                            logger.log(TAG,"\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + info);
                            logger.log(TAG,"\u5220\u9664\u6307\u5b9atraceid \u4fe1\u606f : " + traceId);
                            logger.log(TAG,"\u5220\u9664\u6307\u5b9aexistPushInfo \u4fe1\u606f : " + pushInfo);
                            //不需要放入存储
                        } else {
                            logger.log(TAG,"\u4e0d\u9700\u8981\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + info);
                            //保存到新的集合
                            rataceIdList.add(dto);
                        }
                    }
                }
                if (rataceIdList.size() >= 0) {
                    logger.log(TAG,"\u4e0d\u9700\u8981\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + rataceIdList);
                    String newInfo = "";
                    for (LogUploadConfig dto : rataceIdList) {
                        if (dto != null) {
                            String json = toJson(dto);
                            if (!TextUtils.isEmpty(json)) {
                                newInfo += "#" + json;
                            }
                        }
                    }
                    // The new string keeps the leading "#" format and is "" when no entry was
                    // kept; it is written to the store in either case.
                    this.pushInfo = newInfo;
                    logger.log(TAG,"\u5220\u9664\u540eexistPushInfo \u4fe1\u606f : " + this.pushInfo);
                    PreferenceStore.getInstance().putString(storageKey, pushInfo);
                }
            }
        }
    }

    /**
     * 找到traceId最大的任务，设置为当前任务
     */
    public void refreshLatestTask() {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                LogUploadConfig uploadDto = null;
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (uploadDto == null) {
                            uploadDto = dto;
                        }
                        if (dto.getTraceId() > uploadDto.getTraceId() && logger.getSettings().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
                            uploadDto = dto;
                        }
                    }
                }
                if (uploadDto != null) {
                    logger.getTaskHolder().setCurrentTask(uploadDto);
                }
            }
        }
    }

    /**
     * Only entries with isUpload other than 1 and isActive true take part; the first such entry is
     * the starting pick and a larger traceId of the own business replaces it. If none is active
     * the holder's current task is set to null; an empty store leaves the holder unchanged.
     */
    public synchronized void refreshCurrentTask(long traceId) {
        if (TextUtils.isEmpty(pushInfo)||needRefresh) {
            needRefresh = false;
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                LogUploadConfig uploadDto = null;
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null&&dto.getIsUpload()!=1) {
                        if (uploadDto == null&&dto.isActive()) {
                            uploadDto = dto;
                        }
                        //判断是否可以上传
                        if (dto.isActive() && dto.getTraceId() > uploadDto.getTraceId() && logger.getSettings().getBusiness().equalsIgnoreCase(dto.getBusiness())) {
                            uploadDto = dto;
                        }
                    }
                }
                if (uploadDto != null&&uploadDto.isActive()) {
                    logger.getTaskHolder().setCurrentTask(uploadDto);
                }else{
                    logger.getTaskHolder().setCurrentTask(null);
                }
            }
        }
    }

    /**
     * Returns the first stored entry with this traceId, or null.
     */
    public LogUploadConfig findTask(long traceId) {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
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
     * Returns null, not an empty list, when nothing is stored.
     */
    public List getAll() {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                List<LogUploadConfig> all = new ArrayList<>();
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        all.add(dto);
                    }
                }
                return all;
            }
        }
        return null;
    }

    /**
     * Matches on traceId only, so the other fields of dto are ignored; dto must not be null
     * because its traceId is read.
     */
    public boolean containsTask(LogUploadConfig dto) {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
                    boolean b = false;
                    LogUploadConfig tmpDto = parseTask(info);
                    if(tmpDto!=null){
                        if(dto.getTraceId()==tmpDto.getTraceId()){
                            b = true;
                        }
                    }
                    if (b) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for any stored task whose source is not 1; unknown traceIds give false.
     */
    public boolean isPending(long traceId){
        LogUploadConfig dto=findTask(traceId);
        if (dto!=null&&dto.getSource() != 1) {//不是kit任务才有必要pending
            return true;
        }
        return false;
    }

    /**
     * Unknown traceIds give true, as do stored tasks with isUpload 0; a stored task with any other
     * isUpload value gives false.
     */
    public boolean canUpload(long traceId) {
        if (TextUtils.isEmpty(pushInfo)) {
            this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        }
        if (!TextUtils.isEmpty(pushInfo)) {
            String[] arr = pushInfo.split("#");
            if (arr.length > 0) {
                for (String info : arr) {
                    LogUploadConfig dto = parseTask(info);
                    if (dto != null) {
                        if (traceId == dto.getTraceId()) {
                            //已经本地存在了，不需要重复上传了
                            logger.log(TAG,"traceId " + dto.getTraceId() + " have already exsited in local !");
                            if (dto.getIsUpload() == 0) {//未上传就放行
                                return true;
                            } else {
                                logger.log(TAG,"traceId " + dto.getTraceId() + " have already uploaded in local !");
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public void markUploadedById(long traceId) {
        LogUploadConfig config = findTask(traceId);
        markUploaded(config);
    }

    /**
     * Sets isUpload to 1 on every entry with the given traceId and rewrites the whole list through
     * toJson, which drops pieces that do not parse; nothing is written when no entry parses.
     */
    public synchronized void markUploaded(LogUploadConfig dto) {
        if (dto != null) {
            if (TextUtils.isEmpty(pushInfo)) {
                this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
            }
            if (!TextUtils.isEmpty(pushInfo)) {
                List<LogUploadConfig> rataceIdList = new ArrayList<>();
                String[] arr = pushInfo.split("#");
                if (arr.length > 0) {
                    for (String info : arr) {
                        LogUploadConfig tempDto = parseTask(info);
                        if (tempDto != null) {
                            if (dto.getTraceId() == tempDto.getTraceId()) {
                                tempDto.setIsUpload(1);
                            }
                        }
                        if (tempDto != null) {
                            rataceIdList.add(tempDto);
                        }
                    }
                    //重新写入存储
                    if (rataceIdList.size() > 0) {
                        String newInfo = "";
                        for (LogUploadConfig config : rataceIdList) {
                            if (config != null) {
                                String json = toJson(config);
                                if (!TextUtils.isEmpty(json)) {
                                    newInfo += "#" + json;
                                }
                            }
                        }
                        this.pushInfo = newInfo;
                        PreferenceStore.getInstance().putString(storageKey, pushInfo);
                    }
                }
            }
        }
    }

    /**
     * remove all config which not in this list.
     */
    public void removeMissing(List<LogUploadConfig> all) {
        if (all == null || all.size() == 0) {
            return;
        }
        List<LogUploadConfig> local = getAll();
        if (local != null && local.size() > 0) {
            Iterator<LogUploadConfig> iterator = local.iterator();
            while (iterator.hasNext()) {
                LogUploadConfig logUploadConfig = iterator.next();
                if (logUploadConfig != null) {
                    long traceId = logUploadConfig.getTraceId();
                    boolean isExsit = false;
                    for (LogUploadConfig remote : all) {
                        if (remote != null) {
                            if (traceId == remote.getTraceId()) {
                                isExsit = true;
                                break;
                            }
                        }
                    }
                    if (!isExsit) {
                        // Each removal rebuilds and persists the whole string; the iterator walks
                        // the list taken from getAll before removals began.
                        removeByTraceId(traceId);
                    }
                }
            }
        }
    }

    /**
     * Accepts only {"action":"enable_log_upload","content":{...}}; any other action gives null,
     * and input that is not valid JSON gives null after the error is logged.
     */
    public LogUploadConfig parseTask(String pushInfo) {
        if (TextUtils.isEmpty(pushInfo)) {
            return null;
        }
        try {
            JSONObject message = new JSONObject(pushInfo);
            String action = message.optString("action");
            if (!"enable_log_upload".equalsIgnoreCase(action)) {
                return null;
            }
            JSONObject content = message.optJSONObject("content");
            LogUploadConfig dto = new LogUploadConfig();
            dto.setBusiness(content.optString("business"));
            // traceId is read as a long, matching how it is handled elsewhere. Missing fields
            // default to 0 or "".
            dto.setTraceId(content.optLong("traceId"));
            dto.setImei(content.optString("imei"));
            dto.setOpenId(content.optString("openId"));
            dto.setBeginTime(content.optLong("beginTime"));
            dto.setEndTime(content.optLong("endTime"));
            dto.setForce(content.optInt("force"));
            dto.setTracePkg(content.optString("tracePkg"));
            dto.setLevel(content.optInt("level"));
            dto.setConsole(content.optInt("console"));
            dto.setMaxLogSize(content.optInt("maxLogSize"));
            dto.setConfigurationChecks(content.optInt("configurationChecks"));
            dto.setMaxLogInCache(content.optInt("maxLogInCache"));
            dto.setNearxTraceSimpleRate(content.optInt("nearxTraceSimpleRate"));
            dto.setKeyWords(content.optString("keyWords"));
            // isUpload and source default to 0 when absent.
            dto.setIsUpload(content.optInt("isUpload", 0));//0未上传，1已上传
            dto.setSource(content.optInt("source", 0));
            return dto;
        } catch (JSONException e) {
            logger.getSimpleLog().e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Reads the fields at the top level with no action check, unlike parseTask, and stamps source
     * 2 on the result.
     */
    public LogUploadConfig parseOPushTask(String pushInfo) {
        if (TextUtils.isEmpty(pushInfo)) {
            return null;
        }
        try {
            JSONObject message = new JSONObject(pushInfo);
            LogUploadConfig dto = new LogUploadConfig();
            dto.setBusiness(message.optString("business"));
            dto.setTraceId(message.optLong("traceId"));
            dto.setImei(message.optString("imei"));
            dto.setOpenId(message.optString("openId"));
            dto.setBeginTime(message.optLong("beginTime"));
            dto.setEndTime(message.optLong("endTime"));
            dto.setForce(message.optInt("force"));
            dto.setTracePkg(message.optString("tracePkg"));
            dto.setLevel(message.optInt("level"));
            dto.setConsole(message.optInt("console"));
            dto.setMaxLogSize(message.optInt("maxLogSize"));
            dto.setConfigurationChecks(message.optInt("configurationChecks"));
            dto.setMaxLogInCache(message.optInt("maxLogInCache"));
            dto.setNearxTraceSimpleRate(message.optInt("nearxTraceSimpleRate"));
            dto.setKeyWords(message.optString("keyWords"));
            dto.setIsUpload(message.optInt("isUpload", 0));//0未上传，1已上传
            dto.setSource(2);
            return dto;
        } catch (JSONException e) {
            logger.getSimpleLog().e(TAG, e.toString());
        }
        return null;
    }

    public void save() {
        // An empty cache is not written, so the stored list keeps its old value; use clear to
        // blank it.
        if (!TextUtils.isEmpty(pushInfo)) {
            PreferenceStore.getInstance().putString(storageKey, pushInfo);
        }
    }

    /**
     * Drops any unsaved additions by replacing the cache with what is stored; the result is always
     * true.
     */
    public boolean reload() {
        this.pushInfo = PreferenceStore.getInstance().getString(storageKey, "");
        return true;
    }

    public void addIfAbsent(LogUploadConfig dto) {
        if (!containsTask(dto)) {
            String newInfo = toJson(dto);
            addPushInfo(newInfo);
        }
    }

    public void addPushInfo(String newInfo) {
        if (!TextUtils.isEmpty(newInfo)) {
            appendPushInfo(newInfo);
        }
    }

    public void addBatch(List<LogUploadConfig> configs) {
        if (configs == null || configs.size() < 1) {
            return;
        }
        for (LogUploadConfig config : configs) {
            if (config != null) {
                // Batch tasks are all stamped with source 0 before insertion; a null config is
                // skipped.
                config.setSource(0);//来源先置为0
                addIfAbsent(config);
            }
        }
        // One save after the loop persists the whole batch in a single write.
        save();
    }
}
