/*
 * Builds a fingerprint string from a package's signing certificates. Each certificate's encoded
 * bytes become uppercase hex text, and that text is MD5-hashed into 32 lowercase hex characters.
 * Duplicate digests are dropped, and the rest are sorted, comma-joined and cut to 32 characters.
 * Every lookup or parse failure yields "".
 */
package com.heytap.browser.tools.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeytapIdAppUtil {
    /**
     * Each byte becomes two uppercase hex digits; for example, 0x0A gives "0A" and -1 gives "FF".
     */
    private static String byteToHexString(byte[] signature) {
        StringBuffer sb = new StringBuffer(signature.length);
        for (int i = 0; i < signature.length; i++) {
            String sTemp = Integer.toHexString(255 & signature[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    private static MessageDigest getDigest(String mode) {
        try {
            return MessageDigest.getInstance(mode);
        } catch (NoSuchAlgorithmException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static String getHexString(byte[] bytes) {
        // The positive-sign BigInteger drops leading zero bytes, and the %032x padding restores
        // them, so a 16-byte digest always prints as 32 characters.
        return String.format("%032x", new BigInteger(1, bytes));
    }

    /**
     * Returns null for a null context, a null or empty name, or an unknown package.
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        if (packageName != null && context != null && packageName.length() != 0) {
            PackageManager pkgMgr = context.getPackageManager();
            try {
                PackageInfo info = pkgMgr.getPackageInfo(packageName, 64);
                if (info == null) {
                    return null;
                }
                return info.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    public static String getSignFromPackage(Context context, String packageName) {
        Signature[] arrayOfSignature = getRawSignature(context, packageName);
        return getSignFromRawInfo(context, arrayOfSignature);
    }

    /**
     * Each digest is exactly 32 characters, so cutting the joined list to 32 keeps only the
     * lexicographically smallest digest; with one certificate, that certificate's digest is
     * returned whole. A parse failure on any certificate makes the whole result "".
     */
    public static String getSignFromRawInfo(Context context, Signature[] arrayOfSignature) {
        if (arrayOfSignature == null) {
            return "";
        }
        List<String> result = new ArrayList<>();
        try {
            CertificateFactory localCertificateFactory = CertificateFactory.getInstance("X.509");
            for (Signature signature : arrayOfSignature) {
                ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());
                try {
                    X509Certificate publicKey = (X509Certificate) localCertificateFactory.generateCertificate(input);
                    // Holds hex text of the encoded certificate, not a digest; the hash is taken
                    // of this text on the next line.
                    String md5 = byteToHexString(publicKey.getEncoded());
                    String res = md5Digest(md5);
                    if (!result.contains(res)) {
                        result.add(res);
                    }
                } finally {
                    input.close();
                }
            }
            if (result.isEmpty()) {
                return "";
            }
            Collections.sort(result);
            String ret = join((String[]) result.toArray(new String[0]), ",");
            if (TextUtils.isEmpty(ret)) {
                return "";
            }
            if (ret.length() > 32) {
                ret = ret.substring(0, 32);
            }
            return ret;
        } catch (CertificateException | IOException e) {
            return "";
        }
    }

    /**
     * A separator is appended after every element and the final character is dropped, which
     * matches a one-character separator: ["a","b"] gives "a,b," and then "a,b". The caller only
     * calls this with a non-empty list.
     */
    private static String join(String[] strArr, String mString) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < strArr.length; i++) {
            re.append(strArr[i]);
            re.append(mString);
        }
        return re.toString().substring(0, re.toString().length() - 1);
    }

    private static String md5Digest(String str) throws IOException {
        MessageDigest messagedigest = getDigest("MD5");
        // The input is hex text, so its bytes are ASCII under any common default charset.
        messagedigest.update(str.getBytes());
        return getHexString(messagedigest.digest());
    }
}
