/*
 * Walks a text from currentPos and returns one segment per call, filling the caller's SegmentInfo.
 * A segment ends after a separator character, but whitespace between digits and letters stays
 * inside it. SegmentTagger tags each segment; an untagged segment is merged with the following one
 * by recursing on the same builder. A tagged segment gets the previous word prefixed to it when
 * RecognitionHelper reports a suffix match on that word. lastWord, lastWordTypes and
 * lastStartIndex carry that link between calls, so one cursor serves one text, consumed in order.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.entity.DynamicRecognitionConfig;
import com.oplus.omes.pcc.ssdk.entity.SegmentInfo;
import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;
import com.oplus.omes.pcc.ssdk.util.SegmentTagger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分词游标
 */
public final class SegmentCursor {

    public final String text;
    public final ConcurrentHashMap<String, DynamicRecognitionConfig.LanguageUnicode> languageUnicodes;
    public int lastStartIndex = -1;
    public String lastWord;
    public List lastWordTypes;
    public int currentPos = 0;

    public SegmentCursor(final String text,
                         final ConcurrentHashMap<String, DynamicRecognitionConfig.LanguageUnicode> languageUnicodes) {
        this.text = text;
        this.languageUnicodes = languageUnicodes;
    }

    /**
     * Appends to builder without clearing it, so anything already in it becomes part of the
     * returned word.
     */
    public final SegmentInfo nextSegment(final StringBuilder builder, SegmentInfo info) {
        List<String> wordTypes = info.getWordTypes();
        boolean generatedFlags = false;
        // Decided before scanning: the previous tagged word is prepended to this one only if it
        // had word types and hasSuffixMatch accepts it; an exception from that check counts as no
        // match.
        if (lastWord != null && lastWordTypes != null && lastWordTypes.size() > 0) {
            try {
                if (RecognitionHelper.hasSuffixMatch(lastWord)) {
                    generatedFlags = true;
                }
            } catch (Exception e) {
            }
        }
        char previous = 'z';
        char current;
        while (true) {
            if (currentPos < text.length()) {
                current = text.charAt(currentPos);
                // CR, LF and space are the whitespace separators; the other listed characters are
                // punctuation that always ends the segment and stays in it.
                if (current == ',' || current == ';' || current == 12290 || current == 65307 || current == 65292 || current == 13 || current == 10 || current == ' ') {
                    if (current != 13 && current != 10 && current != ' ') {
                        builder.append(current);
                        ++currentPos;
                        break;
                    }
                    // 数字与字母之间的空白和换行不切分
                    if (currentPos < text.length() - 1) {
                        if (!((SegmentEnum.NUMBER.matches(previous) && SegmentEnum.NUMBER.matches(text.charAt(currentPos + 1))) || (SegmentEnum.NUMBER.matches(previous) && SegmentEnum.LETTER.matches(text.charAt(currentPos + 1))) || (SegmentEnum.LETTER.matches(previous) && SegmentEnum.NUMBER.matches(text.charAt(currentPos + 1))))) {
                            builder.append(current);
                            ++currentPos;
                            break;
                        }
                    } else if (!SegmentEnum.NUMBER.matches(previous)) {
                        builder.append(current);
                        ++currentPos;
                        break;
                    }
                } else if ((current != '.' && current != '$') || currentPos < 1 || currentPos >= text.length() - 1 || SegmentEnum.CN.matches(text.charAt(currentPos - 1)) != true) {
                } else {
                    builder.append(current);
                    ++currentPos;
                    break;
                }
            } else {
                break;
            }
            // Non-separator path: the character joins the segment and becomes previous for the
            // whitespace rule.
            builder.append(current);
            ++currentPos;
            previous = current;
        }
        String segmentWord = builder.toString();
        boolean matched = SegmentTagger.collectSegmentTags(wordTypes, languageUnicodes, segmentWord);
        if (matched || currentPos < text.length()) {
            if (!matched) {
                // Untagged segment with text remaining: the builder is kept and scanning goes on,
                // so the next piece is appended to this one.
                return nextSegment(builder, info);
            }
            if (generatedFlags) {
                String nwc = builder.toString();
                // Example: lastWord "AB" and new piece "12" give the word "AB12" with start index
                // lastStartIndex minus 2; lastWord then becomes just "12".
                builder.insert(0, lastWord);
                info.setStartIndex(lastStartIndex - lastWord.length());
                lastWord = nwc;
                SegmentTagger.collectSegmentTags(wordTypes, languageUnicodes, builder.toString());
            } else {
                // Without the link, the whole word becomes lastWord for the next call's suffix
                // check.
                lastWord = builder.toString();
                lastWordTypes = wordTypes;
            }
            info.setWord(builder.toString());
            info.setWordTypes(wordTypes);
            lastStartIndex = -1;
            return info;
        }
        if (generatedFlags) {
            String nwc = builder.toString();
            builder.insert(0, lastWord);
            info.setStartIndex(lastStartIndex - lastWord.length());
            lastWord = nwc;
            SegmentTagger.collectSegmentTags(wordTypes, languageUnicodes, builder.toString());
            lastStartIndex = -1;
            info.setWord(builder.toString());
            info.setWordTypes(wordTypes);
            return info;
        } else {
            // Untagged end of text: only the word types are set, and the word in info is left as
            // it was.
            lastStartIndex = -1;
            info.setWordTypes(wordTypes);
            return info;
        }
    }
}
