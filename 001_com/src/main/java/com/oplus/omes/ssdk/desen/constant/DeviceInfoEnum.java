package com.oplus.omes.ssdk.desen.constant;

/**
 * The sensitive data types that describe a device; they make up the deviceInfo strategy. None of
 * the configured types is one yet.
 */
public enum DeviceInfoEnum {
    ;

    public static boolean contain(String name) {
        for (DeviceInfoEnum value : values()) {
            if (value.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
