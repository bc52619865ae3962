/*
 * Rejects a match whose text contains any of the comma-separated words in args. If no words are
 * configured, or the match text is empty, it passes.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.core.checker.AbstractPostChecker;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public class PostNotContainStrChecker extends AbstractPostChecker implements IChecker {
    private static final String SEGMENT_FLAG = ",";
    private String[] words = null;

    public PostNotContainStrChecker(String args) {
        super(args);
        if (!ConfigUtils.isStringEmpty(args)) {
            // Splits once at construction, so args "a,b" gives the words a and b, checked in that
            // order.
            this.words = this.args.split(",");
        }
    }

    @Override
    public boolean postCheck(MatchedText text) {
        if (this.words == null || ConfigUtils.isStringEmpty(text.getText())) {
            return true;
        }
        for (String word : this.words) {
            // This is a plain substring test, so the word "ab" also rejects "xaby".
            if (text.getText().contains(word)) {
                return false;
            }
        }
        return true;
    }
}
