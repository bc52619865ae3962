/*
 * Computes positions, sizes and corner radii for the child cards of a group card, and plans which
 * chunks of cards animate out and in when the layout changes. Indicator and border dimensions are
 * read once by initialize and can be replaced by updateIndicatorConfig; both derive
 * groupWidthMarginEnd from them. calculateSize uses that value to shrink the origin size only
 * after updateOriginSize has set the include-indicator flag. layoutChildren and measureChild place
 * and size children inside a given box. computeWrapperChanges chains resolveLayoutPairs, the build
 * helpers and mergeDirections into a list of OUT then IN chunk actions. Shared sizing state lives
 * in this singleton, and reads and writes of the origin size hold the object's lock.
 */
package app.groupcard.layout

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import app.groupcard.broadcast.ThreadDispatcher
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import garsatia.app.groupcard.DataType
import garsatia.app.groupcard.GroupCardInfo
import garsatia.appplugin.groupcard.GroupCardResIdsB
import garsatia.appplugin.groupcard.GroupCardResIdsD
import garsatia.appplugin.groupcard.childcard.ChildCardRadius
import garsatia.appplugin.groupcard.childcard.GroupChildCardView
import garsatia.appplugin.groupcard.childcard.GroupChildCardWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Layout utility
 */
object LayoutHelper {
    private const val TAG = "LayoutHelper"
    private const val APP_EXT_TAG = "AppExt"

    private const val PACKAGE_LAUNCHER = "com.android.launcher"
    private const val META_INDICATOR_KEY = "com.android.launcher.support.ums_card_inner_indicator"

    private const val JSON_GROUP_CARD_BG_BORDER_WIDTH = "groupCardBgBorderWidth"
    private const val JSON_INDICATOR_MARGIN_START = "indicatorMarginStart"
    private const val JSON_INDICATOR_WIDTH = "indicatorWidth"
    private const val STACK_OPEN_KEY = "breeno_support_stack_open"

    /**
     * Size type codes are shared by computeChildSize and calculateSize; an unknown code yields a 0
     * x 0 size in both.
     */
    private const val CARD_WIDTH_HALF_SIZE = 1
    private const val CARD_FULL_SIZE = 2
    private const val CARD_EXPANDABLE_SIZE = 5

    /**
     * Position keys of child cards, used as gravity in layout, as map keys in resolveLayoutType
     * and as the raw numbers 2 to 5 in the direction builders.
     */
    private const val CHILD_FULL_ID = 1
    private const val CHILD_LEFT = 2
    private const val CHILD_RIGHT = 3
    private const val CHILD_RIGHT_TOP = 4
    private const val CHILD_RIGHT_BOTTOM = 5

    /**
     * Radius for corners that face a neighbouring child; outer corners use cardRadius instead (see
     * buildChildRadius).
     */
    var edgeRadius = 0f
    var cardRadius = 0f
    var bottomRadius = 0f
    /**
     * Space between two children in pixels; it is taken off before halving the inner width or
     * height.
     */
    var gap = 0
    var borderWidth = 0
    // indicator width + indicator margin start + border width
    var groupWidthMarginEnd = 0
        private set

    // fallback child sizes by gravity, used while a child is not measured yet
    val sizeCache: ConcurrentHashMap<Int?, Point> by lazy {
        ConcurrentHashMap<Int?, Point>()
    }

    var indicatorMarginEnd = 0
    var indicatorMarginTop = 0
    var indicatorWidth = 0
    var indicatorMarginStart = 0

    var launcherSupportStackOpen = false

    /**
     * Null means not read yet; readLauncherMetaData or isLauncherSupportInnerIndicator fills it,
     * and a failed read stores false.
     */
    private var innerIndicatorSupported: Boolean? = null

    /**
     * The origin size starts at -1 until initialize or updateOriginSize sets it; calculateSize
     * returns null for negative input.
     */
    @Volatile
    private var originWidth = -1

    @Volatile
    private var originHeight = -1

    /**
     * When true, calculateSize removes the border and the indicator space from the size it is
     * given; only updateOriginSize sets it, and only resetIncludeIndicatorSize clears it.
     */
    @Volatile
    private var includeIndicatorSize = false

    var hostDensity = 0f
        private set

    // the last non-zero size a scene view was measured at, for measures that give none
    var lastSceneViewWidth = 0
    var lastSceneViewHeight = 0

    private fun isRtl(view: ViewGroup): Boolean {
        return view.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Lays out one child card according to its gravity.
     */
    private fun layoutChild(childCard: GroupChildCardView, width: Int, height: Int, margin: Int, isRtl: Boolean) {
        val gravity = if (childCard is GroupChildCardView) childCard.layoutGravity else (childCard.layoutParams as? FrameLayout.LayoutParams)?.gravity
        // A measured size wins; if the child has not been measured yet, the cached size for its
        // gravity is used, and 0 when nothing is cached.
        val w = if (childCard.measuredWidth > 0) childCard.measuredWidth else sizeCache[gravity]?.x ?: 0
        val h = if (childCard.measuredHeight > 0) childCard.measuredHeight else sizeCache[gravity]?.y ?: 0
        var l: Int
        var t: Int
        // Positions are mirrored for RTL. Example: width 300, margin 10, child width 136,
        // CHILD_RIGHT in LTR gives l = 300 - 10 - 136 = 154; in RTL it moves to l = 10.
        when (gravity) {
            CHILD_LEFT -> {
                if (!isRtl) {
                    l = margin
                    t = margin
                } else {
                    l = width - margin - w
                    t = margin
                }
            }
            // The full-size child always sits at the top-start corner at the margin, whatever the
            // direction.
            CHILD_FULL_ID -> {
                l = margin
                t = margin
            }
            CHILD_RIGHT, CHILD_RIGHT_TOP -> {
                if (!isRtl) {
                    l = width - margin - w
                    t = margin
                } else {
                    l = margin
                    t = margin
                }
            }
            CHILD_RIGHT_BOTTOM -> {
                l = if (!isRtl) {
                    width - margin - w
                } else {
                    margin
                }
                // Only the bottom-right child is aligned to the bottom edge; every other case
                // keeps the top at the margin.
                t = height - margin - h
            }
            else -> {
                l = margin
                t = margin
            }
        }
        GCPLog.info(TAG,"layoutChild, gravity=$gravity, margin=$margin ($l, $t - ${l + w}, ${t + h}),childWidth=$w, childHeight=$h,isRtl:$isRtl, child=$childCard")
        // The right and bottom edges come from the chosen width and height, so a child with no
        // measure and no cache entry is laid out with zero size.
        childCard.layout(l, t, l + w, t + h)
    }

    @JvmStatic
    fun resetIncludeIndicatorSize() {
        // Clearing the flag makes calculateSize use the given size as is again, until the next
        // updateOriginSize.
        includeIndicatorSize = false
    }

    /**
     * Loads the launcher meta-data flag for inner indicator support.
     * @param context
     */
    private fun loadLauncherMetaData(context: Context) {
        // Reading the launcher's package info is done off the main thread, so
        // innerIndicatorSupported may still be null right after initialize;
        // isLauncherSupportInnerIndicator reads it itself in that case.
        ThreadDispatcher.runOffMain({readLauncherMetaData(context)})
    }

    private fun readLauncherMetaData(context: Context){
        val result = runCatching {
            val metaData = context.packageManager.getApplicationInfo(PACKAGE_LAUNCHER, PackageManager.GET_META_DATA).metaData
            // A missing meta-data bundle, a missing key or a non-Boolean value all give false.
            return@runCatching metaData?.get(META_INDICATOR_KEY) as? Boolean ?: false
        }
        result.exceptionOrNull()?.also { e ->
            GCPLog.error(APP_EXT_TAG, "getMetaDataFromApp NameNotFoundException", throwable = e)
        }
        // Any failure, such as the launcher package not being found, is logged and stored as
        // false, so it is not retried later.
        innerIndicatorSupported = if (result.isSuccess) result.getOrThrow() else false
        GCPLog.info(TAG, "launcherSupportInnerIndicator:$innerIndicatorSupported")
    }

    /**
     * Directions for a change from a double layout to a double layout.
     */
    private fun buildDoubleLeftRight(exist: Map<Int, Any?>): Pair<List<LayoutChunk>, List<LayoutChunk>> {
        val inDirect = ArrayList<LayoutChunk>()
        val outDirect = ArrayList<LayoutChunk>()
        if (exist.containsKey(2)) {
            // left
            inDirect.add(LayoutChunk.LEFT)
            outDirect.add(LayoutChunk.LEFT)
        }
        if (exist.containsKey(3)) {
            // right
            inDirect.add(LayoutChunk.RIGHT)
            outDirect.add(LayoutChunk.RIGHT)
        }
        mergeDirections(inDirect)
        mergeDirections(outDirect)
        return inDirect to outDirect
    }

    /**
     * Directions for a change from a double layout to a triple layout.
     */
    private fun buildDoubleTriple(exist: Map<Int, Any?>): Pair<List<LayoutChunk>, List<LayoutChunk>> {
        val inDirect = ArrayList<LayoutChunk>()
        val outDirect = ArrayList<LayoutChunk>()
        // Left is common to both layouts; the right half of the double layout corresponds to the
        // right-top and right-bottom pair of the triple layout, so a load at either of those keys
        // adds RIGHT to the first list and RIGHT_TOP_BOTTOM to the second.
        if (exist.containsKey(2)) {
            // left
            inDirect.add(LayoutChunk.LEFT)
            outDirect.add(LayoutChunk.LEFT)
        }
        if (exist.containsKey(4) || exist.containsKey(5)) {
            // right top,right bottom
            inDirect.add(LayoutChunk.RIGHT)
            outDirect.add(LayoutChunk.RIGHT_TOP_BOTTOM)
        }
        mergeDirections(inDirect)
        mergeDirections(outDirect)
        return inDirect to outDirect
    }

    /**
     * Directions for a change from a triple layout to a double layout.
     */
    private fun buildTripleLeftTopBottomRight(exist: Map<Int, Any?>): Pair<List<LayoutChunk>, List<LayoutChunk>> {
        val inDirect = ArrayList<LayoutChunk>()
        val outDirect = ArrayList<LayoutChunk>()
        if (exist.containsKey(2)) {
            // left
            inDirect.add(LayoutChunk.LEFT)
            outDirect.add(LayoutChunk.LEFT)
        }
        // Here a load at the right key (3) maps the triple layout's right column,
        // RIGHT_TOP_BOTTOM, in the first list to the plain RIGHT chunk in the second list.
        if (exist.containsKey(3)) {
            // right
            inDirect.add(LayoutChunk.RIGHT_TOP_BOTTOM)
            outDirect.add(LayoutChunk.RIGHT)
        }
        mergeDirections(inDirect)
        mergeDirections(outDirect)
        return inDirect to outDirect
    }

    /**
     * Directions for a change from a triple layout to a triple layout.
     */
    private fun buildTripleLeftRightTopRightBottom(exist: Map<Int, Any?>): Pair<List<LayoutChunk>, List<LayoutChunk>> {
        val inDirect = ArrayList<LayoutChunk>()
        val outDirect = ArrayList<LayoutChunk>()
        if (exist.containsKey(2)) {
            // left
            inDirect.add(LayoutChunk.LEFT)
            outDirect.add(LayoutChunk.LEFT)
        }
        // Each of the three positions is its own chunk; mergeDirections then joins them, so
        // loading all three gives LEFT_RIGHT_TOP_BOTTOM on both sides.
        if (exist.containsKey(4)) {
            // right-top
            inDirect.add(LayoutChunk.RIGHT_TOP)
            outDirect.add(LayoutChunk.RIGHT_TOP)
        }
        if (exist.containsKey(5)) {
            // right-bottom
            inDirect.add(LayoutChunk.RIGHT_BOTTOM)
            outDirect.add(LayoutChunk.RIGHT_BOTTOM)
        }
        mergeDirections(inDirect)
        mergeDirections(outDirect)
        return inDirect to outDirect
    }

    private fun computeChildSize(view: View, width: Int, height: Int, margin: Int, sizeTye: Int): Pair<Int, Int> {
        // The margin is taken off both sides. Example: width 300, margin 10, gap 8 gives an inner
        // width of 280 and a half width of (280 - 8) / 2 = 136.
        val mWidth = width - margin - margin
        val mHeight = height - margin - margin
        val halfWidth = (mWidth - gap) / 2
        val halHeight = (mHeight - gap) / 2
        // Expandable cards take a quarter cell (half by half), half-width cards take the full
        // inner height, and an unknown type gives 0 x 0.
        return when (sizeTye) {
            CARD_EXPANDABLE_SIZE -> {
                Pair(halfWidth, halHeight)
            }
            CARD_WIDTH_HALF_SIZE -> {
                Pair(halfWidth, mHeight)
            }
            CARD_FULL_SIZE -> {
                Pair(mWidth, mHeight)
            }
            else -> {
                Pair(0, 0)
            }
        }
    }

    private fun resolveLayoutPairs(fromLayout: LayoutType, toLayout: LayoutType, incomingView: Map<Int, Any?>): Pair<List<LayoutChunk>, List<LayoutChunk>> {
        // Coming from an unknown layout nothing goes out, and every chunk of the new layout comes
        // in.
        if (fromLayout == LayoutType.UNKNOWN) {
            return Pair(
                emptyList(),
                listOf(*toLayout.mask())
            )
        }

        // Any change to or from a single card swaps the whole layouts: every chunk of the old
        // layout goes out and every chunk of the new one comes in, whatever was loaded.
        if (fromLayout == LayoutType.SINGLE || toLayout == LayoutType.SINGLE) {
            return Pair(
                listOf(*fromLayout.mask()),
                listOf(*toLayout.mask())
            )
        }
        val layoutPair = Pair(fromLayout, toLayout)
        // Only the four double and triple combinations have fine-grained rules; any other pair,
        // such as from a double or triple layout to an unknown one, gives no chunks at all.
        return when {
            layoutPair == LayoutType.DOUBLE to LayoutType.DOUBLE -> buildDoubleLeftRight(incomingView)
            layoutPair == LayoutType.DOUBLE to LayoutType.TRIPLE -> buildDoubleTriple(incomingView)
            layoutPair == LayoutType.TRIPLE to LayoutType.DOUBLE -> buildTripleLeftTopBottomRight(incomingView)
            layoutPair == LayoutType.TRIPLE to LayoutType.TRIPLE -> buildTripleLeftRightTopRightBottom(incomingView)
            else -> Pair(emptyList(), emptyList())
        }
    }

    /**
     * Starts with cardRadius on all four corners and switches to edgeRadius the corners that touch
     * another child; the full card and unknown positions keep cardRadius everywhere.
     */
    private fun buildChildRadius(childIndex: Int, isRtl: Boolean): ChildCardRadius {
        var topLeft = cardRadius
        var bottomLeft = cardRadius
        var topRight = cardRadius
        var bottomRight = cardRadius

        when (childIndex) {
            // In LTR the left child's inner side is its right edge, so its right corners get
            // edgeRadius; RTL mirrors this to the left corners.
            CHILD_LEFT -> {
                if (isRtl) {
                    topLeft = edgeRadius
                    bottomLeft = edgeRadius
                } else {
                    topRight = edgeRadius
                    bottomRight = edgeRadius
                }
            }
            CHILD_RIGHT -> {
                if (isRtl) {
                    topRight = edgeRadius
                    bottomRight = edgeRadius
                } else {
                    topLeft = edgeRadius
                    bottomLeft = edgeRadius
                }
            }
            // The right-top child meets the right-bottom child below it and the left child at its
            // inner side, so both bottom corners and the inner top corner take edgeRadius.
            CHILD_RIGHT_TOP -> {
                bottomLeft = edgeRadius
                bottomRight = edgeRadius
                if (isRtl) {
                    topRight = edgeRadius
                } else {
                    topLeft = edgeRadius
                }
            }
            // Mirror of the right-top case: both top corners touch the child above, plus the inner
            // bottom corner.
            CHILD_RIGHT_BOTTOM -> {
                topLeft = edgeRadius
                topRight = edgeRadius
                if (isRtl) {
                    bottomRight = edgeRadius
                } else {
                    bottomLeft = edgeRadius
                }
            }
        }
        return ChildCardRadius(topLeft, bottomLeft, topRight, bottomRight)
    }

    /**
     * Merges neighbouring directions into combined ones.
     */
    private fun mergeDirections(directions: MutableList<LayoutChunk>) {
        // The order of the merges matters: right-top and right-bottom are joined before the third
        // check, so [LEFT, RIGHT_TOP, RIGHT_BOTTOM] becomes [LEFT, RIGHT_TOP_BOTTOM] and then
        // [LEFT_RIGHT_TOP_BOTTOM]. Lists missing any partner are left unchanged.
        if (directions.contains(LayoutChunk.LEFT) && directions.contains(LayoutChunk.RIGHT)) {
            directions.remove(LayoutChunk.LEFT)
            directions.remove(LayoutChunk.RIGHT)
            directions.add(LayoutChunk.LEFT_RIGHT)
        }
        if (directions.contains(LayoutChunk.RIGHT_TOP) && directions.contains(LayoutChunk.RIGHT_BOTTOM)) {
            directions.remove(LayoutChunk.RIGHT_TOP)
            directions.remove(LayoutChunk.RIGHT_BOTTOM)
            directions.add(LayoutChunk.RIGHT_TOP_BOTTOM)
        }
        if (directions.contains(LayoutChunk.LEFT) && directions.contains(LayoutChunk.RIGHT_TOP_BOTTOM)) {
            directions.remove(LayoutChunk.LEFT)
            directions.remove(LayoutChunk.RIGHT_TOP_BOTTOM)
            directions.add(LayoutChunk.LEFT_RIGHT_TOP_BOTTOM)
        }
    }

    /**
     * Must run before the sizing methods, since it sets the border, indicator and derived margin
     * they read; it does not set gap or the radii, nor reset includeIndicatorSize.
     */
    fun initialize(context: Context, hostContext: Context, cardInfo: GroupCardInfo, initData: Bundle?) {
        val defaultIndicatorWidth = context.resources.getDimensionPixelSize(GroupCardResIdsB.defaultIndicatorWidth)
        val defaultMargin = context.resources.getDimensionPixelSize(GroupCardResIdsB.defaultMargin)

        // The bundle takes precedence; the card info is read only when no bundle is given, with
        // the same defaults from the resources.
        if (initData != null) {
            borderWidth = initData.getInt(JSON_GROUP_CARD_BG_BORDER_WIDTH, defaultMargin)
            indicatorMarginStart = initData.getInt(JSON_INDICATOR_MARGIN_START, defaultMargin)
            indicatorWidth = initData.getInt(JSON_INDICATOR_WIDTH, defaultIndicatorWidth)
            launcherSupportStackOpen = initData.getBoolean(STACK_OPEN_KEY, false)
        } else {
            // fall back to the values held in the card info
            run {
                borderWidth = cardInfo.getValue(JSON_GROUP_CARD_BG_BORDER_WIDTH, DataType.DATA_TYPE_INT, defaultMargin.toDouble()).toInt()
                indicatorMarginStart = cardInfo.getValue(JSON_INDICATOR_MARGIN_START, DataType.DATA_TYPE_INT, defaultMargin.toDouble()).toInt()
                indicatorWidth = cardInfo.getValue(JSON_INDICATOR_WIDTH, DataType.DATA_TYPE_INT, defaultIndicatorWidth.toDouble()).toInt()
                // The boolean comes back untyped, so it is cast, and a null result becomes false.
                launcherSupportStackOpen = cardInfo.getValue(STACK_OPEN_KEY, DataType.DATA_TYPE_BOOLEAN, false) as Boolean? ?: false
            }
        }
        hostDensity = hostContext.resources.displayMetrics.density
        // calculate group indicator margin end
        groupWidthMarginEnd = indicatorWidth + indicatorMarginStart + borderWidth
        loadLauncherMetaData(context)
        // If the card info cannot give its size, the error is logged and the previous origin size,
        // -1 at first, is kept.
        runCatching {
            synchronized(this@LayoutHelper) {
                originWidth = cardInfo.cardViewInfo.width
                originHeight = cardInfo.cardViewInfo.height
            }
        }.onFailure { e ->
            GCPLog.error(TAG, "initOriginSize error $e")
        }
        GCPLog.debug(TAG, "initOriginSize: originWidth = $originWidth, OriginHeight = $originHeight" +
                " , margin:$borderWidth , indicatorWidth:$indicatorWidth, indicatorMarginStart:$indicatorMarginStart, hostDensity:$hostDensity, launcherSupportStackOpen:$launcherSupportStackOpen")
    }

    /**
     * Only GroupChildCardView children are placed and given radii; any other child view is left
     * where it is. The RTL flag is read once from the parent and used for every child.
     */
    fun layoutChildren(viewGroup: ViewGroup, width: Int, height: Int, margin: Int) {
        val chileCount = viewGroup.childCount
        val rtl = isRtl(viewGroup)
        for (i in 0 until chileCount) {
            val child = viewGroup.getChildAt(i)
            if (child is GroupChildCardView){
                layoutChild(child, width, height, margin, rtl)
                child.childCardRadius = buildChildRadius(child.layoutGravity, rtl)
            }

        }
    }

    /**
     * The view id overrides the requested size type: the full-size id always measures full size
     * and the half-width id half width, other ids use cardSizeType. The result is passed as
     * EXACTLY specs.
     */
    fun measureChild(childView: View, width: Int, height: Int, childMargin: Int, cardSizeType: Int) {
        var childType = cardSizeType
        when (childView.id) {
            GroupCardResIdsD.fullSizeCardId -> {
                childType = CARD_FULL_SIZE
            }
            GroupCardResIdsD.halfWidthCardId -> {
                childType = CARD_WIDTH_HALF_SIZE
            }
        }
        val (wChild, hChild) = computeChildSize(childView, width, height, childMargin, childType)
        childView.measure(makeMeasureSpec(wChild, EXACTLY), makeMeasureSpec(hChild, EXACTLY))
    }

    /**
     * Updates indicator width, indicator margin start and border width from the launcher config.
     */
    fun updateIndicatorConfig(json: Map<String, Any?>?): Int? {
        // A null map changes nothing and returns null, so callers can tell that no update
        // happened.
        if (json == null) return null
        // A value is applied only when it is an Int; a missing key or any other type keeps the
        // current setting.
        val indicatorWidthNew = json[JSON_INDICATOR_WIDTH] as? Int
        indicatorWidthNew?.also { width ->
            if (indicatorWidth != width) {
                indicatorWidth = width
            }
        }
        val indicatorMarginStartNew = json[JSON_INDICATOR_MARGIN_START] as? Int
        indicatorMarginStartNew?.also { margin ->
            if (indicatorMarginStart != margin) {
                indicatorMarginStart = margin
            }
        }

        val marginNew = json[JSON_GROUP_CARD_BG_BORDER_WIDTH] as? Int
        marginNew?.also { margin ->
            if (borderWidth != margin) {
                borderWidth = margin
            }
        }

        // The returned value leaves out the border width, while groupWidthMarginEnd includes it.
        // Example: width 20, margin start 6, border 8 returns 26 and sets groupWidthMarginEnd to
        // 34.
        val res = indicatorWidth + indicatorMarginStart

        groupWidthMarginEnd = res + borderWidth
        GCPLog.info(TAG, "indicatorWidthNew:$indicatorWidthNew, indicatorMarginStartNew:$indicatorMarginStartNew, marginNew:$marginNew, groupWidthMarginEnd:$groupWidthMarginEnd")
        return res
    }

    /**
     * set origin size
     */
    fun updateOriginSize(newWidth: Int, newHeight: Int) {
        GCPLog.debug(TAG, "updateOriginSize: originWidth = $originWidth, height = $originHeight" +
                " width = $newWidth, height = $newHeight")
        // Setting the size also turns on includeIndicatorSize, so later calculateSize calls take
        // the border and indicator space off this size.
        synchronized(this@LayoutHelper) {
            includeIndicatorSize = true
            originWidth = newWidth
            originHeight = newHeight
        }
    }

    /**
     * Marked synchronized on this object, the same lock used by updateOriginSize and
     * getOriginSize, so the flag and size it reads are not changed halfway through.
     */
    @Synchronized
    fun calculateSize(width: Int, height: Int, sizeType: Int): Pair<Int, Int>? {
        if (width < 0 || height < 0) return null
        // Width loses the start border plus groupWidthMarginEnd, height loses the border on both
        // sides. Example: width 400, height 200, border 8, margin end 30, gap 10 gives 362 x 184,
        // and a quarter cell of 176 x 87 after integer division.
        val newWidth = if (includeIndicatorSize) (width - borderWidth - groupWidthMarginEnd) else width
        val newHeight = if (includeIndicatorSize) (height - borderWidth - borderWidth) else height

        val wChild = (newWidth - gap) / 2
        val hChild = (newHeight - gap) / 2

        val result: Pair<Int, Int> = when (sizeType) {
            CARD_EXPANDABLE_SIZE -> {
                Pair(wChild, hChild)
            }
            CARD_WIDTH_HALF_SIZE -> {
                Pair(wChild, newHeight)
            }
            CARD_FULL_SIZE -> {
                Pair(newWidth, newHeight)
            }
            else -> {
                Pair(0, 0)
            }
        }
        GCPLog.debug(TAG, "calculate size for sizeType: $sizeType with ($width, $height),isIncludeIndicatorSize=$includeIndicatorSize, " +
                "gap = $gap, margin = $borderWidth, indicatorWidth = $indicatorWidth, groupWidthMarginEnd = $groupWidthMarginEnd,result is $result")
        return result
    }

    /**
     * Splits the old and new cards into outgoing and incoming chunks by direction.
     */
    fun computeWrapperChanges(
            oldLayout: LayoutType,
            oldCards: Map<Int, GroupChildCardWrapper>,
            newLayout: LayoutType,
            newCards: Map<Int, GroupChildCardWrapper>,
            wrappersToLoad: Map<Int, Any?>
    ): List<ChunkAction> {
        // With nothing to load no action is produced, even if the old and new layouts differ.
        if (wrappersToLoad.isEmpty()) {
            return emptyList()
        }
        // The first list from resolveLayoutPairs describes chunks of the old layout and becomes
        // the outgoing side, the second describes the new layout and becomes the incoming side.
        val (outgoingDirections, incomingDirections) = resolveLayoutPairs(oldLayout, newLayout, wrappersToLoad)
        val result = mutableListOf<ChunkAction>()

        // Every outgoing chunk gets an OUT action holding the old cards whose key is in that
        // chunk's mask; a chunk with no matching card still gets an action with an empty map.
        outgoingDirections.forEach { direction ->
            val entries = mutableMapOf<Int, GroupChildCardWrapper>()
            oldCards.entries.forEach { (key, value) ->
                if (key in direction.mask()) {
                    entries[key] = value
                }
            }
            GCPLog.info(TAG, "set wrappers to out $entries")
            result.add(ChunkAction(AnimDirection.OUT, direction, entries.toMap()))
        }
        // IN actions are added after all OUT actions and hold the new cards matching each chunk;
        // toMap gives each action its own copy.
        incomingDirections.forEach { direction ->
            val entries = mutableMapOf<Int, GroupChildCardWrapper>()
            newCards.entries.forEach { entry ->
                if (entry.key in direction.mask()) {
                    entries[entry.key] = entry.value
                }
            }
            GCPLog.info(TAG, "set wrappers to in $entries")
            result.add(ChunkAction(AnimDirection.IN, direction, entries.toMap()))
        }
        return result
    }


    /**
     * Resolves the layout type from the occupied child positions.
     *
     * @param layout child position to card
     */
    fun resolveLayoutType(layout: Map<Int, Any?>): LayoutType {
        // Checks run in order, so a full card wins over everything and left plus right wins over
        // the triple test; keys mapped to null count as empty.
        return when {
            layout[CHILD_FULL_ID] != null -> LayoutType.SINGLE
            layout[CHILD_LEFT] != null && layout[CHILD_RIGHT] != null -> LayoutType.DOUBLE
            layout[CHILD_LEFT] != null && layout[CHILD_RIGHT_TOP] != null && layout[CHILD_RIGHT_BOTTOM] != null -> LayoutType.TRIPLE
            else -> LayoutType.UNKNOWN
        }
    }

    /**
     * Returns the cached answer once set; otherwise reads the launcher meta-data on the calling
     * thread and caches the result, false on any error.
     */
    fun isLauncherSupportInnerIndicator(context: Context): Boolean {
        if (innerIndicatorSupported != null) {
            return innerIndicatorSupported!!
        }
        val result = runCatching {
            val metaData = context.packageManager.getApplicationInfo(PACKAGE_LAUNCHER, PackageManager.GET_META_DATA).metaData
            return@runCatching metaData?.get(META_INDICATOR_KEY) as? Boolean ?: false
        }
        result.exceptionOrNull()?.also { e ->
            GCPLog.error(APP_EXT_TAG, "getMetaDataFromApp NameNotFoundException", throwable = e)
        }
        innerIndicatorSupported = if (result.isSuccess) result.getOrThrow() else false
        return innerIndicatorSupported as Boolean
    }

    /**
     * First value is the indicator width, second the indicator margin start.
     */
    fun getIndicatorSizeAndMargin(): Pair<Int, Int> {
        return Pair(indicatorWidth, indicatorMarginStart)
    }

    /**
     * Read under the object's lock so width and height come from the same update; either may be -1
     * if never set.
     */
    fun getOriginSize(): Pair<Int, Int> {
        synchronized(this@LayoutHelper) {
            return Pair(originWidth, originHeight)
        }
    }
}
