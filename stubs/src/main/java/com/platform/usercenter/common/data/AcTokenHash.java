// Stand-in for the account SDK's stored token hash (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.common.data;

public class AcTokenHash {
    public final int tokenHash;

    public AcTokenHash(int tokenHash) {
        this.tokenHash = tokenHash;
    }
}
