/*
 * When the start animation begins, the existing animation view is raised above a newly inflated
 * player. The player is added to the container, given callbacks and click handling, and plays the
 * configured IP video once. When the set ends, the listener removes itself.
 */
package teltavel.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.oplus.pantanal.ums.aiflow.databinding.IpPlayerBinding
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.tencent.qgame.animplayer.AnimView

import app.pageconfig.IpConfig

class PlayerStartListener(
    private val animView: AnimView,
    private val container: ViewGroup,
    private val viewHolder: HeaderSummaryAdapter.IpViewHolder,
    private val viewModel: TeltaVelViewModel,
    private val ipConfig: IpConfig,
    private val item: TeltaVelItem.IpItem,
    private val set: AnimatorSet
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        set.removeListener(this)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // With z 1 against the new player's z 0, the existing view stays drawn on top of the
        // player until it is moved or removed.
        animView.z = 1F
        val binding = IpPlayerBinding.inflate(LayoutInflater.from(container.context))
        val animBg = binding.ipVideo
        animBg.z = 0F
        // Every start inflates and adds a new player, so the container gains one child per run.
        container.addView(animBg)
        animBg.setAnimListener(PlayerEventListener(animBg, viewModel))
        //这里设置循环次数为1
        animBg.setLoop(1)
        animBg.setStopOnLastFrameWhenComplete(true)
        animBg.setOnClickListener(
            IpViewClickListener(
                viewHolder,
                item,
                container,
                viewModel
            )
        )

        HeaderSummaryAdapter.IpViewHolder.playIpVideo(ipConfig, animBg)
    }
}
