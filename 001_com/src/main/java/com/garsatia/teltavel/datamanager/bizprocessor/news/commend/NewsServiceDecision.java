/*
 * Builds the service decision for the news business without reading the source data. It logs, then
 * creates one entry for each of two lists; both entries share an environment-dependent service id
 * and the candidate's score and business type. The two lists are wrapped in a
 * ServiceDecisionResult. Any exception during construction is logged at error level and makes the
 * result null. The sub-business variant delegates here, so both paths return the same decision.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.commend;

import android.util.Log;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import com.oplus.pantanal.log.printer.LogPrinter;
import com.oplus.ums.net.config.EnvSwitchConfig;
import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefServiceInfo;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;

import com.garsatia.teltavel.datamanager.api.ServiceDecision;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.traffic.NewsData;

public final class NewsServiceDecision implements ServiceDecision<NewsData> {
    @Override
    @Nullable
    public final Object getServiceDecisionResult(@Nullable BizSourceData pData, @NotNull BriefCandidateBiz bizData, @NotNull Continuation continuation) {
        // This variable is assigned on both the success path and the failure path, so the single
        // return after the try covers both.
        ServiceDecisionResult serviceDecisionResult;
        AppLogger appLogger = AppLogger.instance;
        // The printer is read once and checked before each info log, so a message is only sent
        // when info level is enabled for the tag.
        LogPrinter logPrinter = AppLogger.printer;
        if (logPrinter.shouldPrint(Log.INFO, "NewsServiceDecision", "")) {
            appLogger.logInfo("NewsServiceDecision", "getServiceDecisionResult: 资讯服务决策", false, "", false, 1, false, null);
        }
        try {
            // topServices becomes the first list argument of ServiceDecisionResult and
            // normalServices the second.
            ArrayList topServices = new ArrayList();
            ArrayList normalServices = new ArrayList();
            // The service id switches on EnvSwitchConfig.isTestEnv(), so test and production
            // builds target different ids; this entry carries 1 in its size list.
            BriefServiceInfo topServiceInfo = new BriefServiceInfo(EnvSwitchConfig.isTestEnv() ? "4293972750" : "536878851", 1, CollectionsKt.listOf(new Integer(1)), bizData.bizScore, bizData.bizType, null, MapsKt.emptyMap(), MapsKt.emptyMap(), 0);
            topServices.add(topServiceInfo);
            // Same id and score as the first entry but with 2 in its size list, and it goes into
            // the second list.
            BriefServiceInfo normalServiceInfo = new BriefServiceInfo(EnvSwitchConfig.isTestEnv() ? "4293972750" : "536878851", 1, CollectionsKt.listOf(new Integer(2)), bizData.bizScore, bizData.bizType, null, MapsKt.emptyMap(), MapsKt.emptyMap(), 0);
            normalServices.add(normalServiceInfo);
            // The other arguments are constants (1, an empty map and false), so the result depends
            // only on bizData and the environment check.
            serviceDecisionResult = new ServiceDecisionResult(topServices, normalServices, 1, MapsKt.emptyMap(), false);
            if (logPrinter.shouldPrint(Log.INFO, "NewsServiceDecision", "")) {
                appLogger.logInfo("NewsServiceDecision", "getServiceDecisionResult: 资讯服务决策完成", false, "", false, 1, false, null);
            }
        } catch (Exception e) {
            // Errors are logged here and not rethrown, so a caller sees a null result instead of
            // an exception.
            AppLogger errorLogger = AppLogger.instance;
            if (AppLogger.printer.shouldPrint(Log.ERROR, "NewsServiceDecision", "")) {
                errorLogger.logError("NewsServiceDecision", "getServiceDecisionResult: 资讯服务决策异常", false, "", false, 1, false, e);
            }
            serviceDecisionResult = null;
        }
        return serviceDecisionResult;
    }

    @Override
    @Nullable
    public final Object getServiceDecisionResultWithSubBiz(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        return getServiceDecisionResult(bizSourceData, briefCandidateBiz, continuation);
    }
}
