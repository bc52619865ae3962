/*
 * One stored value serves two interfaces. As a ValueConsumer, every type passes the item to the
 * stored function. As a SampleQueue.Consumer, it hands the key and buffer to CaptionHelper with
 * the stored SampleReader's outputs.
 */
package com.oplus.pantanal.ums.cardservice.domain

import buffer.DataBuffer
import caption.CaptionHelper
import functions.ValueConsumer
import queue.SampleQueue
import reader.SampleReader

class ConfigCallbackAdapter(
    val value: Any,
    val type: Int,
) : ValueConsumer<Any>, SampleQueue.Consumer {

    override fun accept(value: Any) {
        when (type) {
            0 -> {
                (this.value as (Any) -> Unit).invoke(value)
            }
            1 -> {
                (this.value as (Any) -> Unit).invoke(value)
            }
            else -> {
                (this.value as (Any) -> Unit).invoke(value)
            }
        }
    }

    override fun consume(key: Long, installedCards: DataBuffer) {
        CaptionHelper.consume(key, installedCards, (value as SampleReader).outputs)
    }
}
