/*
 * Tells DiffUtil how BizItem lists differ: rows match by id and contents by data-class equality. A
 * TeltaVelItem whose view list changed yields a TeltaVelChangeInfo payload for a partial rebind.
 */
package teltavel.view

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

class BizItemDiffCallback : DiffUtil.ItemCallback<BizItem>() {
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(
        oldItem: BizItem,
        newItem: BizItem,
    ): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(
        oldItem: BizItem,
        newItem: BizItem,
    ): Boolean {
        return oldItem.getId() == newItem.getId()
    }

    override fun getChangePayload(oldItem: BizItem, newItem: BizItem): Any? {
        if (oldItem !is BizItem.TeltaVelItem || newItem !is BizItem.TeltaVelItem) return null
        if (oldItem.views != newItem.views) return TeltaVelChangeInfo(newItem.views, newItem.isShowMore)
        // Any other change, such as only isShowMore or isExpand, gives no payload, so the row gets
        // a full bind.
        return null
    }
}
