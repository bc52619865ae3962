package com.oplus.seedling.framework.manager

import android.view.View
import com.oplus.seedling.sdk.manager.DataSetCallBack
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import kotlin.jvm.internal.Ref

/**
 * One card's start of a data set of [size] cards: once every card has answered, loaded or not, the
 * loaded ones go to the host's [callBack], and [allSuccess] tells whether all of them loaded.
 */
internal class DataSetReplyCallback(
    private val seedCards: ArrayList<ISeedling>,
    private val receiveCount: Ref.IntRef,
    private val size: Int,
    private val callBack: DataSetCallBack,
    private val allSuccess: Ref.BooleanRef
) : SeedlingCallback {

    override fun onLoadFinished(seedling: ISeedling) {
        synchronized(receiveCount) { seedCards.add(seedling) }
        onReply()
    }

    override fun onFailed(errorCode: Int, errorMsg: String) = onReply()

    override fun onFailed(errorMsg: String) = onReply()

    override fun onFirstFrame(seedling: ISeedling, view: View?) {}

    private fun onReply() {
        val isLast = synchronized(receiveCount) { ++receiveCount.element == size }
        if (isLast) {
            allSuccess.element = seedCards.size == size
            callBack.onSeedlingSetChanged(seedCards.toList())
        }
    }
}
