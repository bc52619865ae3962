// Stand-in for the vendor's wrapper of the hidden android.os.ServiceManager, which can't be had: it
// looks the service up through the framework class by reflection and answers null where that class,
// the method or the service is missing.
package com.oplus.wrapper.os;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class ServiceManager {
    private ServiceManager() {
    }

    public static IBinder getService(String name) {
        return lookUp("getService", name);
    }

    public static IBinder checkService(String name) {
        return lookUp("checkService", name);
    }

    private static IBinder lookUp(String methodName, String name) {
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod(methodName, String.class);
            return (IBinder) method.invoke(null, name);
        } catch (Throwable e) {
            return null;
        }
    }
}
