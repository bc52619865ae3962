package com.oplus.nearx.track.internal.db;

import android.database.Cursor;

import data.ReportData;
import data.ReportField;

/**
 * One recorded crash of a module: its stack trace, the trace's md5 (a crash is identified by module
 * id and md5), the module's version, its extra properties as JSON and the time it was recorded. The
 * annotated fields are the ones a crash report carries.
 */
public class CrashEntity extends ReportData {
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

    /** The crash of the cursor's current row of table_exception_cache. */
    public static CrashEntity fromCursor(Cursor cursor) {
        CrashEntity entity = new CrashEntity();
        entity.moduleId = cursor.getLong(cursor.getColumnIndexOrThrow("module_id"));
        entity.moduleVersion = cursor.getString(cursor.getColumnIndexOrThrow("module_version"));
        entity.exception = cursor.getString(cursor.getColumnIndexOrThrow("exception"));
        entity.md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
        entity.kvProperties = cursor.getString(cursor.getColumnIndexOrThrow("kv_properties"));
        entity.eventTime = cursor.getLong(cursor.getColumnIndexOrThrow("event_time"));
        return entity;
    }
}
