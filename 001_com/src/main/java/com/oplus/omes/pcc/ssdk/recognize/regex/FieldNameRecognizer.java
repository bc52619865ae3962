/*
 * Adapter that gives another recognizer the FIELD_AND_DATA type and adds a field-name check.
 * matched and recognize pass straight through to the delegate. checkFieldNames decides from two
 * name lists whether a field qualifies.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.constant.RecognizerDataTypeEnum;
import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.recognize.DataRecognizer;

import java.util.List;

public class FieldNameRecognizer implements DataRecognizer {

    private DataRecognizer delegate;
    private String[]       negativeNames;
    private String[]       positiveNames;

    public FieldNameRecognizer(DataRecognizer delegate, String[] negativeNames, String[] positiveNames) {
        this.delegate = delegate;
        this.negativeNames = negativeNames;
        this.positiveNames = positiveNames;
    }

    /**
     * An exact match in positiveNames wins before negativeNames is consulted, e.g. a name in both
     * lists returns true. A name in neither list, or a null array, also gives true, so only names
     * listed solely as negative are rejected. A null fieldName matches no entry and gives true.
     */
    public boolean checkFieldNames(String fieldName) {
        if (this.positiveNames != null) {
            String[] strings = this.positiveNames;
            int length = strings.length;

            for(int i = 0; i < length; ++i) {
                String name = strings[i];
                if (name.equals(fieldName)) {
                    return true;
                }
            }
        }

        if (this.negativeNames != null) {
            String[] strings = this.negativeNames;
            int length = strings.length;

            for(int i = 0; i < length; ++i) {
                String name = strings[i];
                if (name.equals(fieldName)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean matched(String sourceText) {
        return this.delegate.matched(sourceText);
    }

    @Override
    public List<MatchedText> recognize(String sourceText, int offset, RecognizedSegment segment) {
        // Offset and segment are forwarded unchanged, so positions are whatever the delegate
        // computes.
        return this.delegate.recognize(sourceText, offset, segment);
    }

    public RecognizerDataTypeEnum getType() {
        return RecognizerDataTypeEnum.FIELD_AND_DATA;
    }

}
