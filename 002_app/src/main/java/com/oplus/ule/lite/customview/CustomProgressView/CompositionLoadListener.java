/*
 * Handles a loaded Lottie composition for a HorizontalIconCuteProgressView, reading and writing
 * the owner's state through static accessors that take the owner. A new, non-null composition is
 * stored on the owner. The icon width is then scaled from the composition bounds to the owner's
 * default icon height. The owner's Lottie view is attached or resized, shifted horizontally and
 * made visible, and the two labels given at construction are recorded as string tags on it.
 */
package com.oplus.ule.lite.customview.CustomProgressView;

import app.display.CompareHelper;

import android.graphics.Rect;
import android.view.View;

import app.card.IdRes;
import app.card.Logger2;

import com.airbnb.lottie.LottieComposition;

class CompositionLoadListener extends HorizontalIconCuteProgressView.LabelPair {
    final HorizontalIconCuteProgressView owner;

    CompositionLoadListener(HorizontalIconCuteProgressView horizontalIconCuteProgressView, String firstLabel, String secondLabel) {
        // LabelPair is an inner class of the progress view, so its constructor needs the enclosing
        // instance given explicitly; the same view is also kept as owner for the callback.
        horizontalIconCuteProgressView.super(firstLabel, secondLabel);
        this.owner = horizontalIconCuteProgressView;
    }

    @Override
    public void onCompositionLoaded(LottieComposition lottieComposition) {
        if (lottieComposition == null) {
            Logger2.warn(HorizontalIconCuteProgressView.getViewTag(this.owner), "setImage :setLottieData, onCompositionLoaded composition is null");
            return;
        }
        Logger2.debug(HorizontalIconCuteProgressView.getViewTag(this.owner), () -> describeComposition(lottieComposition));
        // Identity check: the same composition object delivered again leaves size, position and
        // tags untouched.
        if (lottieComposition == HorizontalIconCuteProgressView.getComposition(this.owner)) {
            Logger2.debug(HorizontalIconCuteProgressView.getViewTag(this.owner), () -> describeDuplicate());
            return;
        }
        // Stored before the bounds check, so a composition without bounds still becomes the
        // current one but leaves the icon layout as it was.
        HorizontalIconCuteProgressView.setComposition(this.owner, lottieComposition);
        Rect bounds = lottieComposition.getBounds();
        if (bounds != null) {
            // 按图标高度等比缩放计算宽度
            HorizontalIconCuteProgressView view = this.owner;
            // Worked example: a default icon size converting to 72 px and bounds of 100 by 50 give
            // scale 1.44, so the width is 100 * 1.44 + 0.5 = 144.5, truncated to 144; adding 0.5
            // before the cast rounds to nearest.
            float scale = (float) HorizontalIconCuteProgressView.dpToPxOf(view, view.mDefaultIconSize) / bounds.height();
            HorizontalIconCuteProgressView.setIconWidth(this.owner, (int) (bounds.width() * scale + 0.5F));
            HorizontalIconCuteProgressView.getIconLayoutParams(this.owner).width =
                    HorizontalIconCuteProgressView.getIconWidth(this.owner);
            // A view that already has a parent cannot be added again, so only the first load adds
            // it and later loads just apply the updated layout params.
            if (this.owner.mLottie.getParent() == null) {
                this.owner.addView(this.owner.mLottie, HorizontalIconCuteProgressView.getIconLayoutParams(this.owner));
            } else {
                this.owner.mLottie.setLayoutParams(HorizontalIconCuteProgressView.getIconLayoutParams(this.owner));
            }
            // The progress bar's partial-fill flag is honored only when the icon position is inside.
            // Any other case is computed as not reversed.
            if (HorizontalIconCuteProgressView.getProgressBar(this.owner) != null
                    && "inside".equals(HorizontalIconCuteProgressView.getLabelStyle(this.owner))) {
                this.owner.mLottie.setTranslationX(HorizontalIconCuteProgressView.getIconOffset(this.owner,
                        HorizontalIconCuteProgressView.getProgressBar(this.owner).isPartialFill()));
            } else {
                this.owner.mLottie.setTranslationX(HorizontalIconCuteProgressView.getIconOffset(this.owner, false));
            }
            this.owner.mLottie.setVisibility(View.VISIBLE);
            CompareHelper.setStringTag(this.owner.mLottie, IdRes.tagLottieData, getFirstLabel());
            CompareHelper.setStringTag(this.owner.mLottie, IdRes.tagSecondLabel, getSecondLabel());
            Logger2.debug(HorizontalIconCuteProgressView.getViewTag(this.owner), () -> describeTag());
        }
    }

    private static String describeComposition(LottieComposition lottieComposition) {
        return "setImage :setLottieData onCompositionLoaded, hash=" + lottieComposition.hashCode();
    }

    private static String describeDuplicate() {
        return "setImage :setLottieData, onCompositionLoaded composition is duplicate.";
    }

    private String describeTag() {
        return "putTag: lottieData=" + getFirstLabel();
    }
}
