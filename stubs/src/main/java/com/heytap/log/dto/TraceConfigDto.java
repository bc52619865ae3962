// Stand-in for the HLog log SDK's upload task, which can't be had: one pushed request to upload the logs of a time span.
package com.heytap.log.dto;

public class TraceConfigDto {
    private String business;
    private long traceId;
    private String imei;
    private String openId;
    private long beginTime;
    private long endTime;
    private int force;
    private String tracePkg;
    private int level;
    private int console;
    private int maxLogSize;
    private int configurationChecks;
    private int maxLogInCache;
    private int nearxTraceSimpleRate;
    private String keyWords;
    private int isUpload;
    private int source;

    /** A task is in effect from its begin time to its end time. */
    public boolean isEffective() {
        long now = System.currentTimeMillis();
        return now >= beginTime && now <= endTime;
    }

    public String getBusiness() { return business; }
    public void setBusiness(String business) { this.business = business; }
    public long getTraceId() { return traceId; }
    public void setTraceId(long traceId) { this.traceId = traceId; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getForce() { return force; }
    public void setForce(int force) { this.force = force; }
    public String getTracePkg() { return tracePkg; }
    public void setTracePkg(String tracePkg) { this.tracePkg = tracePkg; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getConsole() { return console; }
    public void setConsole(int console) { this.console = console; }
    public int getMaxLogSize() { return maxLogSize; }
    public void setMaxLogSize(int maxLogSize) { this.maxLogSize = maxLogSize; }
    public int getConfigurationChecks() { return configurationChecks; }
    public void setConfigurationChecks(int configurationChecks) { this.configurationChecks = configurationChecks; }
    public int getMaxLogInCache() { return maxLogInCache; }
    public void setMaxLogInCache(int maxLogInCache) { this.maxLogInCache = maxLogInCache; }
    public int getNearxTraceSimpleRate() { return nearxTraceSimpleRate; }
    public void setNearxTraceSimpleRate(int nearxTraceSimpleRate) { this.nearxTraceSimpleRate = nearxTraceSimpleRate; }
    public String getKeyWords() { return keyWords; }
    public void setKeyWords(String keyWords) { this.keyWords = keyWords; }
    public int getIsUpload() { return isUpload; }
    public void setIsUpload(int isUpload) { this.isUpload = isUpload; }
    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }

    @Override
    public String toString() {
        return "TraceConfigDto{business=" + business + ", traceId=" + traceId + ", beginTime=" + beginTime
                + ", endTime=" + endTime + ", force=" + force + ", isUpload=" + isUpload + ", source=" + source + "}";
    }
}
