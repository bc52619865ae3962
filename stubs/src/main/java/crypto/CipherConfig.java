// Stand-in for the white-box cipher SDK's configuration, which can't be had: it keeps the app's key
// record and context. The SDK provisions the white-box key config (keyConfig) on the vendor's
// devices; no such provisioning exists here, so keyConfig stays null and encrypted files are refused.
package crypto;

import android.content.Context;

public final class CipherConfig {
    private static final CipherConfig INSTANCE = new CipherConfig();

    public KeyValueRecord keyValueRecord;
    public Context context;
    public KeyConfig keyConfig;

    public static CipherConfig getInstance() {
        return INSTANCE;
    }

    /** The white-box key inputs of an app. */
    public static final class KeyConfig {
        public String appId;
        public String skInput;
        public String hmacInput;
        public String gcmKeyInput;
        public int keyIndex;
    }
}
