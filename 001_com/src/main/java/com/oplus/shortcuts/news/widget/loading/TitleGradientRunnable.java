/*
 * Self-reposting runnable that moves the title gradient offset of an AiNewsGradientLoadingView and
 * redraws it every 25 ms, until the view leaves the window.
 */
package com.oplus.shortcuts.news.widget.loading;

import com.oplus.shortcuts.common.log.Logger3;

public final class TitleGradientRunnable implements Runnable {
    public final AiNewsGradientLoadingView view;

    public TitleGradientRunnable(AiNewsGradientLoadingView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.view.isAttachedToWindow()) {
            Logger3.error("GradientLoadingView", "titleGradientAnimateRunnable: title 视图被移除");
            return;
        }
        AiNewsGradientLoadingView loadingView = this.view;
        // Each tick adds gradientWidth/50, so with a width of 400 the offset moves by 8. Once it
        // passes +gradientWidth, it wraps back to -gradientWidth.
        loadingView.titleTranslateX = loadingView.titleTranslateX + (this.view.gradientWidth / 50);
        if (this.view.titleTranslateX > this.view.gradientWidth) {
            this.view.titleTranslateX = -this.view.gradientWidth;
        }
        this.view.updateTitleGradients();
        this.view.getHandler().postDelayed(this, 25L);
    }
}
