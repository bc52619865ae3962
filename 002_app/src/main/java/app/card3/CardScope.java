package app.card3;

import b9.g_2;

import com.oplus.seedling.common.log.SDPLog;

import logging.LogHelper;

import r9.CoroutineScope;
import r9.g0_2;
import r9.l2_2;
import r9.w0_2;

/**
 * Shared coroutine scope; the private constructor keeps INSTANCE the only instance.
 */
public final class CardScope implements CoroutineScope {
 
    private CardScope() {
 
    }
 
    // Logs exceptions thrown by coroutines running in this scope
    private static final class CardExceptionHandler extends b9.a_2 implements g0_2 {
        CardExceptionHandler(final g0_2.a_2 key) {
            super(key);
        }

        /**
         * Failures are only logged; the exception is not rethrown to the caller.
         */
        @Override
        public void handleException(final g_2 context, final Throwable exception) {
            LogHelper.Logger2.b(SDPLog.INSTANCE, "CardScope", "catch exception: " + exception.getMessage(), false, null, false, 0, false, exception, 124, null);
        }
    }
 
    private static final g0_2 exceptionHandler = new CardExceptionHandler(g0_2.b);
 
    /**
     * The context combines the job from l2_2.b, the dispatcher from w0_2.c(), and the logging
     * handler, and is built once for all users.
     */
    private static final g_2 scope = l2_2.b(null, 1, null)
            .plus(w0_2.c())
            .plus(exceptionHandler);
 
    public static final CardScope INSTANCE = new CardScope();
 
    @Override
    public g_2 f() {
        return scope;
    }
 
}
