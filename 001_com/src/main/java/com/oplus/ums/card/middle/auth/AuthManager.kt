package com.oplus.ums.card.middle.auth

import io.reactivex.subjects.BehaviorSubject

/**
 * Checks which card provider packages are authorized (OCS authentication) and tells when the
 * authentication switch changes.
 */
interface AuthManager {
    fun getAuthSwitchSubject(): BehaviorSubject<Boolean>

    /** The packages of [packageList] that pass authentication; [usingCache] lets cached passes count. */
    fun authenticate(packageList: List<String>, usingCache: Boolean): List<String>
}
