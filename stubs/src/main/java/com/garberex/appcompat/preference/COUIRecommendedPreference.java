// Stand-in for the vendor UI library's preference of recommended cards, which can't be had: an AndroidX
// preference that shows its cards, each a title that runs its onClickListener when touched, in the row's
// widget frame.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class COUIRecommendedPreference extends Preference {
    /** The cards shown. */
    public List<RecommendedCard> cards = new ArrayList<>();

    /** One recommended card: its title and what a touch on it does. */
    public static class RecommendedCard {
        public String title;
        public View.OnClickListener onClickListener;
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        LinearLayout frame = (LinearLayout) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);
        for (RecommendedCard card : cards) {
            TextView view = new TextView(getContext());
            view.setText(card.title);
            view.setOnClickListener(card.onClickListener);
            frame.addView(view);
        }
    }
}
