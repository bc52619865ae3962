/*
 * Holds a card response as mutable fields, each read from the JSON key given in its SerializedName
 * annotation.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Unlike the nullable string fields, minHostVersion is non-null and defaults to 0.
 */
data class CardResponse(
        @SerializedName("hostPkgName")
        var hostPkgName: String? = null,
        @SerializedName("hostCompName")
        var hostCompName: String? = null,
        @SerializedName("minHostVersion")
        var minHostVersion: Long = 0,
        @SerializedName("supportSize")
        var supportSize: String? = null,
        @SerializedName("size")
        var size: String? = null,
        @SerializedName("refCardId")
        var refCardId: String? = null)
