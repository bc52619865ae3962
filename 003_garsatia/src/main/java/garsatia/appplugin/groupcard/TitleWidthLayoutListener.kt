/*
 * One-shot layout listener that records a TextView's width on the manager and then triggers the
 * manager's title size calculation.
 */
package garsatia.appplugin.groupcard

import android.view.ViewTreeObserver
import android.widget.TextView
import com.oplus.groupcard.plugin.utils.GCPLog

internal class TitleWidthLayoutListener(
  private val textView: TextView,
  private val manager: EmptyViewManager,
) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    // Removed first so it runs only on the first layout pass that reaches it.
    textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    manager.titleWidth24 = textView.width
    GCPLog.debug("EmptyViewManager", "getViewWidth success titleWidth24=" + manager.titleWidth24)
    manager.calculateTitleSize(textView)
  }
}
