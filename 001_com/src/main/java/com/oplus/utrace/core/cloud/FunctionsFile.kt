package com.oplus.utrace.core.cloud

import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.observable.Observable

/**
 * The config code binds this interface to the "functions_wl" cloud configuration, a text file.
 */
@Config(
    configCode = "functions_wl",
    type = 2
)
interface FunctionsFile {

    val file: Observable<String>

}
