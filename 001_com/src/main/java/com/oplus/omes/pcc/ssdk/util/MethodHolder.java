/*
 * Immutable wrapper around a reflected Method, stored as the value type in ReflectionCache's map.
 */
package com.oplus.omes.pcc.ssdk.util;

import java.lang.reflect.Method;

public final class MethodHolder {
    public final Method method;

    public MethodHolder(Method method) {
        this.method = method;
    }
}
