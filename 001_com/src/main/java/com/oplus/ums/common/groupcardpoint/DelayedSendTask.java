/*
 * Runnable that, when run, logs and schedules an empty DELAY_MESSAGE on the handler of the shared
 * GroupCardPointManager.
 */
package com.oplus.ums.common.groupcardpoint;

import com.oplus.ums.common.logger.LogUtils2;

public final class DelayedSendTask implements Runnable {
    @Override
    public final void run() {
        // Looks up the manager each time it runs instead of holding a reference.
        GroupCardPointManager manager = GroupCardPointManager.Companion.getInstance();
        LogUtils2.print("GroupCardPointManager", "sendGroupCardPointDelay");
        // Posts the group card point message again after 20 minutes.
        manager.getHandler().sendEmptyMessageDelayed(GroupCardPointManager.DELAY_MESSAGE, 1200000L);
    }
}
