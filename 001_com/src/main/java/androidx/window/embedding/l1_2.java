package androidx.window.embedding;

import com.garsatia.server.card.support.shelf.ShelfCardConfigManager;
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import sdl.SdlCache;
import shelf.ShelfCardCache;

/**
 * Selector-dispatched supplier. There is no case 3, so 3 and any value above 7 return a new
 * SdlCache.
 */
public final class l1_2 implements Function0 {
    public final int a;
    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.o();
            case 1:
                return "getCardSwitchingMappings";
            case 2:
                return "initLoginMonitorAsync";
            case 4: {
                Lazy configLazy = ShelfCardConfigManager.configLazy;
                return new ShelfCardCache();
            }
            case 5: {
                ServiceInfoUpdater updater = ServiceInfoUpdater.instance;
                // The log text is returned without checking any version.
                return "updateServiceInfoStorage： os version less than 15";
            }
            case 6:
                return CloudSettingProvider.createServiceSwitchDao();
            case 7:
                return "checkoutSceneResultTimeout: re-decision, not re-notify";
            default:
                return new SdlCache();
        }
    }

    public l1_2(int selector) {
        this.a = selector;
    }
}
