/*
 * Holds typed references to the views of a card layout whose root is a LinearLayout: three header
 * and three footer LinearLayouts, an overlay ConstraintLayout, three divider views, a FrameLayout
 * and ten FadeViewSwitcher children. Both inflate overloads read LayoutRes.fadeSwitcherCard and
 * pass the view to bind. bind fetches each child through ViewFinder by its IdRes id in a fixed
 * order and throws, naming the first child not found. Because bind is the only caller of the
 * private constructor, each public field of a returned instance is non-null. getRoot returns the
 * top view so callers can place it in a hierarchy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.IdRes;
import app.card.LayoutRes;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class FadeSwitcherBinding2 {
    /**
     * Top view of the layout, typed as LinearLayout because bind casts the view it receives to
     * that type; exposed only through getRoot.
     */
    private final LinearLayout root;

    public final LinearLayout headerLeft;

    public final LinearLayout headerCenter;

    public final LinearLayout headerRight;

    /**
     * The first three switchers are looked up right after the three headers. The other seven are
     * looked up after the frame container, so numbering does not follow one contiguous run in the
     * lookup order.
     */
    public final FadeViewSwitcher switcherFirst;

    public final FadeViewSwitcher switcherSecond;

    public final FadeViewSwitcher switcherThird;

    public final LinearLayout footerLeft;

    public final LinearLayout footerCenter;

    public final LinearLayout footerRight;

    /**
     * Looked up after the three footers and before the dividers; its absence is reported only if
     * every header, the first three switchers and every footer were found.
     */
    public final ConstraintLayout overlayContainer;

    public final View dividerFirst;

    public final View dividerSecond;

    public final View dividerThird;

    public final FrameLayout frameContainer;

    /**
     * Switchers four to ten are the last seven lookups in bind, in numeric order, so a missing
     * tenth switcher is reported only when all twenty other children exist.
     */
    public final FadeViewSwitcher switcherFourth;

    public final FadeViewSwitcher switcherFifth;

    public final FadeViewSwitcher switcherSixth;

    public final FadeViewSwitcher switcherSeventh;

    public final FadeViewSwitcher switcherEighth;

    public final FadeViewSwitcher switcherNinth;

    public final FadeViewSwitcher switcherTenth;

    private FadeSwitcherBinding2(LinearLayout root, LinearLayout headerLeft,
            LinearLayout headerCenter, LinearLayout headerRight, FadeViewSwitcher switcherFirst,
            FadeViewSwitcher switcherSecond, FadeViewSwitcher switcherThird,
            LinearLayout footerLeft, LinearLayout footerCenter, LinearLayout footerRight,
            ConstraintLayout overlayContainer, View dividerFirst, View dividerSecond,
            View dividerThird, FrameLayout frameContainer, FadeViewSwitcher switcherFourth,
            FadeViewSwitcher switcherFifth, FadeViewSwitcher switcherSixth,
            FadeViewSwitcher switcherSeventh, FadeViewSwitcher switcherEighth,
            FadeViewSwitcher switcherNinth, FadeViewSwitcher switcherTenth) {
        // Copies the arguments into the fields unchanged. Non-null children are guaranteed only by
        // bind, which is the sole caller, so any new caller would have to check the views itself.
        this.root = root;
        this.headerLeft = headerLeft;
        this.headerCenter = headerCenter;
        this.headerRight = headerRight;
        this.switcherFirst = switcherFirst;
        this.switcherSecond = switcherSecond;
        this.switcherThird = switcherThird;
        this.footerLeft = footerLeft;
        this.footerCenter = footerCenter;
        this.footerRight = footerRight;
        this.overlayContainer = overlayContainer;
        this.dividerFirst = dividerFirst;
        this.dividerSecond = dividerSecond;
        this.dividerThird = dividerThird;
        this.frameContainer = frameContainer;
        this.switcherFourth = switcherFourth;
        this.switcherFifth = switcherFifth;
        this.switcherSixth = switcherSixth;
        this.switcherSeventh = switcherSeventh;
        this.switcherEighth = switcherEighth;
        this.switcherNinth = switcherNinth;
        this.switcherTenth = switcherTenth;
    }

    public LinearLayout getRoot() {
        return root;
    }

    // Looks up every child view in turn; the first missing one is named in the exception.
    public static FadeSwitcherBinding2 bind(View rootView) {
        // Set before every lookup so that, when control falls out of the nested checks, it holds
        // the id of the lookup that returned null.
        int id;
        id = IdRes.fadeHeaderLeft;
        LinearLayout headerLeft = ViewFinder.findChildViewById(rootView, id);

        // Each level runs the next lookup only if the previous view was found. For example, if
        // both switcherThird and footerLeft are missing, the search stops at switcherThird, id
        // remains fadeSwitcherThird, and footerLeft is never examined.
        if (headerLeft != null) {
            id = IdRes.fadeHeaderCenter;
            LinearLayout headerCenter = ViewFinder.findChildViewById(rootView, id);
            if (headerCenter != null) {
                id = IdRes.fadeHeaderRight;
                LinearLayout headerRight = ViewFinder.findChildViewById(rootView, id);
                if (headerRight != null) {
                    id = IdRes.fadeSwitcherFirst;
                    FadeViewSwitcher switcherFirst = ViewFinder.findChildViewById(rootView, id);
                    if (switcherFirst != null) {
                        id = IdRes.fadeSwitcherSecond;
                        FadeViewSwitcher switcherSecond = ViewFinder.findChildViewById(rootView, id);
                        if (switcherSecond != null) {
                            id = IdRes.fadeSwitcherThird;
                            FadeViewSwitcher switcherThird = ViewFinder.findChildViewById(rootView, id);
                            if (switcherThird != null) {
                                id = IdRes.fadeFooterLeft;
                                LinearLayout footerLeft = ViewFinder.findChildViewById(rootView, id);
                                if (footerLeft != null) {
                                    id = IdRes.fadeFooterCenter;
                                    LinearLayout footerCenter = ViewFinder.findChildViewById(rootView, id);
                                    if (footerCenter != null) {
                                        id = IdRes.fadeFooterRight;
                                        LinearLayout footerRight = ViewFinder.findChildViewById(rootView, id);
                                        if (footerRight != null) {
                                            id = IdRes.fadeOverlay;
                                            ConstraintLayout overlayContainer = ViewFinder.findChildViewById(rootView, id);
                                            if (overlayContainer != null) {
                                                id = IdRes.fadeDividerFirst;
                                                View dividerFirst = ViewFinder.findChildViewById(rootView, id);
                                                if (dividerFirst != null) {
                                                    id = IdRes.fadeDividerSecond;
                                                    View dividerSecond = ViewFinder.findChildViewById(rootView, id);
                                                    if (dividerSecond != null) {
                                                        id = IdRes.fadeDividerThird;
                                                        View dividerThird = ViewFinder.findChildViewById(rootView, id);
                                                        if (dividerThird != null) {
                                                            id = IdRes.fadeFrame;
                                                            FrameLayout frameContainer = ViewFinder.findChildViewById(rootView, id);
                                                            // A null frame container skips all seven remaining
                                                            // switcher lookups, so their presence is not checked
                                                            // in that case.
                                                            if (frameContainer != null) {
                                                                id = IdRes.fadeSwitcherFourth;
                                                                FadeViewSwitcher switcherFourth = ViewFinder.findChildViewById(rootView, id);
                                                                if (switcherFourth != null) {
                                                                    id = IdRes.fadeSwitcherFifth;
                                                                    FadeViewSwitcher switcherFifth = ViewFinder.findChildViewById(rootView, id);
                                                                    if (switcherFifth != null) {
                                                                        id = IdRes.fadeSwitcherSixth;
                                                                        FadeViewSwitcher switcherSixth = ViewFinder.findChildViewById(rootView, id);
                                                                        if (switcherSixth != null) {
                                                                            id = IdRes.fadeSwitcherSeventh;
                                                                            FadeViewSwitcher switcherSeventh = ViewFinder.findChildViewById(rootView, id);
                                                                            if (switcherSeventh != null) {
                                                                                id = IdRes.fadeSwitcherEighth;
                                                                                FadeViewSwitcher switcherEighth = ViewFinder.findChildViewById(rootView, id);
                                                                                if (switcherEighth != null) {
                                                                                    id = IdRes.fadeSwitcherNinth;
                                                                                    FadeViewSwitcher switcherNinth = ViewFinder.findChildViewById(rootView, id);
                                                                                    if (switcherNinth != null) {
                                                                                        id = IdRes.fadeSwitcherTenth;
                                                                                        FadeViewSwitcher switcherTenth = ViewFinder.findChildViewById(rootView, id);
                                                                                        if (switcherTenth != null) {
                                                                                            // The cast throws ClassCastException if the root
                                                                                            // passed in is not a LinearLayout, even after all
                                                                                            // twenty-one children were found.
                                                                                            return new FadeSwitcherBinding2((LinearLayout) rootView,
                                                                                                    headerLeft, headerCenter, headerRight,
                                                                                                    switcherFirst, switcherSecond, switcherThird,
                                                                                                    footerLeft, footerCenter, footerRight,
                                                                                                    overlayContainer, dividerFirst, dividerSecond,
                                                                                                    dividerThird, frameContainer, switcherFourth,
                                                                                                    switcherFifth, switcherSixth, switcherSeventh,
                                                                                                    switcherEighth, switcherNinth, switcherTenth);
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
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the twenty-one lookups returned null. getResourceName converts
        // the remembered integer id to its full resource name, and throws
        // Resources.NotFoundException if no resource has that id.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by the resource name that the resources report
        // for the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FadeSwitcherBinding2 inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root receives no layout parameters from a parent and
        // is not attached; the caller adds getRoot to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static FadeSwitcherBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the inflated layout and use parent only for its
        // layout parameters; attaching is done by hand below so bind always gets the layout root
        // rather than parent.
        View view = inflater.inflate(LayoutRes.fadeSwitcherCard, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent makes addView throw NullPointerException.
            // The view is attached before bind checks its children, so a later missing-view
            // exception leaves it in parent.
            parent.addView(view);
        }

        // Any missing child turns into the NullPointerException from bind, so a successful return
        // means the layout matched every expected id.
        return bind(view);
    }
}
