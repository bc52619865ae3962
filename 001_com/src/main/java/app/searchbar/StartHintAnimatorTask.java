/*
 * Runnable that starts the layout's AnimatorSet i when it runs, so the start can be posted or
 * delayed. i must be non-null by that time.
 */
package app.searchbar;

import com.garberex.appcompat.searchview.COUIHintAnimationLayout;

public final class StartHintAnimatorTask implements Runnable {
    public final COUIHintAnimationLayout layout;

    public StartHintAnimatorTask(COUIHintAnimationLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        this.layout.i.start();
    }
}
