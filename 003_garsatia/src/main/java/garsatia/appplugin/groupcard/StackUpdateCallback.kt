/*
 * Function object that shows a pocket card for the given items on the stored view; unlike its
 * siblings, it reads the context from the manager on every call instead of holding one.
 */
package garsatia.appplugin.groupcard

import android.view.View
import garsatia.app.groupcard.stack.CardStackItem

internal class StackUpdateCallback(
  private val manager: EmptyViewManager,
  private val view: View,
) : (List<CardStackItem>) -> Unit {
  override fun invoke(itemList: List<CardStackItem>) {
    updateStack(itemList)
  }

  private fun updateStack(itemList: List<CardStackItem>) {
    val intentManager = manager.intentManager
    intentManager.showPocketCard(
      manager.getContext(),
      view,
      manager.intentManager.createCornerRadii(),
      itemList,
      manager.pocketViewCallback
    )
  }
}
