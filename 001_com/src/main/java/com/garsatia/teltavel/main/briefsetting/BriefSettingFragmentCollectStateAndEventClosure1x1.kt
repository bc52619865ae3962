/*
 * collect never returns on its own, so this coroutine renders each state until its scope is
 * cancelled.
 */
package com.garsatia.teltavel.main.briefsetting

import kotlinx.coroutines.CoroutineScope

/**
 * 页面可见期间收集设置页状态并刷新列表
 */
internal class BriefSettingFragmentCollectStateAndEventClosure1x1(
    private val fragment: BriefSettingFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.state.collect { fragment.render(it) }
    }
}
