// Stand-in for the white-box cipher SDK's app key record, which can't be had (see CipherConfig).
package crypto;

public final class KeyValueRecord {
    public String appSecret;
    public String appName;
    public String appId;
    public String businessId;
    public int mode;
}
