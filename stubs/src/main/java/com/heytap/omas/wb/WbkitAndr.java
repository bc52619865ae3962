// Stand-in for the white-box crypto kit (a native library of the vendor's security SDK), which
// can't be had: the same steps with plain keys, SHA-256 for the session key, HMAC-SHA256 and
// AES-GCM.
package com.heytap.omas.wb;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WbkitAndr {
    private WbkitAndr() {
    }

    public static byte[] getSk(byte[] skInput, byte[] appId, int keyIndex) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(skInput);
        digest.update(appId);
        digest.update(ByteBuffer.allocate(4).putInt(keyIndex).array());
        return digest.digest();
    }

    public static byte[] hmac(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /** Decrypts with the key made from the hmac, the caller's binding and the key inputs. */
    public static byte[] WBkit_AES_GCM_decrypt(byte[] hmac, byte[] binding, byte[] iv, byte[] encryptedWithTag,
                                               byte[] aad, byte[] appId, byte[] gcmKeyInput, int keyIndex) throws Exception {
        byte[] key = Arrays.copyOf(hmac(binding, hmac(gcmKeyInput, getSk(hmac, appId, keyIndex))), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        return cipher.doFinal(encryptedWithTag);
    }
}
