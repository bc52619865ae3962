/*
 * Tests whether a card config record's category maps to a captured card type, returning a boxed
 * Boolean.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.data.entity.SourceCardConfig;
import com.oplus.ums.card.configuration.data.po.CardConfigPo;

import kotlin.jvm.functions.Function1;

public final class CardTypeMatchPredicate implements Function1 {
    public final int cardType;

    public CardTypeMatchPredicate(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public final Object invoke(Object config) {
        boolean matches;
        CardConfigPo cardConfigPo = (CardConfigPo) config;
        // The category is looked up in SourceCardConfig's type map, and an unmapped category
        // yields null and so false. With cardType 2, a category mapped to 2 returns true and one
        // mapped to 5 returns false.
        Integer num = (Integer) SourceCardConfig.Companion.getTypeMap().get(cardConfigPo.getCategory());
        if (num != null) {
            int intValue = num.intValue();
            if (this.cardType == intValue) {
                matches = true;
                return Boolean.valueOf(matches);
            }
        }
        matches = false;
        return Boolean.valueOf(matches);
    }
}
