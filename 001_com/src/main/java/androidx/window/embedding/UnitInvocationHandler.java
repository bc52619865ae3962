/*
 * Proxy handler that ignores the method and arguments and answers every call with Kotlin's Unit.
 */
package androidx.window.embedding;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class UnitInvocationHandler implements InvocationHandler {
    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) {
        return kotlin.Unit.INSTANCE;
    }
}
