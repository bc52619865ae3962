/*
 * Reads a UTF-8 text asset and returns only its characters from U+4E00 to U+9FA5, in file order
 * with repeats kept, as a List<Character> cast to T.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;
import android.util.Log;

import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTxtPropertiesConfigLoader <T> extends AbstractConfigLoader<T> {
    public AbstractTxtPropertiesConfigLoader(Context context) {
        super(context);
    }
    @Override
    public T getConfigData() {
        try {
            byte[] configData = getRawFileData();
            if (configData == null || configData.length == 0) {
                throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR, this.getConfigFileName() + "load error");
            }
            String s = new String(configData, StandardCharsets.UTF_8);
            this.getConfigFileName();
            List<Character> list = new ArrayList<>();
            for (char c : s.toCharArray()) {
                // All other characters are dropped: "中a文\n中" yields [中, 文, 中].
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    list.add(c);
                }
            }
            // The cast is unchecked, so T must be a type that a List<Character> can be used as.
            return (T) list;
        } catch (Exception e) {
            String configFileName = this.getConfigFileName();
            e.getMessage();
            String msg = "file: " + configFileName + " read error, msg: ";
            Log.e("pcc-desen-sdk", msg);
            throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR, msg);
        }
    }
}
