package garsatia.appplugin.groupcard

import app.searchbar.PocketCardIntentManager

// Creates the PocketCardIntentManager used by EmptyViewManager
internal object PocketCardIntentManagerFactory : () -> PocketCardIntentManager {

  override fun invoke(): PocketCardIntentManager = PocketCardIntentManager()
}
