/*
 * Returns one value per call, picked by the int fixed at construction: mostly log text, but also a
 * new unlocked flag, a new mutex, the device model, a new DAO, a database provider or a listing of
 * recorded IO-exception packages. Several branches read a static field into an unused local first,
 * which makes Java initialize that class before the value is returned. Any selector outside 1 to
 * 10, zero and negatives included, runs the default branch.
 */
package androidx.window.embedding;

import android.os.Build;

import com.oplus.ums.card.common.monitor.RxNetworkMonitor;
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.garsatia.server.common.utils.AccessUtil;
import com.garsatia.server.repository.db.ServiceGovernDatabase;
import com.garsatia.server.repository.util.CardConfigDao;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingUpdater;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import app.advice.WatchDataUtil;
import kotlin.Lazy;
import app.fileutil.ScanIoExceptionTracker;

/**
 * Selector-dispatched supplier: values above 10 fall to the default log text.
 */
public final class ScanTaskSupplier implements Function0 {
    /**
     * Set once by the constructor, so every call on one instance takes the same branch.
     */
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                AtomicBoolean atomicBoolean = RxNetworkMonitor.started;
                return "innerRegisterNetworkCallback successful!";
            }
            case 2: {
                AtomicBoolean atomicBoolean2 = CardConfigStatusHelper.hasCache;
                // Always starts false here, unlike the request-support-based flag built elsewhere.
                return new AtomicBoolean(false);
            }
            case 3:
                // Each call builds a separate mutex that starts unlocked, so callers never share a
                // lock through this supplier.
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 4: {
                Lazy modelLazy = AccessUtil.modelLazy;
                // The model string comes from the platform build constants, not from the lazy
                // value read just above.
                return Build.MODEL;
            }
            case 5: {
                return new CardConfigDao();
            }
            case 6:
                return "call getAppDescription()";
            case 7:
                return "onTrimMemory...";
            case 8: {
                ConcurrentHashMap<String, Pair<String, Integer>> ioExceptionPackages = ScanIoExceptionTracker.ioExceptionMap;
                // Size is only a capacity hint, because the concurrent map can change while it is
                // being iterated.
                int size = ioExceptionPackages.size();
                ArrayList arrayList = new ArrayList<>(size);
                // Iterating a concurrent map does not throw if other threads change it, but the
                // listing may miss or include such changes.
                for (Map.Entry<String, Pair<String, Integer>> entry : ioExceptionPackages.entrySet()) {
                    Object key = entry.getKey();
                    Object first = entry.getValue().getFirst();
                    Object second = entry.getValue().getSecond();
                    // Each entry becomes key paired with "first-second"; for example, ("pkg",
                    // ("IOException", 3)) becomes ("pkg", "IOException-3").
                    String joined = first + "-" + second;
                    // The package key stays first in each pair and the joined text second, so the
                    // listing keeps one entry per package.
                    arrayList.add(new Pair(key, joined));
                }
                return ListConcatHelper.concatList("all io exception pkgs ", arrayList);
            }
            case 9: {
                String watchDataJson = WatchDataUtil.watchDataJson;
                return "check need to notify";
            }
            case 10:
                return ServiceGovernDatabase.DatabaseProvider.getInstance();
            default: {
                PackageMappingUpdater updater = PackageMappingUpdater.INSTANCE;
                return "checkLocalConfig in...";
            }
        }
    }

    /**
     * The selector is not checked, so an unknown value only shows up later as default output.
     */
    public ScanTaskSupplier(int selector) {
        this.kind = selector;
    }
}
