/*
 * Keeps readable snapshots of the latest decision inputs and results as lists of strings, and logs
 * each snapshot through ServiceListLogger under the "DecisionResultChangeTrack" tag. trackIntents
 * rebuilds intentInfo, updateBaseResultInfo rebuilds baseResultInfo and updateSceneResultInfo
 * rebuilds sceneResultInfo. Each call replaces its whole list rather than appending to it, so only
 * the most recent call of each kind is kept.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import scene.DiscoverResult2

object DecisionResultTracker {
    /**
     * Each of these three lists is replaced in one assignment by its update method, so a reader
     * sees either the old list or the new one, never a partly built one.
     */
    var baseResultInfo: List<String> = listOf()
    var sceneResultInfo: List<String> = listOf()
    var intentInfo: List<String> = listOf()

    /** Keeps the text of the latest intents (and scenes) that came in for a decision. */
    fun trackIntents(intents: List<GarsatiaIntent>?, scenes: List<DiscoverResult2>?) {
        // Intents come first, then scenes, and a null input counts as empty; two intents and one
        // scene give a three-entry list.
        intentInfo = intents.orEmpty().map { " [intentId:${it.intentId} , action:${it.action} , serviceId:${it.serviceId}] " } +
            scenes.orEmpty().map { " [sceneId:${it.sceneId} , intents.size:${it.intents.size}] " }
        // The logger is given a fresh ArrayList copy rather than the stored list itself.
        ServiceListLogger.logServiceList("trackIntents:", ArrayList(intentInfo), "DecisionResultChangeTrack")
    }

    /**
     * 更新最近一次决策的base结果信息
     */
    fun updateBaseResultInfo(updateOrigin: String, results: List<ResultEntity>?) {
        val stringBuilder = StringBuilder()
        val currentTimeMillis = System.currentTimeMillis()
        val size = results?.size
        // Header line; when results is null, size is null, so the text reads "results.size:null",
        // while an empty list gives "results.size:0".
        val sb = stringBuilder.append("updateOrigin:").append(updateOrigin).append(" timestamp:").append(currentTimeMillis).append(" results.size:").append(size).toString()
        val iterator = arrayListOf<String>(sb)
        // Null and empty input both add the empty marker, so the snapshot always holds at least
        // two entries; otherwise it holds the header plus one entry per result.
        if(results.isNullOrEmpty()) {
            iterator.add(" result is empty ")
        } else {
            val resultsTransform = results.map {
                val action = it.action
                val serviceId = it.serviceId
                val createTime = it.createTime
                " [action:" + action + " , serviceId:" + serviceId + " , policyName:" + it.policyName + " , createTime:" + createTime + " ] "
            }
            iterator.addAll(resultsTransform)
        }
        baseResultInfo = iterator
        ServiceListLogger.logServiceList("updateLastBaseResultInfo:", iterator, "DecisionResultChangeTrack")
    }

    /**
     * 更新最近一次决策的scene结果信息
     */
    fun updateSceneResultInfo(updateOrigin: String, results: List<SceneResultEntity>?) {
        val stringBuilder = StringBuilder()
        val currentTimeMillis = System.currentTimeMillis()
        val size = results?.size
        // Same header layout as the base snapshot, so both kinds of log can be read the same way.
        val sb = stringBuilder.append("updateOrigin:").append(updateOrigin).append(" timestamp:").append(currentTimeMillis).append(" results.size:").append(size).toString()
        val iterator = arrayListOf<String>(sb)
        if(results.isNullOrEmpty()) {
            iterator.add(" result is empty ")
        } else {
            val resultsTransform = results.map {
                val action = it.action
                val sceneId = it.sceneId
                val serviceId = it.serviceId
                val createTime = it.createTime
                " [action:" + action + " ,sceneId:" + sceneId + ", serviceId:" + serviceId + " , policyName:" + it.policyName + " , createTime:" + createTime + " ] "
            }
            iterator.addAll(resultsTransform)
        }
        // Replaces the previous scene snapshot only after the new list is fully built.
        sceneResultInfo = iterator
        ServiceListLogger.logServiceList("updateLastSceneResultBasicInfoCache:", iterator, "DecisionResultChangeTrack")
    }


}
