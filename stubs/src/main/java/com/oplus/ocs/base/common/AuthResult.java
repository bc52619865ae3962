// Stand-in for the answer of the vendor's OCS authentication SDK, which can't be had (see AuthenticateHelper).
package com.oplus.ocs.base.common;

public final class AuthResult {
    private final String packageName;
    private final int errorCode;

    public AuthResult(String packageName, int errorCode) {
        this.packageName = packageName;
        this.errorCode = errorCode;
    }

    public String getPackageName() {
        return packageName;
    }

    /** 1001 means the package is authorised. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The permissions granted with the answer; a refused check grants none. */
    public int[] getPermissions() {
        return new int[0];
    }

    @Override
    public String toString() {
        return "AuthResult(" + packageName + ", " + errorCode + ")";
    }
}
