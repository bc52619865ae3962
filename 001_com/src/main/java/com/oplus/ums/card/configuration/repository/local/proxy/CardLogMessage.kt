/*
 * Lazy log-message supplier in which the integer kind picks one of four fixed templates, each
 * rendering the given list.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CardLogMessage(private val data: List<*>, private val kind: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            // Kind 0 needs every element to be a RawCardConfigPO, or the cast throws.
            0 -> "subscribeCloudCardConfigs: cloud size = ${data.size}, type = ${data.map { (it as RawCardConfigPO).cardCfgTypeDesc }}"
            1 -> "formatData res:$data"

            2 -> "checkDomainTableExit $data"

            else -> "[isSceneResultChanged] currentMetisServices:$data"
        }
    }
}
