/*
 * Shows a list of View objects, one per recycled holder, diffed by ViewDiffCallback. A View
 * payload is moved into the holder's ContentBinding root, while an update with no payload falls
 * through to the subclass's full bind.
 */
package teltavel.view

import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.removeFromParent
import com.oplus.pantanal.ums.aiflow.databinding.ContentBinding

/**
 * Content继承BaseContentAdapter,需要实现自己的 ContentViewHolder(含ContentBinding) 并重写 addContentView,以在onCreateViewHolder需要时初始化
 */
abstract class BaseContentAdapter<VH : BaseContentAdapter.ContentViewHolder> :
    ListAdapter<View, VH>(ViewDiffCallback()) {

    open class ContentViewHolder(val binding: ContentBinding) :
        RecyclerView.ViewHolder(binding.root) {
        open fun addContentView(view: View) {
            // addView throws if the view still has a parent, so the view is detached first.
            view.removeFromParent()
            binding.root.addView(view)
        }
    }

    override fun onBindViewHolder(
        holder: VH,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        val payload = payloads.lastOrNull()
        if (payload != null) {
            if (payload is View) holder.addContentView(payload)
            // Any non-null payload stops here, even one that is not a View, so it never triggers a
            // full bind.
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }
}
