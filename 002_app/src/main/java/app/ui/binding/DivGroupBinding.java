/*
 * Binds the views of the LayoutRes.divGroup layout to typed fields and keeps the root as a
 * ConstraintLayout. The fields are a DivGroupView, a LevelDView, a LinearLayout row and three
 * cross-fade switchers. inflate and inflateAttached build the tree, optionally add it to a parent,
 * and then pass it to bind; bind can also be called directly on a tree inflated elsewhere. bind
 * returns only when all six lookups succeed, so no field of a built object is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;
import app.card.IdRes;
import app.view.ViewFinder;

import com.oplus.ule.lite.customview.modularview.widget.DivGroupView;
import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

public final class DivGroupBinding {
    private final ConstraintLayout rootLayout;
    public final DivGroupView divGroup;
    public final LevelDView levelView;
    public final LinearLayout actionRow;
    public final CrossFadeViewSwitcher firstSwitcher;
    public final CrossFadeViewSwitcher secondSwitcher;
    public final CrossFadeViewSwitcher thirdSwitcher;

    private DivGroupBinding(
        ConstraintLayout rootLayout,
        DivGroupView divGroup,
        LevelDView levelView,
        LinearLayout actionRow,
        CrossFadeViewSwitcher firstSwitcher,
        CrossFadeViewSwitcher secondSwitcher,
        CrossFadeViewSwitcher thirdSwitcher
    ) {
        this.rootLayout = rootLayout;
        this.divGroup = divGroup;
        this.levelView = levelView;
        this.actionRow = actionRow;
        this.firstSwitcher = firstSwitcher;
        this.secondSwitcher = secondSwitcher;
        this.thirdSwitcher = thirdSwitcher;
    }

    /**
     * Lookups run in the order divGroup, divLevelView, divActionRow, divSwitcher, endSwitcher,
     * endView. The first null result ends the chain with id still set to that view's id. The three
     * switchers fill firstSwitcher, secondSwitcher and thirdSwitcher in the same order, so
     * thirdSwitcher comes from endView and secondSwitcher from endSwitcher.
     */
    public static DivGroupBinding bind(View rootView) {
        int id = IdRes.divGroup;
        DivGroupView divGroupView = (DivGroupView) ViewFinder.findChildViewById(rootView, id);
        if (divGroupView != null) {
            id = IdRes.divLevelView;
            LevelDView levelDView = (LevelDView) ViewFinder.findChildViewById(rootView, id);
            if (levelDView != null) {
                id = IdRes.divActionRow;
                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                if (linearLayout != null) {
                    id = IdRes.divSwitcher;
                    CrossFadeViewSwitcher crossFadeViewSwitcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                    if (crossFadeViewSwitcher != null) {
                        id = IdRes.endSwitcher;
                        CrossFadeViewSwitcher crossFadeViewSwitcher2 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                        if (crossFadeViewSwitcher2 != null) {
                            id = IdRes.endView;
                            CrossFadeViewSwitcher crossFadeViewSwitcher3 = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                            if (crossFadeViewSwitcher3 != null) {
                                // The root cast comes last, so a root of another type throws
                                // ClassCastException rather than the missing-view exception below,
                                // and only once all six children are found.
                                return new DivGroupBinding(
                                    (ConstraintLayout) rootView,
                                    divGroupView,
                                    levelDView,
                                    linearLayout,
                                    crossFadeViewSwitcher,
                                    crossFadeViewSwitcher2,
                                    crossFadeViewSwitcher3
                                );
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static DivGroupBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // returned root carries none until the caller adds it somewhere.
        return inflateAttached(inflater, null, false);
    }

    public static DivGroupBinding inflateAttached(
        LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // parent is passed while attachToRoot stays false, so the inflater can derive layout
        // params from it without adding the view. With attachToRoot true, inflate would return the
        // parent instead of the new view, and bind would then cast the parent. attachToParent true
        // needs a non-null parent, because addView is called on it directly.
        View v = inflater.inflate(LayoutRes.divGroup, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        // bind runs after addView, so if a lookup fails, the exception is thrown while the view is
        // already attached to parent.
        return bind(v);
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
