/*
 * Wraps an inflated capsule lockscreen layout, holding typed references to its content layout, its
 * filter image and four cross-fade switchers so callers need not look them up again. Either
 * inflate builds the layout from LayoutRes.capsuleLockscreen and hands it to bind, or a caller
 * passes an existing view straight to bind. bind resolves every child once and either returns a
 * complete instance or throws, so a constructed binding never holds a null field.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.capsule.lockscreen.CrossFadeViewSwitcher2;

import app.view.ViewFinder;

public final class CapsuleLockscreenBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout; kept private and read through getRoot.
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final ImageFilterView filterView;
    public final CrossFadeViewSwitcher2 firstSwitcher;
    public final CrossFadeViewSwitcher2 fourthSwitcher;
    public final CrossFadeViewSwitcher2 secondSwitcher;
    public final CrossFadeViewSwitcher2 thirdSwitcher;

    private CapsuleLockscreenBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, CrossFadeViewSwitcher2 crossFadeViewSwitcher2, CrossFadeViewSwitcher2 crossFadeViewSwitcher22, ImageFilterView imageFilterView, CrossFadeViewSwitcher2 crossFadeViewSwitcher23, CrossFadeViewSwitcher2 crossFadeViewSwitcher24) {
        this.rootView = constraintLayout;
        this.contentLayout = constraintLayout2;
        this.firstSwitcher = crossFadeViewSwitcher2;
        this.secondSwitcher = crossFadeViewSwitcher22;
        this.filterView = imageFilterView;
        this.thirdSwitcher = crossFadeViewSwitcher23;
        this.fourthSwitcher = crossFadeViewSwitcher24;
    }

    /**
     * Looks children up one at a time in a fixed order and stops at the first missing one. id is
     * reassigned before each lookup, so when a lookup yields null it still holds that child's id:
     * if the content layout and first switcher resolve but the second switcher does not, the
     * exception names capsuleSecondSwitcher and the later lookups never run.
     */
    public static CapsuleLockscreenBinding bind(View view) {
        int id = IdRes.capsuleContentLayout;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(view, id);
        if (constraintLayout != null) {
            id = IdRes.capsuleFirstSwitcher;
            CrossFadeViewSwitcher2 crossFadeViewSwitcher2 = (CrossFadeViewSwitcher2) ViewFinder.findChildViewById(view, id);
            if (crossFadeViewSwitcher2 != null) {
                id = IdRes.capsuleSecondSwitcher;
                CrossFadeViewSwitcher2 crossFadeViewSwitcher22 = (CrossFadeViewSwitcher2) ViewFinder.findChildViewById(view, id);
                if (crossFadeViewSwitcher22 != null) {
                    id = IdRes.capsuleFilterView;
                    ImageFilterView imageFilterView = (ImageFilterView) ViewFinder.findChildViewById(view, id);
                    if (imageFilterView != null) {
                        id = IdRes.capsuleThirdSwitcher;
                        CrossFadeViewSwitcher2 crossFadeViewSwitcher23 = (CrossFadeViewSwitcher2) ViewFinder.findChildViewById(view, id);
                        if (crossFadeViewSwitcher23 != null) {
                            id = IdRes.capsuleFourthSwitcher;
                            CrossFadeViewSwitcher2 crossFadeViewSwitcher24 = (CrossFadeViewSwitcher2) ViewFinder.findChildViewById(view, id);
                            if (crossFadeViewSwitcher24 != null) {
                                // Argument order must match the constructor's parameters; the four
                                // switchers share one type, so swapping two still compiles but
                                // binds fields to the wrong views.
                                return new CapsuleLockscreenBinding((ConstraintLayout) view, constraintLayout, crossFadeViewSwitcher2, crossFadeViewSwitcher22, imageFilterView, crossFadeViewSwitcher23, crossFadeViewSwitcher24);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CapsuleLockscreenBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false but passes the parent so the root gets layout params for
     * it, then adds the view here when attachToParent is set; attachToParent true needs a non-null
     * viewGroup.
     */
    public static CapsuleLockscreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View viewInflate = layoutInflater.inflate(LayoutRes.capsuleLockscreen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
