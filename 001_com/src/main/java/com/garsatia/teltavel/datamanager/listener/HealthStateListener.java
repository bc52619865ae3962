package com.garsatia.teltavel.datamanager.listener;

import com.garsatia.teltavel.foundation.model.BriefBizType;

import org.jetbrains.annotations.Nullable;

public interface HealthStateListener {
    void onStateChanged(boolean preliminaryConfirmed, @Nullable BriefBizType bizType);
}
