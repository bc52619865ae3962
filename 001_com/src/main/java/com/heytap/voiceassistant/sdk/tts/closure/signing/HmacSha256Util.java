/*
 * Computes an HMAC-SHA256 of a UTF-8 string under a UTF-8 string key and spells the 32-byte digest
 * as 64 lowercase hex characters from a lookup table; a null argument or any crypto exception is
 * caught and printed inside the method.
 */
package com.heytap.voiceassistant.sdk.tts.closure.signing;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Util {
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();


    /**
     * Returns the lowercase hex HMAC-SHA256 of content, or an empty string on failure.
     */
    public static String hmacSha256Hex(String key, String content) {
        String hash = "";
        try {
            Mac sha256Hmac = Mac.getInstance(HMAC_SHA256);
            Key secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256);
            sha256Hmac.init(secretKey);
            byte[] hashBytes = sha256Hmac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            char[] hexChars = new char[hashBytes.length * 2];
            for (int j = 0; j < hashBytes.length; j++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so both nibble
                // lookups stay in 0..15; 255 becomes "ff".
                int v = hashBytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            hash = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }

}
