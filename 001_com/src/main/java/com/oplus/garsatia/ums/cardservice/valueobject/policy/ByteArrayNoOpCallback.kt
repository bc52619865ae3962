/*
 * A byte-array callback that accepts its input and discards it.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

internal class ByteArrayNoOpCallback : (ByteArray) -> Unit {
    override fun invoke(byteArray: ByteArray) {
    }
}
