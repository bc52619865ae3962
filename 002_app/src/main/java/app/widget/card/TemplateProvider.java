/*
 * Interface whose default methods build no template, returning null, and report the variant type
 * "lite"; implementers override them.
 */
package app.widget.card;

import android.content.Context;
import android.view.View;

import app.card.CardEngine;
import app.card.GallaVel;

public interface TemplateProvider {
    default View createTemplate(Context context, GallaVel.CardInfo2 cardInfo, long instanceId, int width, CardEngine engine) {
        return null;
    }

    default String getVariantType() {
        return "lite";
    }
}
