package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.configuration.repository.local.proxy.PackageNameMatcher
import java.util.function.Predicate

class PredicateAdapter(
    private val predicate: PackageNameMatcher,
) : Predicate<Any> {
    /**
     * The matcher's result must be a Boolean, or the cast throws.
     */
    override fun test(arg0: Any): Boolean = predicate.invoke(arg0) as Boolean
}
