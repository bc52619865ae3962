package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;
import app.view.ViewFinder;
import app.widget.card.MarqueeTextView;

/**
 * Holds the views of the vertical capsule button: its icon above its text.
 */
public final class VerticalBinding {
  private final ConstraintLayout rootView;

  public final ImageView capsuleIcon;

  public final MarqueeTextView capsuleText;

  private VerticalBinding(ConstraintLayout rootView, ImageView capsuleIcon,
      MarqueeTextView capsuleText) {
    this.rootView = rootView;
    this.capsuleIcon = capsuleIcon;
    this.capsuleText = capsuleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VerticalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VerticalBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.capsuleButtonVertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws on the first missing view, reporting its resource name. */
  public static VerticalBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.capsuleIcon;
      ImageView capsuleIcon = ViewFinder.findChildViewById(rootView, id);
      if (capsuleIcon == null) {
        break missingId;
      }

      id = IdRes.capsuleText;
      MarqueeTextView capsuleText = ViewFinder.findChildViewById(rootView, id);
      if (capsuleText == null) {
        break missingId;
      }

      return new VerticalBinding((ConstraintLayout) rootView, capsuleIcon, capsuleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
