/*
 * Holds small static helpers and an event callback. One starts a SQL text builder after a Room
 * transaction check, one registers a provider algorithm under an accumulated class name, and one
 * logs a prefixed value under a tag.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;

import callback.EventCallback;
import com.oplus.ums.common.logger.LogUtils2;
import listener.EventListener;
import payload.EventPayload;
import registry.ListenerRegistry;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class CardConfigHelper2 implements EventCallback, ListenerRegistry.Event {
    public static StringBuilder createBuilder(RoomDatabase roomDatabase, String sql) {
        // Room's check fails when this is called from inside a suspending transaction, so the
        // builder is never started there.
        roomDatabase.assertNotSuspendingTransaction();
        return new StringBuilder().append(sql);
    }

    public static StringBuilder addAlgorithmEntry(StringBuilder sb, String className, ConfigurableProvider configurableProvider, String algorithm, ASN1ObjectIdentifier oid) {
        sb.append(className);
        // The registered class name is all of sb after the append: "a." plus "B" gives "a.B". A
        // fresh empty builder is returned, not sb.
        configurableProvider.addAlgorithm(algorithm, oid, sb.toString());
        return new StringBuilder();
    }

    @Override
    public final void invoke(Object obj) {
        ((EventListener) obj).getClass();
    }

    public static void logMessage(String prefix, String value, String tag) {
        LogUtils2.log(tag, new StringBuilder(prefix).append(value).toString());
    }

    public CardConfigHelper2(EventListener.EventData eventData, EventPayload eventPayload) {}

    public CardConfigHelper2() {}
}
