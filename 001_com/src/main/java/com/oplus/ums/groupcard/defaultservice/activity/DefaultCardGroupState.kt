/*
 * A RecyclerView adapter that lists the compose-card choices of a DefaultServiceListEntity, one
 * item per defaultServiceList entry, each with a radio button, a name, up to two card previews and
 * a service switch. Entries whose index is 2 use a single-card layout, and all others use a
 * two-card layout. The item at selectedPosition is drawn checked and at full scale, and the rest
 * at 90%. A click reports its position through onPositionSelected and redraws the old and new
 * selection, with lastSelectedPosition tracking the old one. The owner pushes data through
 * updateData or updateGroupCardInfo and switch states through subdomainSwitches, and it receives
 * requests to turn a switch on through onServiceSwitchClickListener.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.account.netrequest.utils.ComposeCardDimens
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.defaultservice.utils.DefaultServiceStatisticsTrackUtil
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity
import com.oplus.ums.groupcard.defaultservice.utils.CardPreviewHelper
import com.oplus.ums.groupcard.defaultservice.view.RoundFrameLayout
import theme.DarkModeUtil
import themeutil.ThemeColorUtil

private const val TAG = "ComposeCardViewAdapter"

class DefaultCardGroupState : RecyclerView.Adapter<DefaultCardGroupState.ComposeViewHolder>() {
    /**
     * Null until updateData supplies data; while it is null, the list has no items and binding
     * returns early.
     */
    private var entity: DefaultServiceListEntity? = null

    /**
     * 选择条目回调
     */
    var onPositionSelected: ((Int) -> Unit)? = null

    /**
     * Zero is used both as the item count with no data and as the first selected position.
     */
    private val defaultType = 0

    /**
     * The position the previous click selected; a partial updateData and the next click redraw
     * this item.
     */
    private var lastSelectedPosition: Int = 0

    /**
     * When update is false, the data is swapped without telling the list to redraw.
     */
    fun updateData(entity: DefaultServiceListEntity?, update: Boolean = true, notifyAll: Boolean = true) {
        this.entity = entity
        if (update) {
            if (notifyAll) {
                notifyDataSetChanged()
            } else {
                notifyItemChanged(lastSelectedPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return entity?.defaultServiceList?.size ?: defaultType
    }

    /**
     * Index 2 maps to type 2 (single card), and any other index, or null data, maps to type 1;
     * position must be within defaultServiceList.
     */
    override fun getItemViewType(position: Int): Int {
        return when (entity?.defaultServiceList?.get(position)?.index) {
            2 -> {
                2
            }

            else -> {
                1
            }
        }
    }
    /**
     * Changed by a click, or through currentTabIndex without any redraw.
     */
    private var selectedPosition: Int = defaultType

    /** The pager's highlighted compose card and the one last selected, as the edit fragment moves them. */
    var currentTabIndex: Int
        get() = selectedPosition
        set(value) {
            selectedPosition = value
        }
    var currentRealIndex: Int
        get() = lastSelectedPosition
        set(value) {
            lastSelectedPosition = value
        }

    /** The switch that a compose card's service needs turned on, as the edit fragment asks the user for it. */
    var onServiceSwitchClickListener: ((String?) -> Unit)? = null

    /** Each sub-domain's switch (1 on, 0 off), as the edit fragment reads them; a compose card shows its services'. */
    var subdomainSwitches: Map<String, Int> = emptyMap()
        set(value) {
            field = value
            // Any new map redraws every item, so each switch re-reads its state.
            notifyDataSetChanged()
        }

    /**
     * Always redraws; refresh picks a full redraw over redrawing only lastSelectedPosition.
     */
    fun updateGroupCardInfo(entity: DefaultServiceListEntity?, refresh: Boolean) = updateData(entity, true, refresh)

    override fun onBindViewHolder(holder: ComposeViewHolder, position: Int) {
        val defaultServiceListEntity = entity ?: run {
            LogUtils2.w(TAG, "bind: defaultServiceListEntity is null")
            return@onBindViewHolder
        }

        val context = holder.context

        // 判断当前是否为暗黑模式
        val isDarkMode = DarkModeUtil.isNightMode(context)

        // In dark mode, the shadow level is left untouched.
        if (!isDarkMode) {
            holder.firstCardLayout.setShadowLevel(1)
            holder.secondCardLayout?.setShadowLevel(1)
        }

        // Stores the item's position on its root view under compose_card_type.
        holder.rootView.setTag(R.id.compose_card_type, position)

        val appSuggestionCardName = context.getString(R.string.app_sugguestion_card_name)
        val composeServices = defaultServiceListEntity.defaultServiceList[position].composeServices

        val isSelected = (position == selectedPosition)

        holder.radioButton.isChecked = isSelected
        holder.nameText.setTextColor(
            if (isSelected) holder.primaryTextColor else holder.labelColor
        )

        // For example, the selected card keeps scale 1.0, while every other card shrinks to 0.90.
        val parentTargetScale = if (isSelected) 1.0f else 0.90f
        holder.composeCardView.scaleX = parentTargetScale
        holder.composeCardView.scaleY = parentTargetScale

        // The first service fills the first preview, and every later one targets the second,
        // replacing any earlier image there; single-card holders have no second preview, so those
        // services are skipped.
        composeServices?.forEachIndexed { serviceIndex, serviceBean ->
            val targetImageView = if (serviceIndex == 0) holder.firstCardImage else holder.secondCardImage
            // Two fixed service ids get bundled fallback previews, the second only when its size
            // is 1; other ids load with no fallback.
            val backupImageId = when {
                serviceBean.serviceId == "536871060" -> R.drawable.default_card_preview
                serviceBean.serviceId == "536877097" && serviceBean.size == 1 -> R.drawable.app_recommend_card_preview
                else -> null
            }
            targetImageView?.let {
                CardPreviewHelper.loadCardPreview(context, serviceBean.cardConfigInfo, it, backupImageId, true)
            }
        }

        // The switch shows once its services' sub-domain is read; it is turned on in the advice settings, which the
        // listener's dialog opens, so a click keeps the switch as it is.
        val subdomain = composeServices?.firstNotNullOfOrNull { bean -> bean.subdomain?.takeIf { it in subdomainSwitches } }
        // The first service whose sub-domain is a key of the map decides the switch. With no
        // match, the lookup gives -1 and hides it; a value of 0 shows it unchecked, and 1 shows it
        // checked.
        val switchStatus = subdomainSwitches[subdomain] ?: -1
        holder.serviceSwitch.visibility = if (switchStatus == -1) View.GONE else View.VISIBLE
        holder.serviceSwitch.isChecked = switchStatus == 1
        holder.serviceSwitch.setOnClickListener {
            holder.serviceSwitch.isChecked = switchStatus == 1
            // Only a switch that is off asks the owner to turn it on, passing the sub-domain found
            // above.
            if (switchStatus != 1) onServiceSwitchClickListener?.invoke(subdomain)
        }

        // Indexes 0 and 1 join a default-card name and the app suggestion name with "+", and index
        // 2 uses the suggestion name alone; any other index logs a warning and leaves the text
        // unset.
        when (defaultServiceListEntity.defaultServiceList[position].index) {
            0 -> holder.nameText.text = context.getString(R.string.group_card_default_card_1) + "+" + appSuggestionCardName
            1 -> holder.nameText.text = context.getString(R.string.group_card_default_card_2) + "+" + appSuggestionCardName
            2 -> holder.nameText.text = appSuggestionCardName
            else -> {
                LogUtils2.w(TAG, "unknown compose index: ${defaultServiceListEntity.defaultServiceList[position].index}")
            }
        }
    }

    /**
     * viewType 2 inflates the single-card layout with isSingle true; 1 and every other value
     * inflate the two-card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComposeViewHolder {
        return when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_compose_card,
                    parent,
                    false
                )
                ComposeViewHolder(itemView, false)
            }

            2 -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_compose_single_card,
                        parent,
                        false
                    )
                ComposeViewHolder(
                    itemView,
                    true
                )
            }

            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_compose_card,
                    parent,
                    false
                )
                ComposeViewHolder(itemView, false)
            }
        }
    }

    /**
     * Finds each child once; isSingle leaves secondCardImage and secondCardLayout null.
     */
    inner class ComposeViewHolder(view: View, isSingle: Boolean) : RecyclerView.ViewHolder(view) {
        val rootView: View = view

        val radioButton: RadioButton = view.findViewById(R.id.item_radio)!!
        val nameText: TextView = view.findViewById(R.id.compose_name)!!
        val firstCardImage: ImageView = view.findViewById(R.id.item_card_1)!!
        val secondCardImage: ImageView? = if (!isSingle) view.findViewById(R.id.item_card_2) else null
        val firstCardLayout: RoundFrameLayout = view.findViewById(R.id.card_view_1)!!
        val secondCardLayout: RoundFrameLayout? =
            if (!isSingle) view.findViewById(R.id.card_view_2) else null
        val composeCardView: View = view.findViewById(R.id.card_compose)!!
        val serviceSwitch: CompoundButton = view.findViewById(R.id.service_switch)!!

        val context: Context = view.context

        /**
         * Read once per holder; bind gives unselected names labelColor and the selected name
         * primaryTextColor.
         */
        val labelColor = ThemeColorUtil.getAttrColor(context, R.attr.couiColorLabelPrimary, 0)
        val primaryTextColor = ThemeColorUtil.getAttrColor(context, R.attr.couiColorPrimaryText, 0)

        init {
            // Overrides the inflated sizes with ComposeCardDimens values; the start margin applies
            // only when a second card exists.
            val sizeParams = composeCardView.layoutParams
            sizeParams.width = ComposeCardDimens.composeCardWidth
            sizeParams.height = ComposeCardDimens.composeCardHeight
            val nameLp = nameText.layoutParams as ViewGroup.MarginLayoutParams
            nameLp.topMargin = ComposeCardDimens.composeNameTopMargin
            nameText.layoutParams = nameLp
            val secondCardLp = secondCardLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            secondCardLp?.setMarginStart(ComposeCardDimens.secondCardMarginStart)
            secondCardLayout?.layoutParams = secondCardLp

            view.setOnClickListener {
                val clickedPos = bindingAdapterPosition
                DefaultServiceStatisticsTrackUtil.uploadClickCardStyleConfirmButtonStatistics()
                // A click on an item with no current adapter position stops here.
                if (clickedPos == RecyclerView.NO_POSITION) return@setOnClickListener
                onPositionSelected?.invoke(clickedPos)

                selectedPosition = clickedPos

                // The old selection is redrawn before lastSelectedPosition moves. For example,
                // going from 0 to 2 notifies items 0 and 2, and re-clicking the selected item
                // notifies it twice.
                notifyItemChanged(lastSelectedPosition)
                notifyItemChanged(selectedPosition)
                lastSelectedPosition = clickedPos
            }
        }
    }
}
