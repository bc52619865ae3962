package com.garsatia.server.card.support.shelf.config;

import business.BusinessItem;

import callback.CallbackHolder;

import com.garsatia.server.common.utils.CardManager;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * The constructor ignores its arguments, so instances carry no state.
 */
public final class ConfigShelfUtil implements CallbackHolder.Callback {
    public ConfigShelfUtil(BusinessItem.CardAction2 it, Exception e) {}

    /**
     * Registers the algorithm under the given OID, then returns a new builder holding only str.
     */
    public static StringBuilder addAlgorithmWithOid(ConfigurableProvider receiver, String algorithm, ASN1ObjectIdentifier oid, String className, String str) {
        receiver.addAlgorithm(algorithm, oid, className);
        return new StringBuilder().append(str);
    }

    /**
     * The last argument is the log tag; the first four are joined in order as the message.
     */
    public static void logMessage(String str, String str2, String str3, String str4, String str5) {
        CardManager.log(str5, new StringBuilder(str).append(str2).append(str3).append(str4).toString());
    }

    @Override
    public void invoke(Object obj) {
        // Throws ClassCastException if the callback receives anything but a BusinessItem.
        BusinessItem item = (BusinessItem) obj;
        // Fails with NullPointerException when obj is null; nothing else is done.
        item.getClass();
    }
}
