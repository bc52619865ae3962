// Stand-in for the account SDK's runtime environment (the vendor's sign-in SDK can't be had): this is
// not the vendor's export (overseas) build.
package com.platform.usercenter.tools.os;

import android.content.Context;

public final class UCRuntimeEnvironment {
    public static boolean sIsExp = false;

    private UCRuntimeEnvironment() {
    }

    public static void init(Context context) {
    }
}
