/*
 * Self-reposting runnable that slides the message-and-loading gradient of an
 * AiNewsGradientLoadingView and redraws it every 25 ms. It stops only when the view is no longer
 * attached to a window.
 */
package com.oplus.shortcuts.news.widget.loading;

import com.oplus.shortcuts.common.log.Logger3;

public final class MessageGradientRunnable implements Runnable {
    public final AiNewsGradientLoadingView view;

    public MessageGradientRunnable(AiNewsGradientLoadingView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.view.isAttachedToWindow()) {
            Logger3.error("GradientLoadingView", "messageGradientAnimateRunnable: 视图被移除");
            return;
        }
        AiNewsGradientLoadingView loadingView = this.view;
        // Each tick adds one fiftieth of the width. With gradientWidth 500, each step is 10, so
        // the offset runs from -500 to just past 500 in about 100 ticks, which is roughly 2.5
        // seconds.
        loadingView.messageAndLoadingTranslateX = loadingView.messageAndLoadingTranslateX + (this.view.gradientWidth / 50);
        if (this.view.messageAndLoadingTranslateX > this.view.gradientWidth) {
            this.view.messageAndLoadingTranslateX = -this.view.gradientWidth;
        }
        this.view.updateMessageAndLoadingGradients();
        this.view.getHandler().postDelayed(this, 25L);
    }
}
