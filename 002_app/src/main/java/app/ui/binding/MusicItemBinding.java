package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.card.LayoutRes;
import app.card.R;
import app.view.ViewFinder;

import com.garberex.appcompat.seekbar.COUISeekBar;
import com.oplus.ule.lite.customview.RotatableImageView;
import com.oplus.ule.lite.customview.modularview.widget.LevelDView;
import com.oplus.ule.lite.customview.modularview.widget.LevelEView;
import com.oplus.ule.lite.customview.switcher.BackgroundSwitcher;
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher;

/**
 * The views of one music card page (music_item): its background, cover, texts, progress, buttons
 * and recommendations.
 */
public final class MusicItemBinding {
    private final FrameLayout rootView;
    public final BackgroundSwitcher imageBackgroundSwitcher;
    public final LinearLayout contentView;
    public final View coverView;
    public final RotatableImageView imageD1;
    public final LevelDView lottieD1;
    public final CrossFadeViewSwitcher imageA1;
    public final CrossFadeViewSwitcher imageD4;
    public final CrossFadeViewSwitcher textB1;
    public final CrossFadeViewSwitcher textC1;
    public final COUISeekBar seekBar;
    public final TextView durationLabel;
    public final TextView positionLabel;
    public final LevelEView buttonE1;
    public final LevelEView buttonE2;
    public final LevelEView buttonE3;
    public final LevelEView buttonE4;
    public final LevelEView buttonE5;
    public final LinearLayout layoutRecommend;
    public final CrossFadeViewSwitcher switcher1;
    public final CrossFadeViewSwitcher switcher2;
    public final CrossFadeViewSwitcher switcher3;
    public final CrossFadeViewSwitcher switcher4;
    public final CrossFadeViewSwitcher switcher5;
    public final CrossFadeViewSwitcher switcher6;

    private MusicItemBinding(View rootView) {
        this.rootView = (FrameLayout) rootView;
        this.imageBackgroundSwitcher = find(rootView, R.id.music_background_switcher);
        this.contentView = find(rootView, R.id.music_content);
        this.coverView = find(rootView, R.id.music_cover);
        this.imageD1 = find(rootView, R.id.music_image_d1);
        this.lottieD1 = find(rootView, R.id.music_lottie_d1);
        this.imageA1 = find(rootView, R.id.music_image_a1);
        this.imageD4 = find(rootView, R.id.music_image_d4);
        this.textB1 = find(rootView, R.id.music_text_b1);
        this.textC1 = find(rootView, R.id.music_text_c1);
        this.seekBar = find(rootView, R.id.music_seek_bar);
        this.durationLabel = find(rootView, R.id.music_duration);
        this.positionLabel = find(rootView, R.id.music_position);
        this.buttonE1 = find(rootView, R.id.music_button_e1);
        this.buttonE2 = find(rootView, R.id.music_button_e2);
        this.buttonE3 = find(rootView, R.id.music_button_e3);
        this.buttonE4 = find(rootView, R.id.music_button_e4);
        this.buttonE5 = find(rootView, R.id.music_button_e5);
        this.layoutRecommend = find(rootView, R.id.music_recommend);
        this.switcher1 = find(rootView, R.id.music_switcher1);
        this.switcher2 = find(rootView, R.id.music_switcher2);
        this.switcher3 = find(rootView, R.id.music_switcher3);
        this.switcher4 = find(rootView, R.id.music_switcher4);
        this.switcher5 = find(rootView, R.id.music_switcher5);
        this.switcher6 = find(rootView, R.id.music_switcher6);
    }

    /** Throws on a missing view, naming it. */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewFinder.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    public static MusicItemBinding bind(View rootView) {
        return new MusicItemBinding(rootView);
    }

    public static MusicItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.music_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
