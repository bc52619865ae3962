/*
 * Acts as the client side of one ULE service and links its callbacks to the manager that created
 * it. Permission checks and card data go to the manager's staticManagerApi, and share URIs are
 * confined to the service's share space. Load and error report to a caller waiting on cleanLatch,
 * error also through resultCode, and load, error and exit keep the manager's serviceTags map of
 * service paths up to date. On exit, a fresh lock is put into serviceLocks for the clean task; a
 * later load waits up to a second for it.
 */
package com.oplus.ums.dynamic.manager.impl

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.oplus.pantanal.seedling.file.FileShareHelper
import com.oplus.ule.ULEService
import com.oplus.ule.ULEServiceClient
import com.oplus.ums.common.encrypt.Base64Encryptor
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.servicespace.ServiceSpaceManager
import com.oplus.ums.common.servicespace.SpaceUtils
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.dynamic.utils.CleanShareSpaceTaskUtil

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref

import org.json.JSONException

internal class ULEServiceClientImpl(
    private val serviceInfo: UleServiceWrapper,
    private val manager: UleServiceManagerImpl,
    private val serviceId: String,
    private val context: Context,
    private val cleanLatch: CountDownLatch,
    private val resultCode: Ref.ObjectRef<Int?>
) : ULEServiceClient() {

    override fun addImageResource(service: ULEService?, value: Byte) {
        LogUtils2.log(10, TAG, "addImageResource")
    }

    override fun checkPermission(permission: String?): Int {
        // -1 when no permission is given
        var result: Int = -1
        if (permission != null) {
            LogUtils2.log(10, TAG, "checkPermission: permission = $permission")
            result = manager.staticManagerApi.checkPermission(serviceId, permission)
        }
        return result
    }

    override fun getShareResBaseUri(filePath: String): Uri? {
        LogUtils2.log(10, TAG, "getShareResBaseUri filePath: $filePath")
        val sharePath = SpaceUtils.getSpacePath(context, serviceId, "ums_share_space")

        val shareFile = File(sharePath)
        if (!shareFile.exists()) {
            ServiceSpaceManager.getServicePath(context, serviceId)
        }
        // A path that leaves the share space gets null instead of a URI.
        if (!isInsideDir(shareFile, filePath)) {
            LogUtils2.warn(TAG, "getShareResBaseUri: filePath is outside the share space")
            return null
        }
        val pathString = "${shareFile.absolutePath}${File.separator}$filePath"
        val uri = FileShareHelper.getShareFileUriByAuthority(pathString, context, "com.oplus.pantanal.ums.ResProvider")
        LogUtils2.log(10, TAG, "getShareResBaseUri uri= $uri")
        return uri
    }

    private fun isInsideDir(baseDir: File, relativePath: String): Boolean {
        return try {
            val base = baseDir.canonicalFile
            val target = File(base, relativePath).canonicalFile
            // Canonical forms resolve dot segments and symlinks. With base /s/share, the path ../x
            // becomes /s/x and fails. The added separator keeps a sibling such as /s/share2 from
            // matching, and an empty path resolves to the base itself and passes. If the path
            // cannot be canonicalised, it counts as outside.
            target == base || target.path.startsWith(base.path + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    override fun getShareResDir(): String {
        LogUtils2.log(10, TAG, "getShareResDir")
        return ServiceSpaceManager.getServicePath(context, serviceId)
    }

    override fun onError(service: ULEService?, errorCode: Int) {
        LogUtils2.log(10, TAG, "onError: $errorCode")
        // The code is stored before the countdown, so a caller released from cleanLatch's await
        // sees it.
        resultCode.element = errorCode
        manager.serviceTags.remove(serviceInfo.serviceId)
        cleanLatch.countDown()
    }

    override fun onExit(service: ULEService, option: Bundle?) {
        LogUtils2.log(10, TAG, "onExit")
        val serviceTag = serviceInfo.serviceId
        manager.serviceTags.remove(serviceTag)
        // This lock replaces any earlier one for this service id, and the clean task's completion
        // callback removes it from serviceLocks.
        val lock = ReentrantLock()
        manager.serviceLocks[serviceId] = lock
        val runningServicePaths = manager.serviceTags
        // The clean task receives the same serviceTags map, which no longer holds this service's
        // tag.
        CleanShareSpaceTaskUtil.startCleanTask(serviceTag, runningServicePaths, lock) {
            manager.serviceLocks.remove(serviceId)
        }
    }

    override fun onLoad(uleService: ULEService) {
        LogUtils2.log(10, TAG, " onLoad: uService.serviceId = ${serviceInfo.serviceId}")
        val targetLock = manager.serviceLocks.get(serviceId)
        val targetServiceId = serviceInfo.serviceId
        val locker = targetLock
        // When no lock is stored, or the lock stays held past one second, the path is still
        // recorded, just without holding the lock.
        if (locker != null && locker.tryLock(1, TimeUnit.SECONDS)) {
            try {
                val targetLock = manager.serviceTags
                targetLock.put(
                    targetServiceId,
                    ServiceSpaceManager.getServicePath(context, targetServiceId)
                )
                LogUtils2.debug(TAG, "ULEServiceClient onLoad: tryLock success")
            } finally {
                locker.unlock()
            }
        } else {
            val targetLock = manager.serviceTags
            targetLock.put(
                targetServiceId,
                ServiceSpaceManager.getServicePath(context, targetServiceId)
            )
            LogUtils2.debug(TAG, "ULEServiceClient onLoad: tryLock failed")
        }
        // The countdown comes after the put, so a caller waiting on cleanLatch finds the entry
        // already in serviceTags.
        cleanLatch.countDown()
    }

    override fun storagePath(): String {
        // Storage uses the ums_service_space name, while shared resources use ums_share_space.
        return SpaceUtils.createSpace(context, serviceId, "ums_service_space")
    }

    override fun updateData(seedlingCardInfo: String, data: String?, option: String?) {
        // Release builds log only the Base64Encryptor output, and null data is logged as an empty
        // string; other builds log the raw data.
        if (ApplicationUtil.isReleaseBuild(UmsEnv.getApplicationContext())) {
            val encryptData = if (data != null) {
                Base64Encryptor.encrypt(data, RunningServiceHelper.encryptor)
            } else {
                ""
            }
            LogUtils2.log(
                10,
                TAG,
                "updateData, seedlingCardId = $seedlingCardInfo, dataLength: ${data?.length} data = $encryptData, option = $option"
            )
        } else {
            LogUtils2.log(
                10,
                TAG,
                "updateData, seedlingCardId = $seedlingCardInfo, dataLength: ${data?.length} data = $data, option = $option"
            )
        }
        // An empty card id ends the call after logging, so nothing reaches staticManagerApi.
        if (seedlingCardInfo.isEmpty()) {
            return
        }
        try {
            manager.staticManagerApi.updateData(seedlingCardInfo, data, option)
        } catch (e: JSONException) {
            LogUtils2.errorPrefixed(TAG, "parse seedlingCardInfo failed:${e.message}")
        }
    }

    private companion object {
        const val TAG = "ULEServiceManagerImpl"
    }
}
