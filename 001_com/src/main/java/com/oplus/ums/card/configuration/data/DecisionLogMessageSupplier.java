package com.oplus.ums.card.configuration.data;

import com.google.gson.Gson;
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingApi;
import com.oplus.ums.card.middle.env.EnvConfigManager;
import com.oplus.ums.card.middle.request.ServiceClient;
import com.oplus.ums.card.middle.utils.JsonUtils;
import com.oplus.ums.dynamic.utils.ServiceDataUtils;
import com.garsatia.server.common.utils.AccessUtil;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.content.servicecore.utils.NetworkCallbackUtils;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ServerApplication;
import compat.CurrentProvider;
import compat.LegacyProvider;
import envswitch.EnvSwitch;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import seedling.SeedlingInfoFilter;
import stdlib.Lazy;
import stdlib.Unit;

/**
 * Shared lazy supplier whose selector picks the value to return. Some cases return log strings,
 * others build service objects, so callers must cast the result to what their selector yields.
 */
public final class DecisionLogMessageSupplier implements Function0 {
    public final int selector;

    public DecisionLogMessageSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    Lazy clientLazy = ServiceClient.clientLazy;
                    // Environment 2 picks the test endpoint; every other value picks the
                    // production endpoint.
                    return (CardSwitchingApi) ServiceClient.create(EnvConfigManager.env
                            == 2 ? "https://service-test.example" : "https://service.example",
                            CardSwitchingApi.class, new ServiceClientConfigurer(0));
                }
            case 1:
                return "notifyDataChange emptyList";
            case 2:
                {
                    Lazy gsonLazy = JsonUtils.gsonLazy;
                    return new Gson();
                }
            case 3:
                return ServiceDataUtils.INSTANCE;
            case 4:
                // OS versions below 38 get the legacy provider.
                return AccessUtil.getOsVersion() < 38 ? new LegacyProvider() : new CurrentProvider();
            case 5:
                {
                    CopyOnWriteArrayList<String> entries = SeedlingInfoFilter.entries;
                    return "filter , seedlingInfo is null.";
                }
            case 6:
                return CloudSettingProvider.getInstance();
            case 7:
                {
                    AtomicBoolean callbackRegistered = NetworkCallbackUtils.callbackRegistered;
                    return "innerRegisterNetworkCallback, null connectivity manager!";
                }
            case 8:
                {
                    // Reads of otherwise unused static fields are left in place; removing them may
                    // change when those classes initialise.
                    boolean envSwitchEnabled = EnvSwitch.enabled;
                    String ouid = "";
                    Object outcome;
                    try {
                        ServerApplication.Companion companion = ServerApplication.Companion;
                        com.oplus.stdid.sdk.a_2.c(companion.getContext());
                        companion.getContext();
                        // A null result leaves ouid as the empty string.
                        String result = com.oplus.stdid.sdk.a_2.b(8).b;
                        if (result != null) {
                            ouid = result;
                        }
                        LogUtils2.info("EnvSwitch", "getOuid result: " + ouid);
                        outcome = Unit.INSTANCE;
                    } catch (Throwable e) {
                        outcome = ResultKt.createFailure(e);
                    }
                    Throwable e = Result.a(outcome);
                    if (e != null) {
                        LogUtils2.error("EnvSwitch", "getOuid", e);
                    }
                    return ouid;
                }
            case 9:
                return new ArrayList<>();
            case 10:
                return "start read local config";
            case 11:
                return "[isSceneResultChanged] false ";
            case 12:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "dealWithCloseReminder: notify seedling-card-sdk update disableEntry";
                }
            default:
                return "invokeDecisionPoints start";
        }
    }
}
