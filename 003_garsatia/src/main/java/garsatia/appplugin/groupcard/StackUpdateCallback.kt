package garsatia.appplugin.groupcard

import android.view.View
import garsatia.app.groupcard.stack.CardStackItem as UpkDao

internal class StackUpdateCallback(
  private val manager: EmptyViewManager,
  private val view: View,
) : (List<UpkDao>) -> Unit {
  override fun invoke(itemList: List<UpkDao>) {
    updateStack(itemList)
  }

  private fun updateStack(itemList: List<UpkDao>) {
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
