// Written from its callers: the account SDK's hand-over of an async result to a waiting caller.
package com.platform.usercenter.common.util

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

interface Submitter<R> {
    fun submit(result: R)
}

/** Stores the first result for the caller that runInBlock keeps waiting, and ends its wait. */
class RunInBlockSubmitter<R>(private val res: Ref.ObjectRef<R?>, private val latch: CountDownLatch) : Submitter<R> {
    override fun submit(result: R) {
        if (latch.count > 0) {
            res.element = result
            latch.countDown()
        }
    }
}
