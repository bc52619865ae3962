// Stand-in for the vendor's wrapper of the hidden android.os.UserHandle members, which can't be had:
// the system user's id, and this process's user id worked out from its uid as the framework does.
package com.oplus.wrapper.os;

public final class UserHandle {
    public static final int USER_SYSTEM = 0;

    private UserHandle() {
    }

    public static int myUserId() {
        return android.os.Process.myUid() / 100000;
    }
}
