package com.oplus.nearx.track.internal.db;

/**
 * One recorded crash of a module: its stack trace, the trace's md5 (a crash is identified by module
 * id and md5), the module's version, its extra properties as JSON and the time it was recorded.
 */
public class CrashEntity {
    public long moduleId;
    public String moduleVersion;
    public String exception;
    public String md5;
    public String kvProperties;
    public long eventTime;
}
