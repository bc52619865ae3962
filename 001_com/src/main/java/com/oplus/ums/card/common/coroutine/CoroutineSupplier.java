/*
 * Acts as a Kotlin Function0 whose invoke returns a different object for each case id fixed at
 * construction. CoroutineScopes wraps case 0 in a Lazy. Each invoke builds a fresh value, so any
 * sharing depends on that wrapping. Case ids without a branch, such as 1 or 5, fall through to a
 * fixed log message.
 */
package com.oplus.ums.card.common.coroutine;

import android.net.Uri;

import com.google.gson.Gson;
import com.oplus.ums.card.configuration.repository.local.impl.SeedingSubscriptionHelper;
import com.garsatia.server.connect.ploy.http.SeedlingApi;
import com.garsatia.server.network.ApiService;
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent;
import com.garsatia.server.servicedecision.decisionmanager.config.presetintents.PresetIntentsConfig;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import app.advice.AdviceAuthorityHelper;

import presetintents.PresetIntentsConfigUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.Lazy;

public final class CoroutineSupplier implements Function0 {
    public final int caseId;

    public CoroutineSupplier(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object invoke() {
    switch (this.caseId) {

        case 0:
            // Treats the card lazy's value as a CoroutineContext and wraps it in a new scope,
            // which forces that lazy to initialize.
            return CoroutineScopeKt.CoroutineScope((CoroutineContext) CoroutineScopes.cardScopeLazy.getValue());

        case 2:
            return new AtomicLong(0);

        case 3:
            {
                // Reading this static field loads SeedingSubscriptionHelper. The Uri itself is
                // built here from the content scheme, a fixed authority and the overview path.
                Lazy overviewsUri = SeedingSubscriptionHelper.overviewsUri;
                return new Uri.Builder().scheme("content").authority("com.oplus.garsatia.ums.card.FileProvider")
                        .path("overview").build();
            }

        case 4:
            // A new Gson is returned each time.
            return new Gson();

        case 6:
            return (SeedlingApi) ApiService.INSTANCE.createSeedlingApi();

        case 7:
            return "The file does not exist";

        case 8:
            // The authority is whatever package AdviceAuthorityHelper reports at call time,
            // followed by the closed_entrances path.
            return Uri.parse(
                    "content://"
                            + AdviceAuthorityHelper.getAdvicePackage()
                            + "/closed_entrances");

        case 9:
            {
                PresetIntentsConfig mPresetIntentsConfig =
                        PresetIntentsConfigUpdater.getConfig();

                Long version = null;
                if (mPresetIntentsConfig != null) {
                    version = mPresetIntentsConfig.getVersion();
                }

                List<String> preSetIntents = null;

                // The config is fetched a second time, so the version and the intent list can come
                // from different calls. Each intent adds its action, and a null config or list
                // prints "null". For example, a config with version 5 and actions a and b gives
                // "version:5, preSetIntents:[a, b]".
                PresetIntentsConfig currentConfig = PresetIntentsConfigUpdater.getConfig();
                if (currentConfig != null) {
                    List<GarsatiaIntent> intentList = currentConfig.getIntentList();

                    if (intentList != null) {
                        preSetIntents = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(intentList, 10));

                        for (GarsatiaIntent intent : intentList) {
                            preSetIntents.add(intent.getAction());
                        }
                    }
                }

                return "updatePresetIntentsConfig mPresetIntentsConfig version:"
                        + version
                        + ", preSetIntents:"
                        + preSetIntents;
            }
    }

    // Reading the Companion field initializes EventHandleManager before the message is returned.
    EventHandleManager.Companion companion = EventHandleManager.Companion;
    return "[dealWithUserEvent] do updateSceneIntentPolicyScore";
}
}
