/*
 * Binds the views of the LayoutRes.highlight layout to typed fields and keeps the root as a
 * LinearLayout. The fields are a barrier, two frame layouts, four fade view switchers, a center
 * graphic highlight layout and a rotatable image. inflate and inflateAttached create the tree and
 * hand it to bind. bind resolves nine ids one after another and throws at the first that yields
 * null. A returned object therefore holds every view, and because its fields are final they keep
 * pointing at the views of the tree that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Barrier;

import app.card.LayoutRes;
import app.card.IdRes;
import app.view.ViewFinder;

import com.oplus.ule.lite.customview.RotatableImageView;
import com.oplus.ule.lite.customview.modularview.widget.CenterGraphicHighlightCoreLayout;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

public final class HighlightBinding {
    private final LinearLayout rootLayout;
    public final Barrier barrier;
    public final FrameLayout firstFrame;
    public final FadeViewSwitcher firstSwitcher;
    public final FadeViewSwitcher secondSwitcher;
    public final CenterGraphicHighlightCoreLayout highlightLayout;
    public final FrameLayout secondFrame;
    public final FadeViewSwitcher thirdSwitcher;
    public final RotatableImageView rotatableImage;
    public final FadeViewSwitcher fourthSwitcher;

    private HighlightBinding(
        LinearLayout rootLayout,
        Barrier barrier,
        FrameLayout firstFrame,
        FadeViewSwitcher firstSwitcher,
        FadeViewSwitcher secondSwitcher,
        CenterGraphicHighlightCoreLayout highlightLayout,
        FrameLayout secondFrame,
        FadeViewSwitcher thirdSwitcher,
        RotatableImageView rotatableImage,
        FadeViewSwitcher fourthSwitcher
    ) {
        this.rootLayout = rootLayout;
        this.barrier = barrier;
        this.firstFrame = firstFrame;
        this.firstSwitcher = firstSwitcher;
        this.secondSwitcher = secondSwitcher;
        this.highlightLayout = highlightLayout;
        this.secondFrame = secondFrame;
        this.thirdSwitcher = thirdSwitcher;
        this.rotatableImage = rotatableImage;
        this.fourthSwitcher = fourthSwitcher;
    }

    /**
     * The lookup order is highlightBarrier, highlightFrame1, highlightSwitcher1,
     * highlightSwitcher2, highlightLayout, highlightFrame2, highlightSwitcher3, rotatableImage,
     * endSwitcher. id always holds the id just tried. If, say, highlightLayout returns null, the
     * last four lookups never run and the message names highlightLayout.
     */
    public static HighlightBinding bind(View rootView) {
        int id = IdRes.highlightBarrier;
        Barrier barrier = (Barrier) ViewFinder.findChildViewById(rootView, id);
        if (barrier != null) {
            id = IdRes.highlightFrame1;
            FrameLayout frameLayout = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
            if (frameLayout != null) {
                id = IdRes.highlightSwitcher1;
                FadeViewSwitcher fadeViewSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                if (fadeViewSwitcher != null) {
                    id = IdRes.highlightSwitcher2;
                    FadeViewSwitcher fadeViewSwitcher2 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                    if (fadeViewSwitcher2 != null) {
                        id = IdRes.highlightLayout;
                        CenterGraphicHighlightCoreLayout centerGraphicHighlightCoreLayout = (CenterGraphicHighlightCoreLayout) ViewFinder.findChildViewById(rootView, id);
                        if (centerGraphicHighlightCoreLayout != null) {
                            id = IdRes.highlightFrame2;
                            FrameLayout frameLayout2 = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
                            if (frameLayout2 != null) {
                                id = IdRes.highlightSwitcher3;
                                FadeViewSwitcher fadeViewSwitcher3 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                                if (fadeViewSwitcher3 != null) {
                                    id = IdRes.rotatableImage;
                                    RotatableImageView rotatableImageView = (RotatableImageView) ViewFinder.findChildViewById(rootView, id);
                                    if (rotatableImageView != null) {
                                        // DivGroupBinding also looks up this id name and casts it
                                        // to CrossFadeViewSwitcher; MarqueeBannerBinding casts it
                                        // to FadeViewSwitcher, as here. Each cast holds only for
                                        // the view type that the layout being bound puts under the
                                        // id.
                                        id = IdRes.endSwitcher;
                                        FadeViewSwitcher fadeViewSwitcher4 = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
                                        if (fadeViewSwitcher4 != null) {
                                            // Arguments follow the lookup order, so fourthSwitcher
                                            // receives the endSwitcher view and thirdSwitcher
                                            // receives highlightSwitcher3. The root is cast last
                                            // and throws ClassCastException if it is not a
                                            // LinearLayout.
                                            return new HighlightBinding(
                                                (LinearLayout) rootView,
                                                barrier,
                                                frameLayout,
                                                fadeViewSwitcher,
                                                fadeViewSwitcher2,
                                                centerGraphicHighlightCoreLayout,
                                                frameLayout2,
                                                fadeViewSwitcher3,
                                                rotatableImageView,
                                                fadeViewSwitcher4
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
        // getResourceName turns the numeric id into its full resource name for the message.
        // Callers that want to handle a missing view must catch NullPointerException, the type
        // thrown here.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static HighlightBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the inflater builds no layout params for the root and the view is
        // not attached. The caller adds getRoot() to a container itself.
        return inflateAttached(inflater, null, false);
    }

    public static HighlightBinding inflateAttached(
        LayoutInflater inflater,
        ViewGroup parent,
        boolean attachToParent
    ) {
        // attachToRoot stays false even when attaching is requested, because with true inflate
        // returns the parent rather than the new view. parent still lets the inflater create
        // fitting layout params. When attachToParent is true, parent must not be null.
        View v = inflater.inflate(LayoutRes.highlight, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        // bind runs after the optional addView, so a failed lookup throws with the view already in
        // parent.
        return bind(v);
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }
}
