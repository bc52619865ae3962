/*
 * Holds one module's crash data (its module id, stack trace and rule) and converts a report object
 * into JSON by reflection.
 */
package app.report;

import android.text.TextUtils;

import data.ReportData;
import data.ReportField;
import module.ModuleInfo;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块的异常记录信息
 */
public final class CrashRecord {

    /**
     * 异常类型模块号
     */
    public long moduleId;

    /**
     * 异常堆栈
     */
    public String stackTrace;

    /**
     * 规则
     */
    public ModuleInfo rule;

    /**
     * Walks the object's class and then each superclass up to Object. Every field annotated with
     * ReportField goes into the JSON under the annotation value, or under the field name when that
     * value is empty. Values are stringified, so a null field becomes "null". Returns null for
     * null input.
     */
    public static JSONObject toJson(ReportData object) throws JSONException, IllegalAccessException {
        if (object == null) {
            return null;
        }

        Class<?> clz = object.getClass();

        JSONObject json = new JSONObject();

        do {

            Field[] fields = clz.getDeclaredFields();

            for (Field field : fields) {
                ReportField reportField = field.getAnnotation(ReportField.class);

                if (reportField != null) {
                    String key = reportField.value();
                    if (TextUtils.isEmpty(key)) {
                        key = field.getName();
                    }
                    field.setAccessible(true);
                    json.put(key, String.valueOf(field.get(object)));
                }
            }

            clz = clz.getSuperclass();

        } while (clz != null && clz != Object.class);
        return json;
    }
}
