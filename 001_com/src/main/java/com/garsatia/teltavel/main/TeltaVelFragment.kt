/*
 * Hosts a feed screen in a fragment, with a header-summary list and a content list whose layout
 * depends on a screen-size resource flag. onCreate sends a create action to TeltaVelViewModel and
 * registers result launchers, and collectUIState feeds the view model's UI state into the two list
 * adapters while the view is started. setupListAdapters puts both adapters in one RecyclerView on
 * small screens, or in two side-by-side lists otherwise, and smoothScrollToPositionStart converts
 * a content-list index to the right position for whichever layout is active. Lifecycle callbacks
 * forward resume and pause actions, ask for permissions on the first load, count daily visits in
 * preferences and start or stop the texture view's engine.
 */
package com.garsatia.teltavel.main

import teltavel.view.TeltaVelAdapter
import teltavel.view.BizItem
import teltavel.view.HeaderSummaryAdapter
import teltavel.view.NormalBizAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nearme.instant.xcard.ListenerAdapter
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.AiFlowBinding
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.shortcuts.news.widget.iface.NewsWidgetListener
import com.oplus.shortcuts.news.widget.topic.NewsSubscriberWidget
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.prefs.PrefsHelper
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.main.base.BaseBindingFragment
import com.garsatia.teltavel.main.view.TeltaVelLinearLayoutManager
import com.garsatia.teltavel.main.view.TeltaVelRecyclerView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.log.AppLogger
import app.card2.PermissionResultHandler
import androidx.recyclerview.widget.DefaultItemAnimator as FlowItemAnimator
import com.garberex.appcompat.statusbar.FeatureRegistry
import tooltips.GuideToolTips
import tooltips.GuideToolTipsContent
import teltavel.display.TeltaVelCardProfile

/**
 * Acts as the news widget listener (onEvent) and supplies onStatusBarClicked; onCreate also
 * registers it as NewsWidgetClient.currentWidget, so the widget client can call back into it.
 */
class TeltaVelFragment : BaseBindingFragment<AiFlowBinding>(AiFlowBinding::inflate), FeatureRegistry.Provider,
    NewsWidgetListener {

    /**
     * Scoped to this fragment, and cleared explicitly by viewModelStore.clear() in onDestroy.
     */
    internal val viewModel: TeltaVelViewModel by viewModels()
    /**
     * Assigned in onCreate and left null until then; it is internal, so other classes in the
     * module can launch through it.
     */
    internal var xcardLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * lateinit: it is assigned in onCreate, so checkAndRequestPermissions must not run before
     * onCreate, or it throws.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Content items; each of the scroll helpers searches its currentList for a matching bizType.
     */
    internal val contentAdapter by lazy { NormalBizAdapter() }
    /**
     * Header items, fed from headerSummaryState. On small screens it comes first in the shared
     * list, so its itemCount shifts every content position.
     */
    private val cardAdapter by lazy { HeaderSummaryAdapter(viewModel) }
    /**
     * Added as the last adapter in both layouts, after the content items.
     */
    private val spacingDecoration by lazy { TeltaVelAdapter() }
    private val layoutHelper by lazy { ResetStateFunction() }
    /**
     * Created on first use, with this fragment set as its listener; onDestroy clears the listener
     * again.
     */
    private val statusBarHelper by lazy {
        FeatureRegistry(requireActivity()).apply { listener = this@TeltaVelFragment }
    }
    /**
     * One instance shared by both lists; setupListAdapters keeps it attached to only the list that
     * scrolls the content.
     */
    private val scrollListener by lazy { ScrollListener(this) }
    internal var newsSettingLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set from R.bool.screen_small by updateScreenSize, which runs in onCreate and again on each
     * configuration change.
     */
    internal var isSmallScreen = true
    private var source: String? = null
    private var greetingType: String? = null
    /**
     * Last vertical offset applied to topBg; both ScrollListener and setupListAdapters write it.
     */
    private var topBgTranslationY: Float = 0f
    internal var permissionRequested: Boolean = false

    /** Keeps the top background in step with the list's scroll offset. */
    class ScrollListener(private val fragment: TeltaVelFragment) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Uses the list's absolute scroll offset rather than summing dy, so the background
            // stays correct after setupListAdapters swaps adapters. For example, an offset of 120
            // px moves topBg to -120.
            fragment.topBgTranslationY = -recyclerView.computeVerticalScrollOffset().toFloat()
            fragment.binding.topBg.translationY = fragment.topBgTranslationY
        }
    }

    companion object {
        private const val TAG = "TeltaVelFragment"

        /**
         * Stores the three values under the keys that onCreate reads back; displayType is read
         * directly from the arguments there and is not kept in a field.
         */
        @JvmStatic
        fun newInstance(
            source: String,
            greetingType: String?,
            displayType: String
        ): TeltaVelFragment {
            val args = Bundle()
            args.putString("source", source)
            args.putString("greetingType", greetingType)
            args.putString("displayType", displayType)
            return TeltaVelFragment().apply {
                arguments = args
            }
        }
    }

    internal fun scrollToType(bizType: String?) {
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "scrollToType bizType: $bizType", false, "", false, 1, false, null)
        }
        // Positions are counted over the whole adapter list, not only among TeltaVelItem entries,
        // so other item types that precede a match are included, as in the index
        // smoothScrollToItem finds.
        val pos = contentAdapter.currentList.indexOfFirst { it is BizItem.TeltaVelItem && it.bizType == bizType }
        // A negative index means no TeltaVelItem has that bizType yet, so the call only logs and
        // does not scroll.
        if (pos < 0) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "find position error, do nothing.", false, "", false, 1, false, null)
            }
        } else {
            smoothScrollToPositionStart(pos)
        }
    }

    /**
     * Nothing happens when the fragment has no context. Otherwise the agreement flag decides
     * between the agreement screen and the AI settings screen.
     */
    internal fun goNewsSettings() {
        context?.let {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "go news settings", false, "", false, 1, false, null)
            }
            // The agreement state comes from the widget's extra data, and a missing
            // "agreeStatement" key counts as not agreed.
            val isAgreeStatement = NewsWidgetClient.getNewsWidget(1, it)
                .getExtraData()
                .getBoolean("agreeStatement", false)
            if (!isAgreeStatement) {
                NewsWidgetClient.gotoAgreeStatement(requireActivity())
            } else {
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "go ai news setting", false, "", false, 1, false, null)
                }
                NewsWidgetClient.gotoAiSettings(requireActivity())
            }
        }
    }

    internal fun goAgreement() {
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "go agreement", false, "", false, 1, false, null)
        }
        // Unlike goNewsSettings, there is no context guard here; requireActivity throws if the
        // fragment is not attached.
        val isAgreeStatement = NewsWidgetClient.getNewsWidget(1, requireActivity())
            .getExtraData()
            .getBoolean("agreeStatement", false)
        // Once agreed, this scrolls to the news item instead of opening settings, and it uses the
        // same full-list indexing as scrollToType.
        if (isAgreeStatement) {
            val pos = contentAdapter.currentList.indexOfFirst { it is BizItem.TeltaVelItem && it.bizType == "ai_news" }
            if (pos < 0) {
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(TAG, "ID_GO_AGREEMENT, do nothing.", false, "", false, 1, false, null)
                }
            } else {
                smoothScrollToPositionStart(pos)
            }
        } else {
            NewsWidgetClient.gotoAgreeStatement(requireActivity())
        }
    }

    /**
     * Anchors a tooltip to the first visible header text row, chooses one of that row's anchor
     * views by whether the greeting text fits on one line, and then tints the bubble and its tail.
     */
    internal fun showNicknameGuideDialog() {
        if (context == null) {
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.error(TAG, "showNicknameGuideDialog context is null", false, "", false, 1, false, null)
            }
            return
        }
        var anchorView: Triple<TextView, TextView, TextView>? = null
        // The cast assumes teltaVelList always has a LinearLayoutManager, which setupRecyclerView
        // installs.
        val layoutManager = binding.teltaVelList.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // Scans only the visible range and stops at the first HeaderSummaryAdapter.TextViewHolder.
        // The !! on each findViewById makes that row's layout required to have all three anchor
        // views.
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val viewHolder =
                binding.teltaVelList.findViewHolderForAdapterPosition(i) as? HeaderSummaryAdapter.TextViewHolder
            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "getAnchorView viewHolder:$viewHolder", false, "", false, 1, false, null)
            }
            if (viewHolder != null) {
                val itemView = viewHolder.itemView
                val anchorViewBase: TextView = itemView.findViewById<TextView>(R.id.anchorViewBase)!!
                val anchorViewSingle: TextView = itemView.findViewById<TextView>(R.id.anchorViewSingle)!!
                val anchorViewMulti: TextView = itemView.findViewById<TextView>(R.id.anchorViewMulti)!!
                anchorView = Triple(anchorViewBase, anchorViewSingle, anchorViewMulti)
                break
            }
        }
        // If no header text row is on screen, the method returns before anything is shown, and the
        // guide flag stays unset.
        val finalAnchorView = anchorView
        if (finalAnchorView == null) {
            if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.error(TAG, "showNicknameGuideDialog anchorView is null", false, "", false, 1, false, null)
            }
            return
        }
        viewModel.isSmallScreen = false
        val tooltipsView = GuideToolTips(requireContext())
        val toolTipsContent: GuideToolTipsContent = tooltipsView.content
        toolTipsContent.setSummary("点击修改昵称")
        tooltipsView.setTouchable(true)
        tooltipsView.setFocusable(true)
        tooltipsView.setOutsideTouchable(true)
        tooltipsView.update()

        // If greetingNamePair is null, string concatenation yields the text "null null" rather than
        // failing.
        val lunarDate = viewModel.greetingNamePair?.first + " " + viewModel.greetingNamePair?.second
        // measureWidth returns a Boolean, used below to choose between the single-line and
        // multi-line anchor.
        val isSingleLine =
            viewModel.measureWidth(finalAnchorView.first, lunarDate)
        val fontMetrics: Paint.FontMetrics = finalAnchorView.first.paint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent
        // lineSpace is the line height minus the glyph height. For example, lineHeight 60 with
        // descent 12 and ascent -40 gives a textHeight of 52, a lineSpace of 8 and an offset of
        // -8.
        val lineSpace = (finalAnchorView.first.lineHeight - textHeight).toInt()

        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(
                TAG,
                "showNicknameGuideDialog isTextSingleLine:$isSingleLine, lineSpace:$lineSpace",
                false, "", false, 1, false, null
            )
        }
        // The same negative offset applies to both anchors; only the anchor view changes.
        if (isSingleLine) {
            tooltipsView.showWithOffset(-lineSpace, finalAnchorView.second)
        } else {
            tooltipsView.showWithOffset(-lineSpace, finalAnchorView.third)
        }
        // Recorded as soon as the tooltip is shown. onStart sets it back to false on a new visit
        // day.
        PrefsHelper.setShowGuide(true)
        val dialogColor =
            resources.getColor(R.color.username_edit_popup_background_color, null)
        // A state list built from a single color, so getColorForState resolves to dialogColor for
        // any drawable state.
        val popupColorState =
            android.content.res.ColorStateList.valueOf(dialogColor)
        val bubbleLayout = tooltipsView.bubbleLayout
        if (bubbleLayout != null) {
            val bubbleColor =
                popupColorState.getColorForState(
                    bubbleLayout.drawableState,
                    Color.TRANSPARENT
                )
            tooltipsView.bubbleLayout.setBackgroundColor(bubbleColor)
        }
        val tailView = tooltipsView.tail
        if (tailView != null) {
            val tailDrawable = tailView.background
            // The tint is applied only when the tail background is a vector or bitmap drawable;
            // any other drawable keeps its own color.
            if (tailDrawable is VectorDrawable || tailDrawable is BitmapDrawable) {
                DrawableCompat.setTintList(tailDrawable, popupColorState)
                tooltipsView.tail.invalidate()
            }
        }
        // ToolTipClickListener gets both the fragment and the tooltip, so it has what it needs to
        // act on the tap and on the popup.
        toolTipsContent.summaryView.setOnClickListener(
            ToolTipClickListener(
                this,
                tooltipsView
            )
        )
    }

    /**
     * Sends nothing when clickType is null or bizType is null or empty, so every event carries
     * both fields plus a timestamp.
     */
    internal fun trackBriefTopSummaryClick(clickType: String?, bizType: String?) {
        if (clickType != null && !bizType.isNullOrEmpty()) {
            TrackUtil.uploadBusinessEvent(
                UmsEnv.applicationContext,
                "brief_top_summary_click",
                mapOf(
                    "click_type" to clickType,
                    "biz_type" to bizType,
                    "timestamp" to System.currentTimeMillis().toString()
                )
            )
        }
    }

    /**
     * Collection starts here, once the view exists, because collectUIState runs under
     * viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collectUIState()
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun setupViews() {
    }

    /**
     * Three collectors share the whenStarted block's scope, so each one is suspended while the
     * view lifecycle is below STARTED and cancelled with it.
     */
    private fun collectUIState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each flow is collected in its own job while the fragment is at least started
            lifecycle.whenStarted {
                // distinctUntilChanged keeps equal teltaVelState values from reaching the
                // collector twice in a row. The empty catch ends this flow quietly if it throws,
                // and leaves the other two running.
                SafeOnEachFlowTransform(viewModel.uiState.map { it.teltaVelState }.distinctUntilChanged(), this@TeltaVelFragment)
                    .catch {}
                    .launchIn(this)

                // The event flow is wrapped in flow { } so that the same catch-and-launchIn
                // pattern applies to it.
                flow { viewModel.eventFlow.collect(SafeOnEachEventCollector(this, this@TeltaVelFragment)) }
                    .catch {}
                    .launchIn(this)

                // Every distinct headerSummaryState replaces the header adapter's list; the
                // adapter then updates its rows from the submitted list.
                viewModel.uiState
                    .map { it.headerSummaryState }
                    .distinctUntilChanged()
                    .safeOnEach {
                        AppLogger.i(TAG, "collect headerSummaryState state: $it")
                        cardAdapter.submitList(it.items)
                    }
                    .catch {}
                    .launchIn(this)
            }
        }
    }

    /**
     * The order matters: updateScreenSize must refresh isSmallScreen before setupListAdapters
     * chooses a layout. Only after that are the widget event and the new card width sent on.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onConfigurationChanged newConfig=$newConfig", false, "", false, 1, false, null)
        }
        updateScreenSize()
        setupListAdapters()
        NewsWidgetClient.holder.dispatchEvent(7, newConfig)
        // Only a widget of type NewsSubscriberWidget is resized; any other result of the cast is
        // skipped.
        requireActivity().let { fragmentActivity ->
            (NewsWidgetClient.getNewsWidget(
                2,
                fragmentActivity
            ) as? NewsSubscriberWidget)?.topicView?.updateCardWidth(
                TeltaVelCardProfile.getCardWidth2x4()
            )
        }
    }

    /**
     * updateScreenSize runs before the arguments are read, so isSmallScreen holds the resource
     * value from the start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateScreenSize()
        // With no arguments, source and greetingType stay null, and the create action below then
        // gets "0" for source and displayType.
        arguments?.apply {
            source = getString("source")
            greetingType = getString("greetingType")
        }
        viewModel.submitIntent(
            TeltaVelAction.CreateAction(
                source ?: "0",
                greetingType,
                arguments?.getString("displayType") ?: "0",
                this
            )
        )
        // All three launchers are registered during creation, because the Activity Result API
        // rejects registration once the fragment has reached STARTED.
        xcardLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ListenerAdapter(this))
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionResultHandler(this))
        newsSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingResultCallback())
        // The view model is given the hosting activity only when one is attached at this point.
        activity?.let { viewModel.attachContext(it) }
        // A weak reference, so the data source can reach the fragment without keeping it from
        // being collected.
        viewModel.dataSource.fragmentRef = java.lang.ref.WeakReference(this)
        NewsWidgetClient.currentWidget = this
    }

    /**
     * Ends the view model's work for this source, detaches the scroll listener from both lists and
     * the status-bar listener, and then clears the view model store.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onDestroy", false, "", false, 1, false, null)
        }
        // The main list is passed to onDestroyAction together with the source; a missing source
        // falls back to "0", as in onCreate.
        viewModel.onDestroyAction(source = source ?: "0", binding.teltaVelList)
        viewModel.contextRef = null
        binding.teltaVelList.removeOnScrollListener(scrollListener)
        binding.teltaVelListLarge.removeOnScrollListener(scrollListener)
        statusBarHelper.listener = null
        // Clearing the store here drops the view models now, instead of waiting for the framework
        // to do it.
        viewModelStore.clear()
    }

    /**
     * Used for every list setup, so both layouts share a fixed size, a linear layout manager and
     * an animator without change animations.
     */
    private fun setupRecyclerView(recyclerView: TeltaVelRecyclerView, adapter: RecyclerView.Adapter<*>) {
        recyclerView.setHasFixedSize(true)
        // Turning off change animations keeps updated items from cross-fading when the adapters
        // receive new lists.
        recyclerView.itemAnimator = FlowItemAnimator().apply { supportsChangeAnimations = false }
        recyclerView.layoutManager = TeltaVelLinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * Rebuilds the list layout for the current isSmallScreen value, and can be called again after
     * a configuration change.
     */
    override fun setupListAdapters() {
        // Removing the listener from both lists first ensures it is attached only once and only to
        // the list that scrolls the content.
        binding.teltaVelList.removeOnScrollListener(scrollListener)
        binding.teltaVelListLarge.removeOnScrollListener(scrollListener)
        if (isSmallScreen) {
            binding.teltaVelList.addOnScrollListener(scrollListener)
        } else {
            binding.teltaVelListLarge.addOnScrollListener(scrollListener)
        }
        // Small screen: header, content and spacing are all in teltaVelList, and the top layout
        // and large list are hidden. Otherwise the header stays alone in teltaVelList, and the
        // content moves to teltaVelListLarge.
        if (isSmallScreen) {
            setupRecyclerView(binding.teltaVelList, ConcatAdapter(cardAdapter, contentAdapter, spacingDecoration))
            binding.layoutTop.visibility = View.GONE
            binding.teltaVelListLarge.visibility = View.GONE
        } else {
            setupRecyclerView(binding.teltaVelList, cardAdapter)
            setupRecyclerView(binding.teltaVelListLarge, ConcatAdapter(contentAdapter, spacingDecoration))
            binding.layoutTop.visibility = View.VISIBLE
            binding.teltaVelListLarge.visibility = View.VISIBLE
        }

        // The background is realigned with the header list's current offset, because no scroll
        // event fires after the adapters are swapped.
        topBgTranslationY = -binding.teltaVelList.computeVerticalScrollOffset().toFloat()
        binding.topBg.translationY = topBgTranslationY
        // The size is read again from resources each time, so a configuration change can pick up
        // different dimensions.
        binding.topBg.layoutParams.apply {
            width = resources.getDimensionPixelSize(R.dimen.top_bg_width)
            height = resources.getDimensionPixelSize(R.dimen.top_bg_height)
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "onResume", false, "", false, 1, false, null)
        }
        // The permission check runs before ResumeAction is sent; when everything is already
        // granted it submits LoadHeaderAction first.
        checkAndRequestPermissions()
        viewModel.submitIntent(TeltaVelAction.ResumeAction)
        statusBarHelper.onResume()
    }

    private fun checkAndRequestPermissions() {
        // permissionRequested is never set in this class, so only firstLoad gates the request
        // here, and it runs on every resume while login is needed.
        if (viewModel.firstLoad && !permissionRequested) {
            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "checkAndRequestPermissions", false, "", false, 1, false, null)
            }
            // Three runtime permission groups are checked: location, calendar and installed apps.
            val permissions = listOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_CALENDAR",
                "com.android.permission.GET_INSTALLED_APPS"
            )
            // Only the permissions that are not granted yet are requested and reported; an empty
            // result loads the header directly.
            val notGranted = permissions.filter {
                ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
            }
            if (notGranted.isEmpty()) {
                viewModel.submitIntent(TeltaVelAction.LoadHeaderAction)
            } else {
                // Denied permissions for which the system no longer shows a rationale
                val autoDeniedPermissions = notGranted.filter {
                    ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_DENIED &&
                        !shouldShowRequestPermissionRationale(it)
                }
                // A missing or null stored value counts as a first check, and so does a read
                // failure, which is logged and then returns true.
                val isFirstCheck = runCatching {
                    SharedPrefsUtils.getValue(requireContext(), "first_check_permission", true) as Boolean? ?: true
                }.onFailure {
                    if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                        AppLogger.error(TAG, "checkIsFirstCheckPermissions error:$it", false, "", false, 1, false, null)
                    }
                }.getOrDefault(true)
                if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.info(
                        TAG,
                        "shouldShowRequestPermissionRationale isFirstCheck$isFirstCheck,autoDeniedPermissions:$autoDeniedPermissions",
                        false, "", false, 1, false, null
                    )
                }
                // The guide-show event is uploaded on the first check, or when the system can
                // still show its dialog for every missing permission.
                if (isFirstCheck || autoDeniedPermissions.isEmpty()) {
                    if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                        AppLogger.debug(TAG, "uploadGrantPermissions notGranted:$notGranted", false, "", false, 1, false, null)
                    }
                    // Each group is marked "1" if any of its permissions is missing. For example,
                    // if only READ_CALENDAR is missing, the result is location 0, calendar 1 and
                    // installed_apps 0.
                    val map = LinkedHashMap<String, String>()
                    map["location"] = "0"
                    map["calendar"] = "0"
                    map["installed_apps"] = "0"
                    for (permission in notGranted) {
                        if (permission == "android.permission.ACCESS_FINE_LOCATION" ||
                            permission == "android.permission.ACCESS_COARSE_LOCATION"
                        ) {
                            map["location"] = "1"
                        }
                        if (permission == "android.permission.READ_CALENDAR") {
                            map["calendar"] = "1"
                        }
                        if (permission == "com.android.permission.GET_INSTALLED_APPS") {
                            map["installed_apps"] = "1"
                        }
                    }
                    map["timestamp"] = System.currentTimeMillis().toString()
                    TrackUtil.uploadBusinessEvent(UmsEnv.applicationContext, "brief_permission_guide_show", map)
                }
                // The request is launched whether or not the event was uploaded; the result goes
                // to PermissionResultHandler.
                permissionLauncher.launch(notGranted.toTypedArray())
                // Stores false under "first_check_permission" after the request, so later checks
                // are no longer treated as first; a write failure is only logged.
                runCatching {
                    SharedPrefsUtils.putValue(requireContext(), false, "first_check_permission", requireContext().packageName)
                }.exceptionOrNull()?.let {
                    if (AppLogger.LogPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                        AppLogger.error(TAG, "putIsFirstCheckPermissions error:$it", false, "", false, 1, false, null)
                    }
                }
            }
        } else if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "needLogin is false", false, "", false, 1, false, null)
        }
    }

    /**
     * Counts daily visits in preferences, as a date string and a counter, and resets the guide
     * flag on each new counted day until the counter reaches 10.
     */
    override fun onStart() {
        super.onStart()
        // An empty or missing date means a first visit; the count defaults to 1 when no value is
        // stored.
        val lastDateJoinHomeStr = PrefsHelper.getString2("joinHome")
        val joinHomeCount = PrefsHelper.getInt("joinHomeCount", 1)
        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "saveJoinHome lastDateJoinHomeStr:$lastDateJoinHomeStr", false, "", false, 1, false, null)
        }
        // First visit: stores today's date, sets the count to 1 and clears the guide flag so the
        // tooltip can show again.
        if (lastDateJoinHomeStr.isNullOrEmpty()) {
            // 格式化获取日期字符串
            val currentDateStr = formatter.format(LocalDate.now())
            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "currentDateStr:$currentDateStr", false, "", false, 1, false, null)
            }
            PrefsHelper.putString2("joinHome", currentDateStr)
            PrefsHelper.putInt2("joinHomeCount", 1)
            PrefsHelper.setShowGuide(false)
        } else if (joinHomeCount >= 10) {
            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "user joinHomeCount:$joinHomeCount", false, "", false, 1, false, null)
            }
        } else {
            // Parsed with the same yyyy-MM-dd pattern it was written with.
            val lastDateJoinHome = LocalDate.parse(lastDateJoinHomeStr, formatter)
            val currentDate = LocalDate.now()
            // 计算两个日期之间的天数差
            val daysDifference = java.time.temporal.ChronoUnit.DAYS.between(lastDateJoinHome, currentDate)
            // Counts whole days between the two dates, so any visit on a later calendar day
            // qualifies. For example, a last date one day before today gives 1, so the count goes
            // from 3 to 4.
            val isAfterOneDayFromCurrentDate = daysDifference >= 1

            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(
                    TAG,
                    "isAfterOneDayFromCurrentDate:$isAfterOneDayFromCurrentDate",
                    false, "", false, 1, false, null
                )
            }

            if (isAfterOneDayFromCurrentDate) {
                // 使用格式化器将 LocalDate 转换为字符串
                val currentDateStr = formatter.format(currentDate)
                PrefsHelper.putString2("joinHome", currentDateStr)
                PrefsHelper.putInt2("joinHomeCount", joinHomeCount + 1)
                PrefsHelper.setShowGuide(false)
            }
        }

        // The engine starts here only when the texture view is visible; onStop stops it under the
        // same condition.
        if (binding.coeTextureView.visibility == View.VISIBLE) {
            binding.coeTextureView.engine.renderer.startEngine()
        }
    }

    /**
     * The view model receives PauseAction, and the status-bar helper is paused, as the
     * counterparts of the onResume calls.
     */
    override fun onPause() {
        super.onPause()
        viewModel.submitIntent(TeltaVelAction.PauseAction)
        statusBarHelper.onPause()
    }

    override fun onStop() {
        super.onStop()
        if (binding.coeTextureView.visibility == View.VISIBLE) {
            binding.coeTextureView.engine.renderer.stopEngine()
        }
    }

    /**
     * Called from onEvent. The search uses the full content-list index, and
     * smoothScrollToPositionStart then shifts it for the active layout.
     */
    fun smoothScrollToItem(bizType: String) {
        val contentList = contentAdapter.currentList
        // As in scrollToType, this index is taken over the full currentList, so any
        // non-TeltaVelItem entries before the match are counted too.
        val pos = contentList.indexOfFirst { (it is BizItem.TeltaVelItem) && (it.bizType == bizType) }
        if (pos < 0) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "smoothScrollToItem($bizType), do nothing.", false, "", false, 1, false, null)
            }
            return
        } else {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "smoothScrollToItem($bizType), pos: $pos", false, "", false, 1, false, null)
            }
            smoothScrollToPositionStart(pos)
        }
    }

    /**
     * Returns false, without scrolling, when the fragment is not added or has no context;
     * otherwise it scrolls and returns true.
     */
    fun smoothScrollToPositionStart(pos: Int): Boolean {
        if (!isAdded || context == null) {
            if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "smoothScrollToPositionStart, not available state", false, "", false, 1, false, null)
            }
            return false
        }

        if (isSmallScreen) {
            // On small screens the header items come first in the concatenated list. For example,
            // 2 header items and a content index of 3 scroll to position 5.
            binding.teltaVelList.smoothScrollToPosition(cardAdapter.itemCount + pos)
        } else {
            // The large list starts with contentAdapter, so the content index is used as it is.
            binding.teltaVelListLarge.smoothScrollToPosition(pos)
        }
        return true
    }

    /**
     * Reads the screen-size flag from resources, so it reflects the current configuration.
     */
    fun updateScreenSize() {
        isSmallScreen = resources.getBoolean(R.bool.screen_small)
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "updateScreenSize isSmallScreen=$isSmallScreen", false, "", false, 1, false, null)
        }
    }

    override fun onEvent(method: String) {
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "callback", false, "", false, 1, false, null)
        }
        // Any other method name is ignored.
        when (method) {
            "scrollToNewsBoard" -> smoothScrollToItem(BriefBizType.AI_NEWS.bizType)
            "scrollToSubscriber" -> smoothScrollToItem(BriefBizType.AI_TOPIC_TRACKING.bizType)
        }
    }

    /**
     * Scrolls the visible lists back to the top: teltaVelList in both layouts, and
     * teltaVelListLarge as well when it is shown.
     */
    override fun onStatusBarClicked() {
        if (AppLogger.LogPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(TAG, "onStatusBarClicked", false, "", false, 1, false, null)
        }
        if (isSmallScreen) {
            binding.teltaVelList.smoothScrollToPosition(0)
        } else {
            binding.teltaVelList.smoothScrollToPosition(0)
            binding.teltaVelListLarge.smoothScrollToPosition(0)
        }
    }
}
