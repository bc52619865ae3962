// Stand-in for the vendor's OCS authentication SDK (the device's open-capability authentication service), which can't be had: no service here, so no package is ever authorised.
package com.oplus.ocs.authenticate;

import android.content.Context;

import com.oplus.ocs.base.common.AuthResult;

public final class AuthenticateHelper {
    /** The code of a check that no service answered. */
    public static final int SERVICE_UNAVAILABLE = -1;

    private AuthenticateHelper() {
    }

    /** Checks the capability grant of [packageName] (uid [uid]); always refused here. */
    public static AuthResult checkAuth(Context context, String packageName, int uid) {
        return new AuthResult(packageName, SERVICE_UNAVAILABLE);
    }
}
