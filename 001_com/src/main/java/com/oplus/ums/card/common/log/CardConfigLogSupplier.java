/*
 * Wraps one of two deferred actions as a Kotlin Function0, picked by classId: writing an info log
 * line under a CardConfig-prefixed tag, or running an app card data update. Both branches return
 * Unit, so the caller gets no value back.
 */
package com.oplus.ums.card.common.log;

import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.ums.dynamic.card.AppCardWidgetProvider;
import com.oplus.utrace.sdk.ULog;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class CardConfigLogSupplier implements Function0 {
    public final int classId;
    public final Object first;
    public final Object second;

    public CardConfigLogSupplier(int classId, Object first, Object second) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Case 0 expects two Strings, and every other classId expects a SeedlingCard and a Bundle;
        // a mismatched pair fails with ClassCastException at the cast.
        switch (this.classId) {
            case 0:
                String tag = (String) this.first;
                String message = (String) this.second;
                // A tag of "Repo" is logged as "CardConfig.Repo".
                ULog.i("CardConfig." + tag, message);
                return Unit.INSTANCE;
            default:
                AppCardWidgetProvider.runUpdateData((SeedlingCard) this.first, (Bundle) this.second);
                return Unit.INSTANCE;
        }
    }
}
