package com.dorsaza.aisetting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.cardview.COUICardView
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import com.dorsaza.aisetting.bean.SettingsInfo
import animation.FeedbackUtils
import settings.ui.ItemClickListener
import settings.ui.SceneState
import ums.util.DarkTypeUtil
import kotlin.jvm.JvmOverloads

/**
 * Lays out a list of SettingsInfo entries as a grid of cards, two per row, inside the bound row's
 * grid_container. updateCardList stores the list and the color index and then calls notifyChanged.
 * The rebind clears the container and picks a layout by count: one card alone, an even count in
 * pairs, or an odd count with the first card on its own row and the rest in pairs. Each card's
 * text and icon are loaded from the entry's own package. A card that fails is logged, and if at
 * least one card succeeded the grid is rebuilt once from only the cards that worked.
 */
class GridPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This is set again on every bind. If the layout has no grid_container, the cards are still
     * built but never attached.
     */
    var gridContainer: FrameLayout? = null
    /**
     * Holds the entries whose card was filled without error in the current build. It is cleared at
     * the start of each build.
     */
    val createdItems = ArrayList<SettingsInfo>()
    private var hasError = false

    /**
     * This is passed to DarkTypeUtil.getItemBackgroundColor for each card's background.
     */
    var cardColorIndex: Int = 0

    private fun addPairedRows() {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // chunked(2) makes the pairs. For four items a, b, c, d the rows are [a, b] and [c, d].
        // Only row 0 skips the top margin, and the first card of each pair gets the gap margin.
        items.chunked(2).forEachIndexed { index, pair ->
            val rowLayout = createRowLayout(index == 0)
            pair.forEachIndexed { itemIndex, item ->
                rowLayout.addView(createItemView(item, false, itemIndex == 0))
            }
            container.addView(rowLayout)
        }
        gridContainer?.addView(container)
    }

    /**
     * For five items the rows are [a] across the full width, then [b, c] and [d, e]. items[0]
     * requires a non-empty list.
     */
    private fun addOddCountRows() {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val firstRowLayout = createRowLayout(true)
        firstRowLayout.addView(createItemView(items[0], true, false))
        container.addView(firstRowLayout)

        // The remaining items all go on later rows, so each of those rows gets the top margin.
        items.subList(1, items.size).chunked(2).forEach { pair ->
            val rowLayout = createRowLayout(false)
            pair.forEachIndexed { index, item ->
                rowLayout.addView(createItemView(item, false, index == 0))
            }
            container.addView(rowLayout)
        }
        gridContainer?.addView(container)
    }

    /**
     * The single row is added straight to the container, with no vertical wrapper.
     */
    private fun addSingleItemRow() {
        val rowLayout = createRowLayout(true)
        rowLayout.addView(createItemView(items[0], true, false))
        gridContainer?.addView(rowLayout)
    }

    private fun createItemView(info: SettingsInfo, isSingleItem: Boolean, isFirstInRow: Boolean): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.super_xiaobu_item, null).apply {
            // A width of 0 with weight 1 makes the cards in a row share its width equally. The end
            // margin on the first card of a pair forms the gap between them.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f).apply {
                if (!isSingleItem && isFirstInRow) {
                    marginEnd = resources.getDimensionPixelSize(R.dimen.super_layout_margin_item)
                }
            }
        }

        // Any failure is caught here: a missing package, a missing resource, or a missing view hit
        // by !!. The inflated view is still returned and placed in the row, holding whatever was
        // set before the failure.
        runCatching {
            val packageContext = itemView.context.createPackageContext(info.packageName, 0)
            // A null resource id gives a null title or icon. With a null icon, the image view
            // keeps its layout visibility.
            val title = info.settingTitleRes?.let { packageContext.getString(it) }
            val icon = info.settingIconRes?.let { packageContext.getDrawable(it) }

            icon?.run {
                itemView.findViewById<ImageView>(R.id.super_icon)!!.apply {
                    setImageDrawable(this@run)
                    visibility = View.VISIBLE
                }
            }

            itemView.findViewById<TextView>(R.id.super_title)!!.text = title
            itemView.findViewById<TextView>(R.id.super_description)!!.text =
                info.settingDescriptionRes?.let { packageContext.getString(it) }

            itemView.findViewById<COUICardView>(R.id.super_item_layout)?.apply {
                setCardBackgroundColor(DarkTypeUtil.getItemBackgroundColor(cardColorIndex))

                val feedbackUtils = FeedbackUtils(this)
                setOnTouchListener(SceneState(feedbackUtils))

                setOnClickListener(ItemClickListener(this@GridPreference, info, title))
            }

            // The entry is recorded only after every step above has succeeded.
            createdItems.add(info)
        }.onFailure { e ->
            hasError = true
            LogUtils2.error("GridPreference", "createItemView e:$e item:$info")
        }

        return itemView
    }

    private fun createRowLayout(isFirstRow: Boolean): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                if (!isFirstRow) {
                    // Rows after the first get the same top margin as the gap between cards, so
                    // the vertical and horizontal spacing match.
                    topMargin = resources.getDimensionPixelSize(R.dimen.super_layout_margin_item)
                }
                marginStart = resources.getDimensionPixelSize(R.dimen.super_layout_margin_left_right)
                marginEnd = resources.getDimensionPixelSize(R.dimen.super_layout_margin_left_right)
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        gridContainer = holder.itemView.findViewById(R.id.grid_container)
        // The row view itself is disabled. Clicks come from each card's own listener.
        holder.itemView.isEnabled = false
        // The container, the flag and the list are reset first, because a rebind must not mix in
        // views or results from an earlier bind.
        gridContainer?.removeAllViews()
        hasError = false
        createdItems.clear()

        if (items.isNotEmpty()) {
            when (items.size) {
                1 -> addSingleItemRow()
                else -> {
                    if (items.size % 2 == 0) {
                        addPairedRows()
                    } else {
                        addOddCountRows()
                    }
                }
            }

            // Rebuild the grid with only the items that could be created
            if (hasError && createdItems.isNotEmpty()) {
                // items is replaced for good, so later binds skip the failed entries too. For
                // example, with five entries and the third failing, four are created and the grid
                // is rebuilt as two paired rows. If every entry fails, no rebuild happens and the
                // failed cards stay.
                items = createdItems.toList()
                gridContainer?.removeAllViews()
                hasError = false
                createdItems.clear()
                if (items.isNotEmpty()) {
                    when (items.size) {
                        1 -> addSingleItemRow()
                        else -> {
                            if (items.size % 2 == 0) {
                                addPairedRows()
                            } else {
                                addOddCountRows()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * updateCardList replaces this list, and onBindViewHolder narrows it after a failed build.
     */
    private var items: List<SettingsInfo> = listOf()

    /** Shows these cards, on the background of the given dark type. */
    fun updateCardList(list: List<SettingsInfo>, darkType: Int) {
        items = list
        cardColorIndex = darkType
        notifyChanged()
    }
}
