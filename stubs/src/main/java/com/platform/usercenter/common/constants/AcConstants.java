// Stand-in for the account SDK's constants (the vendor's sign-in SDK can't be had): the packages of the
// vendor's account apps, which the SDK keeps hidden and which this stand-in doesn't name; each is a
// package that no device here has, so every lookup finds no account app.
package com.platform.usercenter.common.constants;

public final class AcConstants {
    public static final String PACKAGE_NAME_OPS_ACCOUNT = "standin.account.ops";
    public static final String PACKAGE_NAME_OPUSERCENTER = "standin.account.opusercenter";

    private AcConstants() {
    }

    public static String getPackageNameNewUserCenterXor8() {
        return "standin.account.usercenter";
    }

    public static String getHTPackageName() {
        return "standin.account.ht";
    }

    public static String getGreenPackageName() {
        return "standin.account.green";
    }

    public static String getPackageNameNewAccountUserCenterXor8() {
        return "standin.account.newusercenter";
    }
}
