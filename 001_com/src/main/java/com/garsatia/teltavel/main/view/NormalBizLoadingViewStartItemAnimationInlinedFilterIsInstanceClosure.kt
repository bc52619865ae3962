/*
 * Predicate that returns true only for LoadingLayout instances and false for null or any other
 * value.
 */
package com.garsatia.teltavel.main.view

class NormalBizLoadingViewStartItemAnimationInlinedFilterIsInstanceClosure : (Any?) -> Boolean {

    override fun invoke(data: Any?): Boolean {
        return data is LoadingLayout
    }
}
