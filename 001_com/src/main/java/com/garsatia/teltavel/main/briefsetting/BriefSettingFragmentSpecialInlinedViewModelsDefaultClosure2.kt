/*
 * Turns the owner producer's result into a ViewModelStoreOwner; a result that is not an owner
 * fails with ClassCastException.
 */
package com.garsatia.teltavel.main.briefsetting

import androidx.lifecycle.ViewModelStoreOwner

class BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure2(
    private val ownerProducer: BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure
) : () -> Any {

    override operator fun invoke(): Any = ownerProducer() as ViewModelStoreOwner
}
