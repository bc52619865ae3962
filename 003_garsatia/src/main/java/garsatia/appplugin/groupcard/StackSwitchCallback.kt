/*
 * Function object for stack switches: each invoke shows a pocket card for the given items on the
 * stored view, with the stored context, corner radii built on every call and the manager's
 * pocketViewCallback.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.view.View
import garsatia.app.groupcard.stack.CardStackItem

internal class StackSwitchCallback(
  private val manager: EmptyViewManager,
  private val context: Context,
  private val view: View,
) : (List<CardStackItem>) -> Unit {
  override fun invoke(itemList: List<CardStackItem>) {
    switchStack(itemList)
  }

  private fun switchStack(itemList: List<CardStackItem>) {
    val intentManager = manager.intentManager
    intentManager.showPocketCard(
      context,
      view,
      manager.intentManager.createCornerRadii(),
      itemList,
      manager.pocketViewCallback
    )
  }
}
