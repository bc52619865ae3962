// Stand-in for the account SDK's id-token payload (the vendor's sign-in SDK can't be had): the account
// fields that the payload of a signed-in account's id token carries.
package com.platform.usercenter.account.ams.apis.beans;

public class IdTokenPayload {
    public String ssoid;
    public String idc;
    public String brand;
    public String country;
}
