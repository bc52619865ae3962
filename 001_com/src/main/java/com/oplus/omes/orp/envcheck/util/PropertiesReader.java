/*
 * Parses a stream of "key: value" lines into a map, using the given StringPairUtils to split each
 * line. Lines without a colon are dropped, and a later duplicate key overwrites an earlier one.
 */
package com.oplus.omes.orp.envcheck.util;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class PropertiesReader {
    public static HashMap readProperties(FileInputStream inputStream, StringPairUtils spUtil) {
        BufferedReader reader = null;
        HashMap<String, String> map = new HashMap<>();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String LineData = reader.readLine();
            while (LineData != null) {
                Pair result = spUtil.splitPair(LineData);
                if (result != null) {
                    map.put((String) result.first, (String) result.second);
                }
                LineData = reader.readLine();
            }
        } catch (Exception e) {
            // A read error is logged and the entries parsed so far are still returned, so callers
            // get a partial map rather than null.
            EnvCheckLogger.logError(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    EnvCheckLogger.logError(e.toString());
                }
            }
        }
        return map;
    }
}
