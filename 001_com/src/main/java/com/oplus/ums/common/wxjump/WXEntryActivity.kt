/*
 * Transparent activity that logs its creation and closes itself at once from onCreate, with
 * transparent status and navigation bars so nothing visible appears.
 */
package com.oplus.ums.common.wxjump

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

class WXEntryActivity : AppCompatActivity() {

    /**
     * Logs after super.finish, which onCreate calls right away.
     */
    override fun finish() {
        super.finish()
        LogUtils.d(TAG, "finish")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        LogUtils.d(TAG, "onCreate")
        // 透明窗口，创建后立即关闭
        finish()
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
