/*
 * Reads two switch states from content providers. The headset entrance state is delivered through
 * the single listener field, and the master switch state is returned directly as a Boolean.
 * getSubdomainUri picks either a fixed fluid-settings URI or a sub_domain_info path under the
 * AdviceUtils authority, and checkHeadsetSwitchStatus parses the cursor in the matching layout.
 * Both checks report off early when the assistant agreement is off outside the combine version,
 * and both log provider errors instead of throwing them. The headset result reaches callers only
 * if listener was set before the call.
 */
package com.oplus.ums.common.switches

import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

object SwitchStatusHelper {

    @JvmField
    var listener: SwitchListener? = null

    fun interface SwitchListener {
        fun onStatusChanged(isOn: Boolean)
    }

    @JvmStatic
    fun checkHeadsetSwitchStatus() {
        // When fluid settings are supported, the agreement check is skipped and the provider query
        // always runs.
        val isSupportFluidSetting = SwitchStatusFull.instance.isSupportFluidSettings()
        if (isSupportFluidSetting) {
            LogUtils2.debug(TAG_SWITCH_STATUS_HELPER, "checkHeadsetSwitchStatus, support fluid settings")
        } else if (AssistantAgreementQuery.queryStatus(UmsEnv.getApplicationContext()) == AssistantAgreementStatus.STATUS_OFF
            && !CombineVersionHelper.isCombineVersion()
        ) {
            LogUtils2.debug(
                TAG_SWITCH_STATUS_HELPER,
                "checkHeadsetSwitchStatus, getAssistantAgreementStatus return StatusOff"
            )
            // Reports off without touching any provider.
            listener?.onStatusChanged(false)
            return
        }
        runCatching {
            val subdomainUri = getSubdomainUri()
            // If no client can be acquired, nothing happens and the listener is not called.
            // Exceptions from acquiring or querying end in onFailure.
            UmsEnv.getApplicationContext().contentResolver.acquireUnstableContentProviderClient(subdomainUri)
                ?.use { providerClient ->
                    if (SwitchStatusFull.instance.isSupportFluidSettings()) {
                        providerClient.query(subdomainUri, null, null, null)?.use { cursor ->
                            cursor.moveToFirst()
                            val columnIndex: Int = cursor.getColumnIndex("subdomainSwitch")
                            val status: Int = cursor.getInt(columnIndex)
                            LogUtils2.debug(
                                TAG_SWITCH_STATUS_HELPER,
                                "doCheckHeadsetSwitchStatus, status:$status subdomainUri:$subdomainUri"
                            )
                            listener?.onStatusChanged(status == 1)
                        }
                    } else {
                        providerClient
                            .query(subdomainUri, null, null, null, null)
                            ?.use { cursor ->
                                while (cursor.moveToNext()) {
                                    // Rows whose sub_domain_key is null are skipped.
                                    val subDomainKey = cursor.getColumnIndex("sub_domain_key").let {
                                        if (cursor.isNull(it))
                                            null
                                        else
                                            cursor.getString(it)
                                    } ?: continue
                                    // A null switch_status leaves status null, which is not equal
                                    // to 1, so it reports off.
                                    val status = cursor.getColumnIndex("switch_status").let {
                                        if (cursor.isNull(it))
                                            null
                                        else
                                            cursor.getInt(it)
                                    }
                                    LogUtils2.debug(
                                        TAG_SWITCH_STATUS_HELPER,
                                        "doCheckHeadsetSwitchStatus, sub_domain_key:$subDomainKey status:$status subdomainUri:$subdomainUri"
                                    )
                                    // Only the first row keyed entrance_headset is reported, and
                                    // the rows after it are not read. For example, rows (other, 1)
                                    // then (entrance_headset, 0) give the listener false. If no
                                    // row matches, the listener is never called.
                                    if (subDomainKey != KEY_ENTRANCE_HEADSET_SETTINGS) continue
                                    listener?.onStatusChanged(status == 1)
                                    break
                                }
                            }
                    }
                }
        }.onFailure {
            LogUtils2.warn(TAG_SWITCH_STATUS_HELPER, "doCheckHeadsetSwitchStatus, acquireUnstableContentProviderClient e =$it")
        }
    }

    @JvmStatic
    fun checkXiaobuSwitchStatus(): Boolean {
        // Same agreement gate as the headset check, but the result is returned as false instead of
        // being sent to the listener.
        if (AssistantAgreementQuery.queryStatus(UmsEnv.getApplicationContext()) == AssistantAgreementStatus.STATUS_OFF
            && !CombineVersionHelper.isCombineVersion()
        ) {
            LogUtils2.debug(
                TAG_SWITCH_STATUS_HELPER,
                "checkXiaobuSwitchStatus, getAssistantAgreementStatus return StatusOff"
            )
            return false
        }
        // The last row read decides the result
        var masterSwitchStatus: Int? = 0
        // The starting value of 0 means that a missing client, an empty cursor or a failed query
        // all produce false.
        runCatching {
            val masterUri: Uri = Uri.parse("content://${AdviceUtils.getAdviceSettingsAuthority(UmsEnv.getApplicationContext())}/master_switch_status")
            UmsEnv.getApplicationContext().contentResolver.acquireUnstableContentProviderClient(masterUri)
                ?.use { providerClient ->
                    providerClient.query(masterUri, null, null, null, null)
                        ?.use { cursor ->
                            while (cursor.moveToNext()) {
                                // A null column value stays null and is not equal to 1.
                                masterSwitchStatus = cursor.getColumnIndex("master_switch_status").let {
                                    if (cursor.isNull(it))
                                        null
                                    else
                                        cursor.getInt(it)
                                }
                                LogUtils2.debug(
                                    TAG_SWITCH_STATUS_HELPER,
                                    "doCheckXiaobuSwitchStatus, master_switch_status:$masterSwitchStatus masterUri:$masterUri"
                                )
                            }
                        }
                }
        }.onFailure {
            LogUtils2.warn(TAG_SWITCH_STATUS_HELPER, "doCheckXiaobuSwitchStatus, acquireUnstableContentProviderClient e =$it")
        }
        // For example, rows 1 then null give null and so false, while rows null then 1 give true.
        val result = masterSwitchStatus == STATUS_MASTER_SWITCH_ON
        LogUtils2.info(TAG_SWITCH_STATUS_HELPER, "doCheckXiaobuSwitchStatus,result = $result")
        return result
    }

    @JvmStatic
    fun getSubdomainUri(): Uri {
        return if (SwitchStatusFull.instance.isSupportFluidSettings()) Uri.parse(ENTRANCE_QUERY_FLUID_SWITCH_URI) else Uri.parse("content://${
            AdviceUtils.getAdviceSettingsAuthority(UmsEnv.getApplicationContext())}/$SUBDOMAIN_URI_PATH")
    }
}

private const val TAG_SWITCH_STATUS_HELPER = "SwitchStatusHelper"
private const val SUBDOMAIN_URI_PATH = "sub_domain_info"
/**
 * Used both to match rows in the sub_domain_info layout and as the last path segment of
 * ENTRANCE_QUERY_FLUID_SWITCH_URI.
 */
const val KEY_ENTRANCE_HEADSET_SETTINGS = "entrance_headset"
private const val STATUS_MASTER_SWITCH_ON = 1
const val ENTRANCE_QUERY_FLUID_SWITCH_URI = "content://com.oplus.garsatia.ums.settings/query_subdomain_switch/$KEY_ENTRANCE_HEADSET_SETTINGS"
