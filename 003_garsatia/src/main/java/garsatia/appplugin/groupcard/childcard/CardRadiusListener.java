/*
 * Callback that is handed a view, an array of radii and a list of children.
 */
package garsatia.appplugin.groupcard.childcard;

import android.view.View;

import java.util.List;

public interface CardRadiusListener {
    void applyRadii(View view, float[] radii, List children);
}
