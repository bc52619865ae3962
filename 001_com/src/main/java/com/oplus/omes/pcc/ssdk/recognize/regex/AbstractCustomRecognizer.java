/*
 * Base for rule-driven regex recognizers whose subclasses supply preCheck and postCheck. recognize
 * runs preCheck on the whole text, then scans it with one shared compiled Matcher, then drops each
 * match that postCheck rejects. Because a Matcher keeps state between calls, the scan is
 * serialized by a lock. Each match is stamped with the rule's sensitivity type and level and has
 * its positions shifted by the caller's offset.
 */
package com.oplus.omes.pcc.ssdk.recognize.regex;

import android.util.Log;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.constant.RecognizerDataTypeEnum;
import com.oplus.omes.pcc.ssdk.core.RecognizedSegment;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;
import com.oplus.omes.pcc.ssdk.entity.DynamicRecognitionConfig;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;
import com.oplus.omes.pcc.ssdk.recognize.DataRecognizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

public abstract class AbstractCustomRecognizer implements DataRecognizer {

    protected static final String EMPTY = "";
    /**
     * Guards regexMatcher, a single stateful Matcher shared by every call on this instance.
     */
    private final ReentrantLock lock = new ReentrantLock();

    protected String ruleId;
    protected String ruleName;

    protected String description;
    protected String sensitiveType;
    protected int    sensitiveLevel;

    protected List<String>                       preCheckTypeList;
    protected List<IChecker>                     preCheckerList;
    protected List<DynamicRecognitionConfig.CheckRule> preCheckRuleList;
    protected List<IChecker>                     postCheckerList;

    protected String  regex;
    protected Matcher regexMatcher;
    /**
     * Null or 0 means the whole match is used; any other value selects that capture group.
     */
    protected Integer regexGroupIdx;

    /**
     * Always reports no match; only recognize does any detection here.
     */
    @Override
    public boolean matched(String sourceText) {
        return false;
    }

    public abstract boolean preCheck(String sourceText);

    @Override
    public List<MatchedText> recognize(String sourceText, int offset, RecognizedSegment segment) {
        // A failed preCheck skips the regex scan entirely and returns an empty, mutable list.
        if (!this.preCheck(sourceText)){
            return new ArrayList<>(0);
        }

        List<MatchedText> list = this.regexRecognize(sourceText, offset, segment);
        if (ConfigUtils.isListNotEmpty(list)) {
            // removeIf mutates in place; regexRecognize builds a LinkedList, so removal is
            // supported.
            list.removeIf((mt) -> {
                return !this.postCheck(mt);
            });
        }

        return list;
    }

    public abstract boolean postCheck(MatchedText matchedText);

    public RecognizerDataTypeEnum getType() {
        return RecognizerDataTypeEnum.DATA;
    }

    private List<MatchedText> regexRecognize(String sourceText, int offset, RecognizedSegment segment) {
        LinkedList<MatchedText> list = new LinkedList<>();

        try {
            // Matching proceeds only when the lock is acquired within one second.
            if (!lock.tryLock(1, TimeUnit.SECONDS)) {
                throw new IllegalStateException("regex matcher lock not acquired");
            }
            // Resetting reuses the shared Matcher on the new text; this is only valid while the
            // lock is held.
            Matcher matcher = this.regexMatcher.reset(sourceText);

            int start;
            int end;
            while(matcher.find()) {
                MatchedText matchedText = new MatchedText();
                matchedText.setSenLevel(sensitiveLevel);
                matchedText.setSenType(sensitiveType);

                String text;
                // Boxed comparison with 0 unboxes regexGroupIdx, so the null test must come first.
                if (this.regexGroupIdx == null || this.regexGroupIdx == 0) {
                    text = matcher.group();
                    start = matcher.start();
                    end = matcher.end();
                } else {
                    try {
                        // A group number above the pattern's group count throws here; it is logged
                        // and then wrapped by the outer catch.
                        text = matcher.group(this.regexGroupIdx);
                        start = matcher.start(this.regexGroupIdx);
                        end = matcher.end(this.regexGroupIdx);
                    } catch (IndexOutOfBoundsException e) {
                        String log = String.format("matcher.group index out of bounds, regexGroupIdx: %d, sensitiveType: %s", regexGroupIdx, sensitiveType);
                        Log.e("pcc-sdk", log);
                        throw e;
                    }
                }

                // Positions become absolute by adding offset, e.g. offset 10 with a match spanning
                // 3 to 7 gives start 13 and end 17.
                matchedText.setStart(start + offset);
                matchedText.setEnd(end + offset);
                matchedText.setText(text);
                if (end > start) {
                    matchedText.setLength(end - start);
                }

                // The text length overrides the span-based length set just above whenever text is
                // present.
                if (text != null) {
                    matchedText.setLength(text.length());
                }

                list.add(matchedText);
            }

            return list;
        } catch (Exception e) {
            Log.e("pcc-sdk", "regex Matcher error, ruleId:[" + ruleId + "], senType:" + sensitiveType);
            throw new RuntimeException(e);
        } finally {
            // Releases the lock only when this thread acquired it.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

    }
}
