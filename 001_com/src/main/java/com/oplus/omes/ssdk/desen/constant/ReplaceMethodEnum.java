package com.oplus.omes.ssdk.desen.constant;

/**
 * How sensitive data is replaced; the constant name is the method name used in the configs and
 * strategies.
 */
public enum ReplaceMethodEnum {
    Mask,
    AllMask,
    Fiction,
    Encode,
    Drop
}
