/*
 * Turns a value into a numbered label instead of masking it, through one lazily created shared
 * instance. The generic replace is unsupported and throws DesenInitException, so callers must use
 * replaceToLabel with a label and a key.
 */
package com.oplus.omes.ssdk.desen.replace.labelreplace;

import com.oplus.omes.ssdk.desen.exception.DesenInitException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;
import com.oplus.omes.ssdk.desen.replace.Replace;

/**
 * 标签替换脱敏器
 */
public class LabelReplaceMasker implements Replace {
    private volatile static LabelReplaceMasker singleton;
    private static final String ORIGINAL_LABEL_FORMAT = "<%s_%d>";
    private static final String CUSTOM_LABEL_FORMAT = "<%s>%s_%d<%s>";

    private LabelReplaceMasker() {
    }

    public static LabelReplaceMasker getInstance() {
        if (singleton == null) {
            synchronized (LabelReplaceMasker.class) {
                if (singleton == null) {
                    singleton = new LabelReplaceMasker();
                }
            }
        }
        return singleton;
    }

    @Override
    public String replace(String input) {
        // 标签脱敏暂不支持
        throw new DesenInitException(ErrorCode.SYS_NOT_SUPPORT_ERROR, "LabelReplace not support this function");
    }

    /**
     * With no label, the value and key form one tag, so phone and 3 give <phone_3>. With label L,
     * the value is wrapped as <L>phone_3<L>.
     */
    public String replaceToLabel(String input, String label, int labelKey) {
        if (label == null) {
            return String.format(ORIGINAL_LABEL_FORMAT, input, labelKey);
        }
        return String.format(CUSTOM_LABEL_FORMAT, label, input, labelKey, label);
    }
}
