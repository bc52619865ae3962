/*
 * Decides whether a card's dependent-package requirement is met. An empty string means no
 * requirement; otherwise the check passes when any semicolon-separated name passes
 * CommonUtils.isCardPackage.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.Context
import com.oplus.ums.card.common.CommonUtils
import org.koin.core.component.KoinComponent

class DependentPackageChecker : KoinComponent {

    companion object {

        @JvmStatic
        fun hasDependentPackage(context: Context, dependentPackage: String): Boolean {
            if (dependentPackage.isEmpty()) {
                return true
            }
            // For "a;b", a is checked first and b only if a fails; a trailing ";" also yields an
            // empty name to check.
            val iterator = dependentPackage.split(';').iterator()
            while (iterator.hasNext()) {
                if (CommonUtils.isCardPackage(iterator.next())) {
                    return true
                }
            }
            return false
        }
    }
}
