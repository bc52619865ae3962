package com.garsatia.teltavel.main.view

/**
 * Predicate that keeps only TeltaVelLinearLayout instances; null gives false.
 */
object FlexibleExpandLayoutStartItemAnimationInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is TeltaVelLinearLayout
}
