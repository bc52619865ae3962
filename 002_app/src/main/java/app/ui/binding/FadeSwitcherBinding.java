/*
 * Binds the fade switcher layout from LayoutRes.fadeSwitcher: nine fade switchers, a left and a
 * right LinearLayout, and a top and a bottom ConstraintLayout under a ConstraintLayout root.
 * inflate builds the view hierarchy and delegates to bind, which fetches the thirteen children in
 * a fixed order and either returns a fully populated instance or throws on the first absent one.
 * Callers holding an already inflated view can call bind directly; the result then wraps that view
 * and getRoot returns it.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class FadeSwitcherBinding {
    /**
     * Root passed to bind, cast to ConstraintLayout; private so callers reach it through getRoot.
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout bottomLayout;
    public final LinearLayout leftLayout;
    public final LinearLayout rightLayout;
    public final FadeViewSwitcher switcherEight;
    public final FadeViewSwitcher switcherFive;
    public final FadeViewSwitcher switcherFour;
    public final FadeViewSwitcher switcherNine;
    public final FadeViewSwitcher switcherOne;
    public final FadeViewSwitcher switcherSeven;
    public final FadeViewSwitcher switcherSix;
    public final FadeViewSwitcher switcherThree;
    public final FadeViewSwitcher switcherTwo;
    public final ConstraintLayout topLayout;

    /**
     * Parameter order mirrors bind's lookup order (switchers one to four, left and right layouts,
     * top and bottom layouts, then switchers five to nine), not the field declaration order. Nine
     * parameters share FadeViewSwitcher and two pairs share a layout type, so swapping arguments
     * compiles but wires fields to the wrong views.
     */
    private FadeSwitcherBinding(ConstraintLayout constraintLayout, FadeViewSwitcher fadeViewSwitcher, FadeViewSwitcher fadeViewSwitcher2, FadeViewSwitcher fadeViewSwitcher3, FadeViewSwitcher fadeViewSwitcher4, LinearLayout linearLayout, LinearLayout linearLayout2, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, FadeViewSwitcher fadeViewSwitcher5, FadeViewSwitcher fadeViewSwitcher6, FadeViewSwitcher fadeViewSwitcher7, FadeViewSwitcher fadeViewSwitcher8, FadeViewSwitcher fadeViewSwitcher9) {
        this.rootView = constraintLayout;
        this.switcherOne = fadeViewSwitcher;
        this.switcherTwo = fadeViewSwitcher2;
        this.switcherThree = fadeViewSwitcher3;
        this.switcherFour = fadeViewSwitcher4;
        this.leftLayout = linearLayout;
        this.rightLayout = linearLayout2;
        this.topLayout = constraintLayout2;
        this.bottomLayout = constraintLayout3;
        this.switcherFive = fadeViewSwitcher5;
        this.switcherSix = fadeViewSwitcher6;
        this.switcherSeven = fadeViewSwitcher7;
        this.switcherEight = fadeViewSwitcher8;
        this.switcherNine = fadeViewSwitcher9;
    }

    /**
     * Nests thirteen lookups so each runs only if the previous one found its view, and reassigns
     * id before every lookup so it names the child being fetched. When one is missing, control
     * falls through to the throw with id still set to it: with switchers one to four and both side
     * layouts present but fadeTopLayout absent, the message names fadeTopLayout and the later
     * lookups never run. A view found under an expected id but of a different class fails its cast
     * with a ClassCastException.
     */
    public static FadeSwitcherBinding bind(View view) {
        int id = IdRes.fadeSwitcherOne;
        FadeViewSwitcher fadeViewSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
        if (fadeViewSwitcher != null) {
            id = IdRes.fadeSwitcherTwo;
            FadeViewSwitcher fadeViewSwitcher2 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
            if (fadeViewSwitcher2 != null) {
                id = IdRes.fadeSwitcherThree;
                FadeViewSwitcher fadeViewSwitcher3 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                if (fadeViewSwitcher3 != null) {
                    id = IdRes.fadeSwitcherFour;
                    FadeViewSwitcher fadeViewSwitcher4 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                    if (fadeViewSwitcher4 != null) {
                        id = IdRes.fadeLeftLayout;
                        LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, id);
                        if (linearLayout != null) {
                            id = IdRes.fadeRightLayout;
                            LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildViewById(view, id);
                            if (linearLayout2 != null) {
                                id = IdRes.fadeTopLayout;
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(view, id);
                                if (constraintLayout != null) {
                                    id = IdRes.fadeBottomLayout;
                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewFinder.findChildViewById(view, id);
                                    if (constraintLayout2 != null) {
                                        id = IdRes.fadeSwitcherFive;
                                        FadeViewSwitcher fadeViewSwitcher5 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                        if (fadeViewSwitcher5 != null) {
                                            id = IdRes.fadeSwitcherSix;
                                            FadeViewSwitcher fadeViewSwitcher6 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                            if (fadeViewSwitcher6 != null) {
                                                id = IdRes.fadeSwitcherSeven;
                                                FadeViewSwitcher fadeViewSwitcher7 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                                if (fadeViewSwitcher7 != null) {
                                                    id = IdRes.fadeSwitcherEight;
                                                    FadeViewSwitcher fadeViewSwitcher8 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                                    if (fadeViewSwitcher8 != null) {
                                                        id = IdRes.fadeSwitcherNine;
                                                        FadeViewSwitcher fadeViewSwitcher9 = (FadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                                        if (fadeViewSwitcher9 != null) {
                                                            // The root is cast only here, after all children are
                                                            // found, so a root that is not a ConstraintLayout is
                                                            // detected last.
                                                            return new FadeSwitcherBinding((ConstraintLayout) view, fadeViewSwitcher, fadeViewSwitcher2, fadeViewSwitcher3, fadeViewSwitcher4, linearLayout, linearLayout2, constraintLayout, constraintLayout2, fadeViewSwitcher5, fadeViewSwitcher6, fadeViewSwitcher7, fadeViewSwitcher8, fadeViewSwitcher9);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching, so root layout attributes that need a
     * parent's LayoutParams are not applied.
     */
    public static FadeSwitcherBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and passes viewGroup only so the root gets layout
     * params for that parent. It then adds the view itself when attachToParent is true, so the
     * returned binding's root is the inflated view rather than the parent. attachToParent true
     * with a null viewGroup ends in a NullPointerException from addView.
     */
    public static FadeSwitcherBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View viewInflate = layoutInflater.inflate(LayoutRes.fadeSwitcher, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
