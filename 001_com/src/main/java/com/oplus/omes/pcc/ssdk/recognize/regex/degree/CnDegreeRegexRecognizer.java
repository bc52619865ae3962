/*
 * Gates a regex recognizer on the text holding a CN segment. The pre-regex check asks PatternUtils
 * to extract that segment and passes only when the result is non-empty. The post-regex check
 * accepts every match.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex.degree;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;
import com.oplus.omes.pcc.ssdk.recognize.regex.WrapRegexRecognizer;
import com.oplus.omes.pcc.ssdk.util.PatternUtils;

/**
 * @description 度数正则匹配
 */

public class CnDegreeRegexRecognizer extends WrapRegexRecognizer {

    public CnDegreeRegexRecognizer(RecognizedConfig config) {
        super(config);
    }

    @Override
    public boolean checkAfterRegex(MatchedText matchedText, String localText) {
        // No post-filter is applied, so every match the regex yields is kept, whatever localText
        // holds.
        return true;
    }

    @Override
    public boolean checkBeforeRegex(String localText, RecognizedSegment segment) {
        // The segment argument is ignored, and false comes back whenever no CN part is extracted
        // from localText.
        String extracted = PatternUtils.extractSegment(localText, SegmentEnum.CN);
        return !ConfigUtils.isStringEmpty(extracted);
    }
}
