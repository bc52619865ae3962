/*
 * Provides typed references into the dot line layout: a dot line view, a frame and two fade
 * switchers under a linear layout root. inflate creates the layout and then calls bind, which
 * looks up the four children by id in declaration order and throws on the first absent one, naming
 * its resource. All references are final, so a binding reflects the tree as it was at bind time.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.DotLineView;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class DotLineBinding {
  private final LinearLayout rootView;

  public final DotLineView dotLine;

  public final FrameLayout frame;

  public final FadeViewSwitcher firstSwitcher;

  public final FadeViewSwitcher secondSwitcher;

  private DotLineBinding(LinearLayout rootView, DotLineView dotLine, FrameLayout frame,
      FadeViewSwitcher firstSwitcher, FadeViewSwitcher secondSwitcher) {
    this.rootView = rootView;
    this.dotLine = dotLine;
    this.frame = frame;
    this.firstSwitcher = firstSwitcher;
    this.secondSwitcher = secondSwitcher;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DotLineBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DotLineBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; with attachToParent true the explicit addView below
    // attaches the root, and a null parent there throws NullPointerException.
    View root = inflater.inflate(LayoutRes.dot_line_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run dot line, frame, then the two switchers; a ClassCastException follows if every
   * child exists but rootView is not a LinearLayout.
   */
  public static DotLineBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.dot_line_notification;
      DotLineView dotLine = (DotLineView) ViewFinder.findChildViewById(rootView, id);
      if (dotLine == null) {
        break missingId;
      }

      id = IdRes.progress_root;
      FrameLayout frame = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = IdRes.viewFriendCountSwitcher;
      FadeViewSwitcher firstSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (firstSwitcher == null) {
        break missingId;
      }

      id = IdRes.viewFriendPhotoSwitcher;
      FadeViewSwitcher secondSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (secondSwitcher == null) {
        break missingId;
      }

      return new DotLineBinding((LinearLayout) rootView, dotLine, frame, firstSwitcher,
          secondSwitcher);
    }
    // If viewFriendPhotoSwitcher is the only absent view, three lookups pass and its name appears
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
