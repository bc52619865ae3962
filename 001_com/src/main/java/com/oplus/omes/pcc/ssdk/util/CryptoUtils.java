/*
 * Holds two static helpers. One turns Base64 DES ciphertext back into text using a Base64-encoded
 * DES key. The other builds an object from a class name by reflection, and uses a static
 * getInstance() factory when the class implements Encoder or one of its super-interfaces.
 */
package com.oplus.omes.pcc.ssdk.util;

import android.util.Base64;

import com.oplus.omes.ssdk.desen.replace.encode.Encoder;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class CryptoUtils {
    public CryptoUtils() {
    }

    public static String decryptDes(String encryptedText, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DES");
        // DESKeySpec takes the first 8 bytes of the decoded key and throws InvalidKeyException
        // when fewer than 8 are supplied.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Base64.decode(key, Base64.DEFAULT))));
        // The plaintext is decoded with the platform default charset and trimmed, so leading and
        // trailing whitespace and control characters are dropped.
        return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT)), Charset.defaultCharset()).trim();
    }

    public static Object createEncoder(String encoder) {
        try {
            Class<?> clazz = Class.forName(encoder);
            // getInterfaces() returns only the interfaces the class declares itself, so an Encoder
            // inherited through a superclass leads to the plain no-argument constructor instead.
            for (Class<?> anInterface : clazz.getInterfaces()) {
                if (anInterface.isAssignableFrom(Encoder.class)) {
                    return clazz.getMethod("getInstance", new Class[0]).invoke(clazz, new Object[0]);
                }
            }
            return clazz.newInstance();
        } catch (Exception ignored) {
            // Any failure, such as a missing class or a factory that throws, becomes
            // IllegalStateException, and the original cause is dropped.
            throw new IllegalStateException("custom class: " + encoder + " initialize failed");
        }
    }

    public CryptoUtils(int i) {
    }
}
