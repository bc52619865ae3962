package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log;

import android.os.Handler;
import android.os.Looper;

import com.oplus.ums.card.common.monitor.RxNetworkMonitor;
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.oplus.ums.card.middle.serverconfig.config.CloudConfigPresetParser;
import com.garsatia.teltavel.main.anim.AnimExtKt$delayedAction$1;
import com.garsatia.server.common.utils.AccessUtil;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.f0;

import kotlin.Lazy;

/**
 * Lazy value factory chosen by kind; each kind yields an unrelated value.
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
            case 1:
                // Reading this static field loads the class before the callback is created.
                AtomicBoolean monitorFlag = RxNetworkMonitor.initFlag;
                RxNetworkMonitor.NetworkChangeCallback lazy = new RxNetworkMonitor.NetworkChangeCallback();
                return lazy;
            case 2:
                AtomicBoolean statusFlag = CardConfigStatusHelper.initFlag;
                // Each call returns a new counter starting at 2.
                return new AtomicInteger(2);
            case 3:
                Lazy presetConfig = CloudConfigPresetParser.presetConfig;
                return "readConfigPreset path: serverconfig/preset/card_cloud_config.json";
            case 4:
                // Each call returns a new instance.
                return new AnimExtKt$delayedAction$1(null);
            case 5:
                return f0.b();
            case 6:
                return new com.garsatia.teltavel.operation.manager.ColorParser();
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
