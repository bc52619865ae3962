/*
 * Callback for engine parsing: success delivers SeedlingUIData, failure an error code and message;
 * code 1 names null data.
 */
package com.oplus.seedling.sdk.callback

import com.oplus.seedling.sdk.seedling.SeedlingUIData

interface ParseDataByEngineCallback {

    fun onSuccess(seedlingUIData: SeedlingUIData)

    fun onFailed(errorCode: Int, message: String)

    companion object {
        const val ERROR_CODE_DATA_IS_NULL = 1
    }
}
