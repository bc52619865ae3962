/*
 * Loads AdviceProvider implementations through ServiceLoader on first access and keeps them in a
 * copy-on-write list; callers can list every provider's tag, or get the first provider matching a
 * tag, or null.
 */
package com.oplus.ums.common.advice

import java.util.ServiceLoader
import java.util.concurrent.CopyOnWriteArrayList

internal object AdviceRegistry {

    private val adviceList: Lazy<CopyOnWriteArrayList<AdviceProvider>> = lazy {
        ServiceLoader.load(AdviceProvider::class.java).toCollection(CopyOnWriteArrayList())
    }

    fun getFileNames(): ArrayList<String> {
        val list = adviceList.value
        val fileNameList = ArrayList<String>(list.size)
        list.forEach {
            fileNameList.add(it.tag)
        }
        return fileNameList
    }

    fun findAdvice(fileName: String) = adviceList.value.firstOrNull { it.tag == fileName }
}
