/*
 * Wraps a constraint-layout root and gives typed access to a content layout and four fade
 * switchers inside it. inflate creates the view tree and calls bind; bind can also be used alone
 * on a tree that already exists. Each child is fetched by id in the order content layout, then the
 * first through fourth switcher, and the first null result ends the lookups with an exception.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class ConstraintSwitcherBinding {
  /**
   * Distinct from contentLayout: the root is the inflated view, while contentLayout is a child
   * found under its own id.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final FadeViewSwitcher firstSwitcher;

  public final FadeViewSwitcher secondSwitcher;

  public final FadeViewSwitcher thirdSwitcher;

  public final FadeViewSwitcher fourthSwitcher;

  private ConstraintSwitcherBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      FadeViewSwitcher firstSwitcher, FadeViewSwitcher secondSwitcher,
      FadeViewSwitcher thirdSwitcher, FadeViewSwitcher fourthSwitcher) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.firstSwitcher = firstSwitcher;
    this.secondSwitcher = secondSwitcher;
    this.thirdSwitcher = thirdSwitcher;
    this.fourthSwitcher = fourthSwitcher;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ConstraintSwitcherBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ConstraintSwitcherBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, while a non-null parent still supplies
    // layout params; attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(LayoutRes.constraint_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with ClassCastException only after all five lookups succeed, when rootView is not a
   * ConstraintLayout.
   */
  public static ConstraintSwitcherBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.title_body_switcher;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.mediaSwitcher;
      FadeViewSwitcher firstSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (firstSwitcher == null) {
        break missingId;
      }

      id = IdRes.buttonSwitcher;
      FadeViewSwitcher secondSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (secondSwitcher == null) {
        break missingId;
      }

      id = IdRes.leftTopSwitcher;
      FadeViewSwitcher thirdSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (thirdSwitcher == null) {
        break missingId;
      }

      id = IdRes.rightTopSwitcher;
      FadeViewSwitcher fourthSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (fourthSwitcher == null) {
        break missingId;
      }

      return new ConstraintSwitcherBinding((ConstraintLayout) rootView, contentLayout,
          firstSwitcher, secondSwitcher, thirdSwitcher, fourthSwitcher);
    }
    // Reports the resource name of id as left by the failed step; with rightTopSwitcher absent,
    // four lookups pass and that fifth name is used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
