/*
 * Lets one class act as several zero-argument suppliers: the kind passed in decides whether invoke
 * returns a log string or a newly built object. Each invoke builds again, so kind 1 yields a new
 * executor and kind 5 a new Regex on every call, and callers that want a single instance must keep
 * the result. Any kind without its own case returns the "[getInstance]" string.
 */
package com.oplus.ums.card.configuration.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.dispatch.NamedThreadFactory2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import app.prefs.SharedPrefs;

/**
 * Multi-purpose supplier: depending on kind, invoke returns a log string or builds and returns an
 * object such as an executor, preferences or a regex. Its reads of static fields that exist nowhere
 * (R8's touches that load a class first) are dropped; kinds 3 and 4 (an `ApkInfoManager.init` and
 * `getInfo`, a `CloudEntityStore.clear` and `getAll`, which exist nowhere) are not built: nothing
 * creates them.
 */
public final class InstanceInitLog implements Function0<Object> {
    public final int kind;

    public InstanceInitLog(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        // intentIds stays null unless kind 6 finds a cached config with an intent list, and in
        // that case the log prints intentList:null.
        Object intentIds = null;
        switch (kind) {
            case 0:
                return "handlePackageChange ignored";
            case 1:
                // The executor runs tasks on a single thread made by NamedThreadFactory2; the
                // caller owns it and must shut it down.
                return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory2("UMSSingleScheduledExecutor"));
            case 2: {
                Object prefs;
                // Any throwable from getting the app context or the preferences is caught and
                // wrapped as a Result failure, so this case does not throw.
                try {
                    Context context = SharedPrefs.INSTANCE.getApp();
                    if (context != null) {
                        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    } else {
                        prefs = null;
                    }
                } catch (Throwable th) {
                    prefs = ResultKt.createFailure(th);
                }
                // A failure is logged with its message and null is returned, and a null context
                // also yields null, so callers must handle a missing SharedPreferences.
                Throwable error = prefs instanceof Result.Failure ? ((Result.Failure) prefs).exception : null;
                if (error != null) {
                    androidx.window.embedding.EventIdErrorSupplier.logDebug("get prefs error:", error.getMessage(), "Prefs");
                }
                return (SharedPreferences) (prefs instanceof Result.Failure ? null : prefs);
            }
            case 5:
                // Unescaped dots in the pattern match any character, so the package segment
                // matches loosely; the whole text must mention Directory, the databases path and
                // doesn't exist.
                return new Regex(".*Directory.*com.oplus.garsatia.ums/databases doesn't exist.*");
            case 6: {
                // getCachedConfig is read once for the version and once more for the intent list,
                // and version prints as null when no config is cached.
                CloudIntentConfig cloudIntentConfig = Bottom24M4Updater.INSTANCE.getCachedConfig();
                Long version = cloudIntentConfig != null ? Long.valueOf(cloudIntentConfig.getVersion()) : null;
                CloudIntentConfig latestConfig = Bottom24M4Updater.INSTANCE.getCachedConfig();
                if (latestConfig != null) {
                    Iterable cloudIntentList = latestConfig.getCloudIntentList();
                    if (cloudIntentList != null) {
                        // A config with version 5 and intents 10 and 11 gives
                        // "updateSubstituteConfig mSubstituteIntentConfig version:5,
                        // intentList:[10, 11]".
                        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(cloudIntentList, 10));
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
