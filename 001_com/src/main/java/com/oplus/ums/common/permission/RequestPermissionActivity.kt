/*
 * A transparent, edge-to-edge activity whose only job is to start a multiple-permission request
 * when it is created and to close itself once the result arrives, whatever was granted.
 */
package com.oplus.ums.common.permission

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.appcompat.app.AppCompatActivity
import com.oplus.ums.common.logger.LogUtils2

class RequestPermissionActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "RequestPermissionActivity"

        @JvmField
        val EMPTY_PERMISSIONS = arrayOf<String>()
    }

    /**
     * Registered while the activity is being constructed, before it is started, as
     * registerForActivityResult requires; the callback ignores the result map and just calls
     * finish.
     */
    val permissionLauncher = registerForActivityResult(
        RequestMultiplePermissions(),
        { finish() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
        LogUtils2.logD(TAG, "request android permission.")
        permissionLauncher.launch(EMPTY_PERMISSIONS)
    }
}
