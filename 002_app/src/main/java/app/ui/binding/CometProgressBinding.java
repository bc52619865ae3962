/*
 * Binds the waiting layout, whose root is a linear layout, to typed fields for its content area,
 * dot line, header and footer rows, comet progress bar and two text views. inflate produces the
 * view tree and then delegates to bind, which resolves seven children by id in a fixed order and
 * raises a NullPointerException naming the first one that cannot be found. On success the root and
 * all seven children are stored in final fields, so the binding does not change after
 * construction.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.DotLineView;
import com.oplus.ule.lite.customview.MonoSpacedTextView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;
import com.oplus.ule.lite.customview.modularview.widget.CometProgressBar;

import app.view.ViewFinder;

public final class CometProgressBinding {
  /**
   * Returned by getRoot; unlike contentLayout, which is a separate child found by id, this is the
   * inflated root itself.
   */
  private final LinearLayout rootView;

  public final ConstraintLayout contentLayout;

  public final DotLineView dotLine;

  public final LinearLayout headerLayout;

  public final CometProgressBar cometProgress;

  public final LinearLayout footerLayout;

  public final MonoSpacedTextView monoText;

  public final SimpleMarqueeView marquee;

  private CometProgressBinding(LinearLayout rootView, ConstraintLayout contentLayout,
      DotLineView dotLine, LinearLayout headerLayout, CometProgressBar cometProgress,
      LinearLayout footerLayout, MonoSpacedTextView monoText, SimpleMarqueeView marquee) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dotLine = dotLine;
    this.headerLayout = headerLayout;
    this.cometProgress = cometProgress;
    this.footerLayout = footerLayout;
    this.monoText = monoText;
    this.marquee = marquee;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CometProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CometProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only shapes the root's layout params, and the explicit
    // addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.waiting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A rootView that is not a LinearLayout passes every lookup and then fails with
   * ClassCastException at the final cast.
   */
  public static CometProgressBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.dot_line_notification;
      DotLineView dotLine = (DotLineView) ViewFinder.findChildViewById(rootView, id);
      if (dotLine == null) {
        break missingId;
      }

      id = IdRes.procedure_header;
      LinearLayout headerLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = IdRes.progreess_view;
      CometProgressBar cometProgress = (CometProgressBar) ViewFinder.findChildViewById(rootView, id);
      if (cometProgress == null) {
        break missingId;
      }

      id = IdRes.procudure_footer;
      LinearLayout footerLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = IdRes.tv_mono_text;
      MonoSpacedTextView monoText = (MonoSpacedTextView) ViewFinder.findChildViewById(rootView, id);
      if (monoText == null) {
        break missingId;
      }

      id = IdRes.tv_waiting_text;
      SimpleMarqueeView marquee = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marquee == null) {
        break missingId;
      }

      return new CometProgressBinding((LinearLayout) rootView, contentLayout, dotLine, headerLayout,
          cometProgress, footerLayout, monoText, marquee);
    }
    // The name comes from the id that was tried last; for example a missing footer means five ids
    // were tried and the name of procudure_footer is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
