// Stand-in for the account SDK's token bean (the vendor's sign-in SDK can't be had): the token that a
// signed-in account's requests carry, with the device and account it was given to.
package com.platform.usercenter.account.ams.apis.beans;

public class AcAccountToken {
    public final String accessToken;
    public final String deviceId;
    public final String id;
    public final String brand;
    public final String country;
    public final String idc;

    public AcAccountToken(String accessToken, String deviceId, String id, String brand, String country, String idc) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.id = id;
        this.brand = brand;
        this.country = country;
        this.idc = idc;
    }
}
