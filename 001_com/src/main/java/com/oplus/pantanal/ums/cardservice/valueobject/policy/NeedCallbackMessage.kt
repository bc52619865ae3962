/*
 * Builds a log line on demand from the need-callback flag and the policy's config-list SHA-256,
 * reading the hash when invoke() runs, not at construction.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

class NeedCallbackMessage(
    @JvmField val isNeedCallback: Boolean,
    @JvmField val policy: SeedingCardConfigurationPolicy
) : Function0<String> {

    override fun invoke(): String {
        return "isNeedCallback=" +
            isNeedCallback +
            ", cardConfigInfoListProtoSha256=" +
            policy.cardConfigInfoListSha256
    }
}
