/*
 * Builds a value from the stored payload only when invoked, with caseIndex fixing both the
 * payload's expected type and the result. Most cases give a log string, case 1 gives a language
 * code and case 2 gives a ViewModel factory for the fragment's application.
 */
package com.oplus.ums.card.configuration.repository

import androidx.lifecycle.ViewModelProvider
import com.garsatia.teltavel.main.briefsetting.BriefSettingFragment
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager.SDLElement
import java.io.File
import java.util.Locale

/**
 * Lazily builds a value (mostly a log message) from [payload]; [caseIndex] selects which one.
 */
class ConfigLogMessageSupplier(private val payload: Any?, private val caseIndex: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (caseIndex) {
            // Nullable casts such as Map<*, *>? let a null payload print as "null", while the
            // non-null casts in cases 3, 5, 6 and later throw on null.
            0 -> "queryCardConfigByCustom request: " + (payload as Map<*, *>?)
            // A null Locale falls back to "zh".
            1 -> (payload as Locale?)?.language ?: "zh"
            // requireActivity throws if the fragment is not attached to an activity.
            2 -> ViewModelProvider.AndroidViewModelFactory.getInstance(
                (payload as BriefSettingFragment).requireActivity().application
            )
            3 -> "response " + (payload as ResultEntity<*>)
            4 -> "checkLocalConfig curVersion : " + (payload as Long?)
            5 -> Protocol.describe(payload as Protocol)
            6 -> {
                val rep = payload as RepoInfo
                "Rep with multi version: id: " + rep.serviceId + ", version:" + rep.versionCode + ", hash:" + rep.hash + ", path:" + rep.path
            }
            7 -> "checkCloudUpdate in file: " + (payload as File)
            8 -> "[handleSceneIntentList] : lastSceneList:" + (payload as IntentManager).cachedScenes
            9 -> "dealWithFenroLia: insert newFeedbackEntity:" + (payload as NegativeFeedBackEntity)
            else -> "hit sdlElement: " + (payload as SDLElement)
        }
    }
}
