/*
 * Builds a fresh ContentValues from an OperationWidgetConfigPO, with one entry for each listed
 * property under a key spelled exactly like that property.
 */
package com.oplus.ums.card.configuration.widget.data

import android.content.ContentValues

fun OperationWidgetConfigPO.toContentValues(): ContentValues {
    // apply hands back the filled ContentValues itself; each key is put once, so no entry
    // overwrites another, and the put overload follows each property's static type.
    return ContentValues().apply {
        put("groupId", groupId)
        put("groupTitle", groupTitle)
        put("groupIcon", groupIcon)
        put("groupOrder", groupOrder)
        put("type", type)
        put("name", name)
        put("desc", desc)
        put("preview", preview)
        put("previewSw480", previewSw480)
        put("size", size)

        put("orderInGroup", orderInGroup)
        put("packageName", packageName)
        put("componentName", componentName)
        put("category", category)
        put("resizable", resizable)
        put("operatingIcon", operatingIcon)

        put("displayArea", displayArea)
        put("minWidth", minWidth)
        put("minHeight", minHeight)

        put("loadingIcon", loadingIcon)
        put("loadingBgIcon", loadingBgIcon)
        put("reservedFlag", reservedFlag)
        put("defaultSubscribed", defaultSubscribed)

        put("protocol", protocol)

        put("serviceId", serviceId)
    }
}
