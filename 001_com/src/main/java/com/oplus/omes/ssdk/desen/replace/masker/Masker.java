/*
 * Lets a masker act as a Replace: replace hands its input straight to mask.
 */
package com.oplus.omes.ssdk.desen.replace.masker;

import com.oplus.omes.ssdk.desen.replace.Replace;

/**
 * 字符脱敏接口
 */
public interface Masker extends Replace {

    /**
     * 掩码

     * @return 脱敏字符串
     */
    String mask(String input);

    @Override
    default String replace(String input){
        return mask(input);
    }
}
