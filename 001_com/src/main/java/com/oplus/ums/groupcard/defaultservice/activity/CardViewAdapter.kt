/*
 * Lists a group card's optional services as one header row followed by card rows, so adapter
 * position p above 0 shows service p - 1. In normal mode every optional service is shown, and
 * checkedServiceIndex marks the checked row. switchOptionalServices turns on second-hand mode,
 * which nothing here turns off. In that mode only the services whose secondHandStatus matches
 * secondHandState are shown, and the checked row of each state is kept in serviceIndexMap. Card
 * taps reach itemClickListener through CardClickListener, and the header's text and icon open a
 * two-state popup. setCheckedServiceIndex moves the check mark, and binding a checked row on the
 * selected tab writes its service id into the view model.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import presetcard.ListPopup
import presetcard.PopupListItem
import com.oplus.account.netrequest.utils.CardSizeUtils
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2 as SLogN
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceEntity
import com.oplus.ums.groupcard.defaultservice.bean.ServiceBean
import com.oplus.ums.groupcard.defaultservice.utils.CardPreviewHelper
import com.oplus.ums.groupcard.defaultservice.utils.ScaleTouchBinder
import java.util.concurrent.ConcurrentHashMap

/**
 * Desc: 卡片选择的适配器
 */
class CardViewAdapter(context: FragmentActivity, val viewModel: EditDefaultCardViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context = context
    /**
     * Supplies the optional services. Its index picks the header title and chooses between the
     * single-card and normal card layouts.
     */
    var serviceEntity: DefaultServiceEntity? = null
    /**
     * Filtered list shown in second-hand mode; it stays null until switchOptionalServices runs.
     */
    var selectedServices: List<ServiceBean>? = null
    /**
     * 1 or 0, set together with isSecondHandMode in switchOptionalServices, so it is non-null
     * wherever the second-hand bind path reads it with !!.
     */
    var secondHandState: Int? = null
    /**
     * Gets the index among all optional services (a bean's indexInParent in second-hand mode) and
     * the bean at that index in optionalServices.
     */
    var itemClickListener: ((index: Int, serviceBean: ServiceBean?) -> Unit)? = null
    var secondHandClickListener: ((state: Int, serviceBean: ServiceBean?) -> Unit)? = null
    /**
     * Each value is a row within selectedServices for that state, not an index into the full list,
     * so each state keeps its own checked row across switches.
     */
    val serviceIndexMap = ConcurrentHashMap<Int, Int>() //key:状态 1 second hand ; 0 no second hand
    var isSecondHandMode: Boolean = false

    /**
     * In normal mode this equals the checked row position minus 1. In second-hand mode it holds an
     * indexInParent, which setCheckedServiceIndex converts to a filtered row.
     */
    var checkedServiceIndex: Int = 0
    /**
     * Tab whose service is selected, compared with lastCheckedIndex by CardClickListener.
     */
    var previousCheckedIndex: Int = 0
    /**
     * Tab the list currently shows.
     */
    var lastCheckedIndex: Int = 0

    private companion object {
        private const val TAG = "CardViewAdapter"
        private const val TYPE_TEXT = 0
        private const val TYPE_CARD = 1
        private const val TYPE_SINGLE_CARD = 2
    }

    /**
     * Shows the optional services of the popup's choice (row 0: with a seconds hand, state 1; else without, state 0)
     * and selects the one last selected in that state, telling the listener its index among all optional services.
     */
    fun switchOptionalServices(position: Int) {
        val state = if (position == 0) 1 else 0
        isSecondHandMode = true
        secondHandState = state
        selectedServices = serviceEntity?.optionalServices?.filter { it.secondHandStatus == state }
        // With no remembered row the first filtered row is used. An empty filter gives a null
        // bean, so the listener receives index 0.
        val serviceBean = selectedServices?.getOrNull(serviceIndexMap[state] ?: 0)
        // A full refresh is needed because the item count changes with the filter.
        notifyDataSetChanged()
        secondHandClickListener?.invoke(serviceBean?.indexInParent ?: 0, serviceBean)
    }

    /** The tab that the list shows and the tab whose service is selected. */
    fun updateTabInfo(tabIndex: Int, selectedTabIndex: Int) {
        lastCheckedIndex = tabIndex
        previousCheckedIndex = selectedTabIndex
    }

    /**
     * Stores the index and, when notify is true, redraws the old and new checked rows at their
     * positions plus 1 for the header. In second-hand mode the index is an indexInParent mapped to
     * a filtered row: for indexInParent values [1, 4, 6] and index 4, the row is 1,
     * serviceIndexMap[state] becomes 1, and positions old + 1 and 2 are redrawn. An index not
     * found in the filtered list falls back to row 0.
     */
    fun setCheckedServiceIndex(index: Int, notify: Boolean) {
        val previousIndex = checkedServiceIndex
        SLogN.d(TAG, "setCheckedServiceIndex index=$index, previousIndex=$previousIndex")
        this.checkedServiceIndex = index
        // 处理不需要更新的情况
        if (!notify) return
        // 更新二手货状态操作
        if (isSecondHandMode) {
            // With a null state the normal-mode redraw below runs instead.
            secondHandState?.let { state ->
                val lastCheckIndex = serviceIndexMap[state] ?: 0

                // 获取新状态的真正索引位置
                val indexInParent = checkedServiceIndex
                val newSelectIndex = if (isSecondHandMode) {
                    selectedServices?.indexOfFirst { it.indexInParent == indexInParent }
                        ?.takeIf { it >= 0 } ?: 0
                } else {
                    0
                }

                // 更新当前状态的索引映射
                serviceIndexMap[state] = newSelectIndex

                // 切换状态后更新上一次选中和当前选中的item
                notifyItemChanged(lastCheckIndex + 1)
                notifyItemChanged(newSelectIndex + 1)
                return
            }
        }

        // 更新上一次选中和当前选中的item
        notifyItemChanged(previousIndex + 1)
        notifyItemChanged(checkedServiceIndex + 1)
    }

    override fun getItemCount(): Int {
        val count = if (isSecondHandMode) {
            selectedServices?.size ?: 0
        } else {
            serviceEntity?.optionalServices?.size ?: 0
        }
        // The extra 1 is the header, so a null or empty list still yields one row.
        return count + 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * All card rows share one type, chosen by serviceEntity.index; an index of 2 selects the
     * single-card layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_TEXT
            serviceEntity?.index == 2 -> TYPE_SINGLE_CARD
            else -> TYPE_CARD
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TEXT -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)
                TextViewHolder(view)
            }
            TYPE_CARD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_card_layout, parent, false)
                CardViewHolder(view)
            }
            TYPE_SINGLE_CARD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_single_card_layout, parent, false)
                // Both card layouts use CardViewHolder, which tells them apart by itemView.id in
                // its init block.
                CardViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TextViewHolder -> {
                val composeIndex = serviceEntity?.index ?: 0
                val textView = holder.titleView
                // Any other index is only logged, and the title keeps whatever text the view
                // already had.
                when (composeIndex) {
                    1 -> textView.text = context.getString(R.string.group_card_optional_card_2)
                    2 -> textView.text = context.getString(R.string.group_card_optional_card_3)
                    0 -> textView.text = context.getString(R.string.group_card_optional_card_1)
                    else -> SLogN.w(TAG, "composeIndex: $composeIndex")
                }
                val serviceCount = serviceEntity?.optionalServices?.size ?: 0
                val selectedCount = selectedServices?.size ?: 0
                // The state text and icon appear only when the filter hides some services. For
                // example, 5 services with 3 in the current state show them, while 5 of 5 hide
                // them.
                val shouldShowEnd = isSecondHandMode && secondHandState != null
                        && serviceCount > 1 && serviceCount > selectedCount
                val endIconView = holder.endIconView
                val endTextView = holder.rightTextView
                if (shouldShowEnd) {
                    endTextView.visibility = View.VISIBLE
                    endIconView.visibility = View.VISIBLE
                    secondHandState.let {
                        endTextView.text = if (it == 1) {
                            context.getString(R.string.has_second_hand)
                        } else {
                            context.getString(R.string.no_second_hand)
                        }
                    }
                } else {
                    endIconView.visibility = View.GONE
                    endTextView.visibility = View.GONE
                }

            }
            is CardViewHolder -> {
                // Row position minus 1 indexes the filtered list in second-hand mode and the full
                // list otherwise.
                val serviceBean =
                    if (isSecondHandMode) selectedServices?.get(position - 1) else serviceEntity?.optionalServices?.get(
                        position - 1
                    )
                val cardInfo = serviceBean?.cardConfigInfo
                val id = serviceBean?.serviceId
                // isSingle chooses the bundled preview image and the weather fallback name used
                // when the card has no name.
                val isSingle = id == "536871060"
                // A non-empty configured name goes through getNameString. An empty name, or a
                // missing cardInfo, falls back to fixed strings for two service ids, and any other
                // id gets an empty string.
                val cardName = cardInfo?.let {
                    if (it.name.isNullOrEmpty()) {
                        if (isSingle && cardInfo.serviceId == "536871060") {
                            context.getString(R.string.app_weather)
                        } else if (cardInfo.serviceId == "536878480") {
                            context.getString(R.string.group_card_default_card_1)
                        } else {
                            ""
                        }
                    } else {
                        getNameString(it.packageName, it.name!!)
                    }
                } ?: run {
                    if (isSingle && id == "536871060") {
                        context.getString(R.string.app_weather)
                    } else if (id == "536878480") {
                        context.getString(R.string.group_card_default_card_1)
                    } else {
                        ""
                    }
                }

                // Position 3 is row 2. In second-hand mode it is checked when serviceIndexMap
                // holds 2 for the current state, and in normal mode when checkedServiceIndex is 2.
                val isChecked = if (isSecondHandMode) {
                    val state = secondHandState!!
                    serviceIndexMap[state] == position - 1
                } else {
                    checkedServiceIndex == position - 1
                }

                val previewImageRes =
                    if (isSingle) R.drawable.default_card_preview else null
                holder.nameView.text = cardName
                // CardClickListener reads this tag. In second-hand mode it holds indexInParent, so
                // a tap reports the index in the full list and not the filtered row.
                holder.itemView.setTag(
                    R.id.card_layout, if (isSecondHandMode) {
                        serviceBean?.indexInParent
                    } else position - 1
                )

                // INVISIBLE keeps the mark's space in the layout, so checking a card does not
                // shift its contents.
                holder.selectedView.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
                // The view model's selected id follows the checked row only while
                // the tab the list shows is the selected tab, and is written only when it
                // changes.
                if (isChecked && lastCheckedIndex == viewModel.selectedTabIndex && id != null) {
                    if (viewModel.selectedServiceId != id) {
                        viewModel.selectedServiceId = id
                        SLogN.i(
                            TAG,
                            "bind position=$position, set selectedServiceId=$id"
                        )
                    }
                }
                SLogN.d(
                    TAG,
                    "bind position=$position, checkedServiceIndex=$checkedServiceIndex, name=$cardName"
                )

                // Only the single card passes a bundled fallback preview image.
                CardPreviewHelper.loadCardPreview(
                    context,
                    cardInfo,
                    holder.iconView,
                    previewImageRes,
                    false
                )
            }
        }
    }

    /**
     * Header holder. Its text and icon both open the second-hand popup, and each width is capped
     * at the card image size minus the card spacing.
     */
    inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adapter: CardViewAdapter get() = this@CardViewAdapter
        val titleView: TextView = view.findViewById(R.id.textView)!!
        val rightTextView: TextView = view.findViewById(R.id.rightTextView)!!
        val endIconView: ImageView = view.findViewById(R.id.end_icon)!!

        init {
            rightTextView.setOnClickListener(
                RightTextClickListener(
                    this,
                    this@CardViewAdapter
                )
            )
            endIconView.setOnClickListener(
                EndIconClickListener(
                    this,
                    this@CardViewAdapter
                )
            )
            titleView.maxWidth = CardSizeUtils.cardImageSize - CardSizeUtils.cardSpacing
            rightTextView.maxWidth = CardSizeUtils.cardImageSize - CardSizeUtils.cardSpacing
        }

        /**
         * Builds two items in a fixed order, state 1 first and state 0 second, and checks the one
         * that matches secondHandState. Neither is checked before any state has been chosen.
         */
        fun showSecondHandPopup(context: Context, anchorView: View) {
            val items = mutableListOf<PopupListItem>()
            val builder = PopupListItem.Builder()
            builder.title = context.getString(R.string.has_second_hand)
            builder.checked = secondHandState != null && secondHandState == 1
            items.add(builder.build())
            // Reset clears the first item's fields so the second item does not inherit its checked
            // flag.
            builder.reset()
            builder.title = context.getString(R.string.no_second_hand)
            builder.checked = secondHandState != null && secondHandState == 0
            items.add(builder.build())
            val popup = ListPopup(context)
            popup.setItems(items)
            popup.isTouchable = true
            popup.setFocusable(true)
            popup.setOutsideTouchable(true)
            popup.update()
            popup.setOnItemClickListener(
                ServiceOptionClickListener(
                    items,
                    this,
                    popup
                )
            )
            // The y offset of the anchor's measured height puts the popup under the anchor.
            popup.show(anchorView, 0, anchorView.measuredHeight)
        }
    }

    private fun getNameString(packageName: String?, name: String): String {
        return try {
            if (name.contains("@")) {
                val packageContext = context.createPackageContext(
                    packageName,
                    Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
                )
                val resId = name.replace("@", "", false).toInt()
                return packageContext.getString(resId)
            } else {
                name
            }
        } catch (e: Throwable) {
            SLogN.w(TAG, "getNameString error = ${e.message}")
            ""
        }
    }

    // ViewHolder with the scaling touch listener applied
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.card_name)!!
        val selectedView: View = itemView.findViewById(R.id.card_selected)!!
        val iconView: ImageView = itemView.findViewById(R.id.item_card)!!

        /**
         * A view whose id is single_card_layout gets the wider single-card sizes for its selection
         * mark and image, and every other view gets square sizes.
         */
        init {
            val cardLayout: View = itemView.findViewById(R.id.card_container)!!
            ScaleTouchBinder(itemView, cardLayout)
            if (itemView.id == R.id.single_card_layout) {
                selectedView.layoutParams.apply {
                    width = CardSizeUtils.singleCardSelectedWidth
                    height = CardSizeUtils.cardSelectedSize
                }
                iconView.layoutParams.apply {
                    width = CardSizeUtils.singleCardImageWidth
                    height = CardSizeUtils.cardImageSize
                }
            } else {
                selectedView.layoutParams.apply {
                    width = CardSizeUtils.cardSelectedSize
                    height = CardSizeUtils.cardSelectedSize
                }
                iconView.layoutParams.apply {
                    width = CardSizeUtils.cardImageSize
                    height = CardSizeUtils.cardImageSize
                }
            }
            // The listener relies on the card_layout tag that onBindViewHolder sets.
            itemView.setOnClickListener(CardClickListener(this@CardViewAdapter))
        }
    }
}
