package m1

import android.view.View
import com.garsatia.teltavel.main.loading.ShowOperationHelper

/** Posted on an operation view once its effect is loaded: fades the view in (the one kind its caller posts, 3). */
class AnimChannelType(private val kind: Int, private val view: View, private val helper: ShowOperationHelper) : Runnable {
    override fun run() {
        ShowOperationHelper.fadeInView(view, null)
    }
}
