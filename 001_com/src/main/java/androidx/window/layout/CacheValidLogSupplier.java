/*
 * Supplies a fixed log message through the Kotlin Function0 interface, picking it by the integer
 * stored at construction; because that integer is final, one instance returns the same string on
 * every invoke.
 */
package androidx.window.layout;

import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * Shared lambda class; caseId selects the body, and an id that no case names uses the default branch.
 */
public final class CacheValidLogSupplier implements Function0 {
    /**
     * Fixed for the life of the instance; only 1, 2, 4, 5 and 7 have a branch of their own.
     */
    public final int caseId;

    public CacheValidLogSupplier(int caseId) {
        this.caseId = caseId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Ids 3 and 6, like negative values or any other unnamed id, fall to the default and
        // return the registerNotifyMetis message.
        switch (this.caseId) {
            case 1:
                return "cache valid------------------------------.";
            case 2:
                // Cases 1 and 5 return their text directly; this and the other branches first read
                // a static member of another class, which can trigger that class's static
                // initialization.
                AtomicBoolean initialized = ServiceGovernInitializer.initialized;
                return "initUpkMoveCallBack";
            case 4:
                DotDefaults dotDefaults = DotDefaults.INSTANCE;
                return "sendCloseBranch, os version less than 15";
            case 5:
                return "updateFluidData...";
            case 7:
                EventHandleManager.Companion companion2 = EventHandleManager.Companion;
                return "[dealWithUserEvent] containsMultiCloseReminderEvents notifyResultChanged";
            default:
                BreenoSwitchSettingObserver.Companion observerCompanion = BreenoSwitchSettingObserver.Companion;
                return "start registerNotifyMetis";
        }
    }
}
