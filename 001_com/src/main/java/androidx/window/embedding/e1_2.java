package androidx.window.embedding;

import com.oplus.ums.card.common.observer.TimeSetObserver;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * The int chooses the body to run; values at 9 and above all create a new GlobalDpConfig.
 */
public final class e1_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public e1_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.T();
            case 1:
                {
                    TimeSetObserver observer = TimeSetObserver.INSTANCE;
                    // Creates a new coroutine lock each time, so each lazy holder gets its own
                    // mutex.
                    return kotlinx.coroutines.sync.b_2.a();
                }
            case 2:
                // A new concurrent map, so concurrent writers need no outside lock.
                return new ConcurrentHashMap();
            case 3:
                return "onCardConfigSubscribe over";
            case 4:
                return "subscribeAccessControlObserver done";
            case 5:
                {
                    Lazy parserLazy = app.html.HtmlParser.lazyInstance;
                    return new html.HtmlHandler();
                }
            case 6:
                {
                    Lazy packageUtilsLazy = com.garsatia.server.common.utils.SpecialPackageUtils.lazyInstance;
                    // Fixed list of the three special package names; any matching against it is by
                    // exact string.
                    return kotlin.collections.r_2.h(new String[]{"com.oplus.metis", "com.oplus.deepthinker",
                            "com.coloros.sceneservice"});
                }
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
                return new dpconfig.GlobalDpConfig();
        }
    }
}
