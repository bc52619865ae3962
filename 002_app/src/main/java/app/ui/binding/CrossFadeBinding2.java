/*
 * Holds typed references to the views of a card layout whose root is a ConstraintLayout: two
 * ImageFilterView icons, two RelativeLayout panels, three LevelDView instances, a Lottie
 * animation, a LinearLayout content container and six CrossFadeViewSwitcher children. Both inflate
 * overloads inflate LayoutRes.crossFadeCard and pass the resulting view to bind. bind looks up
 * each child through ViewFinder by its IdRes id and throws if any child is absent. Only bind calls
 * the private constructor, so every public field of a returned instance refers to a view that was
 * found. Callers reach the top view through getRoot and the children through the public final
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.IdRes;
import app.card.LayoutRes;
import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

import app.view.ViewFinder;

public final class CrossFadeBinding2 {
    /**
     * Top view of the layout, typed as ConstraintLayout because bind casts the view it receives to
     * that type; exposed only through getRoot.
     */
    private final ConstraintLayout root;

    public final View shadowView;

    public final ImageFilterView iconLeft;

    public final ImageFilterView iconRight;

    public final RelativeLayout panelLeft;

    public final RelativeLayout panelRight;

    public final LevelDView levelTop;

    public final LevelDView levelMiddle;

    public final LottieAnimationView animationView;

    public final LevelDView levelBottom;

    public final LinearLayout contentContainer;

    /**
     * The six switchers are looked up last, in order from first to sixth. If a layout lacks
     * several of them, the exception names the lowest-numbered missing one.
     */
    public final CrossFadeViewSwitcher switcherFirst;

    public final CrossFadeViewSwitcher switcherSecond;

    public final CrossFadeViewSwitcher switcherThird;

    public final CrossFadeViewSwitcher switcherFourth;

    public final CrossFadeViewSwitcher switcherFifth;

    public final CrossFadeViewSwitcher switcherSixth;

    private CrossFadeBinding2(ConstraintLayout root, View shadowView, ImageFilterView iconLeft,
            ImageFilterView iconRight, RelativeLayout panelLeft, RelativeLayout panelRight,
            LevelDView levelTop, LevelDView levelMiddle, LottieAnimationView animationView,
            LevelDView levelBottom, LinearLayout contentContainer, CrossFadeViewSwitcher switcherFirst,
            CrossFadeViewSwitcher switcherSecond, CrossFadeViewSwitcher switcherThird,
            CrossFadeViewSwitcher switcherFourth, CrossFadeViewSwitcher switcherFifth,
            CrossFadeViewSwitcher switcherSixth) {
        // Stores the views without checking them. bind has already rejected null for each child,
        // and the root is whatever view bind received.
        this.root = root;
        this.shadowView = shadowView;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.panelLeft = panelLeft;
        this.panelRight = panelRight;
        this.levelTop = levelTop;
        this.levelMiddle = levelMiddle;
        this.animationView = animationView;
        this.levelBottom = levelBottom;
        this.contentContainer = contentContainer;
        this.switcherFirst = switcherFirst;
        this.switcherSecond = switcherSecond;
        this.switcherThird = switcherThird;
        this.switcherFourth = switcherFourth;
        this.switcherFifth = switcherFifth;
        this.switcherSixth = switcherSixth;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    // Looks up every child view in turn; the first missing one is named in the exception.
    public static CrossFadeBinding2 bind(View rootView) {
        // Set before each lookup, so when a lookup fails and control falls out of the nested
        // checks, it still holds the id of the view that was not found.
        int id;
        id = IdRes.crossFadeShadow;
        View shadowView = ViewFinder.findChildViewById(rootView, id);

        // Each check guards the next lookup, so the search stops at the first absent view. For
        // example, if the shadow view exists but iconLeft does not, id stays crossFadeIconLeft and
        // the remaining fifteen lookups never run.
        if (shadowView != null) {
            id = IdRes.crossFadeIconLeft;
            ImageFilterView iconLeft = ViewFinder.findChildViewById(rootView, id);
            if (iconLeft != null) {
                id = IdRes.crossFadeIconRight;
                ImageFilterView iconRight = ViewFinder.findChildViewById(rootView, id);
                if (iconRight != null) {
                    id = IdRes.crossFadePanelLeft;
                    RelativeLayout panelLeft = ViewFinder.findChildViewById(rootView, id);
                    if (panelLeft != null) {
                        id = IdRes.crossFadePanelRight;
                        RelativeLayout panelRight = ViewFinder.findChildViewById(rootView, id);
                        if (panelRight != null) {
                            id = IdRes.crossFadeLevelTop;
                            LevelDView levelTop = ViewFinder.findChildViewById(rootView, id);
                            if (levelTop != null) {
                                id = IdRes.crossFadeLevelMiddle;
                                LevelDView levelMiddle = ViewFinder.findChildViewById(rootView, id);
                                if (levelMiddle != null) {
                                    id = IdRes.crossFadeAnimation;
                                    LottieAnimationView animationView = ViewFinder.findChildViewById(rootView, id);
                                    if (animationView != null) {
                                        id = IdRes.crossFadeLevelBottom;
                                        LevelDView levelBottom = ViewFinder.findChildViewById(rootView, id);
                                        if (levelBottom != null) {
                                            id = IdRes.crossFadeContent;
                                            LinearLayout contentContainer = ViewFinder.findChildViewById(rootView, id);
                                            if (contentContainer != null) {
                                                id = IdRes.crossFadeSwitcherFirst;
                                                CrossFadeViewSwitcher switcherFirst = ViewFinder.findChildViewById(rootView, id);
                                                if (switcherFirst != null) {
                                                    id = IdRes.crossFadeSwitcherSecond;
                                                    CrossFadeViewSwitcher switcherSecond = ViewFinder.findChildViewById(rootView, id);
                                                    if (switcherSecond != null) {
                                                        id = IdRes.crossFadeSwitcherThird;
                                                        CrossFadeViewSwitcher switcherThird = ViewFinder.findChildViewById(rootView, id);
                                                        if (switcherThird != null) {
                                                            id = IdRes.crossFadeSwitcherFourth;
                                                            CrossFadeViewSwitcher switcherFourth = ViewFinder.findChildViewById(rootView, id);
                                                            if (switcherFourth != null) {
                                                                id = IdRes.crossFadeSwitcherFifth;
                                                                CrossFadeViewSwitcher switcherFifth = ViewFinder.findChildViewById(rootView, id);
                                                                if (switcherFifth != null) {
                                                                    id = IdRes.crossFadeSwitcherSixth;
                                                                    CrossFadeViewSwitcher switcherSixth = ViewFinder.findChildViewById(rootView, id);
                                                                    if (switcherSixth != null) {
                                                                        // The cast throws ClassCastException if the root
                                                                        // passed in is not a ConstraintLayout, even when all
                                                                        // sixteen children were found.
                                                                        return new CrossFadeBinding2((ConstraintLayout) rootView,
                                                                                shadowView, iconLeft, iconRight, panelLeft,
                                                                                panelRight, levelTop, levelMiddle,
                                                                                animationView, levelBottom, contentContainer,
                                                                                switcherFirst, switcherSecond, switcherThird,
                                                                                switcherFourth, switcherFifth, switcherSixth);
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
        // Reached only when some lookup returned null. getResourceName turns the remembered
        // integer id into its full resource name for the message, and throws
        // Resources.NotFoundException if no resource has that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CrossFadeBinding2 inflate(LayoutInflater inflater) {
        // Uses no parent, so the inflated root gets no layout parameters from a parent and is not
        // attached anywhere; the caller must add getRoot to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static CrossFadeBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the inflated layout itself and use parent only to
        // build its layout parameters; attaching is done separately below.
        View view = inflater.inflate(LayoutRes.crossFadeCard, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null or addView throws
            // NullPointerException. The view is added before bind runs, so if bind then throws for
            // a missing child, the view stays attached to parent.
            parent.addView(view);
        }
        return bind(view);
    }
}
