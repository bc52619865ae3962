/*
 * Returns a value chosen by kind. It can be a new unlocked coroutine Mutex, the brand icon DAO
 * after the cloud entity store is initialized, or the card info repository after the cloud
 * entities are initialized. Other kinds return fixed log text, and kind 2 or any unlisted kind
 * reaches the default text.
 */
package androidx.window.embedding;

import cloud.CloudEntityManager;
import cloud.CloudEntityStore;
import com.garsatia.server.repository.support.CardInfoRepository;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import sdl.SdlCache;

/**
 * Selector-dispatched supplier: a value that no case names falls to the default log text.
 */
public final class BrandIconTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // Each call makes a separate mutex, so only holders of the same returned instance
                // exclude one another.
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 3:
                return "postDelayJob ignored due to job is active";
            case 4:
                // init runs on every kind 4 call before the DAO is read.
                CloudEntityStore.INSTANCE.init();
                return CloudEntityStore.INSTANCE.getBrandIconDao();
            case 5:
                // The cloud entities are initialized before the repository's singleton is handed out.
                CloudEntityManager.INSTANCE.init();
                return CardInfoRepository.instance;
            case 6:
                return "[isResultChanged] serviceId  changed";
            case 7:
                return "dealWithCloseReminder: notify seedling-card-sdk update disableEntry";
            default: {
                // The lazy holder is read but not resolved, and the text returned is the same
                // either way.
                Lazy<SdlCache> instanceLazy = SdlCache.instanceLazy;
                return "initGlobalInputSourcesConfig succeed";
            }
        }
    }

    public BrandIconTaskSupplier(int selector) {
        this.kind = selector;
    }
}
