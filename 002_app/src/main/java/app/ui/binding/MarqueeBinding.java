/*
 * Gathers typed references for the marquee layout: a linear root, a fade switcher, header, body
 * and footer containers, a dot line, three panel layouts, two frames and eight marquee text views.
 * The inflate overloads produce the view tree and pass it to bind, which resolves all eighteen
 * children by id in one fixed sequence before anything is constructed. The first lookup that
 * returns null ends the sequence and becomes a NullPointerException naming that id's resource;
 * only when every lookup succeeds is the constructor called with all eighteen views plus the root.
 */
package app.ui.binding;

import app.card.IdRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.LayoutRes;

import com.oplus.ule.lite.customview.DotLineView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

import app.view.ViewFinder;

public final class MarqueeBinding {
  /**
   * Returned by getRoot; the root is cast to LinearLayout only after all eighteen lookups pass, so
   * a root of another type fails with ClassCastException at that point.
   */
  private final LinearLayout rootView;

  public final FadeViewSwitcher switcher;

  /**
   * Filled from the contentLayout id, not from an id matching the field name.
   */
  public final ConstraintLayout headerLayout;

  public final DotLineView dotLine;

  public final LinearLayout bodyLayout;

  public final ConstraintLayout footerLayout;

  public final ConstraintLayout panelOne;

  public final ConstraintLayout panelTwo;

  public final ConstraintLayout panelThree;

  public final FrameLayout frameOne;

  public final FrameLayout frameTwo;

  public final SimpleMarqueeView marqueeOne;

  public final SimpleMarqueeView marqueeTwo;

  public final SimpleMarqueeView marqueeThree;

  public final SimpleMarqueeView marqueeFour;

  public final SimpleMarqueeView marqueeFive;

  public final SimpleMarqueeView marqueeSix;

  public final SimpleMarqueeView marqueeSeven;

  public final SimpleMarqueeView marqueeEight;

  /**
   * Takes the root plus all eighteen children in the same order as the fields; the argument order
   * in bind must match it exactly, since many parameters share a type and a swap would still
   * compile.
   */
  private MarqueeBinding(LinearLayout rootView, FadeViewSwitcher switcher,
      ConstraintLayout headerLayout, DotLineView dotLine, LinearLayout bodyLayout,
      ConstraintLayout footerLayout, ConstraintLayout panelOne, ConstraintLayout panelTwo,
      ConstraintLayout panelThree, FrameLayout frameOne, FrameLayout frameTwo,
      SimpleMarqueeView marqueeOne, SimpleMarqueeView marqueeTwo, SimpleMarqueeView marqueeThree,
      SimpleMarqueeView marqueeFour, SimpleMarqueeView marqueeFive, SimpleMarqueeView marqueeSix,
      SimpleMarqueeView marqueeSeven, SimpleMarqueeView marqueeEight) {
    this.rootView = rootView;
    this.switcher = switcher;
    this.headerLayout = headerLayout;
    this.dotLine = dotLine;
    this.bodyLayout = bodyLayout;
    this.footerLayout = footerLayout;
    this.panelOne = panelOne;
    this.panelTwo = panelTwo;
    this.panelThree = panelThree;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.marqueeOne = marqueeOne;
    this.marqueeTwo = marqueeTwo;
    this.marqueeThree = marqueeThree;
    this.marqueeFour = marqueeFour;
    this.marqueeFive = marqueeFive;
    this.marqueeSix = marqueeSix;
    this.marqueeSeven = marqueeSeven;
    this.marqueeEight = marqueeEight;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MarqueeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MarqueeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent for layout params only; attaching is left to the addView below,
    // which runs only when attachToParent is true and then needs parent non-null.
    View root = inflater.inflate(LayoutRes.marquee_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step overwrites id before looking up, so on failure id identifies exactly the step that
   * failed; the sequence runs switcher, header, dot line, body, footer, the three panels, the two
   * frames, then the eight marquee views.
   */
  public static MarqueeBinding bind(View rootView) {
    // id holds the view being looked up; a missing view breaks out to the throw.
    int id;
    missingId: {
      // The first lookup; if this switcher is absent nothing else is tried.
      id = IdRes.bottom_layout_vf;
      FadeViewSwitcher switcher = (FadeViewSwitcher) ViewFinder.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = IdRes.contentLayout;
      ConstraintLayout headerLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = IdRes.dot_line_notification;
      DotLineView dotLine = (DotLineView) ViewFinder.findChildViewById(rootView, id);
      if (dotLine == null) {
        break missingId;
      }

      id = IdRes.marquee_body;
      LinearLayout bodyLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = IdRes.mq_footnote;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The three panel layouts come next, each required; a missing one stops the sequence before
      // the frames are tried.
      id = IdRes.mqt1_progress_layout;
      ConstraintLayout panelOne = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (panelOne == null) {
        break missingId;
      }

      id = IdRes.mqt2_progress_layout;
      ConstraintLayout panelTwo = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (panelTwo == null) {
        break missingId;
      }

      id = IdRes.mqt3_progress_layout;
      ConstraintLayout panelThree = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (panelThree == null) {
        break missingId;
      }

      id = IdRes.reach_frame_one;
      FrameLayout frameOne = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = IdRes.reach_frame_two;
      FrameLayout frameTwo = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      // From here the eight marquee views follow; each is cast to SimpleMarqueeView, so a view of
      // another type under one of these ids throws ClassCastException rather than breaking out.
      id = IdRes.tv_mqt1_progress_text;
      SimpleMarqueeView marqueeOne = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeOne == null) {
        break missingId;
      }

      id = IdRes.tv_mqt2_progress_text;
      SimpleMarqueeView marqueeTwo = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeTwo == null) {
        break missingId;
      }

      id = IdRes.linear_switcher;
      SimpleMarqueeView marqueeThree = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeThree == null) {
        break missingId;
      }

      id = IdRes.tv_mqt4_progress_text;
      SimpleMarqueeView marqueeFour = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeFour == null) {
        break missingId;
      }

      id = IdRes.tv_mqt5_progress_text;
      SimpleMarqueeView marqueeFive = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeFive == null) {
        break missingId;
      }

      id = IdRes.tv_mqt6_progress_text;
      SimpleMarqueeView marqueeSix = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeSix == null) {
        break missingId;
      }

      id = IdRes.tv_mqt7_progress_text;
      SimpleMarqueeView marqueeSeven = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeSeven == null) {
        break missingId;
      }

      id = IdRes.tv_mqt8_progress_text;
      SimpleMarqueeView marqueeEight = (SimpleMarqueeView) ViewFinder.findChildViewById(rootView, id);
      if (marqueeEight == null) {
        break missingId;
      }

      // Reached only after all eighteen checks pass; the arguments follow the constructor's
      // parameter order one to one.
      return new MarqueeBinding((LinearLayout) rootView, switcher, headerLayout, dotLine, bodyLayout,
          footerLayout, panelOne, panelTwo, panelThree, frameOne, frameTwo, marqueeOne, marqueeTwo,
          marqueeThree, marqueeFour, marqueeFive, marqueeSix, marqueeSeven, marqueeEight);
    }
    // Worked case: if tv_mqt4_progress_text is missing, the thirteen earlier lookups succeed, the
    // fourteenth returns null, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
