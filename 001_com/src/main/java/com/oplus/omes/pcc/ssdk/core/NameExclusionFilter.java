/*
 * Predicate that drops Name matches already covered by another match. It rejects a MatchedText of
 * type Name when its text is a substring of any text in the list given at construction, and it
 * accepts every other element.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.constant.SensitiveTypeEnum;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public final class NameExclusionFilter implements Predicate {

    public final List nameTexts;

    public NameExclusionFilter(final List nameTexts) {
        this.nameTexts = nameTexts;
    }

    @Override
    public final boolean test(final Object element) {
        final MatchedText matchedText = (MatchedText) element;
        String senType = matchedText.getSenType();
        SensitiveTypeEnum enumEntry = null;

        // Linear lookup of the enum constant whose name equals the type string exactly,
        // case-sensitive; an unknown or null type leaves enumEntry null, so the element is kept.
        for (SensitiveTypeEnum enumVal : SensitiveTypeEnum.values()) {
            if (enumVal.name().equals(senType)) {
                enumEntry = enumVal;
                break;
            }
        }

        // 名称若已包含在其他匹配文本中则排除
        if (enumEntry != null && enumEntry == SensitiveTypeEnum.Name) {
            // A list entry whose text equals this element's text also counts, since contains is
            // true for equal strings.
            Iterator iterator = nameTexts.iterator();
            while (iterator.hasNext()) {
                final MatchedText nameText = (MatchedText) iterator.next();
                if (nameText.getText().contains(matchedText.getText())) {
                    return false;
                }
            }
        }

        return true;
    }
}
