package androidx.window.embedding;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.oplus.ums.card.common.AppUtils2;
import com.oplus.ums.card.common.Injector;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run; a value that no case names reaches the default message.
 */
public final class FlowTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public FlowTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                {
                    com.oplus.ums.card.common.log.LogDelegate delegate = com.oplus.ums.card.common.log.CardLogger.delegate;
                    // A shared flow with an extra buffer of 10; the logger delegate read before it
                    // only forces class initialisation.
                    return kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 10, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
                }
            case 3:
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 4:
                {
                    Injector injector = Injector.INSTANCE;
                    // True when either check passes; the second is not evaluated if the first
                    // already holds.
                    return AppUtils2.isDebugBuild(injector.getContext()) || AppUtils2.isOapmBuild(injector.getContext());
                }
            case 5:
                // Every call builds a new Gson that skips fields without Expose, so callers
                // should cache the result through the lazy holder.
                return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            case 6:
                return "cancelTask exist, operation end.";
            case 8:
                // The authority is the advice package name, so the URI follows whichever package
                // that helper reports.
                return Uri.parse("content://".concat(app.advice.AdviceAuthorityHelper.INSTANCE.getAdvicePackage()));
            case 9:
                // Returns the shared database instance, tied to the context of the application
                // holder.
                return LocalRepositoryDatabase.Companion.getInstance(context.AppContextHolder.Companion.getApplication());
            case 10:
                return "updateConfig start";
            case 12:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "initHandler...";
                }
            default:
                return "diffSwitchList is empty";
        }
    }
}
