package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.common.utils.PackageInfoCache;
import com.garsatia.server.content.scan.Scanner;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * Shared supplier of service and package messages, chosen by kind.
 */
public final class CardServiceLog implements Function0<Object> {
    public final int kind;
    public final String value;

    public CardServiceLog(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        String value = this.value;
        switch (kind) {
            case 0:
                return androidx.room.x_2.a(value, "$serviceId", "missingCardConfig, ", value, " not exist in cloudDb");
            case 1:
                Lazy lazy = PackageInfoCache.instance;
                return androidx.window.core.b_2.c(value, "$packageName", "Package changed, update info success: ", value);
            // Every kind other than 0 and 1 logs the start of a package scan.
            default:
                Scanner scanner = Scanner.INSTANCE;
                return androidx.room.x_2.a(value, "$pkgName", "scanForUpdate: pkgName = ", value, " start...");
        }
    }
}
