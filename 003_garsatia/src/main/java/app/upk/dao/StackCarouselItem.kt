package app.upk.dao

import garsatia.app.groupcard.stack.CardStackItem
import garsatia.appplugin.groupcard.bean.SceneData

/** A page of the carousel that shows one scene of the group card. */
class StackCarouselItem(id: String, state: Int, val sceneData: SceneData?) : CardStackItem(id, state, sceneData?.key)
