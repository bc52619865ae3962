// Written from its callers: the network access through which the account SDK uploads its call chains.
package com.calnotec

import android.content.Context
import com.platform.usercenter.common.net.AcNetworkBase

class ChainStore private constructor() : AcNetworkBase() {
    companion object {
        private val instance by lazy { ChainStore() }

        @JvmStatic
        fun getInstance(context: Context): ChainStore = instance
    }
}
