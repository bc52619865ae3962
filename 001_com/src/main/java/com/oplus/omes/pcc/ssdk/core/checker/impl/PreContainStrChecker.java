/*
 * Passes input text that contains at least one of the comma-separated keys in args; with no keys
 * configured, every text passes.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.core.checker.AbstractPreChecker;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;

public class PreContainStrChecker extends AbstractPreChecker implements IChecker {
    private static final String SEGMENT_FLAG = ",";
    private String[] containKeyList = null;

    public PreContainStrChecker(String args) {
        super(args);
        if (!ConfigUtils.isStringEmpty(args)) {
            this.containKeyList = this.args.split(",");
        }
    }

    @Override
    public boolean preCheck(String text) {
        String[] keys = this.containKeyList;
        // Empty args leave the array null, and returning true here keeps an unconfigured rule from
        // blocking all text.
        if (keys == null || keys.length == 0) {
            return true;
        }
        for (String key : keys) {
            // The first hit returns, so the order of the keys affects only speed.
            if (text.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
