/*
 * Builds and drives an AI settings screen from a preference XML. It binds six preferences by key,
 * fills jump preferences and recommended cards from SettingsInfo items, and repaints grid cards
 * and list items when the dark type changes. The toolbar back icon is hidden only for an embedded
 * screen opened from the main page. onCreate loads the view model's data and records the dark
 * type. onViewCreated observes the view model and registers the adapter observer, which
 * onDestroyView removes. onResume refreshes on every resume after the first, and onDestroy
 * detaches the repository listener.
 */
package settings.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.cardview.COUICardView
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIRecommendedPreference
import com.oplus.pantanal.ums.R
import com.oplus.garsatia.ums.cardservice.repository.RepositoryTaskFunction
import com.oplus.ums.common.logger.LogUtils2
import com.dorsaza.aisetting.CustomCOUIJumpPreference
import com.dorsaza.aisetting.GridPreference
import com.dorsaza.aisetting.HeaderPreference
import com.dorsaza.aisetting.base.BaseSettingFragment
import com.dorsaza.aisetting.base.CustomRecycleView
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.track.SettingTracker
import com.dorsaza.aisetting.viewmodel.AISettingFgViewModel
import ums.util.DarkTypeUtil
import ums.util.ThemeColorUtil
import ums.util.FoldScreenUtils

class AISettingFragment : BaseSettingFragment() {
    companion object {
        private const val TAG = "AISettingFragment"
    }

    var superBreenoCategory: COUIPreferenceCategory? = null
    var moreAiCategory: COUIPreferenceCategory? = null
    var otherBaseCategory: COUIPreferenceCategory? = null
    var recommendedCard: COUIRecommendedPreference? = null
    var gridPreference: GridPreference? = null
    var headerPreference: HeaderPreference? = null
    /**
     * Constructed directly rather than through a provider, so a new view model exists for each
     * fragment instance and is not kept across recreation.
     */
    val viewModel : AISettingFgViewModel = AISettingFgViewModel()
    /**
     * The first resume skips refreshData because onCreate has just called loadData.
     */
    var isFirstResume: Boolean = true
    /**
     * Lazy, so the same instance is registered in onViewCreated and unregistered in onDestroyView;
     * a second instance would never be removed.
     */
    val adapterObserver : RecyclerView.AdapterDataObserver by lazy {
        DataChangeObserver(this)
    }

    /**
     * Dark type last applied to the views; onConfigurationChanged repaints only when the current
     * type differs from it.
     */
    var layoutMode = 0

    override fun onCreatePreferences() {
        addPreferencesFromResource(R.xml.preference_settings)

        bindViews("setting_header","super_breeno","super_grid_preference",
            "more_ai_function","other_base_settings","bottom_recommend_card_preference")
    }

    /**
     * Keys are positional: header, category, grid, category, category, recommended card, so at
     * least six are required and a null key throws. A key absent from the XML leaves its field
     * null, which later code tolerates through safe calls.
     */
    fun bindViews(vararg preferenceKey: String?) {
        headerPreference = findPreference(preferenceKey[0]!!)
        superBreenoCategory = findPreference(preferenceKey[1]!!)
        gridPreference = findPreference(preferenceKey[2]!!)
        moreAiCategory = findPreference(preferenceKey[3]!!)
        otherBaseCategory = findPreference(preferenceKey[4]!!)
        recommendedCard = findPreference(preferenceKey[5]!!)
    }

    /**
     * Does nothing while detached from an activity; a failed embedding check or a list view of
     * another type is logged instead of thrown.
     */
    fun checkParentChildHierarchy() {
        activity?.let { activity ->
            runCatching {
                val isEmbedded = FoldScreenUtils.isActivityEmbedded(activity)
                LogUtils2.d(TAG, "checkAndSetParentChildHierarchy: isEmbedded = $isEmbedded")
                (listView as COUIPercentWidthRecyclerView).setIsParentChildHierarchy(isEmbedded)
            }.onFailure {
                LogUtils2.e(TAG, "checkAndSetParentChildHierarchy error: ${it.message}")
            }
        }

    }

    override fun setupToolbar() {}

    /**
     * The preference is built with the fragment's own context, while titles and icons come from
     * the context argument. Any exception during construction or binding is logged and returns
     * null, so callers must handle a missing preference.
     */
    fun createNewPreference(item: SettingsInfo, context: Context?, extraStr : String?, isStatusChecking: Boolean, mode : Int): CustomCOUIJumpPreference? {
        return kotlin.runCatching {
            val preference = CustomCOUIJumpPreference(this.context)
            preference.mode = 0
            preference.layoutResource = R.layout.coui_preference_list
            bindPreference(preference, item, context, extraStr, isStatusChecking, mode)
            preference
        }.getOrElse {
            LogUtils2.e(TAG, "createNewPreference e:$it item:$item")
            null
        }


    }

    /**
     * Items without a title resource are skipped, and a detached fragment yields null titles.
     * Example: three items, one with no title resource, give two cards and a visible preference.
     * Null or empty data hides the preference.
     */
    fun bindRecommendedCards(data : List<SettingsInfo>?) {
        val cards = ArrayList<COUIRecommendedPreference.RecommendedCard>()
        data?.forEach {
            val position = it.settingTitleRes?.toInt() ?: return@forEach
            val title = context?.getString(position)
            val businessItem = BusinessItem(this, it, title)
            val card = COUIRecommendedPreference.RecommendedCard().apply {
                this.title = title
                onClickListener = businessItem
            }
            cards.add(card)
        }
        recommendedCard?.let {
            if (cards.isEmpty()) {
                it.isVisible = false
            } else {
                it.isVisible = true
                it.cards = cards
                it.notifyChanged()
            }
        }
    }

    /**
     * Runs only when both the activity and the toolbar exist.
     */
    fun updateToolbarNavigationIcon() {
        activity?.let { activity ->
            toolbar?.let { toolbar ->
                val intent = activity.intent
                var isFromMainPage = false
                if (intent != null) {
                    runCatching {
                        isFromMainPage = intent.getBooleanExtra(":settings:oplus_from_main_page", false)
                    }.onFailure {
                        LogUtils2.e("FoldScreenUtils", "getBooleanExtra is failed : $it")
                    }
                }
                // On SDK 33 and above this is the embedding check; below it, a marker string in
                // the configuration's text. A failed check leaves false, so the back arrow is
                // shown.
                var isFoldingScreenExpand = false
                runCatching {
                    isFoldingScreenExpand = if (Build.VERSION.SDK_INT >= 33) {
                        FoldScreenUtils.isActivityEmbedded(activity)
                    } else {
                        activity.resources.configuration.toString().contains("oplus-magic-windows")
                    }
                }.onFailure {
                    LogUtils2.e("FoldScreenUtils", "isFoldingScreenExpand is failed : $it")
                }
                LogUtils2.d("FoldScreenUtils", "$isFromMainPage $isFoldingScreenExpand")
                if (isFromMainPage && isFoldingScreenExpand) {
                    // 折叠屏展开且从主页进入时，不显示返回图标。
                    toolbar.navigationIcon = null
                } else {
                    toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
                }
            }
        }
    }

    /**
     * Title and summary are resolved through the given context, so a null context or a missing
     * resource id leaves them null. The icon is set only while isStatusChecking is true, and it is
     * tinted for mode before it is assigned. The tag carries extraStr, and clicks go to a listener
     * holding this fragment, the item and the context.
     */
    fun bindPreference(
        preference: CustomCOUIJumpPreference,
        item: SettingsInfo,
        context: Context?,
        extraStr : String?,
        isStatusChecking: Boolean,
        mode : Int
    ) {
        val titleResId = item.settingTitleRes
        val title = titleResId?.run {
            context?.getString(titleResId)
        }
        preference.title = title
        val descriptionResId = item.settingDescriptionRes
        val description = descriptionResId?.run {
            context?.getString(descriptionResId)
        }
        preference.summary = description
        if (isStatusChecking) {
            val iconResId = item.settingIconRes
            val icon = iconResId?.run {
                context?.getDrawable(iconResId)
            }
            ThemeColorUtil.applyCOUITintIconDrawable(
                preference.context,
                mode,
                icon
            )
            preference.icon = icon
        }
        preference.setTag(extraStr)

        preference.onPreferenceClickListener = SettingsItemClickListener(this,item,context)
    }

    /**
     * The toolbar icon and hierarchy flag are refreshed on every configuration change; the repaint
     * below runs only when the dark type changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils2.d(TAG, "onConfigurationChanged")
        updateToolbarNavigationIcon()

        val cun = DarkTypeUtil.getCurrentDarkType()
        if (layoutMode != cun) {
            layoutMode = cun

            // Every COUICardView at any depth under the grid container gets the new background;
            // other views are left as they are.
            val layoutManager = gridPreference?.gridContainer
            layoutManager?.let {
                gridPreference?.cardColorIndex = cun
                val gridBgColor = DarkTypeUtil.getItemBackgroundColor(cun)
                it.descendants.forEach { v: View? ->
                    if (v is COUICardView) {
                        v.setCardBackgroundColor(gridBgColor)
                    }
                }
            }


            // Only CustomCOUIJumpPreference items that already have a selectedItemLayout are
            // repainted; the others keep their colour.
            moreAiCategory?.let { categoryPreference ->
                for (i in 0 until categoryPreference.preferenceCount) {
                    categoryPreference.getPreference(i).run {
                        if (this is CustomCOUIJumpPreference) {
                            selectedItemLayout?.let {
                                it.itemBackgroundColor = DarkTypeUtil.getItemBackgroundColor(layoutMode)
                                it.invalidate()
                            }
                        }
                    }
                }
            }

            otherBaseCategory?.let { categoryPreference ->
                for (i in 0 until categoryPreference.preferenceCount) {
                    categoryPreference.getPreference(i).run {
                        if (this is CustomCOUIJumpPreference) {
                            selectedItemLayout?.let {
                                it.itemBackgroundColor = DarkTypeUtil.getItemBackgroundColor(layoutMode)
                                it.invalidate()
                            }
                        }
                    }
                }
            }
        }
        checkParentChildHierarchy()
    }

    /**
     * layoutMode is seeded here so the first configuration change compares against the type in
     * effect at creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadData()
        layoutMode = DarkTypeUtil.getCurrentDarkType()
        LogUtils2.d(TAG, "onCreate")
    }

    /**
     * Both calls need the view created by super, which provides the list view and toolbar they
     * touch.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        updateToolbarNavigationIcon()
        checkParentChildHierarchy()
        return view
    }

    /**
     * Clearing the listener stops the repository from calling back into this destroyed fragment.
     */
    override fun onDestroy() {
        viewModel.repository.dataListener = null
        LogUtils2.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        LogUtils2.d(TAG, "onDestroyView")
        // Runs before super while listView is still reachable; if no adapter exists, neither
        // registration nor removal happens.
        listView.adapter?.unregisterAdapterDataObserver(adapterObserver)
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        // Reports the page show on every resume, including the first.
        SettingTracker.reportPageShow(activity)
        if (!isFirstResume) {
            viewModel.refreshData()
        }
        isFirstResume = false
    }

    /**
     * Writes only when the title's alpha differs, and the description always follows the title's
     * value.
     */
    override fun onAlphaChanged(alpha: Float) {
        headerPreference?.let {
            if(it.titleView?.alpha != alpha) {
                it.titleView?.alpha = alpha
                it.descriptionView?.alpha = alpha
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use the view lifecycle, so they are dropped when the view is destroyed
        // and added again with a new view.
        viewModel.uiData.observe(viewLifecycleOwner, Observer(RepositoryTaskFunction(this, 5)))
        viewModel.settingsData.observe(viewLifecycleOwner, Observer(SettingsFragmentRefreshCallback(this)))
        listView.adapter?.registerAdapterDataObserver(adapterObserver)
    }

    /**
     * The first change notice from the adapter makes the list background fully opaque and sets
     * fadeEnabled, so this happens once per view. Later notices only pass through to super, and
     * any exception is logged.
     */
    class DataChangeObserver(val fragment: AISettingFragment) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            runCatching {
                val view = fragment.listView as? CustomRecycleView
                if (view != null) {
                    LogUtils2.i("CustomRecycleView", "setDataLoaded: isDataLoaded = ${view.fadeEnabled}")
                    // 数据首次加载完成后才完全显示
                    if (!view.fadeEnabled) {
                        view.backgroundDrawable?.alpha = 255
                        view.invalidate()
                        view.fadeEnabled = true
                    }
                }
                super.onChanged()
            }.onFailure {
                LogUtils2.e(TAG, "adapterDataObserver onChanged e: $it")
            }
        }
    }
}
