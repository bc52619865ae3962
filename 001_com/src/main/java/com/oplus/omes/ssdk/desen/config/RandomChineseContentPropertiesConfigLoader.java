/*
 * Loads chinese-content.txt from assets and returns its characters in U+4E00 to U+9FA5, in file
 * order with repeats kept, as a List<Character> cast to T.
 */
package com.oplus.omes.ssdk.desen.config;

import android.content.Context;

import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RandomChineseContentPropertiesConfigLoader <T> extends AbstractConfigLoader<T>{
    // assets配置文件名称
    private static final String CONFIG_FILE_NAME = "chinese-content.txt";

    public RandomChineseContentPropertiesConfigLoader(Context context) {
        super(context);
    }

    @Override
    public T getConfigData() {
            // With no catch here, a DesenInitException from getRawFileData or from the empty check
            // below reaches the caller as thrown.
            byte[] configData = getRawFileData();
            if (configData == null || configData.length == 0) {
                throw new DesenInitException(ErrorCode.SYS_CONFIG_LOAD_ERROR, this.getConfigFileName() + "load error");
            }
            String s = new String(configData, StandardCharsets.UTF_8);
            this.getConfigFileName();
            List<Character> list = new ArrayList<>();
            for (char c : s.toCharArray()) {
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    list.add(c);
                }
            }
            // The unchecked cast leaves it to the caller to pick a T that a List<Character> fits.
            return (T) list;
    }

    @Override
    public String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }
}
