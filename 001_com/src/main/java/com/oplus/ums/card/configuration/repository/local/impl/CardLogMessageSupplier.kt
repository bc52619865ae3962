/*
 * Builds log message text lazily: an instance is passed where a () -> String is expected, and the
 * string is only assembled when it is invoked. Each constructor fixes kind, which picks the
 * message format, and stores the Uri or String in value.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.net.Uri

class CardLogMessageSupplier : () -> String {

    @JvmField
    val kind: Int

    @JvmField
    val code: Int

    @JvmField
    val label: String

    @JvmField
    val value: Comparable<*>

    constructor(
        code: Int,
        label: String,
        value: Uri
    ) {
        this.kind = 0
        this.code = code
        this.label = label
        this.value = value
    }

    constructor(
        label: String,
        value: String,
        code: Int
    ) {
        this.kind = 1
        this.label = label
        this.value = value
        this.code = code
    }

    override fun invoke(): String {
        // kind 0 comes only from the Uri constructor and kind 1 only from the String one, so each
        // cast matches the stored type.
        return if (this.kind == 0) {
            val uri = this.value as Uri
            "getPreview type: " + this.code + ", from '" + this.label + "' to '" + uri + "'"
        } else {
            val serviceInstanceId = this.value as String
            "[delete] serviceId:" + this.label +
                ", serviceInstanceId:" + serviceInstanceId +
                ", res:" + this.code
        }
    }
}
