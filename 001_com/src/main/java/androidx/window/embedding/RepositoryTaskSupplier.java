package androidx.window.embedding;

import com.oplus.ums.card.configuration.CardConfigHolder;
import cloud.CloudEntityManager;
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper;
import com.garsatia.server.repository.support.CardInfoRepository;
import com.garsatia.server.repository.support.ServiceIdResolver;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

/**
 * Selector-dispatched supplier: a value that no case names falls to the default initialization log text.
 */
public final class RepositoryTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return ListTextHelper.concatList("parseRequest fields: ", (List) CardConfigHolder.defaultCardConfigs.getValue());
            case 3:
                // The cloud entities are initialized before the repository's singleton is returned.
                CloudEntityManager.INSTANCE.init();
                return CardInfoRepository.instance;
            case 4: {
                AtomicLong lastRequestTime = SwitchProviderHelper.requestNonactiveTimestampMs;
                return "notifySeedlingChange, checkSubdomainAvailable, notifyAdviceSettingsToCheckSubdomain";
            }
            case 5:
                // The cloud entities are initialized before the resolver is built.
                CloudEntityManager.INSTANCE.init();
                return new ServiceIdResolver();
            default:
                return "initAllConfigs succeed";
        }
    }

    public RepositoryTaskSupplier(int selector) {
        this.kind = selector;
    }
}
