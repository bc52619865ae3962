/*
 * Binds the cute-progress layout, a linear layout root with one horizontal icon progress view, to
 * typed fields; inflate builds the tree and bind resolves the single child by id.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.CustomProgressView.HorizontalIconCuteProgressView;

import app.view.ViewFinder;

public final class CuteProgressBinding {
  private final LinearLayout rootView;

  public final HorizontalIconCuteProgressView progressView;

  private CuteProgressBinding(LinearLayout rootView,
      HorizontalIconCuteProgressView progressView) {
    this.rootView = rootView;
    this.progressView = progressView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CuteProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CuteProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching happens below and requires parent to be
    // non-null.
    View root = inflater.inflate(LayoutRes.cute_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one lookup, a throw from the missing-view path always names progress_view; a root
   * that is not a LinearLayout fails afterwards with ClassCastException.
   */
  public static CuteProgressBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.progress_view;
      HorizontalIconCuteProgressView progressView = (HorizontalIconCuteProgressView) ViewFinder.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      return new CuteProgressBinding((LinearLayout) rootView, progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
