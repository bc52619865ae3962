/*
 * Lets text through only if it contains at least one string from the shared
 * RecognitionHelper.suffixes collection; args are not used.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.core.checker.AbstractPreChecker;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;
import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;

import java.util.Iterator;

public class PreContainMergeKeyChecker extends AbstractPreChecker implements IChecker {
    public PreContainMergeKeyChecker(String args) {
        super(args);
    }

    @Override
    public boolean preCheck(String text) {
        // With no suffixes loaded nothing passes, the reverse of the other containment checkers,
        // which let everything through when they have no words.
        if (ConfigUtils.isCollectionEmpty(RecognitionHelper.suffixes)) {
            return false;
        }
        Iterator iterator = RecognitionHelper.suffixes.iterator();
        while (iterator.hasNext()) {
            if (text.contains((String) iterator.next())) {
                return true;
            }
        }
        return false;
    }
}
