package com.oplus.ums.card.configuration.data;

import com.google.gson.Gson;
import com.oplus.ums.dynamic.utils.ServiceDataUtils;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Shared lazy supplier whose selector picks the value to return. Some cases return log strings,
 * others build service objects, so callers must cast the result to what their selector yields.
 * Its reads of static fields that exist nowhere (R8's touches that load a class first) are dropped;
 * selectors 0 (the card switching API's client, on a `ServiceClient.create` and configurer that
 * exist nowhere), 4 (OS-version providers), 6 (a `CloudSettingProvider.getInstance`) and 8 (the
 * environment switch's device id through the std-id SDK's scrambled names), which reach classes and
 * members that exist nowhere, are not built: nothing creates them.
 */
public final class DecisionLogMessageSupplier implements Function0 {
    public final int selector;

    public DecisionLogMessageSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 1:
                return "notifyDataChange emptyList";
            case 2:
                return new Gson();
            case 3:
                return ServiceDataUtils.INSTANCE;
            case 5:
                return "filter , seedlingInfo is null.";
            case 7:
                return "innerRegisterNetworkCallback, null connectivity manager!";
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
