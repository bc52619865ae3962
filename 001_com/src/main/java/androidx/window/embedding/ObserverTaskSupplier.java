package androidx.window.embedding;

import com.oplus.ums.card.common.observer.TimeSetObserver;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run; a value that no case names creates a new global decision-point
 * config holder.
 */
public final class ObserverTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public ObserverTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                {
                    TimeSetObserver observer = TimeSetObserver.INSTANCE;
                    // Creates a new coroutine lock each time, so each lazy holder gets its own
                    // mutex.
                    return kotlinx.coroutines.sync.MutexKt.Mutex(false);
                }
            case 2:
                // A new concurrent map, so concurrent writers need no outside lock.
                return new ConcurrentHashMap();
            case 3:
                return "onCardConfigSubscribe over";
            case 4:
                return "subscribeAccessControlObserver done";
            case 6:
                // Fixed list of the three special package names; any matching against it is by
                // exact string.
                return kotlin.collections.CollectionsKt.listOf(new String[]{"com.oplus.metis", "com.oplus.deepthinker",
                        "com.coloros.sceneservice"});
            case 7:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "save local config to sp";
                }
            case 8:
                {
                    NegativeFeedbackConfigUpdater updater = NegativeFeedbackConfigUpdater.INSTANCE;
                    return "checkCloudUpdate finally unlock";
                }
            default:
                return new cache.ObserverHolder();
        }
    }
}
