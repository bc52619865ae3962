// Stand-in for the vendor OS's OppoPackageManager, which only the vendor's devices have: no package is ever frozen, so unfreezing always succeeds.
package android.content.pm;

import android.content.Context;

public class OppoPackageManager {
    public static final int STATE_NOT_FREEZED = 1;

    public OppoPackageManager(Context context) {
    }

    public int getOppoFreezePackageState(String packageName, int userId) {
        return STATE_NOT_FREEZED;
    }

    public boolean isClosedSuperFirewall() {
        return false;
    }

    public int oppoUnFreezePackage(String packageName, int userId, int type, int flag, String operation) {
        return 0;
    }
}
