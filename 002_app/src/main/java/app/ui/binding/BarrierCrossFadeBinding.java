/*
 * Holds typed references to the views of one inflated layout: a barrier, two cross-fade switchers,
 * two fade switchers and the root constraint layout. Both inflate overloads end in bind, and
 * callers that already hold a view tree can call bind directly. bind looks the children up by id
 * one after another and stops at the first absent one, so a returned binding has every looked-up
 * field non-null. All view fields are final and set once in the private constructor.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class BarrierCrossFadeBinding {
  /**
   * Exposed only through getRoot; it is the same object later stored in contentLayout.
   */
  private final ConstraintLayout rootView;

  public final Barrier barrier;

  public final CrossFadeViewSwitcher firstCrossFade;

  public final CrossFadeViewSwitcher secondCrossFade;

  public final FadeViewSwitcher fadeSwitcher;

  public final ConstraintLayout contentLayout;

  public final FadeViewSwitcher switcher;

  private BarrierCrossFadeBinding(ConstraintLayout rootView, Barrier barrier,
      CrossFadeViewSwitcher firstCrossFade, CrossFadeViewSwitcher secondCrossFade,
      FadeViewSwitcher fadeSwitcher, ConstraintLayout contentLayout, FadeViewSwitcher switcher) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.firstCrossFade = firstCrossFade;
    this.secondCrossFade = secondCrossFade;
    this.fadeSwitcher = fadeSwitcher;
    this.contentLayout = contentLayout;
    this.switcher = switcher;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BarrierCrossFadeBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no layout params from the inflater and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  public static BarrierCrossFadeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, only to use parent for layout params; attaching is
    // done by hand below, so parent must be non-null whenever attachToParent is true or addView
    // throws.
    View root = inflater.inflate(LayoutRes.barrier_cross_fade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BarrierCrossFadeBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.barrier;
      Barrier barrier = (Barrier) ViewFinder.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = IdRes.icons;
      CrossFadeViewSwitcher firstCrossFade = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (firstCrossFade == null) {
        break missingId;
      }

      id = IdRes.icons2;
      CrossFadeViewSwitcher secondCrossFade = (CrossFadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (secondCrossFade == null) {
        break missingId;
      }

      id = IdRes.mediaSwitcher;
      FadeViewSwitcher fadeSwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (fadeSwitcher == null) {
        break missingId;
      }

      // The content layout is the root view itself.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = IdRes.leftTopSwitcher;
      FadeViewSwitcher switcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      return new BarrierCrossFadeBinding((ConstraintLayout) rootView, barrier, firstCrossFade,
          secondCrossFade, fadeSwitcher, contentLayout, switcher);
    }
    // id still holds the last id tried, so the message names the view that was absent; if icons2
    // is missing, barrier and icons passed and only icons2 is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
