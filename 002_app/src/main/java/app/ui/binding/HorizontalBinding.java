/*
 * Inflates or binds the horizontal capsule button layout and keeps typed references to its marquee
 * text and to the start and end icon slots, each slot a container with an image and a Lottie view.
 * Both inflate overloads end in bind. bind checks the seven views one at a time inside a labelled
 * block and reports the first absent one by its resource name.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;
import app.view.ViewFinder;
import app.widget.card.MarqueeTextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds the views of the horizontal capsule button: its text and an icon slot on either side of
 * it, each slot with an image and a Lottie view.
 */
public final class HorizontalBinding {
  /**
   * Private, and exposed through getRoot as the layout's top ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final MarqueeTextView capsuleText;

  public final FrameLayout capsuleIconStartContainer;

  public final ImageView capsuleIconStartImage;

  public final LottieAnimationView capsuleIconStartLottie;

  public final FrameLayout capsuleIconEndContainer;

  public final ImageView capsuleIconEndImage;

  public final LottieAnimationView capsuleIconEndLottie;

  /**
   * Reached only from bind, after all seven views were found.
   */
  private HorizontalBinding(ConstraintLayout rootView, MarqueeTextView capsuleText,
      FrameLayout capsuleIconStartContainer, ImageView capsuleIconStartImage,
      LottieAnimationView capsuleIconStartLottie, FrameLayout capsuleIconEndContainer,
      ImageView capsuleIconEndImage, LottieAnimationView capsuleIconEndLottie) {
    this.rootView = rootView;
    this.capsuleText = capsuleText;
    this.capsuleIconStartContainer = capsuleIconStartContainer;
    this.capsuleIconStartImage = capsuleIconStartImage;
    this.capsuleIconStartLottie = capsuleIconStartLottie;
    this.capsuleIconEndContainer = capsuleIconEndContainer;
    this.capsuleIconEndImage = capsuleIconEndImage;
    this.capsuleIconEndLottie = capsuleIconEndLottie;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HorizontalBinding inflate(LayoutInflater inflater) {
    // Detached inflation, so the caller must add the root to a view tree itself.
    return inflate(inflater, null, false);
  }

  public static HorizontalBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here and attaching is done by hand next, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutRes.capsuleButtonHorizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws on the first missing view, reporting its resource name. */
  public static HorizontalBinding bind(View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this block; the block's end is never reached normally,
    // because success returns from inside it.
    missingId: {
      // The order of these checks decides which view is reported when several are missing: the
      // earliest one in this sequence.
      id = IdRes.capsuleText;
      MarqueeTextView capsuleText = ViewFinder.findChildViewById(rootView, id);
      if (capsuleText == null) {
        break missingId;
      }

      id = IdRes.capsuleIconStartContainer;
      FrameLayout startContainer = ViewFinder.findChildViewById(rootView, id);
      if (startContainer == null) {
        break missingId;
      }

      id = IdRes.capsuleIconStartImage;
      ImageView startImage = ViewFinder.findChildViewById(rootView, id);
      if (startImage == null) {
        break missingId;
      }

      id = IdRes.capsuleIconStartLottie;
      LottieAnimationView startLottie = ViewFinder.findChildViewById(rootView, id);
      if (startLottie == null) {
        break missingId;
      }

      id = IdRes.capsuleIconEndContainer;
      FrameLayout endContainer = ViewFinder.findChildViewById(rootView, id);
      if (endContainer == null) {
        break missingId;
      }

      id = IdRes.capsuleIconEndImage;
      ImageView endImage = ViewFinder.findChildViewById(rootView, id);
      if (endImage == null) {
        break missingId;
      }

      id = IdRes.capsuleIconEndLottie;
      LottieAnimationView endLottie = ViewFinder.findChildViewById(rootView, id);
      if (endLottie == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new HorizontalBinding((ConstraintLayout) rootView, capsuleText, startContainer,
          startImage, startLottie, endContainer, endImage, endLottie);
    }
    // Reached only by a break: if capsuleIconStartImage is absent, id still holds
    // IdRes.capsuleIconStartImage, so that name goes into the message. getResourceName itself
    // throws if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
