package com.oplus.ums.dynamic.manager.database

import com.oplus.ums.common.logger.LogUtils2

class UServiceCardRepository(
    val uServiceCardDao: UServiceCardDao
) {

    @Suppress("TooGenericExceptionCaught")
    companion object {
        /**
         * Runs the block and turns any Throwable into null after logging, so callers cannot tell a
         * failed call from a block that itself returned null.
         */
        fun <T> safeUse(block: () -> T): T? {
            return try {
                block()
            } catch (ignore: Throwable) {
                LogUtils2.e("UServiceCardRepository", "safeUseUServiceCardDao, has error: " + ignore.message)
                null
            }
        }
    }
}
