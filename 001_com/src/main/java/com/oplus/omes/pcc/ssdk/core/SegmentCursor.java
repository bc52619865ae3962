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

    public final SegmentInfo nextSegment(final StringBuilder builder, SegmentInfo info) {
        List<String> wordTypes = info.getWordTypes();
        boolean generatedFlags = false;
        // If the previous word has a suffix match, this segment is prefixed with it below.
        if (lastWord != null && lastWordTypes != null && lastWordTypes.size() > 0) {
            try {
                if (RecognitionHelper.hasSuffixMatch(lastWord)) {
                    generatedFlags = true;
                }
            } catch (Exception e) {
            }
        }
        char c1 = 'z';
        char c2;
        while (true) {
            if (currentPos < text.length()) {
                c2 = text.charAt(currentPos);
                // Delimiters are ',', ';', ideographic full stop, fullwidth semicolon, fullwidth
                // comma, CR, LF and space.
                if (c2 == ',' || c2 == ';' || c2 == 12290 || c2 == 65307 || c2 == 65292 || c2 == 13 || c2 == 10 || c2 == ' ') {
                    // Punctuation delimiters are kept in the segment and end it.
                    if (c2 != 13 && c2 != 10 && c2 != ' ') {
                        builder.append(c2);
                        ++currentPos;
                        break;
                    }
                    // 数字与字母之间的空白和换行不切分
                    if (currentPos < text.length() - 1) {
                        if (!((SegmentEnum.NUMBER.matches(c1) && SegmentEnum.NUMBER.matches(text.charAt(currentPos + 1))) || (SegmentEnum.NUMBER.matches(c1) && SegmentEnum.LETTER.matches(text.charAt(currentPos + 1))) || (SegmentEnum.LETTER.matches(c1) && SegmentEnum.NUMBER.matches(text.charAt(currentPos + 1))))) {
                            builder.append(c2);
                            ++currentPos;
                            break;
                        }
                    } else if (!SegmentEnum.NUMBER.matches(c1)) {
                        builder.append(c2);
                        ++currentPos;
                        break;
                    }
                } else if ((c2 != '.' && c2 != '$') || currentPos < 1 || currentPos >= text.length() - 1 || SegmentEnum.CN.matches(text.charAt(currentPos - 1)) != true) {
                } else {
                    builder.append(c2);
                    ++currentPos;
                    break;
                }
            } else {
                break;
            }
            builder.append(c2);
            ++currentPos;
            c1 = c2;
        }
        String segmentWord = builder.toString();
        boolean matched = SegmentTagger.collectSegmentTags(wordTypes, languageUnicodes, segmentWord);
        if (matched || currentPos < text.length()) {
            // When nothing matched and text remains, the next segment is appended to the same
            // builder. Unmatched pieces therefore accumulate, and recursion depth grows with each
            // one.
            if (!matched) {
                return nextSegment(builder, info);
            }
            if (generatedFlags) {
                String nwc = builder.toString();
                builder.insert(0, lastWord);
                // The start moves back by the length of the joined previous word.
                info.setStartIndex(lastStartIndex - lastWord.length());
                lastWord = nwc;
                SegmentTagger.collectSegmentTags(wordTypes, languageUnicodes, builder.toString());
            } else {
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
            // At the end with no match, the word is left unset on info.
            lastStartIndex = -1;
            info.setWordTypes(wordTypes);
            return info;
        }
    }
}
