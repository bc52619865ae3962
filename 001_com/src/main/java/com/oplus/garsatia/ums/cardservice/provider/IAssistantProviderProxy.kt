package com.oplus.garsatia.ums.cardservice.provider

import android.os.Bundle

/**
 * assistant通道信息
 */
interface IAssistantProviderProxy {
    /**
     * 支持invoke的通道
     */
    fun call(method: String, arg: String?, extras: Bundle?): Bundle?
}
