/*
 * Binds the multi params layout, a constraint-layout root holding one multi-params widget, to
 * typed fields; inflate builds the tree and bind finds the single child by id.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.modularview.widget.MultiParamsLayout;

import app.view.ViewFinder;

public final class MultiParamsBinding {
  private final ConstraintLayout rootView;

  /**
   * Non-null whenever a binding exists, since bind throws before construction if it is missing.
   */
  public final MultiParamsLayout multiParamsLayout;

  private MultiParamsBinding(ConstraintLayout rootView, MultiParamsLayout multiParamsLayout) {
    this.rootView = rootView;
    this.multiParamsLayout = multiParamsLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MultiParamsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MultiParamsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the addView below attaches when asked and needs
    // parent non-null.
    View root = inflater.inflate(LayoutRes.multi_params, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A single lookup, so the missing-view message can only name multi_params; a root that is not a
   * ConstraintLayout then fails with ClassCastException.
   */
  public static MultiParamsBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.multi_params;
      MultiParamsLayout multiParamsLayout = (MultiParamsLayout) ViewFinder.findChildViewById(rootView, id);
      if (multiParamsLayout == null) {
        break missingId;
      }

      return new MultiParamsBinding((ConstraintLayout) rootView, multiParamsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
