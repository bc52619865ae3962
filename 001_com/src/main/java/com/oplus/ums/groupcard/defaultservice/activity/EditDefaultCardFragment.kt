/*
 * Runs the panel page where the user picks a default service for each tab of a group card. A pager
 * of compose cards serves as the tabs, and a two-column grid below it lists the services of the
 * tab on screen. onCreate reads the stored choice and starts loading. The list observer set up in
 * initView then builds the pager and the grid once the panel has a width. Swipes change
 * currentTabIndex, and the grid reloads when the swipe settles. Clicks write the choice into the
 * view model and the shared list entity, which both adapters read. Back and cancel warn about an
 * unsaved choice, and save stores it before closing with RESULT_OK.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import themeutil.ThemeColorUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.account.netrequest.utils.CardConfigRegisterManger
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.switches.AdviceUtils
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity
import com.oplus.ums.groupcard.defaultservice.bean.ServiceBean
import com.oplus.ums.groupcard.defaultservice.registerRusDataChangedReceiver
import com.oplus.ums.groupcard.defaultservice.unregisterRusDataChangedReceiver
import com.oplus.ums.groupcard.defaultservice.utils.DefaultServiceStatisticsTrackUtil
import com.oplus.ums.groupcard.defaultservice.utils.ToastHelper
import com.oplus.ums.groupcard.defaultservice.utils.isAppHidden
import presenter.DialogPresenter as AlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Unsaved changes are detected by comparing viewModel.initServiceId with
 * viewModel.selectedServiceId. Save, back and the drag hint all rely on this comparison.
 */
class EditDefaultCardFragment : COUIPanelFragment() {
    /**
     * Adapter of the pager. It also holds the tab indexes, the switch click callback and the
     * sub-domain switch map that the cards render.
     */
    private val composeCardViewAdapter: DefaultCardGroupState by lazy {
        DefaultCardGroupState()
    }
    internal val viewModel: EditDefaultCardViewModel by viewModels()
    /**
     * Built lazily because it needs requireActivity(). The first use must come after the fragment
     * is attached, which holds since it is first reached from initRecyclerView.
     */
    private val cardViewAdapter: CardViewAdapter by lazy {
        CardViewAdapter(
            requireActivity(),
            viewModel
        )
    }
    /**
     * Page the pager currently shows. It can differ from viewModel.selectedTabIndex, which only
     * moves when a grid item is clicked.
     */
    private var currentTabIndex = 0
    private var viewPager2: COUIViewPager2? = null

    private var isDragging = false
    private var recyclerview: COUIRecyclerView? = null
    private var fragmentView: View? = null
    private var panelView: View? = null
    /**
     * Makes onPageSelected skip its first call, which comes from the pager settling on its initial
     * page rather than from the user.
     */
    private var isFirst = true
    /**
     * Set by onPageSelected and cleared when scrolling goes idle, so the grid reloads at most once
     * per settled swipe.
     */
    private var isPageSelected = false
    /**
     * Cached together with the switch name it was built for, so repeated taps on the same switch
     * reuse the dialog.
     */
    private var serviceSwitchAlertDialog: AlertDialog? = null
    private var serviceSwitchDialogName: String? = null
    private var weatherAlertDialog: AlertDialog? = null

    /**
     * Time of the last pull-down hint. It uses elapsedRealtime, while lastClickTime below uses
     * wall-clock millis. Both gate their toast to once every 2000 ms.
     */
    private var lastDragTime: Long = 0L
    private var lastClickTime: Long = 0L

    /**
     * Wires the toolbar, the back handling, the layout and the list observer. The observer is
     * bound to viewLifecycleOwner, so list updates stop when the panel view is destroyed.
     */
    override fun initView(panelView: View) {
        this.panelView = panelView
        toolbar = toolbar.apply {
            visibility = View.VISIBLE
            title = context.getString(R.string.edit_default_service_title)
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.menu_panel_edit)
            menu.findItem(R.id.cancel).setOnMenuItemClickListener {
                handleBackPress()
                true
            }
            menu.findItem(R.id.save).setOnMenuItemClickListener {
                handleSaveMenuItemClick()
                true
            }
        }
        LogUtils.logger.debug("EditDefaultCardFragment", "initOnBackKeyListener")
        // Both the down and the up event of the back key are consumed, but only ACTION_UP acts, so
        // one press runs handleBackPress once.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    handleBackPress()
                }
                true
            } else {
                false
            }
        }
        // Routes the system back gesture through the same check as the back key and the cancel
        // item.
        setOnBackInvokedLocalListener {
            handleBackPress()
        }
        val inflater = LayoutInflater.from(requireActivity())
        // With attachToRoot set to true, inflate returns the parent content view, so the lookups
        // below search the whole content area.
        fragmentView = inflater.inflate(
            R.layout.fragment_edit_default_card, contentView as? ViewGroup?, true
        )
        viewPager2 = fragmentView?.findViewById(R.id.view_pager)
        recyclerview = fragmentView?.findViewById(R.id.recyclerview)
        recyclerview?.setHasFixedSize(true)
        // Registered before initViewPager sets the adapter and the current item, so the first
        // selection that follows is the one isFirst drops.
        setViewPagerCallback()
        viewPager2?.apply {
            // 设置预加载
            offscreenPageLimit = 1
            // 设置间距
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // Top margin and height come from the shared card constants, so the pager keeps the
            // same size on every device the constants describe.
            params.topMargin = CardConfigRegisterManger.VIEWPAGER_TOP_PADDING
            params.height = CardConfigRegisterManger.SERVICE_ITEM_HEIGHT
            layoutParams = params
            setPageTransformer(CardScaleTransformer())
        }
        viewModel.serviceListLiveData.observe(viewLifecycleOwner) {
            onDefaultServiceListChanged(
                panelView,
                it
            )
        }
        recyclerview?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(
                rv: RecyclerView,
                event: MotionEvent
            ): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        // The listener's result is the value of isPullDownHintNeeded, which is true only when a
        // hint toast was just shown.
        setPanelDragListener {
            isPullDownHintNeeded()
        }
    }

    /**
     * The order matters here. The stored service id is read into initServiceId first, and then
     * copied into selectedServiceId, so both are equal and mean "no change" before the list loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.getUserSelectedServiceId(requireContext())
        LogUtils.logger.debug(
            "EditDefaultCardFragment", "--onCreate--" + "initServiceId=" + viewModel.initServiceId
        )
        viewModel.selectedServiceId = viewModel.initServiceId
        viewModel.loadDefaultServices(requireActivity())

        // A data-change broadcast reloads the list. It uses activity? because the broadcast can
        // arrive after the fragment has detached.
        registerRusDataChangedReceiver(requireActivity()) {
            activity?.let { viewModel.loadDefaultServices(it) }
        }

        DefaultServiceStatisticsTrackUtil.uploadPanelExposureStatistics()
    }

    override fun onResume() {
        super.onResume()
        // a switch turned on in the advice settings shows when the screen comes back
        viewModel.serviceListLiveData.value?.let { refreshSubdomainSwitches(it) }
    }

    /** Reads the switches of the compose cards' sub-domains, which the cards show. */
    private fun refreshSubdomainSwitches(entity: DefaultServiceListEntity) {
        val context = requireContext()
        val subdomains = entity.defaultServiceList.flatMap { it.composeServices.orEmpty() }.mapNotNull { it.subdomain }.distinct()
        lifecycleScope.launch {
            composeCardViewAdapter.subdomainSwitches = subdomains.associateWith { viewModel.querySubdomainSwitchStatus(context, it) }
        }
    }

    /**
     * Only the receiver is unregistered and the dialog references are dropped. The dialogs
     * themselves are not dismissed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logger.debug("EditDefaultCardFragment", "--onDestroy--")
        context?.let {
            unregisterRusDataChangedReceiver(it)
        }
        weatherAlertDialog = null
        serviceSwitchAlertDialog = null
    }

    /**
     * Paints the parent bottom sheet with the elevated card background colour from the theme,
     * falling back to 0 when the attribute is missing.
     */
    override fun onShow(stateSave: Boolean?) {
        super.onShow(stateSave)
        val dialogFragment = parentFragment as? COUIBottomSheetDialogFragment
        val dialog = dialogFragment?.dialog as? COUIBottomSheetDialog
        val bottomSheetView =
            dialog?.findViewById<View>(garsatia.decision.R.id.design_bottom_sheet)
        bottomSheetView?.setBackgroundColor(
            ThemeColorUtil.getAttrColor(
                requireContext(),
                R.attr.couiColorBackgroundElevatedWithCard,
                0
            )
        )
    }

    /**
     * Warns instead of closing when the choice changed and the last warning was more than 2000 ms
     * ago. Example: a press at t=10000 gives a toast and sets lastClickTime=10000. A press at
     * 11500 sees 1500, which is not over 2000, so the panel closes. An unchanged choice closes at
     * once.
     */
    internal fun handleBackPress() {
        val currentTime = System.currentTimeMillis()
        val shouldShowToast = (currentTime - lastClickTime) > 2000

        if (viewModel.initServiceId != viewModel.selectedServiceId && shouldShowToast) {
            ToastHelper.showToast(
                context,
                getString(R.string.panel_back_toast)
            )
            (parentFragment as? COUIBottomSheetDialogFragment)?.doFeedbackAnimation()
            lastClickTime = System.currentTimeMillis()
        } else {
            dismissPanel(false)
        }
    }

    /**
     * The result code tells the host activity whether the choice was saved. The panel is closed by
     * dismissing the parent bottom sheet fragment.
     */
    internal fun dismissPanel(isSaveData: Boolean) {
        LogUtils.logger.debug("EditDefaultCardFragment", "dismissPanel isSaveData = $isSaveData")
        if (isSaveData) {
            activity?.setResult(Activity.RESULT_OK)
        } else {
            activity?.setResult(Activity.RESULT_CANCELED)
        }
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    /**
     * Opens the advice settings at the switch of [subDomain] that a default card needs, as the group
     * card's popup opens them (its PopupHelper.startAdviceSetting and getAdviceSettingAction).
     */
    internal fun startAdviceSetting(context: Context, subDomain: String?) {
        val pkg = AdviceUtils.getAdvicePackage(context)
        val action = when (pkg) {
            "com.oplus.garsatia.ums" -> "oplus.intent.action.adviceSetting.combine.external.ums"
            "com.coloros.sceneservice" -> "oplus.intent.action.adviceSetting.combine.external.pas"
            else -> "oplus.intent.action.adviceSetting"
        }
        val intent = Intent(action).setPackage(pkg).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (!subDomain.isNullOrBlank()) intent.putExtra(":settings:fragment_args_key", "context_aware_$subDomain")
        runCatching { context.startActivity(intent) }
            .onFailure { LogUtils.warn("EditDefaultCardFragment", "startAdviceSetting error: ${it.message}") }
    }

    /** Offers the weather app, which the weather default card needs, for restoring from the app market. */
    internal fun startDefaultCardSetting(context: Context) {
        val pkg = viewModel.serviceListLiveData.value?.findCardConfigInfo(viewModel.selectedTabIndex, WEATHER_SERVICE_ID)
            ?.packageName ?: "com.coloros.weather2"
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { LogUtils.warn("EditDefaultCardFragment", "startDefaultCardSetting error: ${it.message}") }
    }

    /**
     * Returns early when the fragment is not added, since requireContext below would throw.
     */
    internal fun initRecyclerView(panelWidth: Int) {
        if (!isAdded) {
            LogUtils.warn(
                "EditDefaultCardFragment", "EditDefaultCardFragment not added"
            )
            return
        }
        LogUtils.info(
            "EditDefaultCardFragment", "initRecyclerView panelWidth=$panelWidth"
        )
        recyclerview?.apply {
            // Item 0 spans both columns. When the current tab's compose index is 2, every item
            // spans both columns. Otherwise the items after the first sit two per row. The lookup
            // reads currentTabIndex at layout time, so it follows tab switches.
            layoutManager = GridLayoutManager(context, 2).also { manager ->
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val composeIndex = viewModel.serviceListLiveData.value?.findComposeIndex(currentTabIndex) ?: 0
                        return if (position == 0 || composeIndex == 2)
                            2
                        else 1
                    }
                }
            }
            // RecyclerView rejects setHasStableIds once observers are registered, which happens
            // after the adapter has been attached once. So it is set only on the first run.
            if (!cardViewAdapter.hasObservers()) {
                cardViewAdapter.setHasStableIds(true)
            }
            cardViewAdapter.itemClickListener = { index: Int, serviceBean: ServiceBean? ->
                onItemClick(
                    index, serviceBean
                )
            }
            cardViewAdapter.secondHandClickListener = { index: Int, serviceBean: ServiceBean? ->
                onPopupListItemClick(
                    index, serviceBean
                )
            }
            adapter = cardViewAdapter
            // A reload runs this again on the same list, so the spacing set before is replaced, not
            // added to.
            (0 until itemDecorationCount).map { getItemDecorationAt(it) }
                .filterIsInstance<GridSpacingItemDecoration>().forEach { removeItemDecoration(it) }
            addItemDecoration(GridSpacingItemDecoration(requireContext(), panelWidth))
        }
    }

    /**
     * Configures the pager adapter from the entity and starts it at viewModel.selectedTabIndex.
     * Both tab indexes of the adapter begin at that tab.
     */
    internal fun initViewPager(panelWidth: Int, defaultServiceListEntity: DefaultServiceListEntity?) {
        composeCardViewAdapter.updateGroupCardInfo(defaultServiceListEntity, false)
        composeCardViewAdapter.currentTabIndex = viewModel.selectedTabIndex
        composeCardViewAdapter.currentRealIndex = viewModel.selectedTabIndex
        composeCardViewAdapter.onServiceSwitchClickListener = { switchName: String? ->
            showServiceSwitchDialog(requireContext(), switchName)
        }
        viewPager2?.let {
            // Child 0 of ViewPager2 is its internal RecyclerView. Padding on it centres a page and
            // leaves room for the neighbouring pages, which stay visible because clipToPadding is
            // false.
            it.getChildAt(0)?.let { view ->
                (view as? RecyclerView)?.let { recyclerView ->
                    // 计算合适的padding值，使item的显示效果更好且宽度一致
                    val cardWidth = CardConfigRegisterManger.CARD_CONTENT_WIDTH
                    // Example with assumed constants: panelWidth 1080, card 800 and panel constant
                    // 40 give (1080-800-80)/2=100. The extra is (800-720)/3.5=22.85, truncated to
                    // 22. The padding is 122 on each side.
                    val horizontalPadding = (panelWidth - cardWidth - CardConfigRegisterManger.CARD_CONTENT_PANEL_WIDTH * 2) / 2
                    val extraPadding = (cardWidth - 0.9f * cardWidth) / 3.5f
                    val finalPadding = extraPadding.toInt() + horizontalPadding

                    LogUtils.info(
                        "EditDefaultCardFragment",
                        "initViewPager panelWidth=$panelWidth, padding=$finalPadding"
                    )
                    recyclerView.setPadding(finalPadding, 0, finalPadding, 0)
                    recyclerView.setClipToPadding(false)
                }
            }
            it.adapter = composeCardViewAdapter
            // Jumps to the tab without animation, so the first shown page is the selected tab
            // rather than page 0.
            it.setCurrentItem(viewModel.selectedTabIndex, false)
        }
    }

    /**
     * Points the grid at the services of tab index and marks the checked position stored for that
     * tab. When animating, the data is refreshed at once. Otherwise the fragment waits for the
     * next layout and then posts the scroll to the checked item.
     */
    internal fun updateRecyclerViewData(index: Int, animating: Boolean) {
        val serviceListEntity = viewModel.serviceListLiveData.value
        val defaultServiceEntity = serviceListEntity?.findDefaultServiceEntity(index)

        val currentChildCheckedIndex = serviceListEntity?.getCheckedPosition(index) ?: 0
        LogUtils.logger.debug(
            "EditDefaultCardFragment",
            "updateRecyclerViewData tabIndex=$index, checkedPosition=$currentChildCheckedIndex"
        )
        cardViewAdapter.updateTabInfo(
            index, viewModel.selectedTabIndex
        )
        cardViewAdapter.setCheckedServiceIndex(currentChildCheckedIndex, false)
        cardViewAdapter.serviceEntity = defaultServiceEntity
        if (animating) {
            cardViewAdapter.notifyDataSetChanged()
        } else {
            // 布局完成后再定位到选中项
            recyclerview?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the scroll is posted only once per
                    // call and not on every later layout.
                    recyclerview?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    recyclerview?.post(ScrollToPositionTask(this@EditDefaultCardFragment, currentChildCheckedIndex))
                }
            })
        }
    }

    /**
     * The grid reloads only when scrolling goes idle after a page change. Several onPageSelected
     * calls during one fling collapse into one reload of the last page.
     */
    private fun setViewPagerCallback() {
        viewPager2?.apply {
            registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    LogUtils.logger.debug(
                        "EditDefaultCardFragment", "newState = $state"
                    )
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> {
                            // 滑动停止且切换了页面时才刷新列表数据
                            if (isPageSelected) {
                                updateRecyclerViewData(currentTabIndex, true)
                            }
                            isDragging = false
                            isPageSelected = false
                        }
                        ViewPager2.SCROLL_STATE_DRAGGING -> {
                            isDragging = true
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    LogUtils.logger.debug(
                        "EditDefaultCardFragment", "onPageSelected ，newIndex = $position"
                    )
                    // 首次设置当前页触发的回调不处理
                    if (isFirst) {
                        isFirst = false
                        return
                    }
                    currentTabIndex = position
                    isPageSelected = true
                }
            })
        }
    }

    /**
     * Only the names health and weather get a title and a message. Any other name builds a dialog
     * whose title and message are empty strings. The new dialog and its name replace the cached
     * pair.
     */
    private fun showServiceSwitchDialog(context: Context, name: String?) {
        // A dialog already built for the same switch name is shown again as it is; another name
        // builds a new one with its own title, message and listener.
        serviceSwitchAlertDialog?.takeIf { serviceSwitchDialogName == name }?.let {
            it.show()
            return
        }
        var title: String? = ""
        var content: String? = ""

        val onClickListener =
            ServiceSwitchDialogListener(this, context, name)

        when {
            name.equals("health") -> {
                title = context.getString(R.string.turn_on_service_switch_title)
                content = context.getString(R.string.turn_on_health_switch_dialog_message)
            }

            name.equals("weather") -> {
                title = context.getString(R.string.turn_on_weather_switch_title)
                content = context.getString(R.string.turn_on_weather_switch_dialog_message)
            }
        }

        serviceSwitchDialogName = name
        serviceSwitchAlertDialog = AlertDialogBuilder(
            context
        ).apply {
            setTitle(title)
            setMessage(content)
            setPositiveButton(
                R.string.turn_on_service_switch_dialog_pos_button,
                onClickListener
            )
            setNegativeButton(R.string.group_card_remove_dialog_cancel, onClickListener)
        }.show()
    }

    /**
     * The check runs in this order: the fragment must be added, then the weather choice must not
     * be a hidden app, then the weather app must be installed. Only after these does the save run.
     * dismissPanel(true) runs after saveUserSelectedServiceInfo returns inside the coroutine, so
     * the panel closes only once saving has finished.
     */
    private fun handleSaveMenuItemClick() {
        if (isAdded.not()) {
            LogUtils.warn("EditDefaultCardFragment", "handleSaveMenuItemClick fragment not added")
            return
        }
        DefaultServiceStatisticsTrackUtil.uploadSaveButtonClickStatistics()
        val context = requireContext()
        if (viewModel.selectedServiceId == WEATHER_SERVICE_ID) {
            val weatherConfigInfo =
                viewModel.serviceListLiveData.value?.findCardConfigInfo(
                    viewModel.selectedTabIndex, WEATHER_SERVICE_ID
                )
            val weatherPkgName = weatherConfigInfo?.packageName ?: "com.coloros.weather2"
            // A hidden weather app stops the save with a toast and no dialog.
            if (weatherPkgName.isAppHidden()) {
                ToastHelper.showToast(
                    context,
                    getString(R.string.restore_hide_app_toast_message)
                )
                return
            }
        }
        if (viewModel.selectedServiceId == WEATHER_SERVICE_ID) {
            val weatherServiceBean =
                viewModel.serviceListLiveData.value?.findCardConfigInfo(
                    viewModel.selectedTabIndex, WEATHER_SERVICE_ID
                )
            val pkgName = weatherServiceBean?.packageName ?: "com.coloros.weather2"
            // getPackageInfo throws NameNotFoundException when the package is not installed. That
            // case shows the restore dialog and ends the save.
            try {
                context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // A dialog built on an earlier save is shown again and ends the method inside run.
                weatherAlertDialog?.run {
                    show()
                    return
                }

                val onClickListener = RestoreWeatherDialogListener(this, context)
                // 天气应用未安装时提示恢复
                weatherAlertDialog = AlertDialogBuilder(context).apply {
                    setTitle(
                        context.getString(
                            R.string.restore_app_dialog_title,
                            context.getString(R.string.app_weather)
                        )
                    )
                    setMessage(R.string.restore_app_dialog_message)
                    setPositiveButton(
                        R.string.restore_app_dialog_pos_button,
                        onClickListener
                    )
                    setNegativeButton(
                        R.string.group_card_remove_dialog_cancel,
                        onClickListener
                    )
                }.show()
                return
            }
        }

        lifecycleScope.launch {
            viewModel.saveUserSelectedServiceInfo(context)
            dismissPanel(true)
        }
    }

    /**
     * shouldRefreshData is computed before selectedTabIndex is overwritten, so it is true only
     * when the click happens in a different tab than the previous choice. The entity gets the new
     * service before the pager re-renders, and the grid then moves its check mark to index.
     */
    private fun onItemClick(index: Int, serviceBean: ServiceBean?) {
        LogUtils.logger.debug(
            "EditDefaultCardFragment",
            "onItemClickListener index=$index, serviceId=${serviceBean?.serviceId}"
        )
        serviceBean?.serviceId?.let {
            viewModel.selectedServiceId = it
        }
        val shouldRefreshData = viewModel.selectedTabIndex != currentTabIndex
        viewModel.selectedTabIndex = currentTabIndex
        val serviceListEntity = viewModel.serviceListLiveData.value
        serviceListEntity?.updateComposeServiceConfigInfo(
            currentTabIndex,
            serviceBean
        )
        // Resets the adapter's tab index to its real index before it re-renders the group card.
        composeCardViewAdapter.currentTabIndex = composeCardViewAdapter.currentRealIndex
        composeCardViewAdapter.updateGroupCardInfo(
            serviceListEntity,
            shouldRefreshData
        )
        serviceListEntity?.updateCheckedPosition(
            currentTabIndex,
            index
        )
        cardViewAdapter.updateTabInfo(currentTabIndex, viewModel.selectedTabIndex)
        cardViewAdapter.setCheckedServiceIndex(index, true)
    }

    /**
     * Updates the chosen service and the pager the same way as onItemClick. Unlike onItemClick, it
     * leaves viewModel.selectedTabIndex and the grid adapter's tab and check state untouched.
     */
    private fun onPopupListItemClick(index: Int, serviceBean: ServiceBean?) {
        LogUtils.logger.debug(
            "EditDefaultCardFragment",
            "onPopupListItemClickListener index=$index, serviceId=${serviceBean?.serviceId}"
        )
        serviceBean?.serviceId?.let {
            viewModel.selectedServiceId = it
        }
        val shouldRefreshData = viewModel.selectedTabIndex != currentTabIndex
        val serviceListEntity = viewModel.serviceListLiveData.value
        serviceListEntity?.updateComposeServiceConfigInfo(
            currentTabIndex,
            serviceBean
        )
        composeCardViewAdapter.currentTabIndex = composeCardViewAdapter.currentRealIndex
        composeCardViewAdapter.updateGroupCardInfo(
            serviceListEntity,
            shouldRefreshData
        )
        serviceListEntity?.updateCheckedPosition(
            currentTabIndex,
            index
        )
    }

    /**
     * Only a non-null, empty list counts as a failed load. It shows a toast and closes the panel,
     * but only while the fragment is added. A null entity goes on.
     */
    private fun onDefaultServiceListChanged(panelView: View, defaultServiceListEntity: DefaultServiceListEntity?) {
        if (defaultServiceListEntity?.defaultServiceList?.isEmpty() == true) {
            LogUtils.warn(
                "EditDefaultCardFragment",
                "defaultServiceList is empty"
            )
            if (isAdded) {
                val context = requireContext()
                ToastHelper.showToast(
                    context,
                    context.getString(R.string.load_preview_failed_toast_message)
                )
                dismissPanel(false)
            }
            return
        }
        viewModel.serviceListLiveData.value?.getAllAvailableServices()?.let { pair ->
            DefaultServiceStatisticsTrackUtil.uploadServicesAvailableStatistics(
                pair.first, pair.second
            )
        }
        defaultServiceListEntity?.let { refreshSubdomainSwitches(it) }
        currentTabIndex = viewModel.selectedTabIndex
        val panelWidth = panelView.width
        LogUtils.logger.debug(
            "EditDefaultCardFragment",
            "---defaultServiceListEntity observe panelWidth = $panelWidth, " +
                "currentTabIndex = $currentTabIndex"
        )
        // Before the panel is laid out its width is 0. In that case, setup is deferred to a posted
        // runnable, which runs after layout.
        if (panelWidth <= 0) {
            panelView.post(
                PanelLayoutRunnable(panelView, this, defaultServiceListEntity)
            )
        } else {
            // The pager and the grid are built before updateRecyclerViewData, which fills the grid
            // adapter for the selected tab.
            initViewPager(panelWidth, defaultServiceListEntity)
            initRecyclerView(panelWidth)
            updateRecyclerViewData(viewModel.selectedTabIndex, false)
        }
    }

    /**
     * Returns true only when the choice has changed and more than 2000 ms have passed since the
     * last hint. In that case it shows the toast and restarts the timer. Example: a hint at 5000
     * blocks new hints until 7000 and beyond.
     */
    private fun isPullDownHintNeeded(): Boolean {
        val isEqual = viewModel.initServiceId == viewModel.selectedServiceId
        return (isEqual || (SystemClock.elapsedRealtime() - lastDragTime <= 2000L))
            .not()
            .also { isNeed ->
                if (isNeed) {
                    ToastHelper.showToast(
                        context,
                        getString(R.string.panel_pull_down_toast)
                    )
                    lastDragTime = SystemClock.elapsedRealtime()
                }
            }
    }

    /**
     * Shrinks pages as they leave the centre. Position 0 gives scale 1, and position 0.05 gives
     * 0.95. From 0.1 onward, max keeps the scale at 0.9, and positions beyond ±1 also get 0.9.
     * Pages without card_compose are left as they are.
     */
    class CardScaleTransformer : ViewPager2.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            val cardView = page.findViewById<View>(R.id.card_compose) ?: return
            if (position < -1.0f) {
                cardView.scaleX = 0.9f
                cardView.scaleY = 0.9f
            } else if (position <= 1.0f) {
                val scale = Math.max(0.9f, 1 - Math.abs(position))
                cardView.scaleX = scale
                cardView.scaleY = scale
            } else {
                cardView.scaleX = 0.9f
                cardView.scaleY = 0.9f
            }
        }
    }

    companion object {
        /**
         * Compared with viewModel.selectedServiceId to decide whether the weather app checks apply
         * on save.
         */
        private const val WEATHER_SERVICE_ID = "536871060"

        /**
         * Gives code outside the class access to the private grid. It is null before initView has
         * run.
         */
        fun getRecyclerview(fragment: EditDefaultCardFragment) = fragment.recyclerview
    }
}
