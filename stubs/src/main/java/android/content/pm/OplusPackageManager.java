// Stand-in for the vendor OS's OplusPackageManager, which only the vendor's devices have: no package is ever frozen, so unfreezing always succeeds.
package android.content.pm;

import android.content.Context;

public class OplusPackageManager {
    public static final int STATE_NOT_FREEZED = 1;

    public OplusPackageManager(Context context) {
    }

    public int getOplusFreezePackageState(String packageName, int userId) {
        return STATE_NOT_FREEZED;
    }

    public boolean isClosedSuperFirewall() {
        return false;
    }

    public int oplusUnFreezePackage(String packageName, int userId, int type, int flag, String operation) {
        return 0;
    }
}
