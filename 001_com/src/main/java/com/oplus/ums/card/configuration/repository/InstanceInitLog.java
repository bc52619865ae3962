package com.oplus.ums.card.configuration.repository;

import android.content.Context;
import android.content.SharedPreferences;

import apkinfo.ApkInfoManager;

import context.AppContextHolder;

import cloud.CloudEntityStore;

import com.oplus.ums.common.thread.NamedThreadFactory;
import com.oplus.ums.common.thread.ThreadPools;
import com.garsatia.server.content.servicecore.utils.UpkProvideHelper;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.repository.util.DatabaseThrowableHandler;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import app.prefs.SharedPrefs;

/**
 * Multi-purpose supplier: depending on kind, invoke returns a log string or builds and returns an
 * object such as an executor, preferences or a regex.
 */
public final class InstanceInitLog implements Function0<Object> {
    public final int kind;

    public InstanceInitLog(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        Object intentIds = null;
        switch (kind) {
            case 0:
                return "handlePackageChange ignored";
            case 1: {
                Lazy lazy = ThreadPools.primaryExecutor;
                // Creates a new single-thread scheduled executor on every call, so callers should
                // keep the result instead of invoking again.
                return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("UMSSingleScheduledExecutor"));
            }
            case 2: {
                Object prefs;
                // Failures while reading preferences are caught and wrapped as a Result failure so
                // they can be logged rather than thrown.
                try {
                    Context context = SharedPrefs.criteriaContext;
                    if (context != null) {
                        // Mode 0 is Context.MODE_PRIVATE.
                        prefs = context.getSharedPreferences("config", 0);
                    } else {
                        // With no context set, the method returns null without logging anything.
                        prefs = null;
                    }
                } catch (Throwable th) {
                    prefs = ResultKt.createFailure(th);
                }
                Throwable error = Result.a(prefs);
                if (error != null) {
                    androidx.window.embedding.p1_2.a("get prefs error:", error.getMessage(), "Prefs");
                }
                // Both the failure case and the null-context case yield null.
                return (SharedPreferences) (prefs instanceof Result.Failure ? null : prefs);
            }
            case 3: {
                UpkProvideHelper upkProvideHelper = UpkProvideHelper.INSTANCE;
                ApkInfoManager.Companion.init(AppContextHolder.Companion.instance());
                return ApkInfoManager.getInfo();
            }
            case 4: {
                DecisionStoreHelper decisionStoreHelper = DecisionStoreHelper.INSTANCE;
                // Clears the entity store first, so the returned collection reflects the store
                // after clearing.
                CloudEntityStore.INSTANCE.clear();
                return CloudEntityStore.getAll();
            }
            case 5: {
                Lazy lazy = DatabaseThrowableHandler.clearDataRegex;
                // Matches database errors about the databases directory being absent.
                return new Regex(".*Directory.*com.oplus.garsatia.ums/databases doesn't exist.*");
            }
            case 6: {
                CloudIntentConfig cloudIntentConfig = Bottom24M4Updater.cachedConfig;
                // Version and intent ids are read separately from the cached config, so they could
                // come from different configs if it changes in between.
                Long version = cloudIntentConfig != null ? Long.valueOf(cloudIntentConfig.getVersion()) : null;
                CloudIntentConfig latestConfig = Bottom24M4Updater.cachedConfig;
                if (latestConfig != null) {
                    Iterable cloudIntentList = latestConfig.getCloudIntentList();
                    if (cloudIntentList != null) {
                        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(cloudIntentList, 10));
                        // Stays null when there is no cached config or no intent list, and then
                        // prints as "null".
                        intentIds = ids;
                        for (CloudIntent intent : (Iterable<CloudIntent>) cloudIntentList) {
                            ids.add(Long.valueOf(intent.getIntentId()));
                        }
                    }
                }
                return "updateSubstituteConfig mSubstituteIntentConfig version:" + version + ", intentList:" + intentIds;
            }
            default:
                return "[getInstance]";
        }
    }
}
