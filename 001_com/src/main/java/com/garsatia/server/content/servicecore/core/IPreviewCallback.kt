/*
 * Callback through which preview data and optional feedback are returned.
 */
package com.garsatia.server.content.servicecore.core

import androidx.annotation.Keep

@Keep
interface IPreviewCallback {
    fun backPreviewData(data: String, feedBack: String?)
}
