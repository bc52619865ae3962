package com.oplus.nearx.track.internal.db;

import data.ReportField;

/**
 * One recorded crash of a module: its stack trace, the trace's md5 (a crash is identified by module
 * id and md5), the module's version, its extra properties as JSON and the time it was recorded. The
 * annotated fields are the ones a crash report carries.
 */
public class CrashEntity {
    public long moduleId;
    @ReportField
    public String moduleVersion;
    @ReportField
    public String exception;
    @ReportField
    public String md5;
    @ReportField
    public String kvProperties;
    @ReportField
    public long eventTime;
}
