/*
 * Produces CreationExtras for creating the view model, reading them from the lazily resolved
 * owner.
 */
package com.garsatia.teltavel.main.briefsetting

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure4(
    private val ownerDelegate: Lazy<Any>
) : () -> Any {

    /**
     * This is always null here, so invoke skips this branch and goes straight to the owner.
     */
    private val extrasProducer: (() -> CreationExtras)? = null

    // Falls back to the owner's default creation extras, then to empty extras.
    override operator fun invoke(): Any {
        val ret = extrasProducer?.invoke()
            ?: ((ownerDelegate.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
        return ret ?: CreationExtras.Empty
    }
}
