// Stand-in for the vendor framework's OplusSystemProperties, which only the vendor's devices carry: it
// reads the property through the system property wrapper and answers "" where the key is missing.
package android.os;

public final class OplusSystemProperties {
    private OplusSystemProperties() {
    }

    public static String get(String key) {
        return com.oplus.wrapper.os.SystemProperties.get(key, "");
    }
}
