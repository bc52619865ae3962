/*
 * Helpers that filter a list of matches in place against a RecognizedConfig. checkDataType keeps
 * only matches that meet the configured data type under its constraint relation, and
 * fieldValueFilter leaves the removal to RecognitionHelper.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;

import java.util.Iterator;
import java.util.List;

public abstract class BasicAbstractRegexRecognizer {

    public void checkDataType(List<MatchedText> matchedTextList, RecognizedConfig config) {
        // A null config or an empty list leaves the list untouched; otherwise
        // config.getRecognizeParam() must be non-null.
        if (config == null) {
            return;
        }
        if (matchedTextList == null || matchedTextList.size() < 1) {
            return;
        }
        // The explicit iterator allows removal during traversal without a
        // ConcurrentModificationException.
        for (Iterator<MatchedText> iterator = matchedTextList.iterator(); iterator.hasNext();) {
            MatchedText matchedText = iterator.next();
            if (!RecognitionHelper.matchesConstraints(matchedText, config.getRecognizeParam().getDataType(),
                        config.getRecognizeParam().getDataConstraintsRelation())) {
                iterator.remove();
            }
        }
    }

    /**
     * The result is always true whatever is removed, so it carries no information.
     */
    public boolean fieldValueFilter(List<MatchedText> matchedTextList, RecognizedConfig config) {
        if (matchedTextList != null && matchedTextList.size() >= 1) {
            RecognitionHelper.removeFilteredTexts(matchedTextList, config);
        }

        return true;
    }
}
