package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log;

import android.os.Handler;
import android.os.Looper;

import com.garsatia.server.common.utils.AccessUtil;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;


/**
 * Lazy value factory chosen by kind; each kind yields an unrelated value. Its reads of static
 * fields that exist nowhere (R8's touches that load a class first) are dropped, and so are kinds 1
 * (the network monitor's callback, a class private to RxNetworkMonitor), 4 (a Kotlin-generated
 * class of the brief's animations), 5 (a coroutine factory by its scrambled name) and 6 (a colour
 * parser that exists nowhere): nothing creates them.
 */
public final class LogValueProvider implements Function0 {
    public final int kind;

    public LogValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Only kinds 0 to 10 are distinct; any other kind, including negatives, takes the default
        // branch.
        switch (this.kind) {
            case 0:
                // The handler is bound to the main looper, so posted work runs on the main thread.
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                return new DebugLog.MainThreadHandler(mainThreadHandler);
            case 2:
                // Each call returns a new counter starting at 2.
                return new AtomicInteger(2);
            case 3:
                return "readConfigPreset path: serverconfig/preset/card_cloud_config.json";
            case 7:
                return AccessUtil.getAccess();
            case 8:
                return "onLowMemory...";
            case 9:
                return "[UMS.Seedling] downloadUpk fail and need retry next time.";
            case 10:
                return "The Filtrate app cursor is null !!!";
            default:
                // The default branch loads the updater and then returns a fixed log message.
                BottomCardUpdater2 updater = BottomCardUpdater2.INSTANCE;
                return "checkCloudUpdate success out.";
        }
    }
}
