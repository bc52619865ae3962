// Stand-in for the white-box crypto kit's encrypted pack, which can't be had: a JSON object of
// Base64 fields (data, tag, iv, aad).
package com.heytap.omas.wb.been;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class WbEncryptPack {
    private final byte[] encryptedData;
    private final byte[] tag;
    private final byte[] iv;
    private final byte[] aad;

    private WbEncryptPack(JSONObject json) {
        encryptedData = field(json, "data");
        tag = field(json, "tag");
        iv = field(json, "iv");
        aad = json.has("aad") ? field(json, "aad") : null;
    }

    private static byte[] field(JSONObject json, String name) {
        return Base64.decode(json.optString(name), Base64.NO_WRAP);
    }

    public static WbEncryptPack build(String text) throws JSONException {
        return new WbEncryptPack(new JSONObject(text));
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getTag() {
        return tag;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getAad() {
        return aad;
    }
}
