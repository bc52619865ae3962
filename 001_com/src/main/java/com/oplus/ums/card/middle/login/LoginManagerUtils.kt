/*
 * Holds the LoginService from the injector when injection succeeds. It uses the user's age level
 * to split lists for child mode and to report the level's name.
 */
package com.oplus.ums.card.middle.login

import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import org.koin.core.component.inject

object LoginManagerUtils {

    /**
     * A failed injection is caught and logged in init, and ageInfo then stays null. With ageInfo
     * null, filterAndMapForChild returns an empty list and getAgeLevelName returns "UNKNOWN".
     */
    private val injected = kotlin.runCatching<LoginService?> {
        Injector.inject<LoginService>().value
    }

    init {
        injected.onFailure { CardLogger.error("Injector", "inject has error:${it.message}") }
    }

    @JvmField
    val ageInfo: LoginService? = injected.getOrNull()

    /**
     * 当为儿童模式时，会过滤 list，并返回符合条件的 list
     */
    @JvmStatic
    fun ArrayList<*>.filterAndMapForChild(
        filterNot: (Any?) -> Boolean,
        transform: (Any?) -> Any?
    ): List<Any?> {
        return when (ageInfo?.getUserAgeLevel()) {
            AgeLevel.CHILD -> {
                val resultList = mutableListOf<Any?>()
                val it = iterator()
                while (it.hasNext()) {
                    val value = it.next()
                    // Items where filterNot is true are transformed into the result and removed in
                    // place from the receiver, and the other items stay. For example, with [a, b]
                    // and filterNot true only for b, the method returns [transform(b)] and leaves
                    // [a]. For any level other than CHILD the receiver is left untouched.
                    if (!filterNot.invoke(value)) continue
                    resultList += transform.invoke(value)
                    it.remove()
                }
                resultList
            }
            else -> emptyList()
        }
    }

    @JvmStatic
    fun getAgeLevelName(): String = ageInfo?.getUserAgeLevel()?.name ?: "UNKNOWN"
}
