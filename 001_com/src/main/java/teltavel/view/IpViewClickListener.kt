/*
 * Does the same as the card listener but accepts any ViewGroup container: every click calls the
 * holder's clickIpVideo with the captured item, container and view model.
 */
package teltavel.view

import android.view.View
import android.view.ViewGroup

import com.garsatia.teltavel.main.TeltaVelViewModel

class IpViewClickListener(
    private val viewHolder: HeaderSummaryAdapter.IpViewHolder,
    private val item: TeltaVelItem.IpItem,
    private val container: ViewGroup,
    private val viewModel: TeltaVelViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        viewHolder.clickIpVideo(item, container, viewModel)
    }
}
