/*
 * Concrete AbstractRegexRecognizer that adds no behavior; both constructors only forward to the
 * superclass.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.entity.RecognizedConfig;

public class CommonRegexRecognizer extends AbstractRegexRecognizer {

    public CommonRegexRecognizer() {
    }

    public CommonRegexRecognizer(RecognizedConfig recognizedConfig) {
        super(recognizedConfig);
    }

}
