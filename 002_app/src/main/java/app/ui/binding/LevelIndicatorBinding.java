/*
 * Collects two ImageFilterViews, two LevelDViews and one cross-fade switcher from an inflated
 * view, and keeps the root as a ConstraintLayout. The only factory, bind, takes a tree built
 * elsewhere, since no inflate method is provided. It returns an instance only when all five
 * lookups succeed.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.IdRes;
import app.view.ViewFinder;

import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

public final class LevelIndicatorBinding {
    private final ConstraintLayout rootLayout;
    public final ImageFilterView firstImage;
    public final LevelDView firstLevelView;
    public final LevelDView secondLevelView;
    public final ImageFilterView secondImage;
    public final CrossFadeViewSwitcher switcher;

    private LevelIndicatorBinding(
        ConstraintLayout rootLayout,
        ImageFilterView firstImage,
        LevelDView firstLevelView,
        LevelDView secondLevelView,
        ImageFilterView secondImage,
        CrossFadeViewSwitcher switcher
    ) {
        this.rootLayout = rootLayout;
        this.firstImage = firstImage;
        this.firstLevelView = firstLevelView;
        this.secondLevelView = secondLevelView;
        this.secondImage = secondImage;
        this.switcher = switcher;
    }

    /**
     * Lookups run levelImage1, levelView1, levelView2, levelImage2, levelSwitcher, and the field
     * order follows them, so secondImage comes from the fourth lookup, after both level views. The
     * first null result stops the chain and leaves id on that view. A missing levelView2, for
     * example, gives a message naming levelView2 after only the first two views were found.
     */
    public static LevelIndicatorBinding bind(View rootView) {
        int id = IdRes.levelImage1;
        ImageFilterView firstImage = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
        if (firstImage != null) {
            id = IdRes.levelView1;
            LevelDView firstLevelView = (LevelDView) ViewFinder.findChildViewById(rootView, id);
            if (firstLevelView != null) {
                id = IdRes.levelView2;
                LevelDView secondLevelView = (LevelDView) ViewFinder.findChildViewById(rootView, id);
                if (secondLevelView != null) {
                    id = IdRes.levelImage2;
                    ImageFilterView secondImage = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
                    if (secondImage != null) {
                        id = IdRes.levelSwitcher;
                        CrossFadeViewSwitcher switcher = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                        if (switcher != null) {
                            // The root is cast last, so a root that is not a ConstraintLayout
                            // throws ClassCastException even when all five children exist.
                            return new LevelIndicatorBinding(
                                (ConstraintLayout) rootView,
                                firstImage,
                                firstLevelView,
                                secondLevelView,
                                secondImage,
                                switcher
                            );
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
