package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;

import callback.EventCallback;
import com.oplus.ums.common.logger.LogUtils2;
import listener.EventListener;
import payload.EventPayload;
import registry.ListenerRegistry;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * Small static helpers for statement building, algorithm registration and logging.
 */
public final class CardConfigHelper2 implements EventCallback, ListenerRegistry.Event {
    public static StringBuilder createBuilder(RoomDatabase roomDatabase, String str) {
        // Room rejects this call while a suspending transaction is active, so this check runs
        // before any SQL text is built.
        roomDatabase.assertNotSuspendingTransaction();
        return new StringBuilder().append(str);
    }

    /**
     * Registers the accumulated text as the algorithm class name, then returns a fresh builder so
     * the next entry starts empty.
     */
    public static StringBuilder addAlgorithmEntry(StringBuilder sb, String str, ConfigurableProvider configurableProvider, String str2, ASN1ObjectIdentifier aSN1ObjectIdentifier) {
        sb.append(str);
        configurableProvider.addAlgorithm(str2, aSN1ObjectIdentifier, sb.toString());
        return new StringBuilder();
    }

    @Override
    public final void invoke(Object obj) {
        ((EventListener) obj).getClass();
    }

    public static void logMessage(String str, String str2, String str3) {
        // The third argument is the tag; the first two are joined into the message.
        LogUtils2.log(str3, new StringBuilder(str).append(str2).toString());
    }

    public CardConfigHelper2(EventListener.EventData eventData, EventPayload eventPayload) {}

    public CardConfigHelper2() {}
}
