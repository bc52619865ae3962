// Written from its callers: the account SDK's store of the environment that its requests go to.
package com.calnotec

import android.content.Context

class AccountStore private constructor(private val context: Context) {

    /** Keeps whether requests default to the overseas environment; null clears it. */
    fun setDefaultEnv(isOpOverSea: Boolean?) {
        val sp = AcSpUtils.getSdkCommonSp(context)
        if (isOpOverSea == null) sp.removeValue(KEY_DEFAULT_ENV) else sp.putValue(KEY_DEFAULT_ENV, isOpOverSea)
    }

    /** Forgets what the store keeps, as when the account's data is cleared. */
    fun reset() {
        AcSpUtils.getSdkCommonSp(context).removeValue(KEY_DEFAULT_ENV)
    }

    companion object {
        private const val KEY_DEFAULT_ENV = "SP_KEY_DEFAULT_ENV"
        @Volatile
        private var instance: AccountStore? = null

        @JvmStatic
        fun getInstance(context: Context): AccountStore =
            instance ?: synchronized(this) { instance ?: AccountStore(context.applicationContext ?: context).also { instance = it } }
    }
}
