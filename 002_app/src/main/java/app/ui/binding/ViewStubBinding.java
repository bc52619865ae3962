/*
 * Binds the view stub layout, a constraint-layout root with two ViewStub children, to typed
 * fields; inflate builds the tree and bind looks both stubs up by id, throwing on the first one
 * absent.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import app.view.ViewFinder;

public final class ViewStubBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the stub itself; ViewStub.inflate replaces the stub in its parent with the inflated
   * view, and this final field keeps pointing at the stub.
   */
  public final ViewStub firstStub;

  public final ViewStub secondStub;

  private ViewStubBinding(ConstraintLayout rootView, ViewStub firstStub, ViewStub secondStub) {
    this.rootView = rootView;
    this.firstStub = firstStub;
    this.secondStub = secondStub;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewStubBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewStubBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached; parent only supplies layout params, and the addView below needs it
    // non-null when attaching.
    View root = inflater.inflate(LayoutRes.view_stub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewStubBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.first_stub;
      ViewStub firstStub = (ViewStub) ViewFinder.findChildViewById(rootView, id);
      if (firstStub == null) {
        break missingId;
      }

      // Reached only if first_stub was found; with both missing, only first_stub is reported.
      id = IdRes.second_stub;
      ViewStub secondStub = (ViewStub) ViewFinder.findChildViewById(rootView, id);
      if (secondStub == null) {
        break missingId;
      }

      return new ViewStubBinding((ConstraintLayout) rootView, firstStub, secondStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
