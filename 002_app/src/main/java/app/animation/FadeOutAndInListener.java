package app.animation;

import android.animation.AnimatorSet;
import android.view.View;

/** Once the faded-out view holds its new data, fades it back in with the detail animation. */
class FadeOutAndInListener implements AnimationCallback2 {
    private final CardAnimHelper helper;
    private final View showView;
    private final AnimatorSet detailAnim;

    FadeOutAndInListener(CardAnimHelper helper, View showView, AnimatorSet detailAnim) {
        this.helper = helper;
        this.showView = showView;
        this.detailAnim = detailAnim;
    }

    @Override
    public void onComplete() {
        helper.doShowAnimationWithSet(showView, detailAnim);
    }
}
