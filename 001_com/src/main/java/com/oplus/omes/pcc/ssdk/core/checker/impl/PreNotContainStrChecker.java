/*
 * Blocks input text that contains any of the comma-separated words in args and passes the rest.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.core.checker.AbstractPreChecker;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;

public class PreNotContainStrChecker extends AbstractPreChecker implements IChecker {
    private static final String SEGMENT_FLAG = ",";
    /**
     * The split runs once at construction, after super has stored args, so each preCheck reuses
     * the same word array.
     */
    private final String[] words = this.args.split(",");

    public PreNotContainStrChecker(String args) {
        super(args);
    }

    @Override
    public boolean preCheck(String text) {
        String[] words = this.words;
        for (String word : words) {
            if (text.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
