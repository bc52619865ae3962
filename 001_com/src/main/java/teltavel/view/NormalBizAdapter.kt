/*
 * Shows BizItem rows in a RecyclerView and picks a content row or a loading row for each item.
 * Updates are diffed by BizItemDiffCallback. When only a row's view list changed, the
 * TeltaVelChangeInfo payload refills the existing FlexibleExpandLayout without touching its expand
 * state or listener. A full bind also restores the stored expand state, wires a listener that
 * writes later toggles back into the item, and tags the root with the business type. Loading rows
 * start their animation once they are attached to a window.
 */
package teltavel.view

import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.view.FlexibleExpandLayout
import com.oplus.pantanal.ums.aiflow.databinding.ItemLoadingNormalBinding
import com.oplus.pantanal.ums.aiflow.databinding.ItemNormalBizBinding
import app.log.AppLogger

/**
 * Two row kinds: TeltaVelItem rows show content views, and every other item gets a loading row.
 */
class NormalBizAdapter : ListAdapter<BizItem, RecyclerView.ViewHolder>(BizItemDiffCallback()) {

    class LoadingViewHolder(val binding: ItemLoadingNormalBinding) :
        RecyclerView.ViewHolder(binding.root)

    class NormalBizViewHolder(val binding: ItemNormalBizBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * index is the adapter position, and only position 0 hides the divider, so the first row
         * has none.
         */
        fun bindViews(index: Int, views: List<View>, isShowMore: Boolean) {
            AppLogger.D(TAG) { "bindView: ${views.size}" }
            binding.root.setShowDivider(index != 0)
            binding.root.container.removeAllViews()
            binding.root.updateToggleVisibility()
            binding.root.setContentViews(views)
            // Bottom padding is 0 when isShowMore is true, otherwise the
            // expandable_layout_container_padding_bottom dimension; start, top and end padding are
            // kept.
            binding.root.setPaddingRelative(
                binding.root.paddingStart,
                binding.root.paddingTop,
                binding.root.paddingEnd,
                if (isShowMore) 0 else binding.bizRoot.resources
                    .getDimensionPixelSize(R.dimen.expandable_layout_container_padding_bottom),
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Any item that is not an TeltaVelItem, such as LoadingItem, maps to the loading view type.
        return if (item is BizItem.TeltaVelItem) NORMAL_BIZ_TYPE else NORMAL_BIZ_TYPE_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == NORMAL_BIZ_TYPE) {
            NormalBizViewHolder(
                ItemNormalBizBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ),
            )
        } else {
            LoadingViewHolder(
                ItemLoadingNormalBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                ),
            )
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // A full update carries no payloads and reaches the two-argument bind through the base
        // class.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the newest TeltaVelChangeInfo counts, because each one carries the complete new view
        // list.
        val payload = payloads.filterIsInstance<TeltaVelChangeInfo>().lastOrNull()
        // Payloads of other types fall back to a full bind. Otherwise the cast below relies on
        // BizItemDiffCallback producing TeltaVelChangeInfo only for TeltaVelItem pairs, which
        // getItemViewType gives a NormalBizViewHolder.
        if (payload == null) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        (holder as NormalBizViewHolder).bindViews(position, payload.views, payload.isShowMore)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        // A null item is logged and the holder is left as it was.
        if (item == null) {
            AppLogger.D(TAG) { "onBindViewHolder item is null: $position Holder: $holder" }
            return
        }
        if (holder is NormalBizViewHolder) {
            // The cast holds because getItemViewType gives NormalBizViewHolder only to
            // TeltaVelItem rows.
            val bizItem = item as BizItem.TeltaVelItem
            AppLogger.D(tagName = TAG) { "bind teltaVelItem: $bizItem" }
            // The trace section is named with the item id and closed at the end of this branch;
            // beginSection and endSection must stay paired.
            Trace.beginSection("TeltaVel_bind_${bizItem.getId()}")

            holder.bindViews(position, bizItem.views, bizItem.isShowMore)

            // The listener left from the item this recycled holder showed before is removed first,
            // so expand() or collapse() below cannot write into that old item.
            holder.binding.root.setOnExpandListener(null)
            if (bizItem.isExpand) {
                holder.binding.root.expand()
            } else {
                holder.binding.root.collapse()
            }
            // The listener is attached only after the state is applied, so later expand events
            // are kept in the item and a rebind restores them.
            holder.binding.root.setOnExpandListener(object : FlexibleExpandLayout.OnExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    bizItem.isExpand = expanded
                }
            })
            holder.binding.bizRoot.setTag(R.id.biz_root, bizItem.bizType)
            Trace.endSection()
        } else if (holder is LoadingViewHolder) {
            holder.binding.root.apply {
                if (isAttachedToWindow) {
                    startAnimation()
                } else {
                    // The listener removes itself on the first attach, so each listener starts the
                    // animation once.
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            removeOnAttachStateChangeListener(this)
                            startAnimation()
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                        }
                    })
                }
            }
        } else {
            AppLogger.D(TAG) { "Unknown holder!!" }
        }
    }

    companion object {
        private const val TAG = "NormalBizAdapter"
        /**
         * Distinct view-type ids returned by getItemViewType and compared in onCreateViewHolder.
         */
        private const val NORMAL_BIZ_TYPE = 10001
        private const val NORMAL_BIZ_TYPE_LOADING = 10002
    }
}
