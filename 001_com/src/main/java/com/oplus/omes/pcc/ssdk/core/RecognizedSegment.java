/*
 * Holds one recognized piece of text as plain public fields: its position, level, rule, type,
 * score and the recognizer that found it. Equality and hashing use only text, sensitive type and
 * rule. So two segments found at different offsets, or with different scores, count as duplicates
 * in sets and maps.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.recognize.DataRecognizer;

import java.util.Objects;

public final class RecognizedSegment {
    public String id;
    public Integer sensitiveLevel;
    public String rule;
    public int offset;
    public DataRecognizer recognizer;
    public SegmentEnum segType;
    public String text;
    public String senType;
    public int score;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RecognizedSegment.class != obj.getClass()) {
            return false;
        }
        RecognizedSegment recognizedSegment = (RecognizedSegment) obj;
        // Text, type and rule may be null here; nulls compare equal to each other.
        return Objects.equals(this.text, recognizedSegment.text) && Objects.equals(this.senType, recognizedSegment.senType) && Objects.equals(this.rule, recognizedSegment.rule);
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal segments always land in the
        // same hash bucket.
        return Objects.hash(this.text, this.senType, this.rule);
    }
}
