/*
 * Steps the layout's index b through list a, wrapping at the end, and reposts itself every 3000 ms
 * for as long as the list is non-empty.
 */
package app.searchbar;

import com.garberex.appcompat.searchview.COUIHintAnimationLayout;

/** Shows the next hint of the layout's list and schedules itself again. */
public final class HintRotateTask implements Runnable {
    public final COUIHintAnimationLayout hintLayout;

    public HintRotateTask(COUIHintAnimationLayout hintAnimationLayout) {
        this.hintLayout = hintAnimationLayout;
    }

    @Override
    public final void run() {
        COUIHintAnimationLayout hintAnimationLayout = this.hintLayout;
        // An empty list ends the loop: the task neither advances nor reposts, and the modulo below
        // never sees a size of zero.
        if (!hintAnimationLayout.a.isEmpty()) {
            // Example: with a size of 3 and b at 2, (2 + 1) % 3 = 0, so the index wraps to the
            // first entry.
            hintAnimationLayout.b = (hintAnimationLayout.b + 1) % hintAnimationLayout.a.size();
            // When p is false the index still advances; only the call to b(...) is skipped.
            if (hintAnimationLayout.p) {
                COUIHintAnimationLayout.b(hintAnimationLayout, (String) hintAnimationLayout.a.get(hintAnimationLayout.b));
            }
            hintAnimationLayout.postDelayed(this, 3000);
        }
    }
}
