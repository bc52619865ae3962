/*
 * Suspends the caller while BriefSettingFragmentCollectStateAndEventClosure1x1 runs under the
 * fragment's view lifecycle.
 */
package com.garsatia.teltavel.main.briefsetting

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Runs the fragment's state and event collector bound to its view lifecycle.
internal class BriefSettingFragmentCollectStateAndEventClosure(
    private val fragment: BriefSettingFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        // repeatOnLifecycle starts the block each time the view reaches STARTED, cancels it when
        // the view stops, and returns once the view is destroyed.
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            BriefSettingFragmentCollectStateAndEventClosure1x1(fragment)
        )
    }
}
