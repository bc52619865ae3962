/*
 * Bundles one animation direction, the layout chunk it targets and that chunk's card wrappers
 * keyed by integer, so GroupCardLayoutAnimator can animate them.
 */
package app.groupcard.layout

import garsatia.appplugin.groupcard.childcard.GroupChildCardWrapper

class ChunkAction(
  val action: AnimDirection,
  val chunk: LayoutChunk,
  val wrappers: Map<Int, GroupChildCardWrapper>?
) {
    override fun toString(): String {
        return "ChunkAction(action=$action, chunk=$chunk, wrappers=$wrappers)"
    }
}
