package app.animation;

import android.view.View;

/** Once an image view holds the bitmap loaded from its uri, fades the view in. */
class UriFadeListener implements AnimationCallback2 {
    private final CardAnimHelper helper;
    private final View view;

    UriFadeListener(CardAnimHelper helper, View view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public void onComplete() {
        helper.doShowAnimation(view);
    }
}
