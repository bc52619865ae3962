/*
 * Provides AES encryption and decryption over bytes and hex strings, plus small conversion
 * helpers. The CFB helpers prepend a fresh random 16-byte IV on encryption and split it off again
 * on decryption. The generic encrypt and decrypt pair take the transformation and IV from the
 * caller. All of these go through symmetricTemplate, which returns null on failure rather than
 * throwing. The string variants convert text using the platform default charset and carry the
 * ciphertext as lowercase hex.
 */
package com.heytap.browser.tools.util;

import android.util.Log;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    public static final String AES_CFB_PKCS5Padding = "AES/CFB/PKCS5Padding";
    private static final String AES_CTR_NOPadding = "AES/CTR/NoPadding";
    private static final String ALGORITHM_AES = "AES";
    public static final String MAGIC_V3 = "KPDBC0CEA02950C92D5AB2D4A1558A1F";
    private static final String TAG = "CipherUtil";
    /**
     * Lookup table indexed by nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * data is the hex form of IV plus ciphertext, as produced by encryptAESWithCFB(String,
     * String). key is used as the raw bytes of the text.
     */
    public static String decryptAESWithCFB(String data, String key) {
        if ((data == null) || (key == null)) {
            return null;
        }
        // Empty or single-character hex turns into null, which the byte overload rejects, so the
        // result is null.
        byte[] result = decryptAESWithCFB(hexStringToBytes(data), key.getBytes());
        if (null == result) {
            return null;
        }
        return new String(result);
    }

    public static String encryptAESWithCFB(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] tmp = encryptAESWithCFB(data.getBytes(), key.getBytes());
        return tmp == null ? null : bytesToHexString(tmp);
    }

    public static byte[] decryptAESWithCFB(byte[] data, byte[] key) {
        // Needs more than 16 bytes, meaning the IV plus at least one ciphertext byte. The key test
        // accepts lengths 16 through 39. AES itself takes only 16, 24 or 32 bytes, so a 20-byte
        // key passes here but fails in the cipher and yields null.
        if (data == null || data.length <= 16) {
            return null;
        } else if (key == null || key.length / 8 < 2 || key.length / 8 > 4) {
            return null;
        }

        // The first 16 bytes are the IV, matching the layout written by encryptAESWithCFB.
        byte[] iv = Arrays.copyOfRange(data, 0, 16);
        byte[] encryData = Arrays.copyOfRange(data, 16, data.length);
        return decryptAES(encryData, key, AES_CFB_PKCS5Padding, iv);
    }

    /**
     * Warning，如果传入key的长度不合法，会导致加密失败
     *
     * @param data 待加密的字节流
     * @param key 密钥字节，不能为null
     * @return 随机iv与密文拼接的结果，如果有错则返回null
     */
    public static byte[] encryptAESWithCFB(byte[] data, byte[] key) {
        byte[] iv = new byte[16];
        // A fresh random IV on each call makes equal plaintexts encrypt to different outputs.
        new SecureRandom().nextBytes(iv);
        byte[] encryData = encryptAES(data, key, AES_CFB_PKCS5Padding, iv);
        if (encryData == null || encryData.length == 0) {
            return null;
        } else {
            // Output layout is IV followed by ciphertext, so the result is always 16 bytes longer
            // than the encrypted data.
            byte[] result = new byte[16 + encryData.length];
            System.arraycopy(iv, 0, result, 0, 16);
            System.arraycopy(encryData, 0, result, 16, encryData.length);
            return result;
        }
    }

    /**
     * 把一个二进制的字节数组转化为一个十六进制的字符串
     *
     * @param bytes 二进制的字节数组
     * @return 十六进制的字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int len = bytes.length;
        // Each byte becomes two characters. Example: byte 0xA5 (-91) gives high nibble 10 ('a')
        // and low nibble 5, so "a5". Masking before the shift keeps the sign bits out of the
        // index.
        char[] out = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & bytes[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & bytes[i]];
        }
        return String.valueOf(out);
    }
    
    /**
     * Unlike decryptAESWithCFB, the IV comes from the caller. A null or empty iv initialises the
     * cipher without one.
     */
    public static String decrypt(String data, String key, String encryptionMethod, byte[] iv) {
        if ((data == null) || (key == null)) {
            return null;
        }

        byte[] result = decryptAES(hexStringToBytes(data), key.getBytes(), encryptionMethod, iv);
        if (null == result) {
            return null;
        }
        return new String(result);
    }

    /**
     * Warning，如果传入key的长度不合法，会导致解密失败
     *
     * @param data 待解密的字节流
     * @param key 密钥字节，不能为null
     * @return 解密后的数据；如果出现异常则返回null
     */
    public static byte[] decryptAES(byte[] data, byte[] key, String encryptionMethod, byte[] iv) {
        return symmetricTemplate(data, key, ALGORITHM_AES, encryptionMethod, iv, false);
    }

    public static String encrypt(String data, String key, String encryptionMethod, byte[] iv) {
        if (data == null || key == null) {
            return null;
        }

        byte[] tmp = encryptAES(data.getBytes(), key.getBytes(), encryptionMethod, iv);
        return tmp == null ? null : bytesToHexString(tmp);
    }

    /**
     * Warning，如果传入key的长度不合法，会导致加密失败
     *
     * @param data 待加密的字节流
     * @param key 密钥字节，不能为null
     * @return 加密过的字节数据；如果出现异常则返回null
     */
    public static byte[] encryptAES(byte[] data, byte[] key, String encryptionMethod, byte[] iv) {
        return symmetricTemplate(data, key, ALGORITHM_AES, encryptionMethod, iv, true);
    }

    /**
     * type is passed straight to Cipher.init, so the same method decrypts when given
     * Cipher.DECRYPT_MODE. Any failure, such as a null IV or a key length AES rejects, is logged
     * and returns null.
     */
    public static byte[] encryptBytesAESWithCTR(byte[] data, byte[] key, byte[] iv, int type) {
        try {
            IvParameterSpec param = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance(AES_CTR_NOPadding);
            cipher.init(type, secretKeySpec, param);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.i(TAG, "encryptBytes error: " + e);
            return null;
        }
    }
    
    /**
     * 16进制的hex字符串转化为字节数组
     *
     * @param hexString 待转化的string字符串
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // An odd-length string has its last character dropped: "abc" gives the single byte 0xab. A
        // single character gives null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        char[] hexChars = hexString.toCharArray();
        int size = hexChars.length;
        if ((size & 0x01) != 0) {
            if (--size <= 0) {
                return null;
            }
        }
        byte[] d = new byte[size >> 1];
        for (int i = 0, j = 0; i < size; i++) {
            // Non-hex characters are not rejected. Character.digit returns -1, so a pair such as
            // "z0" becomes 0xF0 instead of failing.
            int p = toDigit(hexChars[i], i) << 4;
            // The pre-increment consumes the second character of the pair, so the loop moves two
            // characters per byte.
            int q = toDigit(hexChars[++i], i);
            d[j++] = (byte) ((p | q) & 0xFF);
        }
        return d;
    }

    /**
     * Two-digit lowercase hex for 0 through 255, for example 10 gives "0a". Values above 255 and
     * all negatives (which format as "ffffffff") throw IllegalArgumentException.
     */
    public static String int2Len2String(int val) {
        String hexString = Integer.toHexString(val);
        if (hexString.length() > 2) {
            throw new IllegalArgumentException("just 00 - ff");
        } else if (hexString.length() == 1) {
            return "0".concat(hexString);
        } else {
            return hexString;
        }
    }

    /**
     * 整数转化为byte[]
     */
    public static byte[] intToByteArray(int paramInt) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(byteStream);
            dos.writeInt(paramInt);
            return byteStream.toByteArray();
        } catch (IOException e) {
            return "1010".getBytes();
        }
    }

    /**
     * Reverse of int2Len2String. It requires exactly two characters, so "a" gives -1 even though
     * it is valid hex, and unparsable text also gives -1.
     */
    public static int len2String2int(String str) {
        if (str.length() != 2) {
            return -1;
        }
        try {
            int result = Integer.parseInt(str, 16);
            if (result >= 0 && result <= 255) {
                return result;
            } else {
                return -1;
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 长整形转化为bytes
     */
    public static byte[] longToByteArray(long paramLong) {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
            localDataOutputStream.writeLong(paramLong);
            return localByteArrayOutputStream.toByteArray();
        } catch (IOException localIOException) {
        }
        return "01010101".getBytes();
    }

    /**
     * 对称加密\解密
     */
    private static byte[] symmetricTemplate(byte[] data, byte[] key, String algorithm,
            String transformation, byte[] iv, boolean encrypt) {
        // Empty data or an empty key returns null before any cipher work starts.
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        } else {
            try {
                SecretKey secretKey = null;
                // Every caller in this class passes AES, so the key bytes are wrapped directly.
                // The other branch derives the key through DESKeySpec and a SecretKeyFactory for
                // the named algorithm.
                if (!ALGORITHM_AES.equals(algorithm)) {
                    DESKeySpec dks = new DESKeySpec(key);
                    SecretKeyFactory keyFactory = SecretKeyFactory
                            .getInstance(algorithm);
                    secretKey = keyFactory.generateSecret(dks);
                } else {
                    secretKey = new SecretKeySpec(key, algorithm);
                }
                Cipher cipher = Cipher.getInstance(transformation);

                int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                // With no IV, init is called without parameters, which suits transformations that
                // take none.
                if (iv != null && iv.length != 0) {
                    cipher.init(mode, secretKey, new IvParameterSpec(iv));
                } else {
                    cipher.init(mode, secretKey);
                }
                return cipher.doFinal(data);
            } catch (Throwable t) {
                Log.e(TAG, "SymmetricTemplate ERROR: " + t);
            }
            return null;
        }
    }

    // 将单个的16进制字符转换为数值
    private static int toDigit(char ch, int index) {
        int digit = Character.digit(ch, 16);
        return digit;
    }
}
