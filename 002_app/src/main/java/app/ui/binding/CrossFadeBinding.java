/*
 * Binds an already inflated cross-fade layout, whose root is a ConstraintLayout, to a barrier and
 * eight cross-fade switchers. Unlike the other bindings here it offers no inflate method, so the
 * caller inflates the layout and passes its root to bind. bind resolves the barrier first and then
 * switchers one through eight in order; it returns only when all nine are found and otherwise
 * throws, so every public field of an instance is non-null.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.View;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;


import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

import app.view.ViewFinder;

public final class CrossFadeBinding {
    /**
     * Root view handed to bind; read through getRoot.
     */
    private final ConstraintLayout rootView;
    public final Barrier barrier;
    public final CrossFadeViewSwitcher switcherOne;
    public final CrossFadeViewSwitcher switcherTwo;
    public final CrossFadeViewSwitcher switcherThree;
    public final CrossFadeViewSwitcher switcherFour;
    public final CrossFadeViewSwitcher switcherFive;
    public final CrossFadeViewSwitcher switcherSix;
    public final CrossFadeViewSwitcher switcherSeven;
    public final CrossFadeViewSwitcher switcherEight;

    /**
     * Parameters follow bind's lookup order rather than field declaration order; the eight
     * switchers share one type, so a misordered argument compiles and silently binds a field to
     * the wrong view.
     */
    private CrossFadeBinding(ConstraintLayout constraintLayout, Barrier barrier, CrossFadeViewSwitcher crossFadeViewSwitcher, CrossFadeViewSwitcher crossFadeViewSwitcher2, CrossFadeViewSwitcher crossFadeViewSwitcher3, CrossFadeViewSwitcher crossFadeViewSwitcher4, CrossFadeViewSwitcher crossFadeViewSwitcher5, CrossFadeViewSwitcher crossFadeViewSwitcher6, CrossFadeViewSwitcher crossFadeViewSwitcher7, CrossFadeViewSwitcher crossFadeViewSwitcher8) {
        this.rootView = constraintLayout;
        this.barrier = barrier;
        this.switcherOne = crossFadeViewSwitcher;
        this.switcherTwo = crossFadeViewSwitcher2;
        this.switcherThree = crossFadeViewSwitcher3;
        this.switcherFour = crossFadeViewSwitcher4;
        this.switcherFive = crossFadeViewSwitcher5;
        this.switcherSix = crossFadeViewSwitcher6;
        this.switcherSeven = crossFadeViewSwitcher7;
        this.switcherEight = crossFadeViewSwitcher8;
    }

    /**
     * Each lookup result is checked before the next lookup runs, and id always holds the id of the
     * lookup just attempted. When a child is missing, the thrown NullPointerException names that
     * first missing child: with the barrier and switchers one to four present but five absent, id
     * is crossFadeSwitcherFive when control reaches the throw. A child that is found but has
     * another type fails its cast with a ClassCastException instead.
     */
    public static CrossFadeBinding bind(View view) {
        int id = IdRes.crossFadeBarrier;
        Barrier barrier = (Barrier) ViewFinder.findChildViewById(view, id);
        if (barrier != null) {
            id = IdRes.crossFadeSwitcherOne;
            CrossFadeViewSwitcher crossFadeViewSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
            if (crossFadeViewSwitcher != null) {
                id = IdRes.crossFadeSwitcherTwo;
                CrossFadeViewSwitcher crossFadeViewSwitcher2 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                if (crossFadeViewSwitcher2 != null) {
                    id = IdRes.crossFadeSwitcherThree;
                    CrossFadeViewSwitcher crossFadeViewSwitcher3 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                    if (crossFadeViewSwitcher3 != null) {
                        id = IdRes.crossFadeSwitcherFour;
                        CrossFadeViewSwitcher crossFadeViewSwitcher4 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                        if (crossFadeViewSwitcher4 != null) {
                            id = IdRes.crossFadeSwitcherFive;
                            CrossFadeViewSwitcher crossFadeViewSwitcher5 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                            if (crossFadeViewSwitcher5 != null) {
                                id = IdRes.crossFadeSwitcherSix;
                                CrossFadeViewSwitcher crossFadeViewSwitcher6 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                if (crossFadeViewSwitcher6 != null) {
                                    id = IdRes.crossFadeSwitcherSeven;
                                    CrossFadeViewSwitcher crossFadeViewSwitcher7 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                    if (crossFadeViewSwitcher7 != null) {
                                        id = IdRes.crossFadeSwitcherEight;
                                        CrossFadeViewSwitcher crossFadeViewSwitcher8 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                        if (crossFadeViewSwitcher8 != null) {
                                            return new CrossFadeBinding((ConstraintLayout) view, barrier, crossFadeViewSwitcher, crossFadeViewSwitcher2, crossFadeViewSwitcher3, crossFadeViewSwitcher4, crossFadeViewSwitcher5, crossFadeViewSwitcher6, crossFadeViewSwitcher7, crossFadeViewSwitcher8);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup yields null; getResourceName turns the int id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same view object that was passed to bind.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
