/*
 * Wraps a lambda as a Runnable that carries an id; run just invokes the block.
 */
package com.oplus.ums.common.thread

/**
 * 添加任务名称的 Runnable
 */
internal class NamedRunnable(val id: String, val block: () -> Unit) : Runnable {

    override fun run() = block()
}
