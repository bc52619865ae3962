package com.garsatia.teltavel.main

import teltavel.view.HeaderSummaryAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class TeltaVelFragment : DrawerSubFragment<FragmentTeltavelBinding>() {

    private val viewModel: MainUiState.Holder by viewModels()

    /**
     * Built on first access only, from the main thread, so the unsynchronized lazy mode is enough;
     * later collections reuse the same adapter and its items list.
     */
    private val cardAdapter: Lazy<AbsDelegationAdapter<MutableList<Any>>> = lazy(LazyThreadSafetyMode.NONE) {
        CompositeDelegationAdapter(listOf(HeaderSummaryAdapter(), TeltaVelAdapter())).apply {
            items = ArrayList()
            // Stable ids let the RecyclerView keep item views and animations across item
            // submissions instead of rebinding every row.
            setHasStableIds(true)
            // ALLOW restores scroll position right away rather than waiting for the adapter to
            // have data.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collectUIState()
    }

    override fun initData() {
    }

    override fun initView() {
    }

    private fun collectUIState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each flow is collected in its own job while the fragment is at least started
            lifecycle.whenStarted {
                viewModel.uiState
                    .map { it }
                    .distinctUntilChanged()
                    .safeOnEach {}
                    .catch {}
                    .launchIn(this)

                viewModel.eventFlow
                    .safeOnEach {}
                    .catch {}
                    .launchIn(this)

                // distinctUntilChanged drops repeated equal states, so the same item list is not
                // submitted twice in a row.
                viewModel.uiState
                    .map { it }
                    .distinctUntilChanged()
                    .safeOnEach {
                        AppLogger.i(TAG, "collect headerSummaryState state: $it")
                        cardAdapter.value.submitItems(it.items)
                    }
                    .catch {}
                    .launchIn(this)
            }
        }
    }

    companion object {
        private const val TAG = "TeltaVelFragment"
    }
}
