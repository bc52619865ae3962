// Stand-in for the white-box crypto kit (a native library of the vendor's security SDK), which
// can't be had: its key steps are the maker's hidden key derivation, so none is written here and
// each call refuses; the OMES recognizer's encrypted config files stay unread.
package com.heytap.omas.wb;

public final class WbkitAndr {
    private WbkitAndr() {
    }

    public static byte[] getSk(byte[] skInput, byte[] appId, int keyIndex) throws Exception {
        throw new UnsupportedOperationException("no white-box kit here");
    }

    public static byte[] hmac(byte[] data, byte[] key) throws Exception {
        throw new UnsupportedOperationException("no white-box kit here");
    }

    public static byte[] WBkit_AES_GCM_decrypt(byte[] hmac, byte[] binding, byte[] iv, byte[] encryptedWithTag,
                                               byte[] aad, byte[] appId, byte[] gcmKeyInput, int keyIndex) throws Exception {
        throw new UnsupportedOperationException("no white-box kit here");
    }
}
