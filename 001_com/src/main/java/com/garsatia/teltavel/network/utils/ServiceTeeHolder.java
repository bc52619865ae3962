/*
 * Creates one ServiceBasedTEE when the class is first loaded, configured with the public key from
 * the current network config, and keeps it in a static field.
 */
package com.garsatia.teltavel.network.utils;

import aibrief.config.NetworkConfigProvider;

import com.lorvirel.crypto.entity.ConfigureEntity;
import com.lorvirel.crypto.scheme.ServiceBasedTEE;

import org.jetbrains.annotations.NotNull;

public final class ServiceTeeHolder {
    @NotNull
    public static ServiceBasedTEE tee;

    static {
        try {
            String publicKey = NetworkConfigProvider.INSTANCE.getCurrentConfig().getPublicKey();
            ConfigureEntity config = ConfigureEntity.newBuilder().setPublicKey(publicKey).build();
            tee = new ServiceBasedTEE(config);
        } catch (Throwable thrown) {
            // Any failure stops class initialization; an exception that is not an Error reaches
            // callers wrapped in ExceptionInInitializerError, and later uses of the class fail.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable unchecked, so the static initializer may pass on checked exceptions. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked, so the original throwable is thrown
        // unchanged; the return type only lets the caller write "throw rethrow(...)".
        throw (T) thrown;
    }
}
