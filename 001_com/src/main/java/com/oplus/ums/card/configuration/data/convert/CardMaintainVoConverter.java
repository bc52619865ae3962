/*
 * Converts CardMaintainVo to and from JSON text through JsonUtils.
 */
package com.oplus.ums.card.configuration.data.convert;

import com.oplus.ums.card.configuration.data.vo.CardMaintainVo;
import com.oplus.ums.card.middle.utils.JsonUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CardMaintainVoConverter {
    @Nullable
    public static CardMaintainVo fromJson(@Nullable String str) {
        // A null result from JsonUtils is passed straight back to the caller.
        return (CardMaintainVo) JsonUtils.jsonToBeanOrNull(CardMaintainVo.class, str);
    }

    @NotNull
    public static String toJson(@Nullable CardMaintainVo cardMaintainVo) {
        String jsonString;
        // A null vo and a null serialization both give an empty string, so the result is never
        // null.
        return (cardMaintainVo == null || (jsonString = JsonUtils.toJsonString(cardMaintainVo)) == null) ? "" : jsonString;
    }
}
