/*
 * Masks an email's local part: a takePrefix head, then stars, then a takeSuffix tail measured from
 * the first '@'. Input with no '@' throws IllegalArgumentException.
 */
package com.oplus.omes.ssdk.desen.replace.masker;

import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailMasker extends AbstractMasker {
    /**
     * Cached and rebound by reset on each call, so all calls on one instance share its matching
     * state.
     */
    private final Matcher matcherP = Pattern.compile("@").matcher("");

    @Override
    public String doMask(String input) {
        // step 1. get @ index
        Matcher matcher = matcherP.reset(input);
        if (matcher.find()) {
            int keyIndex = matcher.start();
            if (keyIndex <= 1) {
                return RecognitionHelper.takePrefix(input, 0).concat("*").concat(RecognitionHelper.takeSuffix(input, input.length() - keyIndex));
            }
            int maskNum = keyIndex - 1;
            String mask = RecognitionHelper.takePrefix(input, 1);
            StringBuilder stars = new StringBuilder(maskNum);
            for (int j = 0; j < maskNum; j++) {
                stars.append("*");
            }
            mask = mask.concat(stars.toString());
            return mask.concat(RecognitionHelper.takeSuffix(input, input.length() - keyIndex));
        }
        throw new IllegalArgumentException("mask regex error");
    }
}
