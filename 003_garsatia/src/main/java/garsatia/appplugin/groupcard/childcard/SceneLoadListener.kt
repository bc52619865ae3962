package garsatia.appplugin.groupcard.childcard

import garsatia.app.groupcard.CardIdentity
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.childcard.SceneUpdateHandler.OnFinishCallback
import ixrolin.ChildCardInfo

/** Told how a [SceneLoadTask] loads the child cards of its scene and brings them on screen. */
interface SceneLoadListener {
    fun onCardsLoadStart()

    fun onCardAdded(cardIdentity: CardIdentity)

    fun onCardLoadStart(cardIdentity: CardIdentity)

    fun onCardLoadFinished(cardIdentity: CardIdentity, isVisible: Boolean, code: Int)

    /** The scene's cards are all the ones it shows already. */
    fun onNoCardsToLoad()

    fun onCardsLoadFinished(
        isAllSucceeded: Boolean,
        cardsSucceed: List<ChildCardInfo>,
        cardsFailed: List<ChildCardInfo>,
        wrappers: Map<Int, GroupChildCardWrapper>,
        failedErrorCodes: Map<ChildCardInfo, Int>,
        sceneData: SceneData,
    )

    fun onCancel(wrappers: Map<Int, GroupChildCardWrapper>, reason: String)

    /** While true, the animation of loaded cards waits until it is played. */
    fun needDelayAnim(): Boolean

    /** The animation waits to be played. */
    fun onPending()

    fun onAnimPrepare(cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>)

    fun onAnimStart(cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>)

    fun onAnimEnd(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>)

    fun onAnimCancel(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>)

    /** The cards go on screen without an animation; [callback] runs once they are. */
    fun onDisplayDirectly(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>)
}
