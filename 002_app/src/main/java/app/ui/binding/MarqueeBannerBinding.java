/*
 * Resolves the 36 child views of a banner layout into typed fields and keeps the root as a
 * ConstraintLayout. inflate and inflateAttached create the tree from LayoutRes.marqueeBanner,
 * optionally add it to a parent and hand it to bind. bind looks the ids up one at a time in a
 * fixed order and throws at the first that yields null, naming that id. A built object therefore
 * holds no null view fields. The constructor takes the views in the same order, so field order,
 * parameter order and lookup order all match.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;
import app.card.IdRes;
import app.view.ViewFinder;

import com.oplus.ule.lite.customview.SimpleMarqueeView;
import com.oplus.ule.lite.customview.modularview.widget.KeepCenterChildMinWidthLayout;
import com.oplus.ule.lite.customview.modularview.widget.TrailingButtonsLayout;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

/**
 * After barrier and headerSwitcher come four blocks of the same shape: a ConstraintLayout, an
 * ImageFilterView, two FrameLayouts, a LinearLayout and a SimpleMarqueeView. The first block uses
 * contentLayout, avatarImage and marqueeTop; the other three use itemLayout1 to itemLayout3. The
 * tail holds bottomRow, three KeepCenterChildMinWidthLayouts, the trailing buttons, an icon, three
 * fade switchers and one more marquee.
 */
public final class MarqueeBannerBinding {
    /**
     * Holds the view passed to bind, cast to ConstraintLayout. It is private, so callers reach it
     * only through getRoot.
     */
    private final ConstraintLayout rootLayout;
    /**
     * Barrier is the first lookup, so a layout without it fails before any other view is resolved.
     */
    public final Barrier barrier;
    /**
     * headerSwitcher is a FadeViewSwitcher, the same type as switcherB, switcherC and switcherD,
     * whereas DivGroupBinding's switchers are CrossFadeViewSwitcher.
     */
    public final FadeViewSwitcher headerSwitcher;
    /**
     * contentLayout opens the first block: contentLayout, avatarImage, slotFrame1, slotFrame2,
     * actionRow1 and marqueeTop. Slot frame numbers run two per block, so block k, counting from
     * 1, holds slotFrame 2k-1 and 2k and actionRow k.
     */
    public final ConstraintLayout contentLayout;
    public final ImageFilterView avatarImage;
    public final FrameLayout slotFrame1;
    public final FrameLayout slotFrame2;
    public final LinearLayout actionRow1;
    /**
     * The first block's marquee is named marqueeTop where the other blocks use a number, so
     * marquee2 follows it directly and no field is called marquee1.
     */
    public final SimpleMarqueeView marqueeTop;
    /**
     * itemLayout1 opens the second block. A block's position is one above its item number:
     * itemLayoutN sits in block N+1, with slotFrame 2N+1 and 2N+2, actionRow N+1 and marquee N+1.
     * For itemLayout1 that gives slotFrame3, slotFrame4, actionRow2 and marquee2.
     */
    public final ConstraintLayout itemLayout1;
    public final ImageFilterView itemImage1;
    public final FrameLayout slotFrame3;
    public final FrameLayout slotFrame4;
    public final LinearLayout actionRow2;
    public final SimpleMarqueeView marquee2;
    /**
     * Third block; by the rule above, itemLayout2 goes with slotFrame5, slotFrame6, actionRow3 and
     * marquee3.
     */
    public final ConstraintLayout itemLayout2;
    public final ImageFilterView itemImage2;
    public final FrameLayout slotFrame5;
    public final FrameLayout slotFrame6;
    public final LinearLayout actionRow3;
    public final SimpleMarqueeView marquee3;
    /**
     * Fourth and last repeated block: itemLayout3 with itemImage3, slotFrame7, slotFrame8,
     * actionRow4 and marquee4.
     */
    public final ConstraintLayout itemLayout3;
    public final ImageFilterView itemImage3;
    public final FrameLayout slotFrame7;
    public final FrameLayout slotFrame8;
    public final LinearLayout actionRow4;
    public final SimpleMarqueeView marquee4;
    /**
     * First view of the tail, looked up right after marquee4; the block numbering no longer
     * applies from here on.
     */
    public final LinearLayout bottomRow;
    public final KeepCenterChildMinWidthLayout centerChildLayout1;
    public final KeepCenterChildMinWidthLayout centerChildLayout2;
    public final KeepCenterChildMinWidthLayout centerChildLayout3;
    public final TrailingButtonsLayout trailingButtons;
    public final ImageView iconImage;
    /**
     * switcherB, switcherC and switcherD are filled from IdRes.switcherB, IdRes.switcherC and
     * IdRes.endSwitcher, in that order. The field names do not all match the ids behind them.
     */
    public final FadeViewSwitcher switcherB;
    public final FadeViewSwitcher switcherC;
    public final FadeViewSwitcher switcherD;
    /**
     * Filled from IdRes.endView. DivGroupBinding reads the same id name as a
     * CrossFadeViewSwitcher, so the cast here depends on this layout's own view type.
     */
    public final SimpleMarqueeView marquee5;

    /**
     * Private and reached only through bind, which passes each argument only after its lookup
     * returned non-null. The 37 parameters must stay in the same order as the fields and as bind's
     * lookups. Many neighbouring views share a type, such as the FrameLayout pairs, so a swapped
     * argument still compiles and binds a field to the other view.
     */
    private MarqueeBannerBinding(
        ConstraintLayout rootLayout,
        Barrier barrier,
        FadeViewSwitcher headerSwitcher,
        ConstraintLayout contentLayout,
        ImageFilterView avatarImage,
        FrameLayout slotFrame1,
        FrameLayout slotFrame2,
        LinearLayout actionRow1,
        SimpleMarqueeView marqueeTop,
        ConstraintLayout itemLayout1,
        ImageFilterView itemImage1,
        FrameLayout slotFrame3,
        FrameLayout slotFrame4,
        LinearLayout actionRow2,
        SimpleMarqueeView marquee2,
        ConstraintLayout itemLayout2,
        ImageFilterView itemImage2,
        FrameLayout slotFrame5,
        FrameLayout slotFrame6,
        LinearLayout actionRow3,
        SimpleMarqueeView marquee3,
        ConstraintLayout itemLayout3,
        ImageFilterView itemImage3,
        FrameLayout slotFrame7,
        FrameLayout slotFrame8,
        LinearLayout actionRow4,
        SimpleMarqueeView marquee4,
        LinearLayout bottomRow,
        KeepCenterChildMinWidthLayout centerChildLayout1,
        KeepCenterChildMinWidthLayout centerChildLayout2,
        KeepCenterChildMinWidthLayout centerChildLayout3,
        TrailingButtonsLayout trailingButtons,
        ImageView iconImage,
        FadeViewSwitcher switcherB,
        FadeViewSwitcher switcherC,
        FadeViewSwitcher switcherD,
        SimpleMarqueeView marquee5
    ) {
        // Assignments mirror the parameter list one to one; the fields are final, so these are
        // their only writes.
        this.rootLayout = rootLayout;
        this.barrier = barrier;
        this.headerSwitcher = headerSwitcher;
        this.contentLayout = contentLayout;
        this.avatarImage = avatarImage;
        this.slotFrame1 = slotFrame1;
        this.slotFrame2 = slotFrame2;
        this.actionRow1 = actionRow1;
        this.marqueeTop = marqueeTop;
        this.itemLayout1 = itemLayout1;
        this.itemImage1 = itemImage1;
        this.slotFrame3 = slotFrame3;
        this.slotFrame4 = slotFrame4;
        this.actionRow2 = actionRow2;
        this.marquee2 = marquee2;
        this.itemLayout2 = itemLayout2;
        this.itemImage2 = itemImage2;
        this.slotFrame5 = slotFrame5;
        this.slotFrame6 = slotFrame6;
        this.actionRow3 = actionRow3;
        this.marquee3 = marquee3;
        this.itemLayout3 = itemLayout3;
        this.itemImage3 = itemImage3;
        this.slotFrame7 = slotFrame7;
        this.slotFrame8 = slotFrame8;
        this.actionRow4 = actionRow4;
        this.marquee4 = marquee4;
        this.bottomRow = bottomRow;
        this.centerChildLayout1 = centerChildLayout1;
        this.centerChildLayout2 = centerChildLayout2;
        this.centerChildLayout3 = centerChildLayout3;
        this.trailingButtons = trailingButtons;
        this.iconImage = iconImage;
        this.switcherB = switcherB;
        this.switcherC = switcherC;
        this.switcherD = switcherD;
        this.marquee5 = marquee5;
    }

    /**
     * Resolves 36 child ids into typed locals, one nesting level per id, and builds the binding
     * only in the innermost branch. id is reassigned before each lookup, so on failure it names
     * the absent view. If everything up to trailingButtons is found but iconImage is not, 31
     * lookups succeed, the 32nd returns null, and the message carries iconImage's resource name.
     * Casting a null result is legal Java, so only a view present with the wrong type throws
     * early, as ClassCastException, before its null check.
     */
    public static MarqueeBannerBinding bind(View rootView) {
        int id = IdRes.barrier;
        Barrier barrier = (Barrier) ViewFinder.findChildViewById(rootView, id);
        if (barrier != null) {
            id = IdRes.headerSwitcher;
            FadeViewSwitcher fadeViewSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
            if (fadeViewSwitcher != null) {
                // Start of the first block. Every block repeats the same six casts in the same
                // order. Because both frames of a block are FrameLayout, swapping those two ids in
                // the layout still passes bind.
                id = IdRes.contentLayout;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                if (constraintLayout != null) {
                    id = IdRes.avatarImage;
                    ImageFilterView imageFilterView = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
                    if (imageFilterView != null) {
                        id = IdRes.slotFrame1;
                        FrameLayout frameLayout = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                        if (frameLayout != null) {
                            id = IdRes.slotFrame2;
                            FrameLayout frameLayout2 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                            if (frameLayout2 != null) {
                                // The actionRow ids are cast to LinearLayout, so a LinearLayout
                                // subclass under the id still binds, while any unrelated layout
                                // type throws ClassCastException.
                                id = IdRes.actionRow1;
                                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                if (linearLayout != null) {
                                    id = IdRes.marqueeTop;
                                    SimpleMarqueeView simpleMarqueeView = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
                                    if (simpleMarqueeView != null) {
                                        // The second block begins. From here the ids are named
                                        // itemLayout and itemImage, while slotFrame, actionRow and
                                        // marquee numbering continues from the first block.
                                        id = IdRes.itemLayout1;
                                        ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                        if (constraintLayout2 != null) {
                                            id = IdRes.itemImage1;
                                            ImageFilterView imageFilterView2 = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
                                            if (imageFilterView2 != null) {
                                                id = IdRes.slotFrame3;
                                                FrameLayout frameLayout3 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                if (frameLayout3 != null) {
                                                    id = IdRes.slotFrame4;
                                                    FrameLayout frameLayout4 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                    if (frameLayout4 != null) {
                                                        id = IdRes.actionRow2;
                                                        LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                        if (linearLayout2 != null) {
                                                            id = IdRes.marquee2;
                                                            SimpleMarqueeView simpleMarqueeView2 = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
                                                            if (simpleMarqueeView2 != null) {
                                                                // The third block starts with itemLayout2 as lookup
                                                                // 15, so reaching here means the 14 views before it
                                                                // were all found.
                                                                id = IdRes.itemLayout2;
                                                                ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                                if (constraintLayout3 != null) {
                                                                    id = IdRes.itemImage2;
                                                                    ImageFilterView imageFilterView3 = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
                                                                    if (imageFilterView3 != null) {
                                                                        id = IdRes.slotFrame5;
                                                                        FrameLayout frameLayout5 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                                        if (frameLayout5 != null) {
                                                                            id = IdRes.slotFrame6;
                                                                            FrameLayout frameLayout6 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                                            if (frameLayout6 != null) {
                                                                                id = IdRes.actionRow3;
                                                                                LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                if (linearLayout3 != null) {
                                                                                    id = IdRes.marquee3;
                                                                                    SimpleMarqueeView simpleMarqueeView3 = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
                                                                                    if (simpleMarqueeView3 != null) {
                                                                                        // The fourth block runs from lookup 21, itemLayout3,
                                                                                        // to lookup 26, marquee4.
                                                                                        id = IdRes.itemLayout3;
                                                                                        ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                        if (constraintLayout4 != null) {
                                                                                            id = IdRes.itemImage3;
                                                                                            ImageFilterView imageFilterView4 = (ImageFilterView) ViewFinder.findChildViewById(rootView, id);
                                                                                            if (imageFilterView4 != null) {
                                                                                                id = IdRes.slotFrame7;
                                                                                                FrameLayout frameLayout7 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                if (frameLayout7 != null) {
                                                                                                    id = IdRes.slotFrame8;
                                                                                                    FrameLayout frameLayout8 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                    if (frameLayout8 != null) {
                                                                                                        id = IdRes.actionRow4;
                                                                                                        LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                        if (linearLayout4 != null) {
                                                                                                            id = IdRes.marquee4;
                                                                                                            SimpleMarqueeView simpleMarqueeView4 = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
                                                                                                            if (simpleMarqueeView4 != null) {
                                                                                                                // The tail starts at lookup 27 with bottomRow; the
                                                                                                                // three KeepCenterChildMinWidthLayout ids follow at
                                                                                                                // 28 to 30, trailingButtons at 31 and iconImage at
                                                                                                                // 32.
                                                                                                                id = IdRes.bottomRow;
                                                                                                                LinearLayout linearLayout5 = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                                if (linearLayout5 != null) {
                                                                                                                    id = IdRes.centerChildLayout1;
                                                                                                                    KeepCenterChildMinWidthLayout keepCenterChildMinWidthLayout = (KeepCenterChildMinWidthLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                                    if (keepCenterChildMinWidthLayout != null) {
                                                                                                                        id = IdRes.centerChildLayout2;
                                                                                                                        KeepCenterChildMinWidthLayout keepCenterChildMinWidthLayout2 = (KeepCenterChildMinWidthLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                                        if (keepCenterChildMinWidthLayout2 != null) {
                                                                                                                            id = IdRes.centerChildLayout3;
                                                                                                                            KeepCenterChildMinWidthLayout keepCenterChildMinWidthLayout3 = (KeepCenterChildMinWidthLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                                            if (keepCenterChildMinWidthLayout3 != null) {
                                                                                                                                id = IdRes.trailingButtons;
                                                                                                                                TrailingButtonsLayout trailingButtonsLayout = (TrailingButtonsLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                if (trailingButtonsLayout != null) {
                                                                                                                                    id = IdRes.iconImage;
                                                                                                                                    // iconImage is cast to plain ImageView, so any
                                                                                                                                    // ImageView subclass under this id, ImageFilterView
                                                                                                                                    // included, passes the cast.
                                                                                                                                    ImageView imageView = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                    if (imageView != null) {
                                                                                                                                        id = IdRes.switcherB;
                                                                                                                                        FadeViewSwitcher fadeViewSwitcher2 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                        if (fadeViewSwitcher2 != null) {
                                                                                                                                            id = IdRes.switcherC;
                                                                                                                                            FadeViewSwitcher fadeViewSwitcher3 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                            if (fadeViewSwitcher3 != null) {
                                                                                                                                                // endSwitcher, lookup 35, is also read by
                                                                                                                                                // HighlightBinding as a FadeViewSwitcher and by
                                                                                                                                                // DivGroupBinding as a CrossFadeViewSwitcher. The
                                                                                                                                                // cast here only fits layouts that put a
                                                                                                                                                // FadeViewSwitcher under it.
                                                                                                                                                id = IdRes.endSwitcher;
                                                                                                                                                FadeViewSwitcher fadeViewSwitcher4 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                if (fadeViewSwitcher4 != null) {
                                                                                                                                                    // Lookup 36 is the last; once it succeeds no further
                                                                                                                                                    // check runs and the constructor is called.
                                                                                                                                                    id = IdRes.endView;
                                                                                                                                                    SimpleMarqueeView simpleMarqueeView5 = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                    if (simpleMarqueeView5 != null) {
                                                                                                                                                        // Arguments run in lookup order. The root is cast
                                                                                                                                                        // here, after all 36 children were found, so a root
                                                                                                                                                        // that is not a ConstraintLayout throws
                                                                                                                                                        // ClassCastException only when the children are all
                                                                                                                                                        // present.
                                                                                                                                                        return new MarqueeBannerBinding(
                                                                                                                                                            (ConstraintLayout) rootView,
                                                                                                                                                            barrier,
                                                                                                                                                            fadeViewSwitcher,
                                                                                                                                                            constraintLayout,
                                                                                                                                                            imageFilterView,
                                                                                                                                                            frameLayout,
                                                                                                                                                            frameLayout2,
                                                                                                                                                            linearLayout,
                                                                                                                                                            simpleMarqueeView,
                                                                                                                                                            constraintLayout2,
                                                                                                                                                            imageFilterView2,
                                                                                                                                                            frameLayout3,
                                                                                                                                                            frameLayout4,
                                                                                                                                                            linearLayout2,
                                                                                                                                                            simpleMarqueeView2,
                                                                                                                                                            constraintLayout3,
                                                                                                                                                            imageFilterView3,
                                                                                                                                                            frameLayout5,
                                                                                                                                                            frameLayout6,
                                                                                                                                                            linearLayout3,
                                                                                                                                                            simpleMarqueeView3,
                                                                                                                                                            constraintLayout4,
                                                                                                                                                            imageFilterView4,
                                                                                                                                                            frameLayout7,
                                                                                                                                                            frameLayout8,
                                                                                                                                                            linearLayout4,
                                                                                                                                                            simpleMarqueeView4,
                                                                                                                                                            linearLayout5,
                                                                                                                                                            keepCenterChildMinWidthLayout,
                                                                                                                                                            keepCenterChildMinWidthLayout2,
                                                                                                                                                            keepCenterChildMinWidthLayout3,
                                                                                                                                                            trailingButtonsLayout,
                                                                                                                                                            imageView,
                                                                                                                                                            fadeViewSwitcher2,
                                                                                                                                                            fadeViewSwitcher3,
                                                                                                                                                            fadeViewSwitcher4,
                                                                                                                                                            simpleMarqueeView5
                                                                                                                                                        );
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
        // Reached only through a null lookup, when id holds that lookup's id. Callers that handle
        // the failure must catch NullPointerException, and no view found before the failure is
        // kept.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent, so the root gets no layout params from the inflater and is not
     * added anywhere; the caller adds getRoot() to a container itself.
     */
    public static MarqueeBannerBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; when it is true, parent.addView is
     * called on it directly.
     */
    public static MarqueeBannerBinding inflateAttached(
        LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // The third argument stays false even when attaching is requested. With true, inflate
        // returns the parent rather than the inflated view, which would make bind search the
        // parent and cast it to ConstraintLayout.
        View v = inflater.inflate(LayoutRes.marqueeBanner, parent, false);
        // Adding the view here attaches it to the same parent while v still refers to the inflated
        // root.
        if (attachToParent) {
            parent.addView(v);
        }
        // bind runs after addView, so a failed lookup throws with the view already attached to
        // parent.
        return bind(v);
    }

    /**
     * Returns the root bound in bind; when the binding came from inflate or inflateAttached, it is
     * the view created from LayoutRes.marqueeBanner.
     */
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
