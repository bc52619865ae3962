package androidx.window.embedding;

import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run, and any Throwable is passed up unchanged and unwrapped.
 */
public final class IoScopeTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public IoScopeTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 2:
                    return "updateHasCache cur: " + CardConfigStatusHelper.hasCache.get();
                case 3:
                    // Creates a scope on a new supervisor-style job plus the dispatcher, so a
                    // failure in one child does not cancel the others.
                    return kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
                            kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(kotlinx.coroutines.Dispatchers.getIO()));
                case 5:
                    return "Delete file";
                case 6:
                    return "content://" + app.advice.AdviceAuthorityHelper.INSTANCE.getAdvicePackage() + "/master_switch_status";
                default:
                    {
                        EventHandleManager.Companion companion = EventHandleManager.Companion;
                        return "initHandler end";
                    }
            }
        } catch (Throwable undeclared$) {
            // Lets checked reflection exceptions leave invoke without being wrapped.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
