package androidx.window.layout;

import androidx.window.core.ConsumerAdapter;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackend;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver;

import app.seedling.SeedlingCacheInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Shared lambda class; caseId selects the body, and ids above 7 use the default branch.
 */
public final class i_2 implements Function0 {
    public final int caseId;

    public i_2(int caseId) {
        this.caseId = caseId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                // Case 0 resolves the window layout backend; it yields null when the class loader
                // is missing, the component is unavailable, or any step throws.
                WindowInfoTracker.Companion companion = WindowInfoTracker.Companion.a;
                ExtensionWindowBackendApi0 api0A = null;
                try {
                    ClassLoader classLoader = WindowInfoTracker.class.getClassLoader();
                    SafeWindowLayoutComponentProvider safeWindowLayoutComponentProvider;
                    if (classLoader != null) {
                        // The same loader feeds both the provider and its consumer adapter so that
                        // the extension types resolve consistently.
                        safeWindowLayoutComponentProvider = new SafeWindowLayoutComponentProvider(classLoader, new ConsumerAdapter(classLoader));
                    } else {
                        safeWindowLayoutComponentProvider = null;
                    }
                    if (safeWindowLayoutComponentProvider != null) {
                        WindowLayoutComponent windowLayoutComponent = safeWindowLayoutComponentProvider.a();
                        if (windowLayoutComponent != null) {
                            ExtensionWindowBackend.Companion backendCompanion = ExtensionWindowBackend.a;
                            ConsumerAdapter consumerAdapter = new ConsumerAdapter(classLoader);
                            backendCompanion.getClass();
                            api0A = ExtensionWindowBackend.Companion.a(windowLayoutComponent, consumerAdapter);
                        }
                    }
                } catch (Throwable unused) {
                    // Any failure leaves the backend unset.
                }
                return api0A;
            case 1:
                return "cache valid------------------------------.";
            case 2:
                // Reads the flag only to initialize the initializer class; the result is a fixed
                // message.
                AtomicBoolean initialized = ServiceGovernInitializer.initialized;
                return "initUpkMoveCallBack";
            case 3:
                return CloudSettingProvider.getLogMessage();
            case 4:
                DotDefaults dotDefaults = DotDefaults.INSTANCE;
                return "sendCloseBranch, os version less than 15";
            case 5:
                return "updateFluidData...";
            case 6:
                CopyOnWriteArrayList copyOnWriteArrayList = BottomCardManager.guaranteedList;
                // Presizes to the list size, or 10 when the size is unknown.
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(copyOnWriteArrayList, 10));
                Iterator it2 = copyOnWriteArrayList.iterator();
                while (it2.hasNext()) {
                    // Every element is cast to SeedlingCacheInfo; any other type in the list
                    // throws ClassCastException.
                    arrayList2.add(((SeedlingCacheInfo) it2.next()).serviceId);
                }
                return androidx.window.embedding.m_2.a("[generateAllGuaranteedList] find all guaranteed service info : ", arrayList2);
            case 7:
                EventHandleManager.Companion companion2 = EventHandleManager.Companion;
                return "[dealWithUserEvent] containsMultiCloseReminderEvents notifyResultChanged";
            default:
                BreenoSwitchSettingObserver.Companion observerCompanion = BreenoSwitchSettingObserver.Companion;
                return "start registerNotifyMetis";
        }
    }
}
