package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.card.R;
import app.view.ViewFinder;

/**
 * Holds the views of the traffic congestion trailing: the route's start and end texts and the bar
 * that the congestion segments fill.
 */
public final class TrafficCongestionBinding {
  private final LinearLayout rootView;

  public final TextView tvC4;

  public final TextView tvC5;

  public final LinearLayout llC6;

  private TrafficCongestionBinding(LinearLayout rootView, TextView tvC4, TextView tvC5,
      LinearLayout llC6) {
    this.rootView = rootView;
    this.tvC4 = tvC4;
    this.tvC5 = tvC5;
    this.llC6 = llC6;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TrafficCongestionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TrafficCongestionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.traffic_congestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws on the first missing view, reporting its resource name. */
  public static TrafficCongestionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.traffic_start_text;
      TextView tvC4 = ViewFinder.findChildViewById(rootView, id);
      if (tvC4 == null) {
        break missingId;
      }

      id = R.id.traffic_end_text;
      TextView tvC5 = ViewFinder.findChildViewById(rootView, id);
      if (tvC5 == null) {
        break missingId;
      }

      id = R.id.traffic_segments;
      LinearLayout llC6 = ViewFinder.findChildViewById(rootView, id);
      if (llC6 == null) {
        break missingId;
      }

      return new TrafficCongestionBinding((LinearLayout) rootView, tvC4, tvC5, llC6);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
