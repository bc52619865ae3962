package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.StringMaskUtils

/** Builds the log message of the packages a permission check starts with; [kind] 1 is that check. */
class PackageListLogSupplier(val packages: List<String>, val kind: Int) : () -> Any {
    override fun invoke(): Any =
        "checkPackagePermission($kind): checkPackageList = " + packages.map { StringMaskUtils.maskEvenChars(it) }
}
