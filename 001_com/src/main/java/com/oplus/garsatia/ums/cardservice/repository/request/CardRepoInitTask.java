package com.oplus.garsatia.ums.cardservice.repository.request;

import android.net.Uri;

import context.AppContextHolder;

import com.oplus.ums.common.storagesize.StorageSize;
import com.oplus.ums.common.storagesize.StorageSizeImpl;
import com.garsatia.server.card.support.shelf.ShelfProvider;
import com.garsatia.server.common.utils.SystemUiUtils;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;
import com.garsatia.server.repository.util.CardConfigDao;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * One Function0 class serving many lazy or log-message callbacks, picked by kind; each kind is a
 * separate callback.
 */
public final class CardRepoInitTask implements Function0 {
    public final int kind;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Several cases read a static field only to force that class to initialize before
        // returning a constant.
        switch (this.kind) {
            case 0: {
                Uri contentUri = CardServiceDisplayDataRepository.contentUri;
                return "safeUseCardDisplayDao.";
            }
            case 1: {
                ni.d_2<StorageSize> instance = StorageSize.instance;
                // Each call builds a new StorageSizeImpl, so caching, if any, is up to the lazy
                // holder calling this.
                return new StorageSizeImpl();
            }
            case 2:
                return ShelfProvider.create();
            case 3: {
                SystemUiUtils utils = SystemUiUtils.INSTANCE;
                return "SystemUi package changed!";
            }
            case 4:
                return CloudSettingProvider.create();
            case 5:
                return "checkFillRepoConfigInfo success";
            case 6:
                return "clearResults: Success";
            case 7:
                // Returns the database from getInstance with the application context rather than
                // creating one here.
                return LocalRepositoryDatabase.Companion.getInstance(AppContextHolder.instance.getContext());
            case 8: {
                Uri contentUri = CardConfigDao.contentUri;
                return "query card config list info null";
            }
            case 9:
                return "[isResultChanged] metisService policyName or createTime or action changed";
            // Any kind not listed, negative values included, falls through to this message.
            default: {
                EventHandleManager.Companion companion = EventHandleManager.Companion;
                return "dealWithMasterSwitch os < 15 delete result";
            }
        }
    }

    public CardRepoInitTask(int kind) {
        this.kind = kind;
    }
}
