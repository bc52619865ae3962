/*
 * Helpers for the "images" array of a JSON option: one reads its entries as strings, and the other
 * strips the key and reserializes what remains.
 */
package com.oplus.ule.service.internal;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils2 {

    /**
     * Returns null for a null object, a missing key or any parse error; otherwise returns one
     * string per array element. An empty array gives an empty result array.
     */
    public static String[] parseImageList(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        String[] result = null;
        try {
            if (obj.has("images")) {
                JSONArray array = obj.getJSONArray("images");
                int len = array.length();
                result = new String[len];
                for (int i = 0; i < len; i++) {
                    String url = array.getString(i);
                    result[i] = url;
                }
            }
        } catch (JSONException e) {
            Log.e("ULEServiceUtils", "Failed to parse option");
            result = null;
        }
        return result;
    }

    /**
     * Changes obj in place. Returns null when option is empty or nothing is left after removal,
     * and returns the original option text when obj is null or removal fails.
     */
    public static String removeImagesKey(JSONObject obj, String option) {
        if (TextUtils.isEmpty(option)) {
            return null;
        }
        if (obj == null) {
            return option;
        }
        try {
            obj.remove("images");
            if (obj.length() == 0) {
                return null;
            }
            return obj.toString();
        } catch (Exception e) {
            Log.e("ULEServiceUtils", "Failed to remove key from option");
            return option;
        }
    }
}
