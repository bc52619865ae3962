/*
 * Supplies one shared coroutine scope whose context combines a SupervisorJob, the main dispatcher
 * and a handler that logs uncaught coroutine exceptions under the tag CardScope. Every coroutine
 * launched through INSTANCE shares that one job, and because it is a supervisor job a failing
 * child does not cancel its siblings.
 */
package app.card3;

import com.oplus.seedling.common.log.SDPLog;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import logging.LogHelper;

public final class CardScope implements CoroutineScope {
 
    private CardScope() {
 
    }
 
    // Logs exceptions thrown by coroutines running in this scope
    private static final class CardExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
        /**
         * Registered under CoroutineExceptionHandler.Key, so a context lookup for the exception
         * handler finds this element.
         */
        CardExceptionHandler(final CoroutineContext.Key<?> key) {
            super(key);
        }

        @Override
        public void handleException(final CoroutineContext context, final Throwable exception) {
            LogHelper.Logger2.error(SDPLog.INSTANCE, "CardScope", "catch exception: " + exception.getMessage(), false, null, false, 0, false, exception, 124, null);
        }
    }
 
    /**
     * Must stay declared above scope, because static fields initialize in textual order and scope
     * reads this one while it is built.
     */
    private static final CoroutineExceptionHandler exceptionHandler = new CardExceptionHandler(CoroutineExceptionHandler.Key);
 
    /**
     * The context combines a supervisor job, the main dispatcher, and the logging handler, and is
     * built once for all users.
     */
    private static final CoroutineContext scope = SupervisorKt.SupervisorJob(null)
            .plus(Dispatchers.getMain())
            .plus(exceptionHandler);
 
    /**
     * The private constructor leaves this as the only instance, so cancelling its job would cancel
     * every coroutine launched through it.
     */
    public static final CardScope INSTANCE = new CardScope();
 
    @Override
    public CoroutineContext getCoroutineContext() {
        return scope;
    }
 
}
