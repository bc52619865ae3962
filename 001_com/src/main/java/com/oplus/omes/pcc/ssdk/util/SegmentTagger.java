/*
 * Classifies each character of a text and appends the resulting segment tags to the caller's list.
 * Each character is counted as a letter, a number, CN, or a character in one of the configured
 * language unicode ranges; punctuation and special symbols are ignored. Any class or language with
 * at least three characters yields a tag. Mixed tags (ALPHANUMERIC, NUMBER, LETTER) are also
 * joined with each qualifying CN or language prefix. Returns whether this call added anything.
 */
package com.oplus.omes.pcc.ssdk.util;

import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;
import com.oplus.omes.pcc.ssdk.entity.DynamicRecognitionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SegmentTagger {

    public static boolean collectSegmentTags(List<String> segmentTagsList, ConcurrentHashMap<String, DynamicRecognitionConfig.LanguageUnicode> languageMap, String text) {
        boolean isSegmented = false;
        int initialTagCount = segmentTagsList.size();

        // Every configured language starts at zero, so the lookup at the count step never unboxes
        // a null.
        HashMap<String, Integer> languageResultMap = new HashMap<>();
        if (languageMap != null && languageMap.size() > 0) {
            for (Map.Entry<String, DynamicRecognitionConfig.LanguageUnicode> entry : languageMap.entrySet()) {
                languageResultMap.put(entry.getKey(), 0);
            }
        }
        char[] chars = text.toCharArray();
        int letterCount = 0;
        int numberCount = 0;
        int cnCount = 0;
        int totalCount = 0;
        // The checks run in order, so a character that is both a letter and CN, for example,
        // counts only as a letter.
        for (char c : chars) {
            if (SegmentEnum.LETTER.matches(c)) {
                letterCount += 1;
                totalCount += 1;
                continue;
            }
            if (SegmentEnum.NUMBER.matches(c)) {
                numberCount += 1;
                totalCount += 1;
                continue;
            }
            if (SegmentEnum.CN.matches(c)) {
                cnCount += 1;
                totalCount += 1;
                continue;
            }

            if (SegmentEnum.PUNCTUATION_SYMBOL.matches(c) || SegmentEnum.SPECIAL_SYMBOL.matches(c))
                continue;

            // Count the character for the first language whose unicode range contains it
            Map.Entry<String, DynamicRecognitionConfig.LanguageUnicode> matchedEntry = null;
            // A null languageMap leaves the character uncounted.
            if (languageMap == null)
                continue;
            // When ranges overlap, the winning language depends on the ConcurrentHashMap iteration
            // order.
            for (Map.Entry<String, DynamicRecognitionConfig.LanguageUnicode> entry : languageMap.entrySet()) {
                if ((entry.getValue().getStart() <= c && c <= entry.getValue().getEnd())) {
                    matchedEntry = entry;
                    break;
                }
            }
            if (matchedEntry != null) {
                totalCount += 1;

                int languageMiddleResultValue = languageResultMap.get(matchedEntry.getKey());
                languageResultMap.put(matchedEntry.getKey(), languageMiddleResultValue + 1);
            }
        }

        // When no character is counted, nothing is added and the method returns false.
        if (totalCount != 0) {
            // Example: 5 letters, 2 digits and 3 CN characters give addList [ALPHANUMERIC,
            // LETTER]. The list then receives CN, CN_ALPHANUMERIC, CN_LETTER, ALPHANUMERIC and
            // LETTER, in that order. Tags are not deduplicated, so repeated calls repeat them.
            ArrayList<String> addList = new ArrayList(9);

            if (letterCount > 0 && numberCount > 0)
                addList.add(SegmentEnum.ALPHANUMERIC.getTypeName());
            if (numberCount >= 3)
                addList.add(SegmentEnum.NUMBER.getTypeName());
            if (letterCount >= 3)
                addList.add(SegmentEnum.LETTER.getTypeName());
            if (cnCount >= 3)
                segmentTagsList.add(SegmentEnum.CN.getTypeName());

            for (Map.Entry<String, Integer> entry : languageResultMap.entrySet()) {
                if (entry.getValue() >= 3)
                    segmentTagsList.add(entry.getKey());
            }

            // The check counts only tags added during this call.
            if (addList.size() != 0 || segmentTagsList.size() != initialTagCount) {
                for (String segment : addList) {
                    if (cnCount >= 3)
                        segmentTagsList.add(String.format("CN_%s", segment));

                    for (Map.Entry<String, Integer> entry : languageResultMap.entrySet()) {
                        if (entry.getValue() >= 3)
                            segmentTagsList.add(String.format("%s_%s", entry.getKey(), segment));
                    }
                }

                segmentTagsList.addAll(addList);
                isSegmented = true;
            }
        }
        return isSegmented;
    }
}
