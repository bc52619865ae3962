/*
 * Reads a file in the OMES container format and returns its decrypted payload. readFile loads the
 * bytes and passes them to decryptOmesData. That method checks the magic header and a SHA-256
 * checksum, then parses a key pack. It then has the white-box library unwrap an AES key bound to
 * the CipherConfig key settings, the app's package name and its signing-certificate fingerprint,
 * and that key AES-GCM-decrypts the trailing payload. CipherConfig must hold a key config and a
 * Context before any call.
 */
package com.oplus.omes.pcc.ssdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.accountbase.AccountLogger;
import com.heytap.omas.wb.WbkitAndr;
import com.heytap.omas.wb.been.WbEncryptPack;

import crypto.CipherConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class OmesFileReader {
    /**
     * Eight ASCII bytes. The offsets below are measured from its length, e.g. the checksum starts
     * at byte 8 + 8 = 16.
     */
    public static final byte[] magicHeader = "OMES.001".getBytes();

    /**
     * Returns the decrypted payload. It returns null for a null or empty path and for any read,
     * check or decryption failure; those failures are logged under the pcc-sdk tag instead of
     * being thrown.
     */
    public static byte[] readFile(String filePath) {
        byte[] data = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream)) {
            // The buffer is sized from available(), and a read that returns fewer bytes becomes an
            // IOException, so the whole file has to arrive in one read call.
            int available = bufferedInputStream.available();
            byte[] bytes = new byte[available];
            int read = bufferedInputStream.read(bytes);
            if (read != available) {
                throw new IOException("Read unexpected number of bytes, expected: " + available + ", but got: " + read);
            }
            data = decryptOmesData(bytes);
        } catch (Exception e) {
            AccountLogger.logError(e, new StringBuilder("readFile:"), "pcc-sdk");
        }
        return data;
    }

    // Layout: magic header, 8 bytes, SHA-256 checksum (32 bytes), big-endian key pack length (4 bytes),
    // key pack, 12-byte IV, then the AES-GCM encrypted payload.
    public static byte[] decryptOmesData(byte[] fileData) throws Exception {
        // Input of 92 bytes or fewer (header plus 84) is rejected, and so is input that does not
        // begin with the magic header.
        if (fileData.length <= magicHeader.length + 84 || !Arrays.equals(Arrays.copyOfRange(fileData, 0, magicHeader.length), magicHeader)) {
            throw new Exception("None omes data");
        }
        byte[] expectedDigest = new byte[32];
        System.arraycopy(fileData, magicHeader.length + 8, expectedDigest, 0, 32);
        // The stored digest was computed with its own 32-byte field set to zero, so the field is
        // cleared before the whole buffer is hashed. This overwrites the caller's array in place.
        System.arraycopy(new byte[32], 0, fileData, magicHeader.length + 8, 32);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(fileData);
        if (!Arrays.equals(expectedDigest, sha256.digest())) {
            throw new Exception("Omes file check failed!");
        }
        byte[] lengthBytes = new byte[4];
        System.arraycopy(fileData, magicHeader.length + 40, lengthBytes, 0, 4);
        // Big-endian length, e.g. bytes 00 00 01 2C give 300. The top byte is not masked, so its
        // sign carries into the result.
        int packLength = (lengthBytes[0] << 24) | ((lengthBytes[1] & 0xff) << 16) | ((lengthBytes[2] & 0xff) << 8) | (lengthBytes[3] & 0xff);
        byte[] packBytes = new byte[packLength];
        System.arraycopy(fileData, magicHeader.length + 44, packBytes, 0, packLength);
        CipherConfig config = CipherConfig.getInstance();
        String packText = new String(packBytes);
        // An unconfigured CipherConfig is only reported after the checksum has passed and the key
        // pack has been copied.
        if (config.keyConfig == null || config.context == null) {
            throw new IllegalArgumentException("cipher uninit");
        }
        if (TextUtils.isEmpty(packText)) {
            throw new IllegalArgumentException("input invalid");
        }
        WbEncryptPack pack = WbEncryptPack.build(packText);
        // The pack's ciphertext and tag are joined as ciphertext followed by tag, the layout GCM
        // decryption expects. The buffer leaves room for a tag of up to 16 bytes.
        byte[] encryptedWithTag = new byte[pack.getEncryptedData().length + 16];
        System.arraycopy(pack.getEncryptedData(), 0, encryptedWithTag, 0, pack.getEncryptedData().length);
        System.arraycopy(pack.getTag(), 0, encryptedWithTag, pack.getEncryptedData().length, pack.getTag().length);
        // The white-box session key comes from skInput, appId and keyIndex. The HMAC below signs
        // appId followed by hmacInput with that key, and the result serves as key material for the
        // unwrap.
        byte[] sk = WbkitAndr.getSk(config.keyConfig.skInput.getBytes(), config.keyConfig.appId.getBytes(), config.keyConfig.keyIndex);
        byte[][] hmacParts = {config.keyConfig.appId.getBytes(), config.keyConfig.hmacInput.getBytes()};
        int totalLength = 0;
        for (int i = 0; i < 2; i++) {
            totalLength += hmacParts[i].length;
        }
        byte[] hmacData = new byte[totalLength];
        int offset = 0;
        // Concatenates the parts in order, e.g. a 5-byte appId and a 7-byte hmacInput give 12
        // bytes with hmacInput starting at offset 5.
        for (int i = 0; i < 2; i++) {
            byte[] part = hmacParts[i];
            System.arraycopy(part, 0, hmacData, offset, part.length);
            offset += part.length;
        }
        byte[] hmac = WbkitAndr.hmac(hmacData, sk);
        Context context = config.context;
        String packageName = context.getPackageName();
        ArrayList<String> fingerprints = new ArrayList<>();
        Signature[] signatures = null;
        // The signing certificates are those of the running app, looked up by its own package
        // name.
        if (packageName != null && packageName.length() != 0) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
                if (packageInfo != null) {
                    signatures = packageInfo.signatures;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        String signatureDigest = "";
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (Signature signature : signatures) {
                try (ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray())) {
                    // Each certificate is re-encoded, written as upper-case hex and hashed with
                    // MD5 over those hex characters. The digest is formatted as a lower-case
                    // fingerprint, and each distinct fingerprint is kept once.
                    byte[] encoded = ((X509Certificate) certificateFactory.generateCertificate(stream)).getEncoded();
                    StringBuffer hexBuffer = new StringBuffer(encoded.length);
                    for (int i = 0; i < encoded.length; i++) {
                        String hexString = Integer.toHexString(encoded[i] & 0xff);
                        // toHexString drops the leading zero, e.g. 0x0A gives "a", so a '0' is
                        // prepended to keep two digits per byte.
                        if (hexString.length() < 2) {
                            hexBuffer.append(0);
                        }
                        hexBuffer.append(hexString.toUpperCase());
                    }
                    String hex = hexBuffer.toString();
                    MessageDigest md5;
                    try {
                        md5 = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e.getMessage());
                    }
                    md5.update(hex.getBytes());
                    // %032x left-pads with zeros, so the fingerprint is always 32 characters even
                    // when the digest starts with zero bytes.
                    String fingerprint = String.format("%032x", new BigInteger(1, md5.digest()));
                    if (!fingerprints.contains(fingerprint)) {
                        fingerprints.add(fingerprint);
                    }
                }
            }
            if (!fingerprints.isEmpty()) {
                Collections.sort(fingerprints);
                String[] sortedFingerprints = fingerprints.toArray(new String[0]);
                StringBuilder builder = new StringBuilder();
                for (String fingerprint : sortedFingerprints) {
                    builder.append(fingerprint);
                    builder.append(",");
                }
                // Drops the trailing comma, e.g. "a,b," becomes "a,b".
                String joined = builder.toString().substring(0, builder.toString().length() - 1);
                if (!TextUtils.isEmpty(joined)) {
                    // Each fingerprint is 32 characters, so cutting to 32 keeps only the lowest
                    // fingerprint in sort order. With a single certificate it is that
                    // certificate's fingerprint.
                    signatureDigest = joined.length() > 32 ? joined.substring(0, 32) : joined;
                }
            }
        } catch (CertificateException | IOException ignored) {
            // an unreadable certificate leaves the signature digest empty
        }
        // The unwrap takes the HMAC, the binding text of package name, '^' and signature digest
        // (e.g. "com.example.app^" when no certificate was read), the pack's IV, ciphertext with
        // tag and AAD, and the app-id settings.
        byte[] aesKey = WbkitAndr.WBkit_AES_GCM_decrypt(hmac, (packageName + "^" + signatureDigest).getBytes(), pack.getIv(), encryptedWithTag, pack.getAad(), config.keyConfig.appId.getBytes(), config.keyConfig.gcmKeyInput.getBytes(), config.keyConfig.keyIndex);
        // A null or empty key means the unwrap produced nothing, and this is reported as
        // IllegalAccessException.
        if (aesKey == null || aesKey.length < 1) {
            throw new IllegalAccessException("check authentication failed");
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        byte[] iv = new byte[12];
        // The 12-byte IV follows the key pack directly. Everything after it is ciphertext, with
        // the 16-byte GCM tag at its end.
        System.arraycopy(fileData, magicHeader.length + 44 + packLength, iv, 0, 12);
        int payloadOffset = magicHeader.length + 44 + packLength + 12;
        int payloadLength = fileData.length - payloadOffset;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(fileData, payloadOffset, payload, 0, payloadLength);
        Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding");
        // doFinal checks the 128-bit tag and throws AEADBadTagException when the payload, IV or
        // key do not match.
        aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
        return aesCipher.doFinal(payload);
    }
}
