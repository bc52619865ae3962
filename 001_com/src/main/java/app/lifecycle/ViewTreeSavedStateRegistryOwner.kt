/*
 * Stores a saved-state registry owner as a view tag; passing null clears the stored owner.
 */
package app.lifecycle

import android.view.View
import garsatia.app.R
import androidx.savedstate.SavedStateRegistryOwner

@JvmName("set")
fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
