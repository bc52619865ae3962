package androidx.window.embedding;

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheChecker;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.content.servicedeploy.internal.DownloadTask;
import com.garsatia.server.repository.db.ServiceGovernDatabase;
import com.garsatia.server.repository.util.OcsCacheHelper;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import presetintents.PresetIntentsConfigUpdater;

/**
 * Selector-based supplier; selectors above 8 reach the default branch.
 */
public final class CacheTaskSupplier implements Function0 {
    public final int kind;

    public CacheTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return new CacheChecker();
            case 2:
                Lazy lazy = FeatureOption.context;
                return "loadFeatureOption start";
            case 3:
                // Logger holder is touched before a new mutex is created; each call gets its own.
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 4:
                return "getOsType from LIGHT to LIGHT_H";
            case 5:
                DownloadTask downloadTask = DownloadTask.INSTANCE;
                // Init runs with the application context each time this selector is invoked.
                return storage.ApkInfoManager.getInstance();
            case 6:
                // Same DAO source as ValteVexTaskSupplier selector 5.
                return ServiceGovernDatabase.DatabaseProvider.getInstance().getDiscoveryIntentDao();
            case 7:
                ConcurrentHashMap concurrentHashMap = OcsCacheHelper.INSTANCE.getCache();
                return "ocs ready false...";
            case 8:
                PresetIntentsConfigUpdater config_updater = PresetIntentsConfigUpdater.INSTANCE;
                return "checkLocalConfig in...";
            default:
                return "instance";
        }
    }
}
