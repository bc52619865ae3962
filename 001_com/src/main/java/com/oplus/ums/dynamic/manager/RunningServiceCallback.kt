/*
 * Answers calls from the remote engine through the IRemoteCallback binder stub. updateData parses
 * the seedling card JSON and the option string and hands the data to RunningServiceHelper,
 * choosing the car-card path or the ordinary card path. checkPermission maps the stored permission
 * state to 1 or -1, and getUpkPath asks ServiceInstaller for the package path. updateData catches
 * every Throwable, so its failures are logged and never raised back to the caller.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ms.dynamic.manager.IRemoteCallback
import com.oplus.ums.common.encrypt.Base64Encryptor
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.CommonUtils2 as CommonUtils
import com.oplus.ums.permission.impl.PermissionConfig
import com.oplus.ums.permission.impl.PermissionResult
import com.oplus.ums.permission.impl.PermissionStorageImpl
import com.garsatia.server.content.servicedeploy.ServiceInstaller
import org.json.JSONObject

/**
 * Holds the helper that is passed through to each RunningServiceHelper update call.
 */
internal class RunningServiceCallback(private val helper: RunningServiceHelper) : IRemoteCallback.Stub() {

    /**
     * 卡片更新后调用此方法更新数据
     * @param seedlingCardInfo 卡片信息JSON串
     * @param data 数据字符串
     * @param option 选项JSON串
     */
    override fun updateData(seedlingCardInfo: String, data: String?, option: String?) {
        // Release builds log the data only after Base64Encryptor with
        // RunningServiceHelper.encryptor; other builds log it as plain text.
        if (ApplicationUtil.isReleaseBuild(UmsEnv.getApplicationContext())) {
            val result = if (null != data) Base64Encryptor.encrypt(data, RunningServiceHelper.encryptor) else ""
            LogUtils.infoAtLevel(
                10, "RunningServiceHelper",
                "updateData, seedlingCardInfo: " +
                    "$seedlingCardInfo, option: $option, dataLength: ${data?.length} encryptData = $result"
            )
        } else {
            LogUtils.infoAtLevel(
                10, "RunningServiceHelper",
                "updateData, seedlingCardInfo: $seedlingCardInfo, option: $option" +
                    ", dataLength: ${data?.length} data = $data"
            )
        }

        @Suppress("TooGenericExceptionCaught")
        try {
            var serviceId = ""
            val seedlingCardInfoJson = JSONObject(seedlingCardInfo)
            // 从seedlingCardId中取serviceId（以&分隔的第4段）
            val pureSeedlingId = seedlingCardInfoJson.optString("seedlingCardId")
            // Example: "a&b&c&svc1&d" gives serviceId "svc1"; with fewer than four segments
            // serviceId stays empty and the update still proceeds.
            pureSeedlingId.split("&").getOrNull(3)?.let {
                serviceId = it
            }
            val serviceInstanceId = seedlingCardInfoJson.optString("serviceInstanceId")
            LogUtils.info("RunningServiceHelper", "updateData, serviceId = $serviceId")

            // 将option转化成json串
            @Suppress("SwallowedException", "TooGenericExceptionCaught")
            val optionJson = try {
                if (option != null) {
                    JSONObject(option)
                } else {
                    null
                }
            } catch (e: Throwable) {
                // A malformed option string is treated like a missing one, so the update goes on
                // to the ordinary card path instead of failing.
                LogUtils.printError("RunningServiceHelper", "updateData, create optionJson error: $e")
                null
            }

            // The car-card path is taken when the option holds a carLauncher JSON object; that
            // object and the whole option are passed on.
            optionJson?.optJSONObject("carLauncher")?.let { carCardJson ->
                RunningServiceHelper.updateCarCards(
                    helper,
                    serviceId,
                    seedlingCardInfoJson,
                    serviceInstanceId,
                    data,
                    optionJson,
                    carCardJson
                )
            } ?: let {
                LogUtils.infoAtLevel(10, "RunningServiceHelper", "updateData, carOptionJson is null")
                // Receives the raw seedlingCardId as well as the parsed JSON, and optionJson may
                // be null here.
                RunningServiceHelper.updateCardData(
                    helper,
                    serviceId,
                    pureSeedlingId,
                    seedlingCardInfoJson,
                    serviceInstanceId,
                    data,
                    optionJson
                )
            }
        } catch (e: Throwable) {
            LogUtils.printError("RunningServiceHelper", "updateData, error: $e")
        }
    }

    /**
     * 检查权限
     */
    override fun checkPermission(serviceId: String, permissionName: String): Int {
        LogUtils.debug(
            "PermissionHelper",
            "check permission."
        )
        // Both checks must pass before storage is read; an invalid id or a permission name outside
        // PermissionConfig.supportedPermissions is refused without a lookup.
        val isValid = CommonUtils.isServiceIdValid(serviceId) &&
            PermissionConfig.supportedPermissions.contains(permissionName)
        LogUtils.debug("PermissionHelper", "check parameter validity result: $isValid")
        val permissionResult = if (isValid) {
            LogUtils.debug("PermissionHelper", "check parameter validity success, check urt permission")
            LogUtils.debug("PermissionHelper", "check urt permission")
            // 返回8时视为授权通过
            val urtResult = if (PermissionStorageImpl.getPermission(serviceId, permissionName) == 8) {
                PermissionResult.ACCEPT
            } else {
                PermissionResult.REFUSED
            }
            LogUtils.debug("PermissionHelper", "check urt permission result: $urtResult")
            urtResult
        } else {
            LogUtils.debug("PermissionHelper", "check parameter validity failed.")
            PermissionResult.REFUSED
        }
        // Result code: 1 when accepted, -1 for every refusal, invalid input included.
        return (if (permissionResult == PermissionResult.ACCEPT) 1 else -1)
            .also {
                LogUtils.infoAtLevel(
                    10, "RunningServiceHelper",
                    "registerRemoteCallback checkPermission = $permissionName,result = $it"
                )
            }
    }

    /**
     * 获取服务upk包的路径
     * @param serviceId 服务的id
     * @param aldeVikCode
     */
    override fun getUpkPath(serviceId: String, aldeVikCode: Long): String? {
        LogUtils.infoAtLevel(
            10, "RunningServiceHelper",
            "registerRemoteCallback getUpkPath = $serviceId, aldeVikCode = $aldeVikCode"
        )
        // ServiceInstaller takes the arguments in the reverse order of this method's parameters.
        return ServiceInstaller.getUpkPath(aldeVikCode, serviceId)
    }
}
