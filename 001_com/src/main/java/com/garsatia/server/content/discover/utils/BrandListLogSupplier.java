/*
 * Builds one of four labelled log lines for a list when invoked, with kind picking the label and
 * format.
 */
package com.garsatia.server.content.discover.utils;

import androidx.window.embedding.ListTextHelper;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class BrandListLogSupplier implements Function0 {
    public final int kind;
    /**
     * Held by reference, so the message shows the list's contents at invoke time.
     */
    public final List value;

    public BrandListLogSupplier(List value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        List list = this.value;
        // Kinds 0 to 2 rely on the list's toString. Kind 3 and any higher or negative value go
        // through ListTextHelper.concatList with the filter-result label instead.
        switch (i) {
            case 0:
                return "brand code list " + list;
            case 1:
                return "localIconBrandCodes: " + list;
            case 2:
                return "expiredData = " + list;
            default:
                return ListTextHelper.concatList("filterSubdomainsWithIntents result", list);
        }
    }
}
