/*
 * Callback that, when invoked, removes the screenshot cached under the wrapper's timestamp and
 * scene key.
 */
package garsatia.appplugin.groupcard.childcard

import screenshot.ScreenshotCache

internal class GroupCardLoadCallBackInvoker(
    private val wrapper: GroupChildCardWrapper
) : Function0<Unit> {
    override fun invoke() {
        ScreenshotCache.store.remove(
            wrapper.groupCardTimeStamp,
            wrapper.getSceneData().key
        )
    }
}
