/*
 * Asks OplusMultiUserManager whether the calling process's user id is a multi-system user, logs
 * the answer and returns it, without caching, on each call.
 */
package ums.util;

import com.oplus.multiuser.OplusMultiUserManager;
import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.wrapper.os.UserHandle;

import kotlin.jvm.JvmStatic;

public final class SystemUtil {

    @JvmStatic
    public static final boolean isSystemCloneUser() {
        boolean isCloneUser = OplusMultiUserManager.getInstance().isMultiSystemUserId(UserHandle.myUserId());
        LogUtils2.Companion companion = LogUtils2.Companion;
        companion.log("SystemUtil", "isSystemCloneUser = " + isCloneUser);
        return isCloneUser;
    }
}
