package androidx.window.embedding;

import com.garsatia.server.content.scan.updater.ServiceInfoUpdater;

import kotlin.jvm.functions.Function0;

import cloud.CloudEntityStore;
import sdl.SdlCache;

/**
 * Selector-dispatched supplier. There is no case 3, so 3 and any value above 7 return a new
 * SdlCache.
 */
public final class SdlTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return "getCardSwitchingMappings";
            case 2:
                return "initLoginMonitorAsync";
            case 5: {
                ServiceInfoUpdater updater = ServiceInfoUpdater.INSTANCE;
                // The log text is returned without checking any version.
                return "updateServiceInfoStorage： os version less than 15";
            }
            case 6:
                CloudEntityStore.INSTANCE.init();
                return CloudEntityStore.INSTANCE.serviceSwitchDao();
            case 7:
                return "checkoutSceneResultTimeout: re-decision, not re-notify";
            default:
                return new SdlCache();
        }
    }

    public SdlTaskSupplier(int selector) {
        this.kind = selector;
    }
}
