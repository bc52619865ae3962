package com.oplus.ums.card.middle.auth

import com.oplus.ums.card.middle.ocs.OCSAuthResult

/**
 * One way of running the OCS authentication of packages (through the OCS app or locally).
 */
interface AuthChecker {
    fun checkPackages(checkPackageList: ArrayList<String>): OCSAuthResult
}
