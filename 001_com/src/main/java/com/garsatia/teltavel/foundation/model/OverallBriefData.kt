/*
 * Holds one business-flow result: a top list and a normal list of BizFlowItem entries, plus
 * status, timestamp and error text, and can write a readable dump of them to AppLogger.
 * hasBusiness checks for SUCCESS before it looks at either list. logBriefData logs the top list
 * first and the normal list second. A normal item that carries sub-businesses is printed as a tree
 * with one line per sub-business. Each log call is preceded by a shouldPrint check for its level,
 * but the message parts are assembled before that check.
 */
package com.garsatia.teltavel.foundation.model

import android.util.Log
import app.log.AppLogger

data class OverallBriefData(
    val topBizList: List<BizFlowItem<*>>,
    val normalBizList: List<BizFlowItem<*>>,
    val status: ResultStatus,
    val timestamp: Long,
    val errorMsg: String
) {

    /**
     * 是否有业务流
     */
    fun hasBusiness(): Boolean {
        // True only when the result succeeded and at least one list is non-empty.
        return status == ResultStatus.SUCCESS
                && (topBizList.isNotEmpty() || normalBizList.isNotEmpty())
    }

    /**
     * 记录简要数据日志
     */
    fun logBriefData() {
        // 打印 top 业务流信息
        if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
            AppLogger.info(
                "OverallBriefData", "OverallBriefData top biz cnt: ${topBizList.size}",
                false, "", false, 1, false, null
            )
        }
        // The count line above is logged even when the list is empty, so an empty list shows a
        // count of 0 and then this warning.
        if (topBizList.isEmpty()) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "OverallBriefData", "")) {
                AppLogger.warn("OverallBriefData", "Top business list is empty", false, "", false, 1, false, null)
            }
        } else {
            topBizList.forEachIndexed { index, bizFlowItem ->
                val bizType = bizFlowItem.candidate.bizType.name
                val servicesInfo = bizFlowItem.decision
                // decision may be null, and the safe call then yields null, which the
                // isNullOrEmpty check below reports as "No services".
                val topServices = servicesInfo?.topServices
                val servicesDetail = if (topServices.isNullOrEmpty()) {
                    "No services"
                } else {
                    // For example, two services with ids a and b give "Services: cnt=2, Details: a
                    // | b".
                    val serviceNames =
                        topServices.joinToString(" | ") { it.serviceId }
                    "Services: cnt=${topServices.size}, Details: $serviceNames"
                }

                val subBizInfo = if (bizFlowItem.supportSubBiz) {
                    ", supportSubBiz=true"
                } else {
                    ""
                }

                // If topSummary or its localSummary is null, this is null, and
                // localSummary.toString() below passes the text "null".
                val localSummary = bizFlowItem.topSummary?.localSummary?.content
                if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
                    AppLogger.info(
                        "OverallBriefData",
                        "TopBiz[$index]: Type=$bizType, bizScore=${bizFlowItem.candidate.bizScore}, $servicesDetail$subBizInfo",
                        false, localSummary.toString(), false, 1, false, null
                    )
                }
            }
        }

        //打印normal
        if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
            AppLogger.info(
                "OverallBriefData", "OverallBriefData normal biz cnt: ${normalBizList.size}",
                false, "", false, 1, false, null
            )
        }
        if (normalBizList.isEmpty()) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "OverallBriefData", "")) {
                AppLogger.warn("OverallBriefData", "Normal business list is empty", false, "", false, 1, false, null)
            }
        } else {
            normalBizList.forEachIndexed { index, bizFlowItem ->
                val bizType = bizFlowItem.candidate.bizType.name
                val servicesInfo = bizFlowItem.decision

                //是否是子业务
                if (bizFlowItem.supportSubBiz && servicesInfo != null && servicesInfo.supportSubBiz) {
                    val subBizCount = servicesInfo.subServiceMap.size
                    if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
                        AppLogger.info(
                            "OverallBriefData",
                            "NormalBiz[$index]: Type=$bizType, supportSubBiz=true, subBizCount=${subBizCount}",
                            false, "", false, 1, false, null
                        )
                    }
                    // 遍历子业务信息，并使用树形结构打印
                    servicesInfo.subServiceMap.entries.forEachIndexed { subIndex, (subBizKey, subBizServices) ->
                        val isLast = subIndex == servicesInfo.subServiceMap.size - 1
                        val prefix = if (isLast) "└─" else "├─"

                        val subServiceDetail = subBizServices.joinToString(" | ") {
                            it.serviceId
                        }
                        // 使用子业务的 summary
                        val subSummary = bizFlowItem.subBizSummaries[subBizKey]
                        val subLocalSummary = subSummary?.localSummary?.content
                        val subRemoteSummary = subSummary?.remoteSummary?.content

                        if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
                            AppLogger.info(
                                "OverallBriefData",
                                "  $prefix SubBiz[${subBizKey.desc}]: Services cnt: ${subBizServices.size}, Details: $subServiceDetail, localSummary=$subLocalSummary, remoteSummary=$subRemoteSummary",
                                false, "", false, 1, false, null
                            )
                        }
                    }
                    //非多业务
                } else {
                    // In the flat branch, a null summary or null services print as null or "No
                    // services" instead of failing.
                    val normalSummary = bizFlowItem.normalSummary
                    val localSummary = normalSummary?.localSummary?.content
                    val remoteSummary = normalSummary?.remoteSummary?.content

                    val normalServices = servicesInfo?.normalServices
                    val servicesDetail = if (normalServices.isNullOrEmpty()) {
                        "No services"
                    } else {
                        val serviceNames =
                            normalServices.joinToString(" | ") { it.serviceId }
                        "Services cnt: ${normalServices.size}, Details: $serviceNames"
                    }

                    if (AppLogger.printer.shouldPrint(Log.INFO, "OverallBriefData", "")) {
                        AppLogger.info(
                            "OverallBriefData",
                            "NormalBiz[$index]: Type=$bizType, $servicesDetail, localSummary=$localSummary, remoteSummary=$remoteSummary",
                            false, "", false, 1, false, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Only topBizList and status are included. normalBizList, timestamp and errorMsg are left out
     * of this string.
     */
    override fun toString(): String {
        return "OverallBriefData(topBizList=$topBizList, status=$status)"
    }
}
