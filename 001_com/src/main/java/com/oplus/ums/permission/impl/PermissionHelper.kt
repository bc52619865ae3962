/*
 * Checks a service id and permission pair, returning true only when CommonUtils2 accepts the id
 * and PermissionConfig lists the permission.
 */
package com.oplus.ums.permission.impl

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.CommonUtils2

object PermissionHelper {
    fun isValidPermission(serviceId: String, permission: String): Boolean {
        // Because && short-circuits, a rejected id skips the permission list lookup.
        val isValid =
            (CommonUtils2.isServiceIdValid(serviceId)
                    && PermissionConfig.getPermissions().contains(permission))
        LogUtils2.d("PermissionHelper") { "check parameter validity result: " + isValid }
        return isValid
    }
}
