/*
 * Suspending body that reads the greeting config from the view model's summary config, derives the
 * page greeting from it, then hands that greeting to a main-thread step.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TeltaVelViewModelUpdateUsernameClosure(
    private val viewModel: TeltaVelViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cardCustomization = viewModel.summaryConfigLazy.value.getGreetConfig()
        val pageGreeting = GreetingHelper.getPageGreeting(cardCustomization)
        // The greeting is applied on the main thread
        withContext(Dispatchers.Main, TeltaVelViewModelUpdateUsernameClosure1x1(viewModel, pageGreeting))
    }
}
