package androidx.window.embedding;

import com.oplus.ums.card.common.observer.TimeSetObserver;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run; a value that no case names reaches the default message.
 */
public final class PatternTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public PatternTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                {
                    TimeSetObserver observer = TimeSetObserver.INSTANCE;
                    return "unRegister finished";
                }
            case 2:
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 5:
                // Captures the text-align value that follows whitespace or the start of input;
                // the group can be empty.
                return Pattern.compile("(?:\\s+|\\A)text-align\\s*:\\s*(\\S*)\\b");
            case 6:
                return "pkgDowngrade ignored due to not special package";
            case 7:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "start read local config";
                }
            default:
                {
                    NegativeFeedbackConfigUpdater updater = NegativeFeedbackConfigUpdater.INSTANCE;
                    return "checkCloudUpdate finally unlock";
                }
        }
    }
}
