package com.oplus.channel.server.factory

import android.content.Context

/**
 * Platform hook for waking a frozen client process; it may be absent, in which case callers skip
 * unfreezing.
 */
interface SystemApiClient {
    /**
     * 解冻packageName所在进程
     * @param context 当前的context
     * @param packageName packageName
     * @return 解冻状态，true表示解冻成功，false表示解冻失败
     */
    fun unfreezeClientPackage(context: Context, packageName: String) :Boolean
}
