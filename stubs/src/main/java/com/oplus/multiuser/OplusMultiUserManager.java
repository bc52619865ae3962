// Stand-in for the vendor OS's OplusMultiUserManager, which only the vendor's devices have: no user is a second system user.
package com.oplus.multiuser;

import android.os.UserHandle;

public class OplusMultiUserManager {
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    public boolean isMultiSystemUserHandle(UserHandle userHandle) {
        return false;
    }

    public boolean isMultiSystemUserId(int userId) {
        return false;
    }
}
