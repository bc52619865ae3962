// Stand-in for the browser tools' system-property reader, which can't be had: it reads android.os.SystemProperties by reflection and answers the default where that fails.
package com.heytap.browser.tools.util;

import java.lang.reflect.Method;

public final class SystemPropertiesReflect {
    private SystemPropertiesReflect() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return def;
        }
    }
}
