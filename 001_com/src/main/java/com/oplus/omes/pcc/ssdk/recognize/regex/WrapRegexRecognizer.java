/*
 * Regex recognizer that filters in three stages around the superclass scan. checkBeforeRegex can
 * skip scanning, checkAfterRegex removes matches it rejects, and then any RecognizeCallback in the
 * config's recognize parameters removes further matches.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class WrapRegexRecognizer extends AbstractRegexRecognizer {

    public WrapRegexRecognizer() {
    }

    public WrapRegexRecognizer(RecognizedConfig recognizedConfig) {
        super(recognizedConfig);
    }

    @Override
    public void setRecognizedConfig(RecognizedConfig recognizedConfig) {
        super.setRecognizedConfig(recognizedConfig);
    }

    public abstract boolean checkBeforeRegex(String sourceText, RecognizedSegment segment);

    public abstract boolean checkAfterRegex(MatchedText matchedText, String sourceText);

    @Override
    public List<MatchedText> recognize(String sourceText, int offset, RecognizedSegment segment) {
        // Returning false here short-circuits to an empty, mutable list without running the regex.
        if (!this.checkBeforeRegex(sourceText, segment)) {
            return new ArrayList<>(0);
        }

        List<MatchedText> list = super.recognize(sourceText, offset, segment);
        if (list != null && list.size() > 0) {
            list.removeIf((mt) -> {
                return !this.checkAfterRegex(mt, sourceText);
            });
        }

        // Runs after checkAfterRegex, so the callback only sees matches that already passed; a
        // non-empty result requires getRecognizedConfig() and its recognize parameters to be
        // non-null.
        if (list != null && list.size() > 0 && this.getRecognizedConfig().getRecognizeParam().getRecognizeCallback() != null) {
            list.removeIf((mt) -> {
                return !this.getRecognizedConfig().getRecognizeParam().getRecognizeCallback().recognizeCallback(mt, sourceText);
            });
        }

        return list;
    }

}
