package com.oplus.ums.card.common.proxy;

import com.oplus.ums.card.configuration.repository.cloud.CloudRequestUtils;
import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.switches.SaleModeUtil;
import com.garsatia.teltavel.main.TeltaVelFragment;
import com.garsatia.server.common.utils.ActionTracker;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.decision.result.FixedServiceIdList;
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import kotlin.collections.z_2;
import kotlin.jvm.functions.Function0;

import apkinfo.ApkInfoManager;
import context.AppContextHolder;
import teltavel.view.NormalBizAdapter;
import okhttp3.v_2;
import app.prefs.SharedPrefs;

/**
 * Deferred values picked by classId; reading the statics first loads their classes before the
 * result is built.
 */
public final class ProxyStringSupplier implements Function0 {
    public final int classId;

    public ProxyStringSupplier(int i) {
        this.classId = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return "queryWidgetCardReceivers for all";
            case 1:
                ni.d_2 lazyJsonMediaType = CloudRequestUtils.jsonMediaType;
                // Builds the JSON media type; the referenced pattern only loads the parser class.
                Pattern parameterPattern = v_2.d;
                return v_2.a_2.a("application/json; charset=utf-8");
            case 2:
                return "register login state receiver ignored due to receiver is initialized";
            case 3:
                ni.d_2 saleModeFeature = SaleModeUtil.saleModeFeature;
                return SaleModeUtil.hasSaleModeFeature(UmsEnv.getApplicationContext());
            case 4:
                int instanceCount = TeltaVelFragment.instanceCount;
                return new NormalBizAdapter();
            case 5:
                ni.d_2 lazyEventFilter = ActionTracker.eventFilter;
                // Removes all spaces, splits on commas and collects the pieces into a set; "a,
                // b,a" becomes {a, b}. An empty preference gives a set holding one empty string.
                Set eventFilter = z_2.r0(kotlin.text.q_2.S(kotlin.text.p_2.o(SharedPrefs.getStringOr("track_event_filter", ""), " ", "", false), new String[]{","}, 0, 6));
                LogUtils2.info("TrackUtil", "eventFilter: " + eventFilter);
                return eventFilter;
            case 6:
                UpkProvideHelper upkProvideHelper = UpkProvideHelper.INSTANCE;
                // ApkInfoManager must be initialised with the application context before snapshot
                // is taken.
                ApkInfoManager.INSTANCE.init(AppContextHolder.INSTANCE.getContext());
                return ApkInfoManager.snapshot();
            case 7:
                DecisionStoreHelper decisionStoreHelper = DecisionStoreHelper.INSTANCE;
                return new FixedServiceIdList();
            case 8:
                SupportedMultiInstanceUpdater supportedMultiInstanceUpdater = SupportedMultiInstanceUpdater.INSTANCE;
                // A new counter starting at 0 on every call.
                return new AtomicLong(0L);
            case 9:
                Bottom24M4Updater bottom24M4Updater = Bottom24M4Updater.INSTANCE;
                return "Bottom24M4Updater checkCloudUpdate start.";
            case 10:
                return "[needUpdateGuaranteedServices] is true";
            case 11:
                EventHandleManager.Companion companion2 = EventHandleManager.Companion;
                return "handleForMasterSwitch masterSwitch on and notifyMetisResend";
            // Any classId above 11 ends here.
            default:
                int messageWhat = EventHandleManager.EventHandler.messageWhat;
                return "handleMessage data == null";
        }
    }
}
