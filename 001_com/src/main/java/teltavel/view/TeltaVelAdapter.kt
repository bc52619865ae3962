/*
 * Shows a list whose items are Views. Each bound holder receives its item view and then shifts up
 * by the ai_statement_translate dimension.
 */
package teltavel.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.ItemViewBinding

class TeltaVelAdapter : BaseContentAdapter<TeltaVelAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The item is cast to View, so a non-View item fails with ClassCastException at bind time.
        holder.addContentView(getItem(position) as View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemBinding = ItemViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(itemBinding)
    }

    class ItemViewHolder(binding: ItemViewBinding) :
        ContentViewHolder(binding) {
        override fun addContentView(content: View) {
            super.addContentView(content)
            val dimensionPixelSize =
                content.context.resources.getDimensionPixelSize(R.dimen.ai_statement_translate)
            // translationY moves only the drawing, so the row keeps its layout slot; for example,
            // a 12px dimension draws it 12px above that slot.
            itemView.translationY = -dimensionPixelSize.toFloat()
        }
    }
}
