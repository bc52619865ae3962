package healthview

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.PathInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

import app.content.model.ContentItem2

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.healthui.databinding.HealthViewBinding

class HealthViewClient {

    lateinit var adapter: HealthAdapter
    var cardHeight: Int = 0
    var maxHeight: Int = 0
    var expanded: Boolean = false
    var large: Boolean = false
    
    var items: List<ContentItem2> = emptyList()
    
    lateinit var binding: HealthViewBinding
    var context: Context? = null

    companion object {
        @JvmStatic
        fun animateLayoutHeight(layout: ConstraintLayout, startHeight: Int, endHeight: Int, onEnd: () -> Unit) {
            // Animates the layout height from startHeight to endHeight over 500 ms; the update
            // applies each frame to the layout.
            val animator = ValueAnimator.ofInt(startHeight, endHeight)
            animator.duration = 500L
            // Cubic Bezier (0.4, 0.0, 0.2, 1.0)
            animator.interpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
            animator.addUpdateListener { layout.layoutParams = layout.layoutParams.apply { height = it.animatedValue as Int } }
            animator.addListener(HeightAnimatorListener(startHeight, endHeight, onEnd))
            animator.start()
        }
    }

    /**
     * The expanded state shows the fold icon with the close text, the collapsed state shows the
     * more icon with the check-more text.
     */
    fun updateMoreButton(context: Context, expanded: Boolean) {
        if (expanded) {
            binding.moreIcon.setImageResource(R.drawable.health_fold)
            binding.moreText.text = context.getString(R.string.health_close_more)
        } else {
            binding.moreIcon.setImageResource(R.drawable.health_more)
            binding.moreText.text = context.getString(R.string.health_check_more)
        }
    }
}
