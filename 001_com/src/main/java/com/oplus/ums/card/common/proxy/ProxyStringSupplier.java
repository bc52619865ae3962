/*
 * Returns, by classId, either a fixed log message or a value built on demand. The built values are
 * a JSON media type, the sale-mode feature check, a new adapter, an event-filter set read from
 * shared preferences, a fresh id list or a counter starting at zero. Branches that build objects
 * make a new one on each call, so a caller that needs one shared value must keep the result. Ids
 * without a case, such as 6, get the default message.
 */
package com.oplus.ums.card.common.proxy;

import com.oplus.ums.card.configuration.repository.cloud.CloudRequestUtils;
import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.switches.SaleModeUtil;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.decision.result.FixedServiceIdList;
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

import teltavel.view.NormalBizAdapter;
import okhttp3.MediaType;
import app.prefs.SharedPrefs;

public final class ProxyStringSupplier implements Function0 {
    public final int classId;

    public ProxyStringSupplier(int classId) {
        this.classId = classId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return "queryWidgetCardReceivers for all";
            case 1:
                // Builds the JSON media type.
                return MediaType.get("application/json; charset=utf-8");
            case 2:
                return "register login state receiver ignored due to receiver is initialized";
            case 3:
                // The check's result is autoboxed to a Boolean because invoke returns Object.
                return SaleModeUtil.hasSaleModeFeature(UmsEnv.getApplicationContext());
            case 4:
                return new NormalBizAdapter();
            case 5:
                // Spaces are stripped before the text is split on commas, and the set collapses
                // duplicates: "a, b,a" becomes "a,b,a" and then {a, b}. The preference is read on
                // every call.
                Set eventFilter = CollectionsKt.toSet(StringsKt.split(StringsKt.replace(SharedPrefs.INSTANCE.getStringOr("track_event_filter", ""), " ", "", false), new String[]{","}, false, 0));
                LogUtils2.info("TrackUtil", "eventFilter: " + eventFilter);
                return eventFilter;
            case 7:
                // Reading INSTANCE initializes DecisionStoreHelper before the list is created.
                DecisionStoreHelper decisionStoreHelper = DecisionStoreHelper.INSTANCE;
                return new FixedServiceIdList();
            case 8:
                // Each call returns a new counter starting at 0. Reading the updater's INSTANCE
                // first initializes that class.
                SupportedMultiInstanceUpdater supportedMultiInstanceUpdater = SupportedMultiInstanceUpdater.INSTANCE;
                return new AtomicLong(0L);
            case 9:
                Bottom24M4Updater bottom24M4Updater = Bottom24M4Updater.INSTANCE;
                return "Bottom24M4Updater checkCloudUpdate start.";
            case 10:
                return "[needUpdateGuaranteedServices] is true";
            case 11:
                EventHandleManager.Companion companion2 = EventHandleManager.Companion;
                return "handleForMasterSwitch masterSwitch on and notifyMetisResend";
            default:
                return "handleMessage data == null";
        }
    }
}
