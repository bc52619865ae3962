/*
 * Picks recommended services for a list of action briefs. invokeServiceDecision branches on
 * InitState.state, and every state except INITIALIZE_SUCCEED sends all briefs to
 * selectRandomServices. On success it groups each brief's SDL entries into a request map and
 * blocks while decision points run. It keeps the names of points whose result code equals
 * ResultCode.SUCCEED.ordinal, picks per action the first SDL element whose points all succeeded,
 * and ranks that action's services by weighted dimension scores. Briefs left without a chosen
 * element go through selectRandomServices at the end.
 */
package com.garsatia.server.servicedecision.syntheticdecision

import android.text.TextUtils
import ag.ActionBrief
import ag.ActionResult
import ag.ServiceCandidate
import cg.InitState
import com.garsatia.server.servicedecision.common.bean.InitializeStatusEnum
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.ResultCode
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDL
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDLElement
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlin.random.Random
import cloud.CloudEntityManager

object DecisionInvocationManager {

    private const val TAG = "DecisionInvocationManager"

    // 无法进行综合决策时的兜底：优先使用默认服务，否则随机选取一个服务
    fun selectRandomServices(actionBriefList: List<ActionBrief>): ArrayList<ActionResult> {
        // Gets one ActionResult per brief, in input order, each holding a single ServiceCandidate.
        val recommendServiceListV2 = ArrayList<ActionResult>()

        actionBriefList.forEach { actionBrief ->
            CloudEntityManager.init()
            val defaultServiceId = CloudEntityManager.getInstance().getDefaultSettingServiceId(actionBrief.action)
            val serviceIdsV2 = ArrayList<ServiceCandidate>()
            if (defaultServiceId != null) {
                LogUtils2.debug(TAG) { "DefaultSettingServiceId: $defaultServiceId" }
                serviceIdsV2.add(ServiceCandidate(defaultServiceId))
            } else {
                val serviceIdList = actionBrief.serviceList
                val size = serviceIdList.size
                var index = 0
                // With one service the index stays 0 and no Random is built. With size 3, the
                // range 0..2 yields index 0, 1 or 2, drawn from a Random seeded by
                // System.nanoTime().
                if (size > 1) {
                    val randomNumber = System.nanoTime()
                    index = (0..size - 1).random(Random(randomNumber))
                }
                LogUtils2.debug(TAG) { "Service ${serviceIdList[index]} get selected on action ${actionBrief.action}" }
                serviceIdsV2.add(ServiceCandidate(serviceIdList[index]))
            }
            LogUtils2.debug(TAG) { "action: ${actionBrief.action}, defaultServiceId: $defaultServiceId" }
            recommendServiceListV2.add(ActionResult(actionBrief.intentId, actionBrief.action, serviceIdsV2))
        }

        LogUtils2.debug(TAG) { "recommendServiceListV2: $recommendServiceListV2" }
        return recommendServiceListV2
    }

    // 根据综合决策的初始化状态进行决策，未就绪时退回兜底选取
    fun invokeServiceDecision(actionBriefList: List<ActionBrief>): ArrayList<ActionResult> {
        // In the success branch, scored actions are added before fallback ones, so the result
        // order can differ from actionBriefList.
        val recommendServiceList = ArrayList<ActionResult>()

        // 先阻塞执行该协程，再读取初始化状态
        runBlocking(block = DecisionInvocationManagerCompanionInvokeServiceDecisionClosure())

        // The state is read only after the preceding runBlocking returns, because runBlocking
        // holds the calling thread until its block completes.
        when (InitState.state) {
            InitializeStatusEnum.UNINITIALIZED -> {
                LogUtils2.warn(TAG, "synthetic decision uninitialized")

                recommendServiceList.addAll(selectRandomServices(actionBriefList))
            }
            // Same fallback as the other non-success states; only the log level differs.
            InitializeStatusEnum.INITIALIZING -> {
                LogUtils2.error(TAG, "synthetic decision is still initializing, timeout")
                recommendServiceList.addAll(selectRandomServices(actionBriefList))
            }
            InitializeStatusEnum.INITIALIZE_SUCCEED -> {
                // Keyed by action, so a later brief with the same action replaces an earlier one.
                val actionBriefMap = mutableMapOf<String, ActionBrief>()
                actionBriefList.forEach { actionBriefMap[it.action] = it }

                LogUtils2.debug(TAG) { "actionBriefMap: $actionBriefMap" }

                // The outer key is the key of the SDL's element map, the inner key is the action,
                // and the value is that action's set. For example, briefs "a" and "b" whose maps
                // both hold "loc" give {"loc": {"a": ..., "b": ...}}.
                val requestElementMap = mutableMapOf<String, MutableMap<String, Set<String>>>()

                // 按照 输入源 ==> SDL 获取对应的元素集合进行匹配

                actionBriefList.forEach { actionBrief ->
                    val sdlRepository = SdlRepository.getInstance()
                    // Looks up this input source's data, then the entry for the SDL that getSdl
                    // resolves (action-specific or default). A null at either step adds nothing
                    // for this brief.
                    val curSdlElementMap =
                        sdlRepository.dataByInputSource[actionBrief.inputSourceType]
                            ?.get(sdlRepository.getSdl(actionBrief.inputSourceType, actionBrief.action))

                    curSdlElementMap?.forEach { (decisionDimension, eventSet) ->
                        if (requestElementMap.containsKey(decisionDimension)) {
                            // The key is already present, so the existing inner map takes this
                            // action's set. A repeated action overwrites its earlier set.
                            val requestSet =
                                requestElementMap[decisionDimension] ?: run {
                                    // 如果不存在，使用 put 方法在当前映射中设置一个新的键值对
                                    requestElementMap[decisionDimension] = mutableMapOf()
                                    // 然后再次尝试获取刚刚放入的值
                                    requestElementMap[decisionDimension]
                                }

                            if (requestSet != null) {
                                requestSet[actionBrief.action] = eventSet
                            }
                        } else {
                            requestElementMap[decisionDimension] = mutableMapOf(actionBrief.action to eventSet)
                        }
                    }
                }

                LogUtils2.debug(TAG) { "requestElementMap: $requestElementMap" }

                LogUtils2.debug(TAG) { "starting to invoke decision points" }

                val decisionResultMap = LinkedHashMap<String, DecisionResult>()
                // containers and decisionResultMap are handed to the blocking decision-point
                // block. decisionResultMap is read only after that runBlocking returns, so the set
                // of successful points below reflects what the block left there.
                val containers = LinkedHashMap<String, Deferred<DecisionResult?>>()

                // 在这里阻塞调用决策点
                runBlocking(
                    block = DecisionInvocationManagerCompanionInvokeDecisionPointsClosure2(
                        requestElementMap,
                        actionBriefMap,
                        containers,
                        decisionResultMap
                    )
                )

                LogUtils2.debug(TAG) { "finish invoking DP" }
                LogUtils2.debug(TAG) { "decisionResultMap: $decisionResultMap" }

                // 收集决策成功的决策点
                val succeedDpNames = LinkedHashSet<String>()
                // The code is compared with the enum's ordinal. Any other code, or a point with no
                // entry in decisionResultMap, leaves the name out.
                decisionResultMap.forEach { (dpName, decisionResult) ->
                    if (decisionResult.code == ResultCode.SUCCEED.ordinal) {
                        succeedDpNames.add(dpName)
                    }
                }

                LogUtils2.debug(TAG) { "succeedDpNames: $succeedDpNames" }

                if (succeedDpNames.isEmpty()) {
                    // With no successful point, a first brief whose inputSourceType is "event"
                    // yields an empty result. Any other source falls back for all briefs.
                    if (!TextUtils.equals(actionBriefList[0].inputSourceType, "event")) {
                        recommendServiceList.addAll(selectRandomServices(actionBriefList))
                    }
                } else {
                    val sdlMap = mutableMapOf<String, SDLElement>()

                    // 为每个action选取第一个决策点全部成功的SDL元素
                    actionBriefList.forEach {
                        // A brief with no SDL gets no sdlMap entry and is handled by the fallback
                        // below.
                        val curSdl: SDL =
                            SdlRepository.getInstance().getSdl(it.inputSourceType, it.action) ?: return@forEach
                        // Elements are tried in the set's iteration order. continue@loop abandons
                        // an element at its first failed point, and break stops at the first
                        // element that passes. An element with no decision points passes at once.
                        loop@ for (sdlElement in curSdl.sdlElementSet) {
                            LogUtils2.debug(TAG) { "sdlElement: $sdlElement" }

                            for (decisionPoint in sdlElement.decisionPointSet) {
                                LogUtils2.debug(TAG) { "decisionPoint: $decisionPoint" }

                                if (!succeedDpNames.contains(decisionPoint.name)) {
                                    continue@loop
                                }
                            }

                            sdlMap[it.action] = sdlElement

                            LogUtils2.debug(TAG) { "take: $sdlElement" }

                            break
                        }
                    }

                    // 按决策维度权重累加各服务得分
                    actionBriefList.forEach { actionBrief ->
                        val serviceCandidateMap = mutableMapOf<String, ServiceCandidate>()

                        // An action with no chosen element is skipped here and picked up by the
                        // fallback.
                        val sdlElement = sdlMap[actionBrief.action] ?: return@forEach

                        sdlElement.decisionPointSet.forEach { decisionPoint ->
                            val decisionResult = decisionResultMap[decisionPoint.name] ?: return@forEach
                            decisionResult.data.decisionBriefList.forEach { decisionBrief ->
                                if (TextUtils.equals(
                                        decisionBrief.action,
                                        actionBrief.action
                                    )
                                ) {
                                    decisionBrief.serviceBriefList.forEach { serviceBrief ->

                                        var serviceCandidate = serviceCandidateMap[serviceBrief.serviceId]
                                        // A service listed by several decision points shares one
                                        // candidate, so its score accumulates across them.
                                        if (serviceCandidate == null) {
                                            serviceCandidate = ServiceCandidate(serviceBrief.serviceId)
                                            serviceCandidateMap[serviceBrief.serviceId] = serviceCandidate
                                        }

                                        for (scoreBrief in serviceBrief.scoreBriefList) {
                                            // Worked case: scores of 10 on dimension "x" (weight
                                            // 0.6) at one point and 5 on "y" (weight 0.4) at
                                            // another total 10*0.6 + 5*0.4 = 8. A scoreBrief whose
                                            // dimension is not in this point's set adds nothing,
                                            // and break stops at the first name match.
                                            for (decisionDimension in decisionPoint.decisionDimensionSet) {
                                                if (TextUtils.equals(
                                                        decisionDimension.name,
                                                        scoreBrief.decisionDimension
                                                    )
                                                ) {
                                                    serviceCandidate.score += scoreBrief.score * decisionDimension.weight
                                                    break
                                                }
                                            }
                                        }

                                        // Later non-null values overwrite earlier ones. The last
                                        // decision point, in set order, that supplies extInfo,
                                        // bizData or decisionPolicyId decides them.
                                        if (serviceBrief.extInfo != null) {
                                            serviceCandidate.extInfo = serviceBrief.extInfo
                                        }
                                        if (serviceBrief.bizData != null) {
                                            serviceCandidate.bizData = serviceBrief.bizData
                                        }
                                        if (serviceBrief.decisionPolicyId != null) {
                                            serviceCandidate.decisionPolicyId = serviceBrief.decisionPolicyId
                                        }
                                    }
                                }
                            }
                        }

                        val serviceCandidates = serviceCandidateMap.values
                        val serviceCandidateList = ArrayList<ServiceCandidate>(serviceCandidates)

                        LogUtils2.debug(TAG) {
                            "action: ${actionBrief.action}, sdlElement: $sdlElement, serviceCandidateList: $serviceCandidateList"
                        }

                        // The ranking order comes from ScoreComparator; a single candidate is left
                        // as is.
                        if (serviceCandidates.size > 1) {
                            serviceCandidateList.sortWith(ScoreComparator<ServiceCandidate>())
                        }

                        // take keeps the first decisionNum candidates, or all of them if there are
                        // fewer. An action with no candidates still gets an ActionResult with an
                        // empty list.
                        val finalServiceList =
                            serviceCandidateList.take(sdlElement.decisionNum)

                        recommendServiceList.add(ActionResult(actionBrief.intentId, actionBrief.action, finalServiceList))
                    }

                    val actionBriefRandomList = ArrayList<ActionBrief>()

                    actionBriefList.forEach {
                        // Collects only actions with no chosen element. Briefs sharing an action
                        // name share one sdlMap entry.
                        if (sdlMap[it.action] == null) {
                            actionBriefRandomList.add(it)
                        }
                    }

                    // 未匹配到SDL元素的action进行兜底选取
                    recommendServiceList.addAll(selectRandomServices(actionBriefRandomList))

                    LogUtils2.debug(TAG) { "recommendServiceList: $recommendServiceList" }
                }
            }
            InitializeStatusEnum.INITIALIZE_FAILED -> {
                LogUtils2.error(TAG, "synthetic decision initialize failed")
                recommendServiceList.addAll(selectRandomServices(actionBriefList))
            }
        }

        return recommendServiceList
    }

}
