/*
 * Tells whether an activity is currently shown embedded beside another through Jetpack
 * WindowManager's ActivityEmbeddingController, and logs the answer.
 */
package ums.util

import androidx.fragment.app.FragmentActivity
import androidx.window.embedding.ActivityEmbeddingController
import com.oplus.ums.common.logger.LogUtils2

object FoldScreenUtils {
    private const val TAG = "FoldScreenUtils"


    /**
     * @description:  判断是否处于分屏模式
     * @param {Activity} activity
     * @return {*} true 分屏 false 未分屏
     */
    @JvmStatic
    fun isActivityEmbedded(activity: FragmentActivity): Boolean {
        return try {
            val isActivityEmbedded =
                ActivityEmbeddingController.getInstance(activity).isActivityEmbedded(activity)
            LogUtils2.debug(
                TAG,
                "isActivityEmbedded,isActivityEmbedded = $isActivityEmbedded"
            )
            isActivityEmbedded
        } catch (e: Throwable) {
            LogUtils2.error(TAG, "isActivityEmbedded is failed : $e")
            // Any Throwable from the controller is logged and reported as not embedded, so a
            // failure and a non-embedded activity return the same false.
            false
        }
    }

}
