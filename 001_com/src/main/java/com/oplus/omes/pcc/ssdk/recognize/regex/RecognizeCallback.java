/*
 * Per-match hook; returning false drops that match from the results.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public interface RecognizeCallback {
    boolean recognizeCallback(MatchedText mt, String text);
}
