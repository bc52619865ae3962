/*
 * Holds one module's crash registration: its id, its tracker and the latest stack trace. toJson
 * reads CrashEntity and each superclass below Object by reflection and copies only the fields
 * annotated with ReportField.
 */
package com.oplus.nearx.track.internal;

import android.text.TextUtils;

import com.oplus.nearx.track.ExceptionTracker;
import com.oplus.nearx.track.internal.db.CrashEntity;
import data.ReportField;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExceptionRecord {
    public long moduleId;
    public String stackTrace;
    public ExceptionTracker listener;

    /**
     * Returns null for null input; keys use ReportField or the field name.
     */
    public static JSONObject toJson(CrashEntity entity) throws JSONException, IllegalAccessException {
        if (entity == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        Class cls = CrashEntity.class;
        Class superclass;
        do {
            for (Field field : cls.getDeclaredFields()) {
                ReportField reportField = field.getAnnotation(ReportField.class);
                if (reportField != null) {
                    String alias = reportField.value();
                    String key = TextUtils.isEmpty(alias) ? field.getName() : alias;
                    field.setAccessible(true);
                    // Every value is stored as a string, so a null field becomes "null" and a
                    // number such as 42 becomes "42".
                    jsonObject.put(key, String.valueOf(field.get(entity)));
                }
            }
            cls = cls.getSuperclass();
            superclass = Object.class;
        } while (cls != null && cls != superclass);
        return jsonObject;
    }
}
