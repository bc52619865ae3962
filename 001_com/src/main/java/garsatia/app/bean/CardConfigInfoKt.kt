@file:JvmName("CardConfigInfoKt")

package garsatia.app.bean

/**
 * Private to this file, so only top-level code here can read it.
 */
private const val BASE_ENTRY_ONE = 1
