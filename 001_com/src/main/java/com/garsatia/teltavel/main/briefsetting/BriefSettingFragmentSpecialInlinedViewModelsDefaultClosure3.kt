/*
 * Supplies the ViewModelStore of the lazily resolved owner, resolving the Lazy on its first call.
 */
package com.garsatia.teltavel.main.briefsetting

import androidx.lifecycle.ViewModelStoreOwner

class BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure3(
    private val ownerDelegate: Lazy<Any>
) : () -> Any {

    override operator fun invoke(): Any = (ownerDelegate.value as ViewModelStoreOwner).viewModelStore
}
