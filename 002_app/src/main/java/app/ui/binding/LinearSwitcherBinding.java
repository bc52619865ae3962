/*
 * Binds the linear switch layout to typed fields for its linear root, an inner linear layout and
 * one fade switcher; inflate creates the tree and bind resolves both children by id, throwing on
 * the first absent one.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class LinearSwitcherBinding {
  private final LinearLayout rootView;

  public final LinearLayout content;

  public final FadeViewSwitcher switcher;

  private LinearSwitcherBinding(LinearLayout rootView, LinearLayout content,
      FadeViewSwitcher switcher) {
    this.rootView = rootView;
    this.content = content;
    this.switcher = switcher;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LinearSwitcherBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LinearSwitcherBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params; the addView below attaches when requested,
    // which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.linear_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Tries linear_content before linear_switcher; if both are absent, only linear_content is named
   * in the exception.
   */
  public static LinearSwitcherBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.linear_content;
      LinearLayout content = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = IdRes.linear_switcher;
      FadeViewSwitcher switcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      // The cast happens after both lookups, so a root that is not a LinearLayout fails with
      // ClassCastException here.
      return new LinearSwitcherBinding((LinearLayout) rootView, content, switcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
