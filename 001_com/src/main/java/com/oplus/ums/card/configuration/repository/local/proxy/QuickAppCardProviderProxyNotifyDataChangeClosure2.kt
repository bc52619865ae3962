/*
 * When VersionUtils2.isOplusOs30OrLater() is true, the closure only writes a debug log and sends
 * nothing. Otherwise it reads a pre-display flag and a compression flag for the assistant screen
 * package, both defaulting to false. It filters the list, turns it into JSON, and stores it in a
 * Bundle under key_data, either as compressed bytes or as a plain string. It then sends that
 * Bundle through method_send_data on an unstable provider client. Failures are logged rather than
 * thrown, and the client is closed after the call.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.content.ContentProviderClient
import android.os.Bundle
import androidx.window.embedding.LauncherTaskSupplier
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.CompressHelper
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger as CardLog
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the card configuration list to the assistant screen's quick app provider.
 */
internal class QuickAppCardProviderProxyNotifyDataChangeClosure2(
    private val proxy: QuickAppCardProviderProxy,
    private val newData: List<RawCardConfigPO>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (VersionUtils2.isOplusOs30OrLater()) {
            CardLog.debug("QuickAppCardProviderProxy", LauncherTaskSupplier(3))
        } else {
            val isSupportPreShow = CommonUtils.getPackageBoolean(
                "com.coloros.assistantscreen",
                "com.coloros.assistantscreen.support.pre_display",
                false
            )
            CardLog.infoChunked(
                "QuickAppCardProviderProxy",
                "sendDataCompat support preShow: $isSupportPreShow", false
            )
            // Cards of type 201 are only sent when the receiver can pre-display them.
            val newList = if (isSupportPreShow) {
                newData
            } else {
                // filterNot returns a new list and leaves newData unchanged. For example, three
                // configs of which one has cardCfgType 201 yield a list of two.
                newData.filterNot {
                    it.cardCfgType == 201
                }
            }
            CardLog.debug("QuickAppCardProviderProxy") { "sendDataCompat: $newList" }
            val isSupportCompress = CommonUtils.getPackageBoolean(
                "com.coloros.assistantscreen", "QUICK_CARD_SUPPORT_COMPRESS", false
            )

            CardLog.infoChunked(
                "QuickAppCardProviderProxy",
                "sendDataCompat support compress: $isSupportCompress", false
            )
            val bundle = Bundle()
            val json = JsonUtils.listToJson(newList)
            CardLog.debug("QuickAppCardProviderProxy") { "sendDataCompat json: $json" }
            // is_compressed always mirrors the flag, even when key_data ends up null because the
            // JSON was null or blank.
            bundle.putBoolean("is_compressed", isSupportCompress)
            // Declared outside runCatching so that a client acquired inside can still be closed
            // after a failed call.
            var client: ContentProviderClient? = null
            if (isSupportCompress) {
                val bytes = if (!json.isNullOrBlank()) {
                    CompressHelper.compressDataLogged(json.toByteArray())
                } else {
                    null
                }
                bundle.putByteArray("key_data", bytes)
            } else {
                bundle.putString("key_data", json)
            }
            runCatching {
                client = proxy.context.value.contentResolver.acquireUnstableContentProviderClient(
                    "com.oplus.assistantscreen.card.quickapp.provider.QuickAppProvider"
                )
                // If no provider matches the authority, the client is null and the call is skipped
                // without any log. The Bundle the call returns is ignored.
                client?.call("method_send_data", "", bundle)
            }.exceptionOrNull()?.let {
                CardLog.error("QuickAppCardProviderProxy", "execute: " + it.message)
            }
            // Runs after both success and failure, because runCatching has already caught any
            // exception from acquiring or calling.
            client?.close()
        }
    }
}
