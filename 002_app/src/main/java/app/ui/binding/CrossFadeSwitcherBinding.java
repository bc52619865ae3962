/*
 * Gathers four cross-fade switcher views under one root view and keeps them beside that root,
 * which it treats as a LinearLayout. Its only factory, bind, looks the ids up in a fixed order and
 * returns an instance only when every lookup succeeds, so a built object has no null switcher
 * fields. There is no inflate method here, so callers pass a view tree that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import app.card.IdRes;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

import app.view.ViewFinder;

public final class CrossFadeSwitcherBinding {
    private final LinearLayout rootLayout;
    public final CrossFadeViewSwitcher firstSwitcher;
    public final CrossFadeViewSwitcher secondSwitcher;
    public final CrossFadeViewSwitcher thirdSwitcher;
    public final CrossFadeViewSwitcher fourthSwitcher;

    private CrossFadeSwitcherBinding(
        LinearLayout rootLayout,
        CrossFadeViewSwitcher firstSwitcher,
        CrossFadeViewSwitcher secondSwitcher,
        CrossFadeViewSwitcher thirdSwitcher,
        CrossFadeViewSwitcher fourthSwitcher
    ) {
        this.rootLayout = rootLayout;
        this.firstSwitcher = firstSwitcher;
        this.secondSwitcher = secondSwitcher;
        this.thirdSwitcher = thirdSwitcher;
        this.fourthSwitcher = fourthSwitcher;
    }

    /**
     * The local id is reassigned before each lookup, so at the throw it still names the view that
     * came back null. For example, if switchers 1 to 3 are found and crossFadeSwitcher4 is not,
     * the message carries crossFadeSwitcher4's resource name. Casting a null result is legal Java,
     * so an absent view reaches its null check. A view of another type makes its cast throw
     * ClassCastException instead.
     */
    public static CrossFadeSwitcherBinding bind(View rootView) {
        int id = IdRes.crossFadeSwitcher1;
        CrossFadeViewSwitcher firstSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
        if (firstSwitcher != null) {
            id = IdRes.crossFadeSwitcher2;
            CrossFadeViewSwitcher secondSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
            if (secondSwitcher != null) {
                id = IdRes.crossFadeSwitcher3;
                CrossFadeViewSwitcher thirdSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                if (thirdSwitcher != null) {
                    id = IdRes.crossFadeSwitcher4;
                    CrossFadeViewSwitcher fourthSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                    if (fourthSwitcher != null) {
                        // The root is cast only after all four lookups succeed, so a root that is
                        // not a LinearLayout throws ClassCastException here.
                        return new CrossFadeSwitcherBinding(
                            (LinearLayout) rootView,
                            firstSwitcher,
                            secondSwitcher,
                            thirdSwitcher,
                            fourthSwitcher
                        );
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }
}
