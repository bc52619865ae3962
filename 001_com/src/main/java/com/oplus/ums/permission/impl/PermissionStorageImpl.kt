/*
 * Stores each service's permission grant state as an integer in a private SharedPreferences file,
 * under keys of the form serviceId-permission. The same lock object guards the lazy creation of
 * the preferences and every read, bulk read, save and removal. This keeps those operations from
 * interleaving. An absent entry reads back as -1.
 */
package com.oplus.ums.permission.impl

import android.content.Context
import android.content.SharedPreferences
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

object PermissionStorageImpl {

    /** 锁 */
    private val lock = Any()

    /** 储存实例 */
    private val preferences: SharedPreferences? by lazy(lock) {
        UmsEnv.applicationContext.getSharedPreferences(
            "storage_permission_pref",
            Context.MODE_PRIVATE
        )
    }

    /**
     *  获取单个权限的授权状态
     */
    fun getPermission(serviceId: String, permission: String): Int {
        LogUtils2.d("PermissionStorageImpl") { "call getPermission. permission: $permission" }
        var result = -1
        synchronized(lock) {
            runCatching {
                // For example, service "a" and permission "cam" read key "a-cam". A missing key or
                // null preferences yield -1, and an exception leaves result at -1.
                result = preferences?.getInt(serviceId + "-" + permission, -1) ?: -1
            }.onFailure {
                LogUtils2.e("PermissionStorageImpl") { "getPermission result: $result error:$it" }
            }
            LogUtils2.d("PermissionStorageImpl") { "getPermission result: $result" }
        }
        return result
    }

    /**
     * 获取批量获取授权状态
     */
    fun getPermissions(serviceId: String): HashMap<String, Int> {
        LogUtils2.d("PermissionStorageImpl") { "call getPermissions." }
        val map = HashMap<String, Int>()
        synchronized(lock) {
            preferences?.all?.forEach {
                // Keys are split at every dash. An id or permission that contains a dash produces
                // more than two parts and is left out of the map.
                val split = it.key.split("-")
                if (split.size == 2 && serviceId == split[0]) {
                    // The cast assumes every stored value is an Int. Any other type throws
                    // ClassCastException.
                    map[split[1]] = it.value as Int
                }
            }
            LogUtils2.d("PermissionStorageImpl") { "getPermissions result: $map" }
        }
        return map
    }

    /**
     *  保存授权状态
     */
    fun savePermission(permissionValue: Int, serviceId: String, permission: String) {
        LogUtils2.d("PermissionStorageImpl") {
            "call savePermission. permission: $permission, value: $permissionValue"
        }
        synchronized(lock) {
            // commit writes synchronously and reports success. When preferences is null, the
            // result is false.
            val result = preferences?.edit()?.putInt(serviceId + "-" + permission, permissionValue)?.commit() ?: false
            LogUtils2.d("PermissionStorageImpl") { "savePermission result: $result" }
        }
    }

    /**
     * 删除权限
     */
    fun removePermissions(serviceId: String, permissions: List<String>): Boolean {
        LogUtils2.d("PermissionStorageImpl") { "call removePermissions permissions: $permissions" }
        synchronized(lock) {
            // All removals share one editor and one commit, so the whole list is written at once.
            // An empty list still commits.
            val result = preferences?.edit()?.let { edit ->
                permissions.forEach {
                    edit.remove(serviceId + "-" + it)
                }
                edit.commit()
            } ?: false
            LogUtils2.d("PermissionStorageImpl") { "removePermissions result: $result" }
            return result
        }
    }
}
