/*
 * Receives the result of loading a seedling for one SeedCardEngine and updates that engine's state
 * from it. Both onFailed overloads go to the shared handleLoadFailed. onLoadFinished destroys the
 * seedling if the engine was already released. Otherwise it stores the seedling, installs the
 * card's launch interceptor and notifies success now or schedules a delayed partial notification.
 * It then pushes card data and runs the queued pending tasks. onFirstFrame only forwards the view
 * to the engine's load callback.
 */
package garsatia.app.seedling

import android.view.View
import logging.LogLevelHolder
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.garsatia.fundation.internal.track.TrackEventManager
import garsatia.app.bean.loadEvent
import garsatia.app.seedling.SeedCardEngine.Companion.handleLoadFailed

/**
 * 小组件加载
 * 返回 seedling、view
 *
 */
internal class SeedlingLoadCallback(val engine: SeedCardEngine) : SeedlingCallback {

    override fun onFailed(errorCode: Int, errorMsg: String) {
        val size = engine.pendingTasks.size
        LogLevelHolder.error(
            "SeedCardEngine",
            "${engine.cardUniqueKey},startSeedling,onFailed,listener size = $size,errorCode = $errorCode ,msg= $errorMsg"
        )
        handleLoadFailed(engine, errorCode, errorMsg)
    }

    override fun onFailed(errorMsg: String) {
        LogLevelHolder.info(
            "SeedCardEngine",
            "${engine.cardUniqueKey},startSeedling,onFailed: errorMsg = $errorMsg"
        )
        // This overload has no code of its own, so it passes the fixed value 2048 and
        // handleLoadFailed always receives one.
        handleLoadFailed(engine, 2048, errorMsg)
    }

    override fun onLoadFinished(seedling: ISeedling) {
        val size = engine.pendingTasks.size
        val isReleased = engine.isReleased
        LogLevelHolder.info(
            "SeedCardEngine",
            "${engine.cardUniqueKey},startSeedling,onLoadFinished,listener size = $size,isRelease = $isReleased,seedling = $seedling.seedling.getCodeContext() ${seedling.codeContext}",
        )
        // Checked before engine.seedling is assigned, so a released engine never keeps the new
        // instance. The seedling is destroyed here because the engine does not hold it.
        if (engine.isReleased) {
            // 卡片已释放：销毁组件并上报，不再通知
            val errorMsg =
                engine.cardUniqueKey + ",handleReleaseCard," + engine.cardName + ",startSeedling,onLoadFinished but Card isReleased,no more notify."

            LogLevelHolder.info("SeedCardEngine", errorMsg)
            seedling.destroy()
            TrackEventManager.getInstance().context?.apply {
                engine.cardInfo.loadEvent.reportFailed(
                    this,
                    errorMsg
                )
            }
            return
        }
        engine.cardInfo.loadEvent.addStep(400, 60, false)
        // Assigned first because the interceptor setup, the success notification, the data push
        // and the pending tasks below all reach the seedling through engine.seedling.
        engine.seedling = seedling

        engine.apply {
            //组件加载完成后将是否加载中置为false
            engine.seedlingDefaultViewLoading = false
            engine.seedlingLoadFinished = true
            // Runs after seedling is assigned, since the saved data and aldeVik are read from
            // it.
            engine.pageIdProvider = engine.saveSeedlingData()
            engine.engineAldeVik = engine.seedling?.aldeVik
        }
        //为 SeedlingView 设置跳转拦截，如果 Card 主动设置则添加拦截
        val cardLaunchInterceptor = engine.cardInfo.cardLaunchInterceptor
        LogLevelHolder.debug(
            "SeedCardEngine",
            "${engine.cardUniqueKey},setCardLaunchInterceptor cardLaunchInterceptor=$cardLaunchInterceptor,iSeedling=${engine.seedling}"
        )
        // When the card supplies no interceptor, none is installed and only a warning is logged.
        if (cardLaunchInterceptor != null) {
            engine.seedling?.let {
                //卡片跳转前拦截器封装类，封装 Card 对象
                val cardLaunchInterceptorWrapper = CardLaunchInterceptorWrapper()
                cardLaunchInterceptorWrapper.apply {
                    launchInterceptor = cardLaunchInterceptor
                    card = engine.card
                    cardName = engine.cardName
                }
                it.interceptStartActivity(cardLaunchInterceptorWrapper)
            }
        } else {
            LogLevelHolder.warn(
                "SeedCardEngine",
                engine.cardUniqueKey + ",obtainDefaultView, cardLaunchInterceptor is null, not set interceptor"
            )
        }

        //如果加载完毕时，UI数据已准备完毕，那么直接回调给调用方

        if (engine.shouldNotifySuccessImmediately()) {
            LogLevelHolder.debug(
                "SeedCardEngine",
                "${engine.cardUniqueKey},handleNotifyResultImmediatelyOrDelay,startSeedling,onLoadFinished,notify onSuccess,view = ${engine.seedling?.view}."
            )
            // Full success is reported only in this branch. Otherwise DelayNotifyTask later
            // reports a partial success.
            engine.seedling?.apply {
                engine.loadCallback.onSuccess(view)
            }
        } else if (engine.isWaitingCardData) {
            // The flag is set only when a delay task is posted and cleared when it runs. Posting
            // again here would notify twice.
            LogLevelHolder.warn(
                "SeedCardEngine",
                engine.cardUniqueKey + ",handleNotifyResultImmediatelyOrDelay,isWaitingCardData = true,already posted delay task,do nothing."
            )
        } else {
            // 需等待卡片数据：超时后再通知
            LogLevelHolder.info(
                "SeedCardEngine",
                "${engine.cardUniqueKey},handleNotifyResultImmediatelyOrDelay,startSeedling,onLoadFinished,post delay notify task,delay = ${engine.cardInfo.waitCardDataTimeOut} seconds."
            )
            // Set before posting, so a repeated onLoadFinished takes the branch above instead of
            // posting a second task.
            engine.isWaitingCardData = true
            // waitCardDataTimeOut is in seconds. For example, a value of 3 gives a 3000 ms delay.
            engine.handler.postDelayed(engine.delayNotifyTask, engine.cardInfo.waitCardDataTimeOut * 1000L)
        }
        // 立刻将需要推送的数据下发给组件。
        engine.doUpdateCardData()

        LogLevelHolder.info(
            "SeedCardEngine",
            "${engine.cardUniqueKey},executePendingTasks begin,pendingTasks size = ${engine.pendingTasks.size}"
        )
        // Tasks queued before loading finished run only now, after the seedling, notification and
        // card data are in place. Iterating and clearing happen under the list's monitor. Clearing
        // afterwards keeps each task from running a second time.
        synchronized(engine.pendingTasks) {
            engine.pendingTasks.forEach {
                it()
            }
            engine.pendingTasks.clear()
        }
    }

    override fun onFirstFrame(seedling: ISeedling, view: View?) {
        LogLevelHolder.info("SeedCardEngine", "${engine.cardUniqueKey},onFirstFrame,seedling = $seedling,view = $view")
        // Forwarded even when view is null; the seedling argument is only logged.
        engine.loadCallback.onFirstFrame(view)
    }
}
