/*
 * Holds the views of one music swiper page together with the position and page state of the data
 * it shows. It keeps them as plain public fields with no behavior of its own, so the code that
 * creates a holder fills these fields, and every reader relies on that code having done so before
 * use.
 */
package viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.widget.card.ColorFlowView;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.Card3DImageView;
import com.oplus.ule.lite.customview.CustomProgressView.SeekBarView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.UIFirstToggleButton;
import com.oplus.ule.lite.customview.switcher.BackgroundSwitcher;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;

/** The views of one page of the music swiper (music_swiper_item) and the data position it shows. */
public class MusicPageHolder {
    /**
     * position and pageState start at 0 until assigned, so a freshly built holder cannot be told
     * apart from one showing position 0 in page state 0.
     */
    public int position;
    public int pageState;
    public View rootView;
    public ConstraintLayout rootLayout;
    public View contentLayout;
    public View inflatedView;
    public View bgView;
    public ImageView imageView;
    public ColorFlowView colorFlowView;
    public BackgroundSwitcher bgSwitcher;
    public LottieAnimationView topLottie;
    public Card3DImageView topCard3D;
    public ViewGroup pictureGroup;
    public CircleImageView circleView;
    public ViewGroup iconGroup;
    public View extraView;
    public ViewGroup cardGroup;
    public View cardView;
    public FadeViewSwitcher titleSwitcher;
    public FadeViewSwitcher subtitleSwitcher;
    public SeekBarView seekBarView;
    /**
     * The four buttons are separate fields rather than an array, so code that handles them by
     * index has to map each index to its field by hand.
     */
    public ButtonView buttonView1;
    public ButtonView buttonView2;
    public ButtonView buttonView3;
    public ButtonView buttonView4;
    public UIFirstToggleButton toggleButton;
    public View extraLayout;
    /**
     * Slots 1 to 6 repeat the same four fields (group, circle image, Lottie animation, template
     * widget), so a change to one slot's shape has to be made to all six.
     */
    public ViewGroup slot1Group;
    public CircleImageView slot1Circle;
    public LottieAnimationView slot1Lottie;
    public LiteWidgetTemplateView slot1Widget;
    public ViewGroup slot2Group;
    public CircleImageView slot2Circle;
    public LottieAnimationView slot2Lottie;
    public LiteWidgetTemplateView slot2Widget;
    public ViewGroup slot3Group;
    public CircleImageView slot3Circle;
    public LottieAnimationView slot3Lottie;
    public LiteWidgetTemplateView slot3Widget;
    public ViewGroup slot4Group;
    public CircleImageView slot4Circle;
    public LottieAnimationView slot4Lottie;
    public LiteWidgetTemplateView slot4Widget;
    public ViewGroup slot5Group;
    public CircleImageView slot5Circle;
    public LottieAnimationView slot5Lottie;
    public LiteWidgetTemplateView slot5Widget;
    public ViewGroup slot6Group;
    public CircleImageView slot6Circle;
    public LottieAnimationView slot6Lottie;
    public LiteWidgetTemplateView slot6Widget;
}
