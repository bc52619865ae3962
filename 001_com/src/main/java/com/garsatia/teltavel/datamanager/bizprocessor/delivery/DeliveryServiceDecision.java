/*
 * Decides the delivery service card from the delivery data and a candidate business. The call
 * returns null in four cases: the data bean is absent, the candidate list is empty, the first
 * candidate does not offer card size 2, or an exception occurs while building. Otherwise it copies
 * the first candidate's id, type and extras, together with the candidate business's score and
 * type, into a result whose single service is limited to size 2. The sub-business entry point runs
 * the same logic.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.delivery;

import android.util.Log;
import com.garsatia.teltavel.datamanager.api.ServiceDecision;

import app.traffic.DeliveryData;

import com.oplus.pantanal.log.printer.LogPrinter;
import com.garsatia.teltavel.foundation.model.BizSourceData;
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz;
import com.garsatia.teltavel.foundation.model.BriefServiceInfo;
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import app.log.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 快递服务决策：取第一个候选服务，生成 2*4 卡片的决策结果
 */
public final class DeliveryServiceDecision implements ServiceDecision<DeliveryData> {
    /**
     * Serves as both the log tag and the key passed to shouldPrint, so the filter and the output
     * agree.
     */
    private static final String TAG = "DeliveryServiceDecision";

    /**
     * The continuation is never used: the method finishes without suspending and returns a
     * ServiceDecisionResult or null.
     */
    @Nullable
    @Override
    public final Object getServiceDecisionResult(
            @Nullable BizSourceData bizSourceData,
            @NotNull BriefCandidateBiz briefCandidateBiz,
            @NotNull Continuation continuation) {
        // Each log call is guarded by shouldPrint for its level, so a message such as the
        // serviceInfo concatenation below is only built when that level prints.
        LogPrinter printer = AppLogger.printer;
        if (printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.INSTANCE.info(TAG, "getServiceDecisionResult: 快递服务决策", false, "", false, 1, false, null);
        }
        ServiceDecisionResult result = null;
        DeliveryData dataBean = (bizSourceData != null) ? (DeliveryData) bizSourceData.getData() : null;
        if (dataBean == null) {
            if (printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.INSTANCE.info(
                        TAG,
                        "getServiceDecisionResult: 快递服务决策 bizSourceData?.dataBean == null",
                        false,
                        "",
                        false,
                        1,
                        false,
                        null);
            }
            return null;
        }

        // Checking for an empty list first keeps the get(0) below from failing with an index
        // error.
        if (briefCandidateBiz.candidateServiceList.isEmpty()) {
            if (printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.INSTANCE.debug(TAG, "bizCandidate.candidateServiceList size 0", false, "", false, 1, false, null);
            }
            return null;
        }
        try {
            ArrayList<BriefServiceInfo> serviceInfoList = new ArrayList<>();
            ArrayList<BriefServiceInfo> serviceInfoList2 = new ArrayList<>();

            // Only index 0 is considered. When the first candidate lacks size 2, a later candidate
            // that supports it is never tried.
            BriefServiceInfo serviceInfo = briefCandidateBiz.candidateServiceList.get(0);
            if (printer.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.INSTANCE.debug(TAG, "delivery serviceInfo: " + serviceInfo, false, "", false, 1, false, null);
            }
            // 只取第一个候选服务，且要求支持 2*4 卡片
            if (!serviceInfo.supportCardSizes.contains(new Integer(2))) {
                if (printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.INSTANCE.info(TAG, "cardSize not support 2*4", false, "", false, 1, false, null);
                }
                // A first candidate that offers only size 1 is rejected here, even when the data
                // bean is present.
                return null;
            }

            // 卡片尺寸: 2, 1
            serviceInfoList.add(new BriefServiceInfo(serviceInfo.serviceId, serviceInfo.serviceType,
                            CollectionsKt.listOf(
                                    new Integer(2),
                                    new Integer(1)),
                            briefCandidateBiz.bizScore, briefCandidateBiz.bizType, null, serviceInfo.extras, MapsKt.emptyMap(),
                            0));
            // size: 2*4
            serviceInfoList2.add(new BriefServiceInfo(serviceInfo.serviceId, serviceInfo.serviceType,
                    CollectionsKt.listOf(new Integer(2)),
                    briefCandidateBiz.bizScore, briefCandidateBiz.bizType, null, serviceInfo.extras, MapsKt.emptyMap(), 0));

            // serviceInfoList2 is the list passed on. A candidate offering sizes [1, 2, 4]
            // therefore reaches the result offering only [2]. Extras come from the service, while
            // score and biz type come from briefCandidateBiz.
            ServiceDecisionResult decisionResult = new ServiceDecisionResult(CollectionsKt.emptyList(), serviceInfoList2, 1, MapsKt.emptyMap(), false);
            if (printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.INSTANCE.info(TAG, "getServiceDecisionResult: 快递服务决策完成", false, "", false, 1, false, null);
            }
            return decisionResult;

        } catch (Exception e) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.INSTANCE.error(TAG, "getServiceDecisionResult: 快递服务决策异常", false, "", false, 1, false, e);
            }

            // result is never assigned, so an exception during building yields null, like the
            // earlier rejections.
            return result;
        }
    }

    @Nullable
    @Override
    public final Object getServiceDecisionResultWithSubBiz(@Nullable BizSourceData bizSourceData, @NotNull BriefCandidateBiz briefCandidateBiz, @NotNull Continuation continuation) {
        // Both entry points give the same result for the same inputs.
        return getServiceDecisionResult(bizSourceData, briefCandidateBiz, continuation);
    }
}
