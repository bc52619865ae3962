/*
 * Supplies either a fixed log message or a freshly built object as a Kotlin Function0, chosen by
 * classId when invoke runs. Ids without a case, including 4, 5 and 9, fall to the default branch
 * and get a new ObserverHolder.
 */
package com.oplus.ums.card.common.observer;

import com.oplus.ums.card.common.WeakListenerList;
import com.garsatia.server.common.utils.AccessUtil;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

import cache.ObserverHolder;

public final class InitSupplier implements Function0 {
    public final int classId;

    public InitSupplier(int i) {
        this.classId = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Reading INSTANCE makes sure TimeSetObserver's class is initialized before the
                // message is returned.
                TimeSetObserver timeSetObserver = TimeSetObserver.INSTANCE;
                return "TimeSetReceiver has been registered";
            case 1:
                return "not support getOperationInfoObservable in domestic";
            // Branches 2, 3 and 6 return a fresh instance on every call, so callers that want one
            // shared value must cache the result.
            case 2:
                return new LinkedHashSet();
            case 3:
                return new WeakListenerList<>();
            case 6:
                return new ArrayList();
            case 7:
                // Matches "color" at the start of the input or after whitespace, then a colon with
                // optional spaces, and captures the next non-space run in group 1. For "font color
                // : red", group 1 is "red". A new Pattern is compiled on every call.
                return Pattern.compile("(?:\\s+|\\A)color\\s*:\\s*(\\S*)\\b");
            case 8:
                return "reScanAndCopyHostUpk start";
            case 10:
                // The Android version is read when the message is built, not when the supplier is
                // created.
                return "buildInstance android os version :" + AccessUtil.androidVersion();
            case 11:
                // Reading the Companion initializes EventHandleManager before the message is
                // returned.
                EventHandleManager.Companion companion5 = EventHandleManager.Companion;
                return "dealWithServiceClickOrShow: Entry does not support multiple instances, closing all instances.";
            default:
                return new ObserverHolder();
        }
    }
}
