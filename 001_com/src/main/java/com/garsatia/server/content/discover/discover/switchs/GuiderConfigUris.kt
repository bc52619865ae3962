/*
 * Builds the content Uri for the guider_config path under the assistant screen config authority.
 */
package com.garsatia.server.content.discover.discover.switchs

import android.net.Uri

val guiderConfigUri: Uri = Uri.withAppendedPath(
    Uri.parse("content://com.coloros.assistantscreen.config"),
    "guider_config"
)
