/*
 * Content observer that, on any change notification, logs it and asks NewsSubscriberDataModel to
 * refresh its recommend card data.
 */
package com.oplus.shortcuts.news.model;

import android.database.ContentObserver;

import com.oplus.shortcuts.common.log.Logger3;

public final class SubscriberCountObserver extends ContentObserver {
    public SubscriberCountObserver() {
        // Because the Handler is null, onChange runs directly on whichever thread delivers the
        // notification.
        super(null);
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        Logger3.debug("NewsSubscriberDataModel", "onChange, subscriber sum updated");
        NewsSubscriberDataModel.INSTANCE.updateRecommendCardData();
    }
}
