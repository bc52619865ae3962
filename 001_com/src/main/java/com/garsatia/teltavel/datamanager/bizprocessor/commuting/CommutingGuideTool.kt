package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 通勤卡片授权状态：通勤路线规划所需的定位权限是否都已授予
 */
object CommutingGuideTool {
    fun checkCommuteCardAuthStatus(context: Context): Boolean = CarMapUtils.locationPermissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
