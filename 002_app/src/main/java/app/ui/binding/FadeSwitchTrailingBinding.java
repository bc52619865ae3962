/*
 * Binds a constraint-layout root to three fade switchers, a linear layout and a trailing buttons
 * layout. The inflate overloads create the tree and forward it to bind, which fetches the five
 * children by id and builds the binding only once all of them are found. The first missing child
 * stops the search and is reported by resource name in a NullPointerException.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.modularview.widget.TrailingButtonsLayout;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class FadeSwitchTrailingBinding {
  private final ConstraintLayout rootView;

  public final FadeViewSwitcher primarySwitcher;

  public final FadeViewSwitcher secondarySwitcher;

  public final LinearLayout contentLayout;

  public final FadeViewSwitcher tertiarySwitcher;

  public final TrailingButtonsLayout trailingButtons;

  private FadeSwitchTrailingBinding(ConstraintLayout rootView,
      FadeViewSwitcher primarySwitcher, FadeViewSwitcher secondarySwitcher,
      LinearLayout contentLayout, FadeViewSwitcher tertiarySwitcher,
      TrailingButtonsLayout trailingButtons) {
    this.rootView = rootView;
    this.primarySwitcher = primarySwitcher;
    this.secondarySwitcher = secondarySwitcher;
    this.contentLayout = contentLayout;
    this.tertiarySwitcher = tertiarySwitcher;
    this.trailingButtons = trailingButtons;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FadeSwitchTrailingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FadeSwitchTrailingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params but is never attached to by the inflater; the addView that
    // follows does that when asked, and needs parent non-null.
    View root = inflater.inflate(LayoutRes.fade_switch_trailing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters for the error only: left_icon, right_icon, text_linearlayout, right_menu,
   * trailing_buttons; the first null in that order is the one reported.
   */
  public static FadeSwitchTrailingBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      id = IdRes.left_icon;
      FadeViewSwitcher primarySwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (primarySwitcher == null) {
        break missingId;
      }

      id = IdRes.right_icon;
      FadeViewSwitcher secondarySwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (secondarySwitcher == null) {
        break missingId;
      }

      id = IdRes.text_linearlayout;
      LinearLayout contentLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.right_menu;
      FadeViewSwitcher tertiarySwitcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (tertiarySwitcher == null) {
        break missingId;
      }

      id = IdRes.trailing_buttons;
      TrailingButtonsLayout trailingButtons = (TrailingButtonsLayout) ViewFinder.findChildViewById(rootView, id);
      if (trailingButtons == null) {
        break missingId;
      }

      // The root cast runs last, so a root of the wrong type surfaces as ClassCastException after
      // all lookups pass.
      return new FadeSwitchTrailingBinding((ConstraintLayout) rootView, primarySwitcher,
          secondarySwitcher, contentLayout, tertiarySwitcher, trailingButtons);
    }
    // For example, with right_menu absent, the first three lookups succeed, id is left at
    // right_menu, and that resource name is put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
