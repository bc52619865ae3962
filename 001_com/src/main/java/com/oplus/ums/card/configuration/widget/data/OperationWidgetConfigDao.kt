/*
 * Reads return a plain List, while both bulk writes require a CopyOnWriteArrayList, whose
 * iterators see a fixed snapshot even if the caller changes the list meanwhile.
 */
package com.oplus.ums.card.configuration.widget.data

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Access to the stored operation widget configs (`operation_widget_cloud_config_v2`).
 */
interface OperationWidgetConfigDao {
    fun getOperationWidgetConfigs(): List<OperationWidgetConfigPO>

    fun deleteAllOperationWidgetConfigs(): Int

    fun replaceOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray

    fun insertOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray
}
