package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.card.R;
import app.view.ViewFinder;

import com.oplus.ule.lite.customview.modularview.widget.WinRateBar;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

/**
 * Holds the views of the win-rate trailing: its block, the rate bar, the title and the three rate
 * texts, the colour dots before them and the groups of the second and third.
 */
public final class WinRateBinding {
  private final LinearLayout rootView;

  public final LinearLayout llG10;

  public final WinRateBar winRateBar;

  public final FadeViewSwitcher tvC36;

  public final FadeViewSwitcher tvC37;

  public final FadeViewSwitcher tvC38;

  public final FadeViewSwitcher tvC39;

  public final View vPlvDotFirst;

  public final View vPlvDotSecond;

  public final View vPlvDotThird;

  public final LinearLayout groupC38;

  public final LinearLayout groupC39;

  private WinRateBinding(LinearLayout rootView, LinearLayout llG10, WinRateBar winRateBar, FadeViewSwitcher tvC36, FadeViewSwitcher tvC37, FadeViewSwitcher tvC38, FadeViewSwitcher tvC39, View vPlvDotFirst, View vPlvDotSecond, View vPlvDotThird, LinearLayout groupC38, LinearLayout groupC39) {
    this.rootView = rootView;
    this.llG10 = llG10;
    this.winRateBar = winRateBar;
    this.tvC36 = tvC36;
    this.tvC37 = tvC37;
    this.tvC38 = tvC38;
    this.tvC39 = tvC39;
    this.vPlvDotFirst = vPlvDotFirst;
    this.vPlvDotSecond = vPlvDotSecond;
    this.vPlvDotThird = vPlvDotThird;
    this.groupC38 = groupC38;
    this.groupC39 = groupC39;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WinRateBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WinRateBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.win_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws on the first missing view, reporting its resource name. */
  public static WinRateBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.win_rate_block;
      LinearLayout llG10 = ViewFinder.findChildViewById(rootView, id);
      if (llG10 == null) {
        break missingId;
      }

      id = R.id.win_rate_bar;
      WinRateBar winRateBar = ViewFinder.findChildViewById(rootView, id);
      if (winRateBar == null) {
        break missingId;
      }

      id = R.id.win_rate_title;
      FadeViewSwitcher tvC36 = ViewFinder.findChildViewById(rootView, id);
      if (tvC36 == null) {
        break missingId;
      }

      id = R.id.win_rate_first;
      FadeViewSwitcher tvC37 = ViewFinder.findChildViewById(rootView, id);
      if (tvC37 == null) {
        break missingId;
      }

      id = R.id.win_rate_second;
      FadeViewSwitcher tvC38 = ViewFinder.findChildViewById(rootView, id);
      if (tvC38 == null) {
        break missingId;
      }

      id = R.id.win_rate_third;
      FadeViewSwitcher tvC39 = ViewFinder.findChildViewById(rootView, id);
      if (tvC39 == null) {
        break missingId;
      }

      id = R.id.win_rate_dot_first;
      View vPlvDotFirst = ViewFinder.findChildViewById(rootView, id);
      if (vPlvDotFirst == null) {
        break missingId;
      }

      id = R.id.win_rate_dot_second;
      View vPlvDotSecond = ViewFinder.findChildViewById(rootView, id);
      if (vPlvDotSecond == null) {
        break missingId;
      }

      id = R.id.win_rate_dot_third;
      View vPlvDotThird = ViewFinder.findChildViewById(rootView, id);
      if (vPlvDotThird == null) {
        break missingId;
      }

      id = R.id.win_rate_group_second;
      LinearLayout groupC38 = ViewFinder.findChildViewById(rootView, id);
      if (groupC38 == null) {
        break missingId;
      }

      id = R.id.win_rate_group_third;
      LinearLayout groupC39 = ViewFinder.findChildViewById(rootView, id);
      if (groupC39 == null) {
        break missingId;
      }

      return new WinRateBinding((LinearLayout) rootView, llG10, winRateBar, tvC36, tvC37, tvC38, tvC39, vPlvDotFirst, vPlvDotSecond, vPlvDotThird, groupC38, groupC39);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
