/*
 * Replaces text with its MD5 digest as a hex string, served from one lazily created shared
 * instance; any failure surfaces as DesensitizeException.
 */
package com.oplus.omes.ssdk.desen.replace.encode;

import com.oplus.omes.ssdk.desen.exception.DesensitizeException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 编码
 */
public class MD5Encoder implements Encoder {
    private volatile static MD5Encoder singleton;

    private MD5Encoder() {
    }

    public static MD5Encoder getInstance() {
        if (singleton == null) {
            synchronized (MD5Encoder.class) {
                if (singleton == null) {
                    singleton = new MD5Encoder();
                }
            }
        }
        return singleton;
    }

    @Override
    public String encode(String input) {
        try {
            byte[] bytesOfMessage = input.getBytes(StandardCharsets.UTF_8);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytesOfMessage);
            // MD5 always yields 16 bytes, so the loop emits 32 lowercase hex characters.
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255. Values below 16 get a
                // leading zero, so 10 becomes 0a rather than a.
                int val = (md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            // Also reached for a null input, because its getBytes call throws
            // NullPointerException; the cause is folded into the message text.
            throw new DesensitizeException(ErrorCode.BIZ_DESENSITIZE_EXECUTE_ERROR, "MD5 encoder error" + e);
        }
    }
}
