/*
 * Builds the placeholder card shown in a group card slot, choosing the layout, texts, colours,
 * illustration and click action from a content id. createEmptyView maps the id to one of several
 * create/bind pairs, which inflate one of three layouts with no parent. The theme helpers then
 * register a title-measuring listener and scale the views against a reference card size from
 * LayoutHelper. calculateTitleSize stores the chosen title size in standardTitleSize, which later
 * large-layout scaling reads; until it is set, the 18dp default is used. Click handlers pass the
 * card's content id to the lazily created intentManager, together with a callback that holds the
 * inflated view.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.garberex.appcompat.button.COUIButton
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.math.min
import kotlin.math.roundToInt
import app.groupcard.layout.LayoutHelper
import logging.LogHelper
import garsatia.appplugin.groupcard.childcard.CardRadiusListener
import garsatia.appplugin.groupcard.scene.SceneConfig
import app.searchbar.PocketCardIntentManager
import app.groupcard.permission.StatusHelper.isExport
import util.SingleClickReset
import util.SingleClickGuard
import app.groupcard.broadcast.BuildFeatures
import app.groupcard.broadcast.SceneUtils
import device.DeviceCheck

/**
 * Takes a context for resources and colours, a flag that keeps the layout's own card background
 * when true, and a CardRadiusListener that this class only stores and exposes.
 */
class EmptyViewManager(
    private val context: Context,
    private val hasBackground: Boolean,
    internal val pocketViewCallback: CardRadiusListener
) {

    /**
     * Every dimension below is this density times a dp value, so the fields are in pixels; that is
     * why text sizes are applied with COMPLEX_UNIT_PX rather than SP. For example, at density 3
     * titleTextSize is 48px.
     */
    private val density = context.applicationContext.resources.displayMetrics.density

    /** 标题字体大小 */
    private val titleTextSize = density * 16f

    /** 标题字体最小大小 */
    private val minTitleSize = density * 15f

    /** 标题字体默认的大小 */
    private val defaultTitleSize = density * 18f

    /** 标题字体最大的大小 */
    private val maxTitleSize = density * 20f

    /** 24号标题宽度 */
    private val titleWidth24Default = density * 158f

    /** 24号标题宽度 */
    internal var titleWidth24: Int? = null

    /** 标准标题大小 */
    private var standardTitleSize: Float? = null

    /** 小字体大小 */
    private val smallTextSize = density * 14f

    /** 副标题字体大小 */
    private val subTitleTextSize = density * 12f

    /** 副标题 顶部间距 */
    private val subTitleTopMargin = density * 3f

    /** 按钮高度 */
    private val buttonHeight = density * 30f

    /** 按钮宽度 */
    private val buttonWidth = density * 112f

    /** 左侧间距 */
    private val horizontalMargin = density * 16f

    /** 标题顶部间距 */
    private val titleTopMargin = density * 14f

    /** 正常宽度 */
    private val normalWidth = density * 144f

    /** 正常高度 */
    private val normalHeight = density * 144f

    /** 大尺寸宽度 */
    private val largeWidth = density * 308f

    /** 大尺寸高度 */
    private val largeHeight = density * 144f

    /** 小图片宽度 */
    private val iconWidth = density * 136f

    /** 小图片高度 */
    private val iconHeight = density * 76f

    /** 大图片宽度 */
    private val largeIconWidth = density * 148f

    /** 大图片高度 */
    private val largeIconHeight = density * 144f

    /** 图片上下内边距 */
    private val iconPaddingVertical = density * 7f

    /**
     * The intent manager is created lazily on the first click, so building a card without a click never
     * creates it.
     */
    internal val intentManager by lazy(PocketCardIntentManagerFactory)

    /**
     * All strings below are resolved once, in the constructor, so the export, tablet and locale
     * choices stay fixed for the life of this manager.
     */
    private val permissionSubTitle = context.resources.getString(R.string.third_party_permission_sub_title)

    private val permissionButtonText = context.resources.getString(R.string.third_party_permission_btn_text)

    /**
     * The tablet subtitle is used only on a tablet build that is not the export variant; every
     * other combination gets the standard subtitle.
     */
    private val emptySubTitle = if (BuildFeatures.isTablet() && !isExport(context)) {
        context.resources.getString(R.string.card_permission_sub_title_tablet)
    } else {
        context.resources.getString(R.string.card_permission_sub_title)
    }

    private val recommendServiceText = context.resources.getString(R.string.group_card_recommend_service)

    private val cardPermissionButtonText = context.resources.getString(R.string.card_permission_btn_text)

    private val cardTitle = if (isExport(context)) {
        context.resources.getString(R.string.group_card_title_export)
    } else {
        context.resources.getString(R.string.group_card_title)
    }

    private val switchSubTitle = if (isExport(context)) {
        context.resources.getString(R.string.master_switch_sub_title_export)
    } else {
        context.resources.getString(R.string.master_switch_sub_title)
    }

    private val masterSwitchButtonText = context.resources.getString(R.string.master_switch_btn_text)

    private val noCardSubTitle = context.resources.getString(R.string.no_card_sub_title)

    /**
     * Logs the density, which every size in this class depends on.
     */
    init {
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "init, density:$density")
    }

    /**
     * Returns the constructor context; bindRecommendView's click uses this one rather than the
     * context passed to createEmptyView.
     */
    fun getContext(): Context {
        return context
    }

    /**
     * 创建空状态视图
     * @param context 上下文
     * @param contentId 内容ID
     */
    fun createEmptyView(context: Context, contentId: Long): ViewGroup? {
        // SceneConfig states are checked before the literal ids, so a state equal to one of those
        // ids gets the state card. Ids matching nothing get createDefaultCard.
        LogHelper.Logger2.info(GCPLog, "EmptyViewManager", "getEmptyView contentId is $contentId")
        // Called on each creation, before any card in this class registers its single-click
        // listeners.
        SingleClickReset.prepare()
        return when {
            contentId == SceneConfig.INSTANCE.getPrivacyState() -> createSubTitleCard(context)
            contentId == SceneConfig.INSTANCE.getAdviceOffState() -> createSwitchCard(context)
            contentId == SceneConfig.INSTANCE.getNoPermissionState() -> createPermissionCard(context)
            contentId == 536877298L -> createOsPocketCard(context)
            contentId == 200716L -> createRecommendCard(context)
            contentId == 200714L -> createInfoCard(context)
            contentId == 200650L -> createPocketVariantTwo(context)
            contentId == 200649L -> createPocketVariantOne(context)
            else -> createDefaultCard(context)
        }
    }

    /**
     * The switch, permission, subtitle and recommend cards share layout_empty_view and differ only
     * in their bind step.
     */
    private fun createSwitchCard(context: Context): ViewGroup? {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null, false)
        bindSwitchView(view, context)
        return view as? ViewGroup
    }

    private fun bindSwitchView(view: View, context: Context) {
        // Colours, illustration, title measuring and non-stacked large scaling come first, so the
        // texts set below land on views already configured.
        applyAutoThemeColors(view)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.text = cardTitle

        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        subTitleView?.text = switchSubTitle

        val permissionButton: COUIButton? = view.findViewById(R.id.btn_action)
        permissionButton?.apply {
            text = masterSwitchButtonText
            // Button text colour follows scene support, matching the recommend or default palette
            // that applyAutoThemeColors chose for the rest of the card.
            if (SceneUtils.isSceneSupported()) {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_recommend))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_default))
            }
            visibility = View.VISIBLE
            // Only the button reacts to taps on this card; the container gets no listener here.
            SingleClickGuard.setOnSingleClickListener(this, block = AdviceSwitchClick(context))
        }
    }

    /**
     * Unlike the shared-layout cards, the info card uses its own layout and the small size type.
     */
    private fun createInfoCard(context: Context): ViewGroup? {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_info_empty_view, null, false)
        // Configuration.isNightModeActive exists only from API 30 (R), so older devices keep the
        // layout's default background even in night mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.resources.configuration.isNightModeActive) {
            view.setBackgroundResource(R.drawable.bg_info_card_night)
        }
        applyScaleForSizeType(view, 1, false) // isStacked参数对公共消息卡无影响，不会生效

        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.text = cardTitle
        // If the layout sets marquee ellipsizing, the title scrolls only while the view is
        // selected.
        titleView?.isSelected = true

        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)

        // The info card always uses the recommend colours, whatever scene support reports.
        subTitleView?.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text_recommend))
        subTitleView?.text = recommendServiceText
        titleView?.setTextColor(ContextCompat.getColor(context, R.color.title_text_recommend))
        // The whole card container is the tap target, not a button.
        val btnInfoCard = view.findViewById<View>(R.id.card_container)
        btnInfoCard?.let {
            SingleClickGuard.setOnSingleClickListener(it) {
                // 200714 is passed on so the intent manager can handle this card's click. The callback
                // gets the inflated view so the card can be updated afterwards.
                intentManager.handleClick(context, 200714L, StackBindCallback(this, context, view))
            }
        }
        return view as? ViewGroup
    }

    /**
     * Same structure as the switch card, with the permission subtitle, button text and click
     * block.
     */
    private fun createPermissionCard(context: Context): ViewGroup? {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null, false)
        bindPermissionView(view, context)
        return view as? ViewGroup
    }

    private fun bindPermissionView(view: View, context: Context) {
        applyAutoThemeColors(view)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.text = cardTitle

        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        subTitleView?.text = permissionSubTitle

        val permissionButton: COUIButton? = view.findViewById(R.id.btn_action)
        permissionButton?.apply {
            text = permissionButtonText
            if (SceneUtils.isSceneSupported()) {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_recommend))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_default))
            }
            visibility = View.VISIBLE

            // MetisEnhanceClick receives the card-creation context, not the manager's stored one.
            SingleClickGuard.setOnSingleClickListener(this, block = MetisEnhanceClick(context))
        }
    }

    /**
     * Used both for content id 200716 and, through createDefaultCard, for unknown ids when scenes
     * are supported.
     */
    private fun createRecommendCard(context: Context): ViewGroup? {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null, false)
        bindRecommendView(view)
        return view as? ViewGroup
    }

    /**
     * 绑定推荐视图内容
     * @param view 根视图
     */
    private fun bindRecommendView(view: View) {
        // Passing true selects the recommend palette and a stacked large layout, so the title and
        // subtitle are packed and centred vertically.
        applyThemeColors(view, true)

        view.findViewById<TextView>(R.id.tv_title)?.text = cardTitle
        view.findViewById<TextView>(R.id.tv_sub_title)?.text = recommendServiceText

        val btnSettings = view.findViewById<COUIButton>(R.id.btn_action)
        // The action button is hidden; the container below is the only tap target.
        btnSettings?.visibility = View.GONE

        val recommendView = view.findViewById<View>(R.id.card_container)
        recommendView?.let {
            SingleClickGuard.setOnSingleClickListener(it) {
                // Uses getContext(), the constructor context. StackUpdateCallback gets the manager
                // and the view, so the clicked card can be changed later.
                intentManager.handleClick(getContext(), 200716L, StackUpdateCallback(this, view))
            }
        }
    }

    /**
     * Shown for the privacy state; the text is emptySubTitle, whose tablet or phone form was fixed
     * at construction.
     */
    private fun createSubTitleCard(context: Context): ViewGroup? {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null, false)
        bindSubTitleCardView(view, context)
        return view as? ViewGroup
    }

    private fun bindSubTitleCardView(view: View, context: Context) {
        // Non-stacked large layout, so the title and subtitle hang from their top constraints and
        // the button is pinned to the bottom.
        applyAutoThemeColors(view)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.text = cardTitle

        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        subTitleView?.text = emptySubTitle

        val permissionButton: COUIButton? = view.findViewById(R.id.btn_action)
        permissionButton?.apply {
            text = cardPermissionButtonText
            if (SceneUtils.isSceneSupported()) {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_recommend))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.button_text_default))
            }
            visibility = View.VISIBLE
            // GuideOrPrivacyClick is the button's only action on this card.
            SingleClickGuard.setOnSingleClickListener(this, block = GuideOrPrivacyClick(context))
        }
    }

    /**
     * Fallback for unmatched ids and for the OS pocket card on older systems. Scene support
     * decides between the recommend card and the no-card card.
     */
    private fun createDefaultCard(context: Context): ViewGroup? {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_empty_view, null, false)
        if (SceneUtils.isSceneSupported()) {
            bindRecommendView(view)
        } else {
            bindNoCardView(view)
        }
        return view as? ViewGroup
    }

    private fun bindNoCardView(view: View) {
        // False selects the default palette, the no-card illustration and the stacked large
        // layout.
        applyThemeColors(view, false)

        view.findViewById<TextView>(R.id.tv_title)?.text = cardTitle
        view.findViewById<TextView>(R.id.tv_sub_title)?.text = noCardSubTitle

        val btnSettings = view.findViewById<COUIButton>(R.id.btn_action)
        btnSettings?.let {
            it.visibility = View.GONE
            // Replaces any click listener with a no-op. The button is already GONE, so this only
            // removes an old action.
            it.setOnClickListener { }
        }
    }

    /**
     * The OS 15 check is only logged; the decision below depends only on the OS 14 check.
     */
    private fun createOsPocketCard(context: Context): ViewGroup? {
        val aboveOSVersion15 = DeviceCheck.isAboveOS15()
        LogHelper.Logger2.info(GCPLog, "EmptyViewManager", "getOsPocketCardView aboveOSVersion15=$aboveOSVersion15")
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_pocket_empty_view, null, false)
        val imageView = view.findViewById<AppCompatImageView>(R.id.iv_pocket)
        val aboveOSVersion14 = DeviceCheck.isAboveOS14()
        LogHelper.Logger2.info(GCPLog, "EmptyViewManager", "getOsPocketCardView aboveOSVersion14=$aboveOSVersion14")
        // Below OS 14 this card is replaced by the default card. The pocket view inflated above is
        // not used on that path.
        if (!aboveOSVersion14) {
            return createDefaultCard(context)
        }

        imageView?.let {
            // Pocket cards show one full image as the tap target and get no size scaling in
            // applySizeForContent.
            it.setImageResource(R.drawable.img_os_pocket)
            SingleClickGuard.setOnSingleClickListener(it) {
                // StackRefreshCallback receives the manager, the context and the view, so the
                // pocket view can be changed after the click.
                intentManager.handleClick(context, 536877298L, StackRefreshCallback(this, context, view))
            }
        }
        return view as? ViewGroup
    }

    /**
     * Same pattern as the OS pocket card, with no OS check and its own image and callback type.
     */
    private fun createPocketVariantTwo(context: Context): ViewGroup? {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_pocket_empty_view, null, false)
        val imageView = view.findViewById<AppCompatImageView>(R.id.iv_pocket)
        imageView?.let {
            it.setImageResource(R.drawable.img_pocket_variant_two)
            SingleClickGuard.setOnSingleClickListener(it) {
                intentManager.handleClick(context, 200650L, StackSwitchCallback(this, context, view))
            }
        }
        return view as? ViewGroup
    }

    /**
     * Same pattern again, keyed to content id 200649.
     */
    private fun createPocketVariantOne(context: Context): ViewGroup? {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.layout_pocket_empty_view, null, false)
        val imageView = view.findViewById<AppCompatImageView>(R.id.iv_pocket)
        imageView?.let {
            it.setImageResource(R.drawable.img_pocket_variant_one)
            SingleClickGuard.setOnSingleClickListener(it) {
                intentManager.handleClick(context, 200649L, StackLoadCallback(this, context, view))
            }
        }
        return view as? ViewGroup
    }

    /**
     * Returns false only for ids 536877298 and 200650; 200649, although it also uses the pocket
     * layout, counts as normal here.
     */
    fun isNormalContent(contentId: Long): Boolean {
        return contentId != 536877298L &&
            contentId != 200650L
    }

    /**
     * Re-applies scaling for an existing view by content id, so it should be given the same id
     * that built the view. Pocket ids are left as built.
     */
    fun applySizeForContent(view: View, contentId: Long) {
        when {
            contentId == SceneConfig.INSTANCE.getPrivacyState() ||
                contentId == SceneConfig.INSTANCE.getAdviceOffState() || contentId == SceneConfig.INSTANCE.getNoPermissionState() -> {
                // The three SceneConfig states use the large non-stacked layout, matching the
                // scaling applyAutoThemeColors did at creation.
                applyScaleForSizeType(view, 2, false)
            }

            contentId == 200716L -> {
                // 200716 is stacked, like bindRecommendView.
                applyScaleForSizeType(view, 2, true)
            }

            contentId == 200714L -> {
                // The info card uses the small layout, as in createInfoCard.
                applyScaleForSizeType(view, 1, false)
            }

            // The empty branch leaves pocket cards unscaled, because their layout has none of the
            // ids the scale methods look up.
            contentId == 536877298L ||
                contentId == 200650L ||
                contentId == 200649L -> {
            }

            else -> applyScaleForSizeType(view, 2, true)
        }
    }

    /**
     * The size type selects both the reference card size in getScale and the layout routine. Any
     * type other than 1 or 2 is only logged, and the view keeps its inflated sizes.
     */
    private fun applyScaleForSizeType(view: View, sizeType: Int, isStacked: Boolean) {
        val scale = getScale(sizeType)
        when (sizeType) {
            1 -> scaleSmallLayout(view, scale)
            2 -> scaleLargeLayout(view, scale, isStacked)
            else -> LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "setScaleView sizeType:$sizeType")
        }
    }

    /**
     * Scales the illustration, its vertical padding, both text sizes and the title margins by one
     * factor. For example, with density 3 and scale 1.25 the icon becomes 408×1.25=510 by
     * 228×1.25=285 pixels.
     */
    private fun scaleSmallLayout(view: View, scale: Float) {
        val icon = view.findViewById<ImageView>(R.id.iv_illustration)
        val newIconWidth = iconWidth * scale
        val newIconHeight = iconHeight * scale
        val iconLp = icon?.layoutParams?.apply {
            width = newIconWidth.roundToInt()
            height = newIconHeight.roundToInt()
        }
        // Reassigning layoutParams through the setter is what makes the view use the new width and
        // height.
        icon?.layoutParams = iconLp
        // 缩放后的padding
        val padding = (iconPaddingVertical * scale).roundToInt()
        // Only the top and bottom padding are scaled; the left and right values are kept. For
        // example, 21px × 1.25 = 26.25, which rounds to 26.
        icon?.setPadding(
            icon.paddingLeft,
            padding,
            icon.paddingRight,
            padding
        )

        val titleView = view.findViewById<TextView>(R.id.tv_title)
        val newTitleTextSize = titleTextSize * scale
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTitleTextSize)
        // The small layout uses the 16dp horizontal margin for the title's top margin as well as
        // its start and end margins.
        val newHorizontalMargin = horizontalMargin * scale

        // 边距需要乘以缩放比例
        (titleView?.layoutParams as ConstraintLayout.LayoutParams).run {
            // Removing the bottom constraint lets the title sit from its top constraint instead of
            // being chained above the subtitle.
            bottomToTop = View.NO_ID // 取消标题底部的约束
            topMargin = newHorizontalMargin.roundToInt() // 重置顶部边距
            setMarginStart(newHorizontalMargin.roundToInt())
            setMarginEnd(newHorizontalMargin.roundToInt())
        }

        // 设置副标题字体大小
        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        // The subtitle stays at 12dp times the scale; its top margin is scaled below so the gap
        // keeps its proportion.
        val newSubTitleTextSize = subTitleTextSize * scale
        subTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSubTitleTextSize)

        // 边距需要乘以缩放比例
        (subTitleView?.layoutParams as ConstraintLayout.LayoutParams).run {
            val newSubTitleTopMargin = subTitleTopMargin * scale
            topMargin = newSubTitleTopMargin.roundToInt()
        }
    }

    /**
     * Scales the large card's illustration, title, subtitle and button, and rewires the title and
     * subtitle vertical constraints according to isStacked.
     */
    private fun scaleLargeLayout(view: View, scale: Float, isStacked: Boolean) {
        val icon = view.findViewById<ImageView>(R.id.iv_illustration)
        val newIconWidth = largeIconWidth * scale
        val newIconHeight = largeIconHeight * scale
        val newHorizontalMargin = horizontalMargin * scale

        val iconLp = icon?.layoutParams?.apply {
            width = newIconWidth.roundToInt()
            height = newIconHeight.roundToInt()
        }
        icon?.layoutParams = iconLp

        // 标题缩放
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        // Uses the size picked by calculateTitleSize once it has run (15dp or 20dp), otherwise
        // 18dp. For example, at density 2 and scale 1.1, 36px becomes 39.6px.
        val newStandardTitleSize = (standardTitleSize ?: defaultTitleSize) * scale
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, newStandardTitleSize)
        // 并且边距需要乘以缩放比例
        val titleLp = (titleView?.layoutParams as ConstraintLayout.LayoutParams).apply {
            // This scaled top margin is kept only in the non-stacked case; the stacked branch
            // below resets it to 0.
            val newTitleTopMargin = titleTopMargin * scale
            topMargin = newTitleTopMargin.roundToInt() // 顶部边距
            setMarginStart(newHorizontalMargin.roundToInt())
        }

        // 副标题缩放
        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        val newSubTitleTextSize = subTitleTextSize * scale
        subTitleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSubTitleTextSize)
        // 边距需要乘以缩放比例
        val subTitleLp = (subTitleView?.layoutParams as ConstraintLayout.LayoutParams).apply {
            val newSubTitleTopMargin = subTitleTopMargin * scale
            topMargin = newSubTitleTopMargin.roundToInt()
        }

        // Stacked: the title's bottom joins the subtitle's top and the subtitle's bottom joins the
        // parent, forming a packed chain centred vertically. Non-stacked: both bottom constraints
        // are cleared so the texts stay at their top positions.
        if (isStacked) {
            titleLp.apply {
                bottomToTop = R.id.tv_sub_title // 标题底部 -> 副标题顶部
                verticalChainStyle = ConstraintSet.CHAIN_PACKED // 标题和副标题垂直居中
                // A top margin inside a packed chain would push the pair off centre, so it is
                // cleared.
                topMargin = 0
            }

            subTitleLp.apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        } else {
            titleLp.apply {
                bottomToTop = ConstraintLayout.LayoutParams.UNSET // 移除标题底部的约束
            }

            subTitleLp.apply {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET // 移除副标题底部的约束
            }
        }

        // 按钮缩放
        val btnSettings = view.findViewById<COUIButton>(R.id.btn_action)
        // The button keeps 112×30dp proportions. Its bottom margin reuses the scaled horizontal
        // margin, so it sits 16dp×scale above the card's bottom edge.
        val newButtonWidth = buttonWidth * scale
        val newButtonHeight = buttonHeight * scale
        val buttonLp = (btnSettings?.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = newButtonWidth.roundToInt() // 乘以缩放比例
            height = newButtonHeight.roundToInt() // 乘以缩放比例
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID // 强制设置底部对齐
            bottomMargin = newHorizontalMargin.roundToInt()
        }
        // Setting layoutParams again applies the new button size and bottom constraint.
        btnSettings.layoutParams = buttonLp

        // 按钮文字大小
        btnSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize * scale)
    }

    /**
     * Shared by the recommend and no-card cards. The title measuring listener is registered before
     * scaling, so this first pass uses standardTitleSize as it was before measurement. When
     * hasBackground is true, the container keeps its current background.
     */
    private fun applyThemeColors(view: View, isRecommend: Boolean) {
        val icon = view.findViewById<ImageView>(R.id.iv_illustration)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.waitForTextLayout()
        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        applyScaleForSizeType(view, 2, true)

        val recommendBackground: View? = view.findViewById(R.id.card_container)
        if (isRecommend) {
            if (!hasBackground) {
                recommendBackground?.setBackgroundResource(R.drawable.bg_recommend_card)
            }
            // 插画
            if (isExport(context)) {
                icon?.setImageResource(R.drawable.img_recommend_export)
            } else if (BuildFeatures.isTablet()) {
                icon?.setImageResource(R.drawable.img_recommend_tablet)
            } else {
                icon?.setImageResource(R.drawable.img_recommend)
            }
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.title_text_recommend))
            subTitleView?.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text_recommend))
        } else {
            if (!hasBackground) {
                recommendBackground?.setBackgroundResource(R.drawable.bg_empty_card)
            }
            // 插画
            icon?.setImageResource(R.drawable.img_no_card)
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.title_text_default))
            subTitleView?.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text_default))
        }
    }

    /**
     * Same as applyThemeColors, except that SceneUtils decides the palette and the large layout is
     * not stacked. The button-bearing cards use this so their button can be pinned to the bottom.
     */
    private fun applyAutoThemeColors(view: View) {
        val icon = view.findViewById<ImageView>(R.id.iv_illustration)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        titleView?.waitForTextLayout()
        val subTitleView = view.findViewById<TextView>(R.id.tv_sub_title)
        applyScaleForSizeType(view, 2, false)

        val recommendBackground: View? = view.findViewById(R.id.card_container)
        if (SceneUtils.isSceneSupported()) {
            if (!hasBackground) {
                recommendBackground?.setBackgroundResource(R.drawable.bg_recommend_card)
            }
            // 插画
            if (isExport(context)) {
                icon?.setImageResource(R.drawable.img_recommend_export)
            } else if (BuildFeatures.isTablet()) {
                icon?.setImageResource(R.drawable.img_recommend_tablet)
            } else {
                icon?.setImageResource(R.drawable.img_recommend)
            }
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.title_text_recommend))
            subTitleView?.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text_recommend))
        } else {
            if (!hasBackground) {
                recommendBackground?.setBackgroundResource(R.drawable.bg_empty_card)
            }
            // 插画
            icon?.setImageResource(R.drawable.img_no_card)
            titleView?.setTextColor(ContextCompat.getColor(context, R.color.title_text_default))
            subTitleView?.setTextColor(ContextCompat.getColor(context, R.color.sub_title_text_default))
        }
    }

    /**
     * 监听全局布局，布局完成后计算标题字号
     */
    private fun TextView.waitForTextLayout() {
        viewTreeObserver?.addOnGlobalLayoutListener(TitleWidthLayoutListener(this, this@EmptyViewManager))
    }

    /**
     * 计算并设置标题文本大小
     * @param textView 文本视图
     */
    internal fun calculateTitleSize(textView: TextView) {
        // 设置为大字号以便确定标准大小
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTitleSize)
        // Sets the maximum size first so the paint measures at that size. If the text fits within
        // titleWidth24, or 158dp when it is unset, the view stays at 20dp and that becomes
        // standardTitleSize; otherwise both drop to 15dp. For example, at density 3 the width is
        // 474px: a title measuring 400px at 60px text keeps 60px, while one measuring 500px gets
        // 45px.
        val text = (textView.text ?: "").toString()
        val isMaxSizeEnough = textView.isEnoughToShowInMaxTextSize(text, titleWidth24?.toFloat() ?: titleWidth24Default)
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "calculateStandardTitleSize titleWidth24:$titleWidth24, titleWidth24Default:$titleWidth24Default, isMaxSizeEnough:$isMaxSizeEnough")

        if (!isMaxSizeEnough) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTitleSize)
            standardTitleSize = minTitleSize
        } else {
            standardTitleSize = maxTitleSize
        }
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "calculateStandardTitleSize standardTitleSize:$standardTitleSize")
    }

    /**
     * Compares the width of the text at the view's current paint size with maxWidth minus the
     * horizontal padding. Zero or negative room always means it does not fit.
     */
    private fun TextView.isEnoughToShowInMaxTextSize(text: String, maxWidth: Float): Boolean {
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "isEnoughToShowInMaxTextSize text:$text")
        val availableWidth = maxWidth - paddingLeft - paddingRight // 可用宽度
        if (availableWidth <= 0) return false

        // 直接使用 TextPaint 测量文本宽度
        val measureWidth = kotlin.runCatching {
            // If measuring throws, the width counts as 0, so any positive available width reports
            // that the text fits.
            paint.measureText(text)
        }
            .onFailure { e ->
                LogHelper.Logger2.error(GCPLog, "EmptyViewManager", "isEnoughToShowInMaxTextSize error:${e.message}")
            }
            .getOrDefault(0F)
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "isEnoughToShowInMaxTextSize maxWidth:$maxWidth, measureWidth:$measureWidth")
        return availableWidth >= measureWidth
    }

    /**
     * Size type 1 is compared against a 144×144dp reference card and type 2 against 308×144dp; any
     * other type gets scale 1.
     */
    private fun getScale(sizeType: Int): Float {
        val scale = when (sizeType) {
            1 -> calculateScale(sizeType, normalWidth, normalHeight)
            2 -> calculateScale(sizeType, largeWidth, largeHeight)
            else -> {
                1f
            }
        }
        return scale
    }

    /**
     * Asks LayoutHelper for the target size of this size type from its origin size, and uses scale
     * 1 when none is returned. The smaller of the two ratios is used so the content fits in both
     * directions. For example, at density 2 the large reference is 616×288px; a target of 700×288
     * gives ratios 1.136 and 1.0, so the scale is 1.0.
     */
    private fun calculateScale(sizeType: Int, cardWidth: Float, cardHeight: Float): Float {
        val targetCardSize = LayoutHelper.calculateSize(
            LayoutHelper.getOriginSize().first,
            LayoutHelper.getOriginSize().second,
            sizeType
        ) ?: return 1f
        val targetCardWidth = targetCardSize.first
        val targetCardHeight = targetCardSize.second
        val widthRatio = targetCardWidth / cardWidth
        val heightRatio = targetCardHeight / cardHeight
        LogHelper.Logger2.debug(GCPLog, "EmptyViewManager", "calculateScale cardWidth:$targetCardWidth, cardHeight:$targetCardHeight, widthScale:$widthRatio, heightScale:$heightRatio")
        return min(widthRatio, heightRatio)
    }

    companion object
}
