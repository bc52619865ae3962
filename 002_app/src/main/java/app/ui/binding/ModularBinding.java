/*
 * Binds the modular layout from LayoutRes.modular: a ConstraintLayout root holding a barrier, an
 * image view, a dot line view, a div group view, a content LinearLayout, a placeholder, two
 * LevelDView instances and four cross-fade switchers. inflate creates the hierarchy and passes it
 * to bind. bind looks up all twelve children in a fixed order and returns a binding only when none
 * is missing; otherwise it throws and names the first absent one.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.DotLineView;
import com.oplus.ule.lite.customview.modularview.widget.DivGroupView;
import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

import app.view.ViewFinder;

public final class ModularBinding {
    /**
     * Root passed to bind; only reachable through getRoot.
     */
    private final ConstraintLayout rootView;
    public final Barrier barrier;
    public final LinearLayout contentLayout;
    public final DivGroupView divGroupView;
    public final DotLineView dotLineView;
    public final ImageView imageView;
    public final LevelDView levelView;
    public final Placeholder placeholder;
    public final LevelDView secondLevelView;
    public final CrossFadeViewSwitcher switcher;
    public final CrossFadeViewSwitcher switcherBottom;
    public final CrossFadeViewSwitcher switcherMiddle;
    public final CrossFadeViewSwitcher switcherTop;

    /**
     * Argument order follows bind's lookup order. The two LevelDView parameters and the four
     * CrossFadeViewSwitcher parameters are interchangeable by type, so a swap compiles and quietly
     * attaches a field such as switcherTop to the wrong view.
     */
    private ModularBinding(ConstraintLayout constraintLayout, Barrier barrier, ImageView imageView, CrossFadeViewSwitcher crossFadeViewSwitcher, DotLineView dotLineView, DivGroupView divGroupView, LinearLayout linearLayout, Placeholder placeholder, LevelDView levelDView, LevelDView levelDView2, CrossFadeViewSwitcher crossFadeViewSwitcher2, CrossFadeViewSwitcher crossFadeViewSwitcher3, CrossFadeViewSwitcher crossFadeViewSwitcher4) {
        this.rootView = constraintLayout;
        this.barrier = barrier;
        this.imageView = imageView;
        this.switcher = crossFadeViewSwitcher;
        this.dotLineView = dotLineView;
        this.divGroupView = divGroupView;
        this.contentLayout = linearLayout;
        this.placeholder = placeholder;
        this.levelView = levelDView;
        this.secondLevelView = levelDView2;
        this.switcherTop = crossFadeViewSwitcher2;
        this.switcherMiddle = crossFadeViewSwitcher3;
        this.switcherBottom = crossFadeViewSwitcher4;
    }

    /**
     * Lookups run from the barrier down to the bottom switcher, each nested inside the previous
     * null check, with id reassigned just before its lookup. The first null therefore skips every
     * later lookup and leaves id at that child: if the placeholder is missing, id is
     * modularPlaceholder when control reaches the throw, even though the level views and switchers
     * were never looked up. Each result is cast to its expected class, so a child of another type
     * raises ClassCastException before the null check.
     */
    public static ModularBinding bind(View view) {
        int id = IdRes.modularBarrier;
        Barrier barrier = (Barrier) ViewFinder.findChildViewById(view, id);
        if (barrier != null) {
            id = IdRes.modularImageView;
            ImageView imageView = (ImageView) ViewFinder.findChildViewById(view, id);
            if (imageView != null) {
                id = IdRes.modularSwitcher;
                CrossFadeViewSwitcher crossFadeViewSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                if (crossFadeViewSwitcher != null) {
                    id = IdRes.modularDotLineView;
                    DotLineView dotLineView = (DotLineView) ViewFinder.findChildViewById(view, id);
                    if (dotLineView != null) {
                        id = IdRes.modularDivGroupView;
                        DivGroupView divGroupView = (DivGroupView) ViewFinder.findChildViewById(view, id);
                        if (divGroupView != null) {
                            id = IdRes.modularContentLayout;
                            LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, id);
                            if (linearLayout != null) {
                                id = IdRes.modularPlaceholder;
                                Placeholder placeholder = (Placeholder) ViewFinder.findChildViewById(view, id);
                                if (placeholder != null) {
                                    id = IdRes.modularLevelView;
                                    LevelDView levelDView = (LevelDView) ViewFinder.findChildViewById(view, id);
                                    if (levelDView != null) {
                                        id = IdRes.modularSecondLevelView;
                                        LevelDView levelDView2 = (LevelDView) ViewFinder.findChildViewById(view, id);
                                        if (levelDView2 != null) {
                                            id = IdRes.modularSwitcherTop;
                                            CrossFadeViewSwitcher crossFadeViewSwitcher2 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                            if (crossFadeViewSwitcher2 != null) {
                                                id = IdRes.modularSwitcherMiddle;
                                                CrossFadeViewSwitcher crossFadeViewSwitcher3 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                                if (crossFadeViewSwitcher3 != null) {
                                                    id = IdRes.modularSwitcherBottom;
                                                    CrossFadeViewSwitcher crossFadeViewSwitcher4 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(view, id);
                                                    if (crossFadeViewSwitcher4 != null) {
                                                        // All twelve children are non-null here; the root
                                                        // view is cast to ConstraintLayout only now, so a
                                                        // root of another type fails after every lookup has
                                                        // run.
                                                        return new ModularBinding((ConstraintLayout) view, barrier, imageView, crossFadeViewSwitcher, dotLineView, divGroupView, linearLayout, placeholder, levelDView, levelDView2, crossFadeViewSwitcher2, crossFadeViewSwitcher3, crossFadeViewSwitcher4);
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
     * Inflates without a parent and without attaching; the caller adds the root to a hierarchy
     * itself.
     */
    public static ModularBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Passes viewGroup to inflate with attachToRoot false, so the root's layout params come from
     * that parent, while the add is done here only when attachToParent is true. bind then runs on
     * the inflated view, never on viewGroup. attachToParent true requires a non-null viewGroup,
     * otherwise addView is called on null.
     */
    public static ModularBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View viewInflate = layoutInflater.inflate(LayoutRes.modular, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    /**
     * Returns the view given to bind.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
