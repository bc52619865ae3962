/*
 * Builds a log line with the observer's retry count and the given interval; the count is read only
 * when invoke runs.
 */
package com.garsatia.server.servicedecision.userbehavior.breeno

class RetryCheckPersonalPrivacyLog(
    val observer: BreenoSwitchSettingObserver,
    val intervalTime: Long
) : Function0<String> {

    override fun invoke(): String {
        return "start retryCheckPersonalPrivacy retryGetPersonalPrivacyTimes:${observer.retryCount}, " +
                "intervalTime:$intervalTime"
    }
}
