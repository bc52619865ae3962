/*
 * Turns a negative-feedback event into the time when its data should expire, as epoch
 * milliseconds. The number of days comes from the shared feedback config held by
 * NegativeFeedbackConfigUpdater, which is loaded from local storage when it is missing or empty.
 * The config is searched by intent feedback type, then by menu item code, then by option codes.
 * Any lookup that yields a negative value falls back to 7 days.
 */
package galvolio

import app.event.UserIntentEvent
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.FeedbackConfigData
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.FeedbackGroupConfig
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.FeedbackItemConfig
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.FeedbackOptionConfig
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater
import java.util.Calendar

object FeedbackUtil {
    /**
     * 获取过期时间
     */
    @JvmStatic
    fun getExpireTimestamp(userIntentEvent: UserIntentEvent): Long {
        val intentFeedbackType = userIntentEvent.intentFeedbackType
        val menuItemCode = userIntentEvent.feedbackType
        var getExpireAlgorithm = -1
        // A negative type or a missing menu code skips the lookup; the -1 that remains then
        // becomes the 7-day default.
        if (intentFeedbackType < 0 || menuItemCode.isNullOrEmpty()) {
            LogUtils2.warn(
                "NegativeFeedbackConfigUpdater",
                "[getExpireAlgorithm] intentFeedbackType:" + intentFeedbackType + ", menuItemCode:" + menuItemCode + " isNullOrEmpty return -1"
            )
        } else {
            getExpireAlgorithm = getExpireAlgorithm(intentFeedbackType, menuItemCode, userIntentEvent.reason)
        }
        // 异常处理，如果传输设置的intentFeedbackType未被假设传值错误，或读取本地feedback配置文件失败则默认设置7天后删除该负反馈数据
        if (getExpireAlgorithm < 0) {
            LogUtils2.info("FeedbackUtil", "[getExpireTimestamp] getExpireAlgorithm is -1 set expireDays 7")
            // A config value of 0 is not negative, so it is kept and the result is the current
            // time.
            getExpireAlgorithm = 7
        }
        val afterTime = Calendar.getInstance()
        // Calendar field 6 is DAY_OF_YEAR, and add rolls past the year end: 7 gives now plus seven
        // days in milliseconds.
        afterTime.add(6, getExpireAlgorithm)
        return afterTime.timeInMillis
    }

    private fun getExpireAlgorithm(intentFeedbackType: Int, menuItemCode: String, optionCode: String?): Int {
        var getExpireAlgorithm = -1
        var expireDays = -1
        // Reads the shared config field directly; it may still be null after loadLocalConfig, and
        // the safe calls below then give a null item.
        var configData: FeedbackConfigData? = NegativeFeedbackConfigUpdater.mNegativeFeedbackConfigData
        if (configData == null || configData.groups.isEmpty()) {
            LogUtils2.info(
                "NegativeFeedbackConfigUpdater",
                "[getExpireAlgorithm] mNegativeFeedbackConfigData is not init --> load local"
            )
            NegativeFeedbackConfigUpdater.loadLocalConfig()
            configData = NegativeFeedbackConfigUpdater.mNegativeFeedbackConfigData
        }
        // Despite its name, this holds the matching item config, or null if no group or item
        // matches.
        val expireDays2 = configData?.groups?.find { it: FeedbackGroupConfig ->
            it.intentFeedbackType == intentFeedbackType
        }?.items?.find { it: FeedbackItemConfig ->
            it.code == menuItemCode
        }
        // Type 4 uses only the item's own expireDays and ignores any option codes; with no
        // matching item it returns -1.
        if (intentFeedbackType == 4) {
            if (expireDays2 != null) {
                expireDays = expireDays2.expireDays
            }
            getExpireAlgorithm = expireDays
            LogUtils2.debugLazy("NegativeFeedbackConfigUpdater") {
                "[getExpireAlgorithm] intentFeedbackType:" + intentFeedbackType + ", menuItemCode:" + menuItemCode + " return " + getExpireAlgorithm
            }
        } else {
            LogUtils2.debugLazy("NegativeFeedbackConfigUpdater") {
                "[getExpireAlgorithm] optionCodes:" + optionCode
            }
            // removeSurrounding strips only when both brackets are present, so "[]" counts as
            // empty, but "[ ]" leaves a space and falls through to parsing.
            if (optionCode.isNullOrEmpty() || optionCode.removeSurrounding("[", "]").isEmpty()) {
                if (expireDays2 != null) {
                    // With no option codes, the item-level expireDays applies, or -1 when no item
                    // matched.
                    expireDays = expireDays2.expireDays
                }
                getExpireAlgorithm = expireDays
                LogUtils2.info(
                    "NegativeFeedbackConfigUpdater",
                    "[getExpireAlgorithm] intentFeedbackType:" + intentFeedbackType + " but optionCodes is isEmpty return " + getExpireAlgorithm
                )
                return getExpireAlgorithm
            }
            // "[a, b]" becomes ["a", "b"]; an unbracketed "a,b" gives the same list because
            // removeSurrounding leaves it unchanged.
            val optionCodesList = optionCode.removeSurrounding("[", "]").split(",").map(String::trim)
            LogUtils2.debugLazy("NegativeFeedbackConfigUpdater") {
                "[getExpireAlgorithm] itemConfig:" + expireDays2
            }
            // Once options are given, the item's own expireDays is not used; only the matching
            // options count.
            optionCodesList.forEach { it: String ->
                val option = expireDays2?.options?.find { it2: FeedbackOptionConfig ->
                    it2.code == it
                }
                if (option != null) {
                    LogUtils2.debugLazy("NegativeFeedbackConfigUpdater") {
                        "[getExpireAlgorithm] optionCode:" + it + ", option:" + option
                    }
                    // Keeps the largest option value. For example, options of 3 and 30 days give
                    // 30, and if no option matches the result stays -1.
                    if (option.expireDays > getExpireAlgorithm) {
                        getExpireAlgorithm = option.expireDays
                    }
                }
            }
        }
        LogUtils2.debugLazy("NegativeFeedbackConfigUpdater") {
            "[getExpireAlgorithm] intentFeedbackType:" + intentFeedbackType + ", menuItemCode:" + menuItemCode + ", optionCodes:" + optionCode + " return " + getExpireAlgorithm
        }
        return getExpireAlgorithm
    }
}
