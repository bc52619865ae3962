/*
 * Builds one card item's content when invoked. With showTitle, it fills the title layout's
 * serviceId and bizType and sets the title text. With showCards, it assembles the item's views
 * into a single vertical stack placed in cardContainer. Wide views (2x4, 4x4) pass through as they
 * are, while 2x2 views are sorted by priority and merged in pairs by CardCombiner; all resulting
 * items are then sorted once more before stacking. Every run detaches the views it reuses and
 * clears the container, so invoking it again replaces the previous stack.
 */
package com.garsatia.teltavel.main

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.log.AppLogger
import cardcombine.CardCombiner
import cardcombine.ProcessedViewComparator
import app.card.combine.ProcessedViewItem
import cardcombine.ViewPriorityComparator
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.CardItemBinding
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.foundation.model.ViewSizeType
import app.ui.removeFromParent

class CardBinder(
    private val showTitle: Boolean,
    private val delegate: BizTypeTransformDelegate,
    private val binding: CardItemBinding,
    private val item: NormalBizItemV2,
    private val showCards: Boolean,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        if (showTitle) {
            binding.teltaVelLayout.apply {
                val candidateBiz = item.originCandidateBiz
                val bizType = item.bizType
                val subBizType = item.subBizType
                // Falls back in order: the first candidate service's id, then subBizType's value,
                // then bizType's value. For example, no candidate list and a null subBizType gives
                // bizType.value.
                serviceId = candidateBiz?.candidateServiceList?.getOrNull(0)?.serviceId
                    ?: (if (subBizType != null) subBizType.value else bizType.value)
                this.bizType = subBizType?.value ?: bizType.value
            }
            binding.titleView.text = item.summary.text
        }

        if (showCards) {
            val cardBottomMargin = context.resources
                .getDimensionPixelSize(R.dimen.ai_flow_card_margin_bottom)

            val views = item.views
            views.forEach {
                AppLogger.d("BizTypeTransformDelegate", "combineViews, ${it.viewSizeType}, ${it.priority}")
            }

            // No views means no stack and a hidden container. Views whose view fields are all null
            // still yield an empty LinearLayout and a visible container.
            val combined: View? = if (views.isNotEmpty()) {
                // Views of any type other than 2x2, 2x4 or 4x4 are never shown, and entries
                // without a view are dropped.
                val combined2x4View = views
                    .filter {
                        it.viewSizeType == ViewSizeType.SIZE_2x4 || it.viewSizeType == ViewSizeType.SIZE_4x4
                    }
                    .mapNotNull { data -> data.view?.let { ProcessedViewItem(it, data.priority) } }

                val cards2x2 = views
                    .filter { it.viewSizeType == ViewSizeType.SIZE_2x2 }
                    .sortedWith(ViewPriorityComparator())
                    .mapNotNull { data -> data.view?.let { ProcessedViewItem(it, data.priority) } }

                val combinedItems = mutableListOf<ProcessedViewItem>()
                combinedItems.addAll(combined2x4View)
                // 2x2 cards are merged in pairs; a leftover one is combined alone
                val iterator = cards2x2.iterator()
                while (iterator.hasNext()) {
                    val v1 = iterator.next()
                    if (iterator.hasNext()) {
                        val v2 = iterator.next()
                        val mergedView = CardCombiner.combine(context, v1.view, v2.view)
                        combinedItems.add(ProcessedViewItem(mergedView, v1.sortPriority))
                    } else {
                        val mergedView = CardCombiner.combine(context, v1.view, null)
                        combinedItems.add(ProcessedViewItem(mergedView, v1.sortPriority))
                    }
                }

                // The list order after this sort is the top-to-bottom order of the stack.
                if (combinedItems.size > 1) {
                    combinedItems.sortWith(ProcessedViewComparator())
                }
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    clipChildren = false
                    combinedItems
                        .forEachIndexed { index, item ->
                            item.view.removeFromParent()
                            // Only width and height are copied from existing params, because the
                            // static type selects the ViewGroup.LayoutParams constructor; any
                            // margins are not carried over.
                            val cardLp = item.view.run {
                                if (layoutParams == null) {
                                    LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                    )
                                } else {
                                    LinearLayout.LayoutParams(layoutParams)
                                }
                            }.apply {
                                // Only cards after the first get a top margin, so spacing appears
                                // between cards and not above the first one.
                                topMargin = if (index > 0) {
                                    context.resources.getDimensionPixelSize(
                                        R.dimen.card_other_vertical_margin_top
                                    )
                                } else {
                                    0
                                }
                            }
                            addView(item.view, cardLp)
                        }
                }
            } else {
                null
            }

            val card = combined
            if (card == null) {
                binding.cardContainer.visibility = View.GONE
            } else {
                binding.cardContainer.visibility = View.VISIBLE
                card.removeFromParent()
                binding.cardContainer.apply {
                    // Assumes the container's params are MarginLayoutParams and throws
                    // ClassCastException otherwise. Reassigning them requests a new layout, so the
                    // bottom margin takes effect.
                    val mlpFrame = layoutParams as ViewGroup.MarginLayoutParams
                    mlpFrame.bottomMargin = cardBottomMargin
                    layoutParams = mlpFrame
                    // Clears the stack from an earlier invoke so that the container holds one
                    // child.
                    removeAllViews()
                    // The stack was given WRAP_CONTENT params above, so its size is kept while
                    // gravity centers it horizontally.
                    val lp = if (card.layoutParams == null) {
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    } else {
                        FrameLayout.LayoutParams(
                            card.layoutParams
                        )
                    }.apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    addView(card, lp)
                }
            }
        }
    }
}
