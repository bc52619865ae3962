package com.oplus.ums.card.common.coroutine;

import androidx.window.embedding.a0_2;
import androidx.window.embedding.z_2;

import com.oplus.garsatia.ums.cardservice.valueobject.policy.ServiceValueSupplier;

import kotlinx.coroutines.e0_2;

import lazy.Lazy;

import org.jetbrains.annotations.NotNull;

public final class CoroutineScopes {

    @NotNull 
    public static final Lazy policyScopeLazy;

    @NotNull 
    public static final Lazy cardScopeLazy;

    @NotNull 
    public static final Lazy defaultScopeLazy;

    @NotNull 
    public static final Lazy ioScopeLazy;

    static {
        // Each scope is created on first access and shared afterwards.
        policyScopeLazy = kotlin.a_2.c(new ServiceValueSupplier(1));
        cardScopeLazy = kotlin.a_2.c(new z_2(2));
        defaultScopeLazy = kotlin.a_2.c(new a0_2(1));
        ioScopeLazy = kotlin.a_2.c(new CoroutineSupplier(0));
    }

    /**
     * The cast requires ioScopeLazy to yield an e0_2, which case 0 of CoroutineSupplier supplies.
     */
    @NotNull
    public static e0_2 getIoScope() {


        Object obj = ioScopeLazy.getValue();
        

        return (e0_2) obj;
    }

    @NotNull
    public static e0_2 getDefaultScope() {
        return (e0_2) defaultScopeLazy.getValue();
    }
}
