/*
 * Routes a click on any view to the holder's clickIpVideo, passing the item, FrameLayout container
 * and view model captured at construction. The clicked view itself is ignored.
 */
package teltavel.view

import android.view.View
import android.widget.FrameLayout

import com.garsatia.teltavel.main.TeltaVelViewModel

class CardClickListener(
    private val viewHolder: HeaderSummaryAdapter.IpViewHolder,
    private val item: TeltaVelItem.IpItem,
    private val container: FrameLayout,
    private val viewModel: TeltaVelViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        viewHolder.clickIpVideo(item, container, viewModel)
    }
}
