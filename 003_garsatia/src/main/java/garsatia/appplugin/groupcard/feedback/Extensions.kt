/*
 * Turns a service's extras into a Feedback and decides whether it should be shown. buildFeedback
 * reads a type and a JSON config string from the extras, and parseFeedbackToList turns that string
 * into config entries. shouldShowFeedback rejects type -1 and requires a resolved animation style.
 */
package garsatia.appplugin.groupcard.feedback

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.broadcast.FeatureSwitch
import com.google.gson.Gson
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.appplugin.groupcard.R
import garsatia.decision.ServiceInfo

// Launcher dialog animation style, or 0 when it cannot be resolved
val ANIMATION_STYLE_ID: Int by lazy {
    CardGroupReflectUtils.getPluginContext()?.applicationContext?.resources?.getIdentifier(
        "com.android.launcher:style/Animation.COUI.Dialog", null, null
    ) ?: 0
}

// Feedback codes mapped to their caption resources
private val FEEDBACK_VALUE_CAPTION_MAP: Map<String, Pair<Int, Int>> = mapOf(
    "001" to Pair(R.plurals.group_card_feedback_button_too_more, R.string.group_card_temp_desc),
    "002" to Pair(R.plurals.group_card_feedback_button_too_less, R.string.group_card_tip_of_reason)
)

fun ServiceInfo.buildFeedback(): Feedback? {
    if (!FeatureSwitch.isFeedbackEnabled()) return null
    val extras = extras ?: return null
    // A missing or non-numeric type becomes -1; a Double 2.0 becomes 2.
    val type = (extras["intent_feedback_type"] as? Number)?.toInt() ?: -1
    val config = extras.getOrDefault("feedback_config", "") as? String ?: ""
    GCPLog.logDebug("FeedbackExt", "intentFeedbackType: $type, feedbackConfig: $config")
    return Feedback(type, parseFeedbackToList(config))
}

fun getFeedbackMappings(): Map<String, Pair<Int, Int>> = FEEDBACK_VALUE_CAPTION_MAP

/**
 * Only the first configured locale is checked, ignoring case.
 */
fun Context.isChineseLocale() =
    "zh".equals(resources.configuration.locales[0]?.language, ignoreCase = true)

fun parseFeedbackToList(feedbackConfig: String): List<FeedbackConfig> {
    return try {
        // An empty string gives null from Gson and so an empty list. Malformed JSON throws and
        // also ends in an empty list.
        Gson().fromJson<List<FeedbackConfig>>(feedbackConfig, object: TypeToken<List<FeedbackConfig>>() {}.type) ?: listOf()
    } catch (throwable: Throwable) {
        GCPLog.logError("FeedbackExt", "parseFeedbackConfig error: ${throwable.message}")
        listOf()
    }
}

fun fillServiceName(title: String, serviceName: String): String {
    // Replaces every literal dollar sign: "Hide $" with "Music" gives "Hide Music".
    return title.replace("$", serviceName, ignoreCase = false)
}

/**
 * 是否展示反馈
 */
fun shouldShowFeedback(feedback: Feedback?): Boolean {
    // A null feedback skips the type check and depends only on the animation style.
    return if (feedback != null && feedback.intentFeedbackType == -1) {
        false
    } else {
        ANIMATION_STYLE_ID != 0
    }
}
