/*
 * Declares the cloud config with code "properties" as an observable list of key–value entities.
 */
package com.oplus.utrace.core.cloud

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.observable.Observable

@Config(
    configCode = "properties"
)
interface CloudPropertiesData {

    val cloudPropertiesData: Observable<List<CloudPropertiesEntity>>

}
