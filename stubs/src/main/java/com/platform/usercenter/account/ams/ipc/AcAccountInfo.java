// Stand-in for the account SDK's account data (the vendor's sign-in SDK can't be had): the fields the
// app reads.
package com.platform.usercenter.account.ams.ipc;

public class AcAccountInfo {
    public String userName;
    public boolean nameHasModified;
}
