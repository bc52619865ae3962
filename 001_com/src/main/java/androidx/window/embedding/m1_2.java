package androidx.window.embedding;

import android.net.Uri;

import com.garsatia.server.card.support.shelf.ShelfCardConfigManager;
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.repository.support.CardInfoRepository;
import com.garsatia.server.repository.util.CardConfigDao;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

import context.AppContextHolder;
import repo.RepositoryInitializer;
import kotlin.Lazy;
import sdl.SdlCache;

/**
 * Selector-dispatched supplier: values above 7 fall to the default log text.
 */
public final class m1_2 implements Function0 {
    public final int a;
    @Override
    public final Object invoke() {
        switch (a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.s();
            case 1:
                return kotlinx.coroutines.sync.b_2.a();
            case 2: {
                Lazy lazy = ShelfCardConfigManager.configLazy;
                // The text always reports isTest:false, whatever checkTestMode finds.
                AppContextHolder.instance.checkTestMode();
                return "init, isTest:false";
            }
            case 3: {
                DiscoveryCacheManager manager = DiscoveryCacheManager.instance;
                return "postDelayJob ignored due to job is active";
            }
            case 4:
                return CloudSettingProvider.createBrandIconDao();
            case 5: {
                Uri uri = CardConfigDao.CARD_CONFIG_URI;
                // The repository is initialized before its singleton is handed out.
                RepositoryInitializer.INSTANCE.ensureInitialized();
                return CardInfoRepository.instance;
            }
            case 6:
                return "[isResultChanged] serviceId  changed";
            case 7: {
                EventHandleManager.Companion companion = EventHandleManager.companion;
                return "dealWithCloseReminder: notify seedling-card-sdk update disableEntry";
            }
            default: {
                Lazy<SdlCache> instanceLazy = SdlCache.instanceLazy;
                return "initGlobalInputSourcesConfig succeed";
            }
        }
    }

    public m1_2(int selector) {
        this.a = selector;
    }
}
