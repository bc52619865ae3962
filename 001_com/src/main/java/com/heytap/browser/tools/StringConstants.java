/*
 * Holds named string constants, each produced when the class loads by passing a byte array through
 * decode, which reads the bytes as UTF-8. The feature names, property keys and version prefixes
 * that SystemFeature uses come from here.
 */
package com.heytap.browser.tools;

public final class StringConstants {

    public static final String manufacturerKey = decode(new byte[]{});
    public static final String secondText = decode(new byte[]{});
    public static final String thirdText = decode(new byte[]{});
    public static final String logTag = decode(new byte[]{});
    public static final String fifthText = decode(new byte[]{});
    public static final String sixthText = decode(new byte[]{});
    public static final String seventhText = decode(new byte[]{});
    public static final String eighthText = decode(new byte[]{});
    public static final String ninthText = decode(new byte[]{});
    public static final String tenthText = decode(new byte[]{});
    public static final String eleventhText = decode(new byte[]{});
    public static final String twelfthText = decode(new byte[]{});
    public static final String thirteenthText = decode(new byte[]{});
    public static final String fourteenthText = decode(new byte[]{});
    /**
     * These blank finals get their values in the static block below. Java runs static initializers
     * in textual order, so the four constants declared after this group are already set before
     * that block runs.
     */
    public static final String fifteenthText;
    public static final String cmccOptrFeature;
    public static final String cmccFeature;
    public static final String cmccBookmarkFeature;
    public static final String cmccHomeFeature;
    public static final String cuOptrFeature;
    public static final String cuFeature;
    public static final String ctOptrFeature;
    public static final String ctFeature;
    public static final String genericFeature;
    public static final String osVersionFormat;
    public static final String hardwareKey;
    public static final String qualcommFeature;
    public static final String osVersionProperty;
    public static final String securityFeature;
    public static final String primaryVersionPrefix;
    public static final String secondaryVersionPrefix;
    public static final String lastText;
    public static final String BOARD_PROPERTY = decode(new byte[]{});
    public static final String BOARD_PROPERTY_FALLBACK = decode(new byte[]{});
    public static final String OP_ACCOUNT_KEY_NAME = decode(new byte[]{});
    public static final String CONFIG_ROOT_DIR = decode(new byte[]{});

    static {
        // The result is discarded. The call only runs decode, and no field receives its value.
        decode(new byte[]{});
        fifteenthText = decode(new byte[]{});
        decode(new byte[]{});
        cmccOptrFeature = decode(new byte[]{});
        cmccFeature = decode(new byte[]{});
        cmccBookmarkFeature = decode(new byte[]{});
        cmccHomeFeature = decode(new byte[]{});
        cuOptrFeature = decode(new byte[]{});
        cuFeature = decode(new byte[]{});
        ctOptrFeature = decode(new byte[]{});
        ctFeature = decode(new byte[]{});
        genericFeature = decode(new byte[]{});
        // As with the other unassigned calls in this block, the decoded value is thrown away.
        decode(new byte[]{});
        decode(new byte[]{});
        decode(new byte[]{});
        osVersionFormat = decode(new byte[]{});
        hardwareKey = decode(new byte[]{});
        qualcommFeature = decode(new byte[]{});
        osVersionProperty = decode(new byte[]{});
        securityFeature = decode(new byte[]{});
        decode(new byte[]{});
        decode(new byte[]{});
        decode(new byte[]{});
        primaryVersionPrefix = decode(new byte[]{});
        secondaryVersionPrefix = decode(new byte[]{});
        lastText = decode(new byte[]{});
        decode(new byte[]{});
    }

    /**
     * Reads the bytes as UTF-8. Any Throwable, such as the NullPointerException a null array
     * raises, makes it return null instead of throwing, so a constant built this way can be null.
     */
    public static String decode(byte[] bytes) {
        try {
            // The checked UnsupportedEncodingException that the charset-name constructor declares
            // is the reason the call sits in a try.
            return new String(bytes, "UTF-8");
        } catch (Throwable throwable) {
            return null;
        }
    }
}
