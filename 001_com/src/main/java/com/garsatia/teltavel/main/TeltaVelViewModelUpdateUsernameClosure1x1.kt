package com.garsatia.teltavel.main

import com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk.AccountManager
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import kotlinx.coroutines.CoroutineScope

/**
 * On the main thread: reads the account's name again and shows the greeting with it; the account's
 * later answer reaches the header through [UserNameHandler].
 */
internal class TeltaVelViewModelUpdateUsernameClosure1x1(
    private val viewModel: TeltaVelViewModel,
    private val greeting: GreetingEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val userName = AccountManager.getUserName(
            viewModel.getSafeActivityContext() ?: viewModel.app,
            UserNameHandler(viewModel, greeting)
        )
        viewModel.updateState(GreetingPairUpdate(viewModel, greeting, userName))
    }
}
