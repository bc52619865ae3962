package androidx.window.embedding;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.oplus.ums.card.common.monitor.RxLocaleMonitor;
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.garsatia.server.common.utils.AccessUtil;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.common.utils.MetisUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import app.advice.TimeStampHelper;
import app.prefs.SharedPrefs;
import kotlin.Lazy;

/**
 * Selector-dispatched supplier: field a picks which branch runs, and values above 8 fall to the
 * default log text.
 */
public final class PidTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                AtomicBoolean atomicBoolean = RxLocaleMonitor.registered;
                return "registerComponentCallbacks";
            }
            case 2:
                return "isRequestWhenNetworkStateChange isNeedFullRequest = true, ignore interval";
            case 3:
                return "updateHasScannedRpk cur: " + ((AtomicBoolean) CardConfigStatusHelper.hasScannedRpk.getValue()).get();
            case 4:
                return "[rediscoverService] do nothing";
            case 5: {
                return new Gson();
            }
            case 6: {
                MetisUtil metisUtil = MetisUtil.INSTANCE;
                return "metis package changed!";
            }
            case 7: {
                // Reports whether the system process changed since the saved pid and start time.
                Lazy pidLazy = TimeStampHelper.systemPidLazy;
                int savedPid = SharedPrefs.INSTANCE.getInt("key_system_pid");
                Lazy systemPidLazy = TimeStampHelper.systemPidLazy;
                int intValue = ((Number) systemPidLazy.getValue()).intValue();
                boolean isOs14 = AccessUtil.isOs14();
                boolean changed = true;
                // On OS14 the current pid is always stored before comparing, so the next call
                // compares against this one.
                if (isOs14) {
                    SharedPrefs.INSTANCE.putInt("key_system_pid", intValue);
                    LogUtils2.info("TimeStampHelper", "OS14 pid = " + savedPid + " systemPid = " + intValue);
                    if (savedPid != intValue) {
                        return changed;
                    }
                } else if (savedPid == 0 && SharedPrefs.INSTANCE.getLong("system_start_time") != 0L) {
                    LogUtils2.info("TimeStampHelper", "OS15 pid = 0 SYSTEM_START_TIME");
                } else {
                    if (savedPid != intValue) {
                        LogUtils2.info("TimeStampHelper", "OS15 pid = " + savedPid + " systemPid = " + intValue);
                        // The pid is stored only when it differs, then true is returned at once
                        // without checking the start time.
                        SharedPrefs.INSTANCE.putInt("key_system_pid", intValue);
                        return changed;
                    }
                    LogUtils2.info("TimeStampHelper", "checkAgainPid end");
                }
                LogUtils2.info("TimeStampHelper", "systemPid: " + ((Number) systemPidLazy.getValue()).intValue() + ",need check start time...");
                // When both the saved start time and the saved pid are 0, nothing is compared and
                // true is returned.
                if (SharedPrefs.INSTANCE.getLong("system_start_time") != 0L || savedPid != 0) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long savedStartTime = SharedPrefs.INSTANCE.getLong("system_start_time");
                    StringBuilder message = new StringBuilder("systemTime: ").append(elapsedRealtime).append(", save systemTime = ");
                    message.append(savedStartTime);
                    LogUtils2.info("TimeStampHelper", message.toString());
                    // Elapsed realtime resets at boot, so a value below the saved one means a
                    // reboot; for example, 5000 < 90000 keeps the result true.
                    if (elapsedRealtime >= savedStartTime) {
                        changed = false;
                    }
                }
                return changed;
            }
            case 8:
                return "convertData2GarsatiaScene: sceneListJson from metis is null or empty";
            default:
                return "init DT";
        }
    }

    public PidTaskSupplier(int selector) {
        this.kind = selector;
    }
}
