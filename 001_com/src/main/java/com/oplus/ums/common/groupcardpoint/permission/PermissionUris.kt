/*
 * Builds content URIs when the object is first accessed. Most point at keys in Global settings,
 * deepthinker points at a key in Secure settings, and the guider config sits under its own
 * provider authority.
 */
package com.oplus.ums.common.groupcardpoint.permission

import android.net.Uri
import com.oplus.providers.ProvidersUris

object PermissionUris {
    val metisToggleUri =
        Uri.withAppendedPath(ProvidersUris.GlobalSettingsUris.contentUri, "metis_strengthen_service_toggle")
    val deepthinkerUri =
        Uri.withAppendedPath(ProvidersUris.SecureSettingsUris.contentUri, "key_com_oplus_deepthinker")
    val guiderConfigUri =
        Uri.withAppendedPath(Uri.parse("content://com.coloros.assistantscreen.config"), "guider_config")
    val groupCardUsedUri =
        Uri.withAppendedPath(ProvidersUris.GlobalSettingsUris.contentUri, "group_card_used_state")
    val componentPosUri =
        Uri.withAppendedPath(ProvidersUris.GlobalSettingsUris.contentUri, "group_card_component_pos")
    val sceneServiceUri =
        Uri.withAppendedPath(ProvidersUris.GlobalSettingsUris.contentUri, "key_com_coloros_sceneservice")
}
