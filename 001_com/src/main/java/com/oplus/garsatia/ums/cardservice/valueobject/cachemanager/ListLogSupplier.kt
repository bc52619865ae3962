/*
 * Builds a log message around a list only when invoked. The type selects one of five fixed texts,
 * and values outside 0 to 3 fall to the last one.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO

class ListLogSupplier(private val list: List<*>, private val type: Int) :
    () -> String {
    override fun invoke(): String = when (type) {
        0 -> "deleteCache: cardIdentifyList = $list"
        // Every element must be an OperationWidgetConfigPO here, or the cast throws
        // ClassCastException while the message is being built.
        1 -> "onOperationWidgetConfigInfoChanged preShowCardConfigs(${list.size}):" +
                " ${list.map { (it as OperationWidgetConfigPO).type }}"
        2 -> "getBrandCodesFromCloud brandCodeList = $list"
        3 -> "[isSceneResultChanged] newMetisServices:$list"
        else -> "dealWithCloseReminder: serviceInstanceIds: $list"
    }
}
