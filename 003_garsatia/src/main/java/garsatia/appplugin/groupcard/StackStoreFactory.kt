package garsatia.appplugin.groupcard

import app.searchbar.PocketCardIntentManager

// Creates the PocketCardIntentManager used by EmptyViewManager
internal object StackStoreFactory : () -> PocketCardIntentManager {

  override fun invoke(): PocketCardIntentManager = PocketCardIntentManager()
}
