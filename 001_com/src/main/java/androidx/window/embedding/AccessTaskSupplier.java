package androidx.window.embedding;

import android.os.HandlerThread;

import com.google.gson.GsonBuilder;
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.oplus.ums.card.middle.request.ServiceClient;
import com.garsatia.server.common.utils.AccessUtil;
import com.garsatia.server.repository.db.ServiceGovernDatabase;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import app.advice.WatchDataUtil;

/**
 * Selector-dispatched supplier: a value that no case names falls to the default log text.
 */
public final class AccessTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                AtomicBoolean atomicBoolean = CardConfigStatusHelper.hasCache;
                boolean isRequestSupported = ServiceClient.INSTANCE.isRequestSupported();
                // The cache flag starts true exactly when requests are not supported, so an
                // unsupported client is treated as already cached.
                return new AtomicBoolean(!isRequestSupported);
            }
            case 2:
                return "queryInfo null, read from assets";
            case 3: {
                // This Gson serializes only fields marked with @Expose; other fields are skipped
                // in both directions.
                return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            }
            case 4: {
                // Priority 10 is passed as the thread priority. The thread is started before it is
                // returned, so callers can take its looper immediately; nothing here quits it.
                HandlerThread handlerThread = new HandlerThread("Subtitle_HandlerThread", 10);
                handlerThread.start();
                return handlerThread;
            }
            case 5:
                return AccessUtil.checkAccess();
            case 7:
                return "local lang changed,request from cloud";
            case 9: {
                String watchDataJson = WatchDataUtil.watchDataJson;
                return "call getSupportWatchService()";
            }
            case 10:
                return ServiceGovernDatabase.DatabaseProvider.getInstance();
            case 11: {
                StringBuilder sb = new StringBuilder();
                sb.append("[getSubstituteList] the version is ");
                CloudIntentConfig cloudIntentConfig = BottomCardUpdater2.INSTANCE.getCachedConfig();
                // A null cached config prints "null" for both version and size; two separate reads
                // mean a concurrent swap can mix the values.
                Long version = cloudIntentConfig != null ? Long.valueOf(cloudIntentConfig.getVersion()) : null;
                sb.append(version);
                sb.append(", size: ");
                CloudIntentConfig cloudIntentConfig2 = BottomCardUpdater2.INSTANCE.getCachedConfig();
                List<CloudIntent> cloudIntentList = cloudIntentConfig2 != null ? cloudIntentConfig2.getCloudIntentList() : null;
                sb.append(cloudIntentList != null ? (Integer) cloudIntentList.size() : null);
                return sb.toString();
            }
            default:
                return "updateConfig start";
        }
    }

    public AccessTaskSupplier(int selector) {
        this.kind = selector;
    }
}
