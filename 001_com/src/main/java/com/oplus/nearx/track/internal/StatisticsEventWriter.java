/*
 * Sends a crash entity as a custom statistics event. toMap reads CrashEntity and its superclasses
 * below Object by reflection, taking ReportField-annotated fields as string values. onRecordCheck
 * wraps that map in an event with fixed IDs and submits it with the app context under the module
 * id. A single shared instance lives in InstanceHolder.
 */
package com.oplus.nearx.track.internal;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import app.report.ContextHolder;
import com.oplus.nearx.track.internal.db.CrashEntity;
import data.ReportField;
import com.oplus.omes.pcc.ssdk.core.RecognizedManagerProvider;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class StatisticsEventWriter extends RecognizedManagerProvider {

    /**
     * Returns null for null input; keys come from ReportField, or the field name when the alias is
     * empty.
     */
    public static HashMap toMap(CrashEntity entity) throws IllegalAccessException {
        if (entity == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        Class cls = CrashEntity.class;
        Class superclass;
        do {
            for (Field field : cls.getDeclaredFields()) {
                ReportField reportField = field.getAnnotation(ReportField.class);
                if (reportField != null) {
                    String alias = reportField.value();
                    String key = TextUtils.isEmpty(alias) ? field.getName() : alias;
                    field.setAccessible(true);
                    // String.valueOf turns a null field into "null" and 7 into "7".
                    hashMap.put(key, String.valueOf(field.get(entity)));
                }
            }
            cls = cls.getSuperclass();
            superclass = Object.class;
        } while (cls != null && cls != superclass);
        return hashMap;
    }

    @Override
    public boolean onRecordCheck(CrashEntity record) {
        boolean sent = true;
        try {
            CustomEvent customEvent = new CustomEvent("01_0000", "01_0000_01", toMap(record));
            Context context = ContextHolder.getAppContext();
            // The long module id is narrowed to int by keeping its low 32 bits, e.g. 4294967297
            // becomes 1.
            NearMeStatistics.onBaseEvent(context, (int) record.moduleId, customEvent);
        } catch (Throwable unused) {
            // Any Throwable, from reflection or from sending, makes the method report the record
            // as unsent.
            sent = false;
        }
        return sent;
    }

    public static final class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first initialized.
         */
        public static final StatisticsEventWriter INSTANCE = new StatisticsEventWriter();
    }
}
