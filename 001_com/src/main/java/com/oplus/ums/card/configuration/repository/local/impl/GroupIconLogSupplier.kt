/*
 * Produces a debug line saying which local group icon of a given type maps to which URI; the
 * string is built only when invoke runs.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.net.Uri

class GroupIconLogSupplier(
    private val iconType: Int,
    private val localGroupIcon: String,
    private val targetUri: Uri
) : () -> String {

    override fun invoke(): String =
        "getGroupIcon type: $iconType, from '$localGroupIcon' to '$targetUri'"
}
