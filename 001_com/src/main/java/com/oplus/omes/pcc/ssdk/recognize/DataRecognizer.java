/*
 * Contract for recognizers: a yes or no match test on text, and recognize, which returns matches
 * for a text at an offset within a segment.
 */
package com.oplus.omes.pcc.ssdk.recognize;

import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;

import java.util.List;

public interface DataRecognizer {

    boolean matched(String source);

    List recognize(String sourceText, int offset, RecognizedSegment segment);

}
