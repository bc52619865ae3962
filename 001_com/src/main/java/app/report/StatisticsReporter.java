/*
 * Sends cached crash entities to the statistics SDK as a custom event, through one shared
 * instance. The entity's annotated fields become a string map by reflection, and the module id is
 * passed as an int together with the application context.
 */
package app.report;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.tingle.ipc.serviceproxy.ServiceProxy;

import data.ReportData;
import data.ReportField;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class StatisticsReporter extends ServiceProxy {

                public StatisticsReporter() {
                                super(0);
                }

                /**
                 * The instance is created when Holder is first accessed, so class-loading rules
                 * give lazy, thread-safe initialization.
                 */
                public static final class Holder {
                                public static final StatisticsReporter instance = new StatisticsReporter();
                }

                    /**
                     * Returns true only when the event was built and handed to the SDK without
                     * throwing. Any Throwable, including a reflection failure in toFieldMap,
                     * yields false. The int cast keeps only the low 32 bits of larger module ids.
                     */
                    public final boolean reportEvent(CrashEntity record) {
                        boolean result = false;
                        try {
                                CustomEvent event = new CustomEvent("01_0000", "01_0000_01", toFieldMap(record));
                                NearMeStatistics.onBaseEvent(ContextHolder.getAppContext(), (int) record.moduleId, event);//自定义打点方法
                            result = true;
                        } catch (Throwable ignored) {
                        }
                        return result;
                    }

        /**
         * 将带 ReportField 注解的字段转换为键值表
         * @param object 上报数据
         * @return hashmap
         * @throws IllegalAccessException 字段不可访问
         */
        public static HashMap toFieldMap(ReportData object) throws IllegalAccessException {
                if (object == null) {
                        return null;
                }

                Class<?> clz = object.getClass();

                HashMap map = new HashMap();

                // Subclass fields are read first, so a superclass field with the same key
                // overwrites the subclass value in the map.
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
                                        map.put(key, String.valueOf(field.get(object)));
                                }
                        }

                        clz = clz.getSuperclass();

                } while (clz != null && clz != Object.class);
                return map;
        }
}
