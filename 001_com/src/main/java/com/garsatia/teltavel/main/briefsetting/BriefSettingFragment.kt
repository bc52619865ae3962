/*
 * Builds its preference screen in code. The screen starts empty, and on every Main state it is
 * cleared and refilled with one category per content category and one switch per item. A switch
 * change is not stored by the preference; it goes to the view model as a ToggleSwitch action, and
 * the resulting state comes back through render.
 */
package com.garsatia.teltavel.main.briefsetting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.garsatia.teltavel.main.base.BasePreferenceFragment
import kotlinx.coroutines.launch

/**
 * 简报设置页：按分类列出简报的内容开关，切换即保存
 */
class BriefSettingFragment : BasePreferenceFragment() {

    /**
     * Created without locking, so it is read on the main thread only. The view model's store,
     * extras and factory all come from this owner.
     */
    private val ownerDelegate: Lazy<Any> = lazy(
        LazyThreadSafetyMode.NONE,
        BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure2(BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure(this))
    )

    /**
     * The factory is the owner's default when it has one, otherwise this fragment's.
     */
    val viewModel: BriefSettingViewModel by createViewModelLazy(
        BriefSettingViewModel::class,
        { BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure3(ownerDelegate)() as ViewModelStore },
        { BriefSettingFragmentSpecialInlinedViewModelsDefaultClosure4(ownerDelegate)() as CreationExtras },
        {
            (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        }
    )

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Left empty here; render fills it.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in the view's lifecycle scope, so it stops when the view is destroyed. It starts
        // before Load is queued, and as a StateFlow collector it still gets the latest state.
        viewLifecycleOwner.lifecycleScope.launch(block = BriefSettingFragmentCollectStateAndEventClosure(this))
        viewModel.submitIntent(BriefSettingAction.Load)
    }

    fun render(state: BriefSettingUiState) {
        // Other states leave the screen unchanged.
        val main = state as? BriefSettingUiState.Main ?: return
        val screen = preferenceScreen ?: return
        val context = screen.context
        screen.removeAll()
        main.content.categories.forEach { category ->
            val group = PreferenceCategory(context).apply {
                key = category.categoryKey
                title = category.categoryName
                // Not persistent: nothing is written by the preference itself, and the view model
                // saves the choice.
                isPersistent = false
            }
            screen.addPreference(group)
            category.items.forEach { item ->
                group.addPreference(SwitchPreference(context).apply {
                    key = item.key
                    title = item.title
                    // An empty summary becomes null, so no summary line shows.
                    summary = item.summary.ifEmpty { null }
                    isPersistent = false
                    isChecked = item.checked
                    setOnPreferenceChangeListener { _, newValue ->
                        viewModel.submitIntent(BriefSettingAction.ToggleSwitch(item.key, newValue as Boolean))
                        // Returning true lets the switch take the new value at once, before the
                        // new state arrives.
                        true
                    }
                })
            }
        }
    }
}
