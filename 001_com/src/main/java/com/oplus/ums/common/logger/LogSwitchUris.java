/*
 * Holds one content URI constant, parsed once when the class loads.
 */
package com.oplus.ums.common.logger;

import android.net.Uri;

public final class LogSwitchUris {

    public static final Uri logSwitchUri = Uri.parse("content://com.oplus.garsatia.ums.decision/log_switch_status");
}
