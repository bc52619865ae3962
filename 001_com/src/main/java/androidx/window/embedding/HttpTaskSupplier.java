package androidx.window.embedding;

import com.oplus.garsatia.ums.headset.frontplay.FrontDownloadManager;
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

import context.AppContextHolder;

/**
 * Selector-dispatched supplier: values above 6 fall to the default log text.
 */
public final class HttpTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                String destinationPath = FrontDownloadManager.INSTANCE.getDestinationPath();
                // A new client is created on each invoke; the destinationPath read only forces
                // FrontDownloadManager to initialize.
                return new OkHttpClient();
            }
            case 2:
                return "deleteCardSwitchingMappings";
            case 4: {
                ServiceInfoUpdater updater = ServiceInfoUpdater.INSTANCE;
                // Each call returns a fresh lock, so callers share it only if they cache the
                // result.
                return new ReentrantReadWriteLock();
            }
            case 5:
                return "parseAndUpadte RepoInfo failed and need retry next time.";
            case 6:
                return LocalRepositoryDatabase.Companion.getInstance(AppContextHolder.Companion.getApplication());
            default:
                return "[isResultChanged] false ";
        }
    }

    public HttpTaskSupplier(int selector) {
        this.kind = selector;
    }
}
