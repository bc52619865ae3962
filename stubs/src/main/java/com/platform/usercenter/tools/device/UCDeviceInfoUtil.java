// Stand-in for the account SDK's device helper (the vendor's sign-in SDK can't be had): this device is
// none of the vendor's brands.
package com.platform.usercenter.tools.device;

import android.content.Context;

public final class UCDeviceInfoUtil {
    private UCDeviceInfoUtil() {
    }

    public static boolean isRed(Context context) {
        return false;
    }
}
